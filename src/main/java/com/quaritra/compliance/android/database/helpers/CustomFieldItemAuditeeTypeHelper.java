/*
 * Reads the link rows between custom field items and auditee types through one shared DAO that is
 * built on first use. CustomFieldItemHelper.getByAuditeeTypes passes a list of type ids here and
 * uses the returned links to find which items apply.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomFieldItemAuditeeType;
import com.quaritra.compliance.android.utils.Commons;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomFieldItemAuditeeTypeHelper extends CMOBaseDaoImpl<CustomFieldItemAuditeeType, Long> {

	private static CMOBaseDaoImpl instance;
    
    private CustomFieldItemAuditeeTypeHelper(ConnectionSource cs, Class<CustomFieldItemAuditeeType> clazz) throws SQLException {
        super(cs, clazz);
    }

    /**
     * Synchronized so only one DAO is created. A failed construction throws IllegalStateException
     * and leaves instance null for a retry.
     */
    public static synchronized CustomFieldItemAuditeeTypeHelper getInstance() {
        if (instance == null) {
            try {
                ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
                instance = new CustomFieldItemAuditeeTypeHelper(cs, CustomFieldItemAuditeeType.class);
            } catch (SQLException sqle) {
                throw new IllegalStateException("cannot create helper instance", sqle);
            }
        }
        return (CustomFieldItemAuditeeTypeHelper) instance;
    }

    /**
     * Package-private. Builds an IN clause, so a link matches when its AuditeeTypeID is any of the
     * given ids; for example, ids [3, 7] return the links for both types in one query. Errors go
     * through Commons.getISException.
     */
    List<CustomFieldItemAuditeeType> getByAuditeeType(List<Long> typeIds) {
		try{
			return queryBuilder().where().in("AuditeeTypeID", typeIds).query();
		}catch (SQLException e) {
			throw Commons.getISException(CustomFieldItemAuditeeType.class, e);
		}    	
	}
	
}
