/*
 * Gives one shared DAO for RestrictActionCategoryByJobTitle rows, keyed by Integer. It can list
 * every row for one ActionCategoryID. DAO creation and query failures are both rethrown as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.RestrictActionCategoryByJobTitle;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RestrictActionCategoryByJobTitleHelper extends CMOBaseDaoImpl<RestrictActionCategoryByJobTitle, Integer> {
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation. On failure the field stays null, so the next call tries again.
     */
    public static synchronized RestrictActionCategoryByJobTitleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new RestrictActionCategoryByJobTitleHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        RestrictActionCategoryByJobTitle.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (RestrictActionCategoryByJobTitleHelper) instance;
    }

    private RestrictActionCategoryByJobTitleHelper(
            ConnectionSource connectionSource, Class<RestrictActionCategoryByJobTitle> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns all rows whose ActionCategoryID equals the argument, or an empty list if there are
     * none. No special case is made for zero or negative ids.
     */
    public List<RestrictActionCategoryByJobTitle> getByActionCategory(final long actionCategoryId) {
        final QueryBuilder<RestrictActionCategoryByJobTitle, Integer> builder = queryBuilder();
        try {
            builder
                .where()
                .eq("ActionCategoryID", actionCategoryId);

            return builder.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get RestrictActionCategoryByJobTitle entries", e);
        }
    }
}
