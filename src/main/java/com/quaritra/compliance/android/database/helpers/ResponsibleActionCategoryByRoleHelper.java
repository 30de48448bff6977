/*
 * Gives one shared DAO for ResponsibleActionCategoryByRole rows and two ways to count them: all
 * rows, or rows for one ActionCategoryID. A non-positive id counts every row. Failures are
 * rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ResponsibleActionCategoryByRole;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ResponsibleActionCategoryByRoleHelper extends CMOBaseDaoImpl<ResponsibleActionCategoryByRole, Long> {

    private static CMOBaseDaoImpl instance;

    /**
     * Created on first call under the class lock. A failed attempt leaves the field null, so a
     * later call retries.
     */
    public static synchronized ResponsibleActionCategoryByRoleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ResponsibleActionCategoryByRoleHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        ResponsibleActionCategoryByRole.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);

            }
        }
        return (ResponsibleActionCategoryByRoleHelper) instance;
    }

    private ResponsibleActionCategoryByRoleHelper(ConnectionSource connectionSource, Class<ResponsibleActionCategoryByRole> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public long count() {
        try {
            return queryBuilder().countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't count ResponsibleActionCategoryByRole", e);
        }
    }
    /**
     * An id of 0 or less loads every row and returns the list size, the same total that count()
     * gives. A positive id, for example 7, runs a COUNT with ActionCategoryID = 7.
     */
    public long getCountByActionCategoryID(long id){
        try {
            if(id<=0){
                return queryBuilder().query().size();
            }else{
                return queryBuilder().where().eq("ActionCategoryID", id).countOf();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Can't count ResponsibleActionCategoryByRole", e);
        }
    }
}
