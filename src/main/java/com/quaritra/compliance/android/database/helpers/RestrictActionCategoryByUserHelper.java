/*
 * Gives one shared DAO for RestrictActionCategoryByUser rows, keyed by Long. It can list every row
 * for one ActionCategoryID. DAO creation and query failures are both rethrown as
 * IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.RestrictActionCategoryByUser;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class RestrictActionCategoryByUserHelper extends CMOBaseDaoImpl<RestrictActionCategoryByUser, Long> {

    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized lazy creation. If the constructor throws, the field stays null and the next
     * call retries.
     */
    public static synchronized RestrictActionCategoryByUserHelper getInstance() {
        if (instance == null) {
            try {
                instance = new RestrictActionCategoryByUserHelper(
                        HelperFactory.getHelper().getConnectionSource(),
                        RestrictActionCategoryByUser.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create dao", e);
            }
        }
        return (RestrictActionCategoryByUserHelper) instance;
    }

    private RestrictActionCategoryByUserHelper(
            ConnectionSource connectionSource, Class<RestrictActionCategoryByUser> dataClass)
            throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Returns the rows whose ActionCategoryID equals the argument, or an empty list if there are
     * none. The id is compared exactly, with no special case for zero.
     */
    public List<RestrictActionCategoryByUser> getByActionCategory(final long actionCategoryId) {
        final QueryBuilder<RestrictActionCategoryByUser, Long> builder = queryBuilder();
        try {
            builder
                .where()
                .eq("ActionCategoryID", actionCategoryId);
            return builder.query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get RestrictActionCategoryByUser entries", e);
        }
    }
}
