/*
 * Gives one shared DAO for ResponsibleActionCategory rows and two ways to count them: all rows, or
 * rows for one ActionCategoryID. A non-positive id counts every row. Failures are rethrown as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ResponsibleActionCategory;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ResponsibleActionCategoryHelper extends CMOBaseDaoImpl<ResponsibleActionCategory, Long> {

    private static CMOBaseDaoImpl instance;

    /**
     * Lazy, synchronized creation. If it fails, the field stays null and a later call retries.
     */
    public static synchronized ResponsibleActionCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ResponsibleActionCategoryHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        ResponsibleActionCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);

            }
        }
        return (ResponsibleActionCategoryHelper) instance;
    }

    private ResponsibleActionCategoryHelper(ConnectionSource connectionSource, Class<ResponsibleActionCategory> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public long count() {
        try {
            return queryBuilder().countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't count ResponsibleActionCategory", e);
        }
    }

    /**
     * For an id of 0 or less every row is loaded and counted in memory, matching count(). A
     * positive id, for example 2, counts only rows with ActionCategoryID = 2 in the database.
     */
    public long getCountByActionCategoryID(long id){
        try {
            if(id<=0){
                return queryBuilder().query().size();
            }else{
                return queryBuilder().where().eq("ActionCategoryID", id).countOf();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Can't count ResponsibleActionCategory", e);
        }
    }
}
