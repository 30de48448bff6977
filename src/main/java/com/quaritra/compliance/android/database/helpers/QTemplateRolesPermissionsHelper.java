/*
 * Removes the QTemplateRolesPermissions rows of a template through one lazily created DAO with
 * Long ids. getInstance creates the DAO and deleteByTemplate uses it. Database errors from either
 * method surface as an IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.QTemplateRolesPermissions;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class QTemplateRolesPermissionsHelper extends CMOBaseDaoImpl<QTemplateRolesPermissions, Long> {
	private static CMOBaseDaoImpl instance;

    /**
     * The instance is created on the first call only. Synchronization stops two threads from
     * building two instances. If the constructor throws, the field stays null so a later call can
     * retry.
     */
    public static synchronized QTemplateRolesPermissionsHelper getInstance() {
    	if(instance == null) {
        	try {
				instance= new QTemplateRolesPermissionsHelper(HelperFactory.getHelper().getConnectionSource(), QTemplateRolesPermissions.class);
			} catch (SQLException e) {
				throw new IllegalStateException("cannot create helper instance", e);			
			}
        }
        
        return (QTemplateRolesPermissionsHelper) instance;
    }

    private QTemplateRolesPermissionsHelper(ConnectionSource source, Class<QTemplateRolesPermissions> entityClass)
            throws SQLException {
        super(source, entityClass);
    }
    
    /**
     * Runs DELETE ... WHERE QTemplateID = templateID once. The returned count is ignored, so
     * callers cannot tell how many rows were removed.
     */
    public void deleteByTemplate(long templateID) {
		DeleteBuilder<QTemplateRolesPermissions, Long> deleteBuilder = deleteBuilder();
		try {
			Where<QTemplateRolesPermissions, Long> where = deleteBuilder.where();
			where.eq("QTemplateID", templateID);
			delete(deleteBuilder.prepare());
		} catch (SQLException e) {
				throw new IllegalStateException("cannot delete QTemplateRolesPermissions entries", e);			
		}
	}
}
