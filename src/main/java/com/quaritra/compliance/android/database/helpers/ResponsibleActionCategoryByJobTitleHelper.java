/*
 * Gives one shared DAO for ResponsibleActionCategoryByJobTitle rows and two ways to count them:
 * all rows, or rows for one ActionCategoryID. A non-positive id counts every row. Failures are
 * rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.ResponsibleActionCategoryByJobTitle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class ResponsibleActionCategoryByJobTitleHelper extends CMOBaseDaoImpl<ResponsibleActionCategoryByJobTitle, Long> {

    private static CMOBaseDaoImpl instance;

    /**
     * Lazy, synchronized creation. If it fails, the field stays null and the next call retries.
     */
    public static synchronized ResponsibleActionCategoryByJobTitleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ResponsibleActionCategoryByJobTitleHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        ResponsibleActionCategoryByJobTitle.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);

            }
        }
        return (ResponsibleActionCategoryByJobTitleHelper) instance;
    }

    private ResponsibleActionCategoryByJobTitleHelper(ConnectionSource connectionSource, Class<ResponsibleActionCategoryByJobTitle> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public long count() {
        try {
            return queryBuilder().countOf();
        } catch (SQLException e) {
            throw new IllegalStateException("Can't count ResponsibleActionCategoryByJobTitle", e);
        }
    }

    /**
     * An id of 0 or less counts all rows by loading them and taking the list size. A positive id
     * runs a COUNT restricted to that category. Example: id 0 gives the same number as count(),
     * while id 3 counts only rows with ActionCategoryID 3.
     */
    public long getCountByActionCategoryID(long id){
        try {
            if(id<=0){
                return queryBuilder().query().size();
            }else{
                return queryBuilder().where().eq("ActionCategoryID", id).countOf();
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Can't count ResponsibleActionCategoryByJobTitle", e);
        }
    }
}
