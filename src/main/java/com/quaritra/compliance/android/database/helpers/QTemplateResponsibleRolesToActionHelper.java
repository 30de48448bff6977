/*
 * Deletes, per template, the QTemplateResponsibleRolesToAction rows, whose ids are Long, through a
 * single DAO that is created on first use. deleteByTemplate runs on the instance that getInstance
 * returns. Any SQLException from either method is rethrown unchecked as an IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateResponsibleRolesToAction;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class QTemplateResponsibleRolesToActionHelper extends CMOBaseDaoImpl<QTemplateResponsibleRolesToAction, Long> {
	private static CMOBaseDaoImpl instance;

    /**
     * The method is synchronized, so parallel first calls build one instance. The raw-typed field
     * is cast back to this class on return.
     */
    public static synchronized QTemplateResponsibleRolesToActionHelper getInstance() {
    	if(instance == null) {
        	try {
				instance= new QTemplateResponsibleRolesToActionHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateResponsibleRolesToAction.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QTemplateResponsibleRolesToActionHelper) instance;
    }

    private QTemplateResponsibleRolesToActionHelper(ConnectionSource source, Class<QTemplateResponsibleRolesToAction> entityClass)
            throws SQLException {
        super(source, entityClass);
    }
    
    /**
     * Issues one DELETE filtered on QTemplateID = templateID. A template with no rows deletes
     * nothing and returns normally.
     */
    public void deleteByTemplate(long templateID) {
		DeleteBuilder<QTemplateResponsibleRolesToAction, Long> deleteBuilder = deleteBuilder();
		try {
			Where<QTemplateResponsibleRolesToAction, Long> where = deleteBuilder.where();
			where.eq("QTemplateID", templateID);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QTemplateResponsibleRolesToAction entries", e);			
		}
	}
}
