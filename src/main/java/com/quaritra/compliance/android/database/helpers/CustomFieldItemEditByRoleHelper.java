/*
 * Reads the rows that record role-based edit settings for custom field items through one shared
 * DAO that is built on first use. getForCFItem returns all such rows for a single item id.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomFieldItemEditByRole;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class CustomFieldItemEditByRoleHelper extends  CMOBaseDaoImpl<CustomFieldItemEditByRole,Long> {
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation. If the constructor throws a SQLException, it is wrapped in an
     * IllegalStateException and instance stays null, so a later call retries.
     */
    public static synchronized CustomFieldItemEditByRoleHelper getInstance(){
        if(instance == null){
            try {
                ConnectionSource cs = HelperFactory.getHelper().getConnectionSource();
                instance = new CustomFieldItemEditByRoleHelper(cs,  CustomFieldItemEditByRole.class);
            }
            catch(SQLException sqle){
                throw new IllegalStateException("cannot create helper instance", sqle);
            }
        }
        return (CustomFieldItemEditByRoleHelper) instance;
    }

    private CustomFieldItemEditByRoleHelper(ConnectionSource cs, Class<CustomFieldItemEditByRole> clazz) throws SQLException {
        super(cs, clazz);
    }

    /**
     * Returns every row whose CustomFieldItemID equals the id, or an empty list when there are
     * none. A query failure becomes an IllegalStateException, so callers never see null.
     */
    public List<CustomFieldItemEditByRole> getForCFItem(long id) {
        try {
            return queryBuilder().where().eq("CustomFieldItemID", id).query();
        }catch (SQLException e){
            throw new IllegalStateException("cannot get CFItem edit by role", e);
        }
    }
}
