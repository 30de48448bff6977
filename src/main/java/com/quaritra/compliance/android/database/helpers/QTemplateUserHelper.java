/*
 * Deletes the QTemplateUser rows linked to a template through one DAO that is shared by all
 * callers and created on first use. A failure in creating the DAO or in deleting rows becomes an
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateUser;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class QTemplateUserHelper extends CMOBaseDaoImpl<QTemplateUser, Long> {
	private static CMOBaseDaoImpl instance;

    private QTemplateUserHelper(ConnectionSource source, Class<QTemplateUser> entityClass)
            throws SQLException {
        super(source, entityClass);
    }

    /**
     * Synchronized lazy creation from HelperFactory's connection source. A failed attempt leaves
     * the field null for a retry on the next call.
     */
    public static synchronized QTemplateUserHelper getInstance() {
    	if(instance == null) {
        	try {
				instance= new QTemplateUserHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateUser.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QTemplateUserHelper) instance;
    }
    
    /**
     * Deletes every QTemplateUser row whose QTemplateID matches. No matching rows is not an error.
     */
    public void deleteByTemplate(long templateID) {
		DeleteBuilder<QTemplateUser, Long> deleteBuilder = deleteBuilder();
		try {
			Where<QTemplateUser, Long> where = deleteBuilder.where();
			where.eq("QTemplateID", templateID);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QTemplateUser entries", e);			
		}
	}
}
