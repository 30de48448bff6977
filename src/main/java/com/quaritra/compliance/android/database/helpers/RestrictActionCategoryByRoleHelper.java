/*
 * Gives one shared DAO for RestrictActionCategoryByRole rows, keyed by String. It can list every
 * row for one ActionCategoryID. DAO creation and query failures are both rethrown as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.RestrictActionCategoryByRole;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RestrictActionCategoryByRoleHelper extends CMOBaseDaoImpl<RestrictActionCategoryByRole, String> {
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation. A failed attempt leaves the field null, so a later call retries.
     */
    public static synchronized RestrictActionCategoryByRoleHelper getInstance() {
        if (instance == null) {
            try {
                instance = new RestrictActionCategoryByRoleHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        RestrictActionCategoryByRole.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create DAO", e);
            }
        }
        return (RestrictActionCategoryByRoleHelper) instance;
    }

    private RestrictActionCategoryByRoleHelper(
            ConnectionSource connectionSource, Class<RestrictActionCategoryByRole> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns the rows whose ActionCategoryID equals the argument, or an empty list if there are
     * none. Any id, including zero, is used as given.
     */
    public List<RestrictActionCategoryByRole> getByActionCategory(final long actionCategoryId) {
        final QueryBuilder<RestrictActionCategoryByRole, String> builder = queryBuilder();
        try {
            builder
                .where()
                .eq("ActionCategoryID", actionCategoryId);

            return builder.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get RestrictActionCategoryByRole entries", e);
        }
    }
}
