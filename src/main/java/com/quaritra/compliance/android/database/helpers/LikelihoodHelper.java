/*
 * Reads Likelihood rows, keyed by String, by their Code column through a shared ORMLite DAO built
 * lazily in getInstance. One query returns every row except those with Code -1, and the other
 * returns the first row with a given code. A SQLException is rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Likelihood;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * DAO helper to the {@link Likelihood} class.
 */
public class LikelihoodHelper extends CMOBaseDaoImpl<Likelihood, String> {

    /**
     * Column name used by both queries, kept in one place so they stay consistent.
     */
    private static final String COLUMN_CODE = "Code";

    /**
     * Stays null until the first successful getInstance call.
     */
    private static CMOBaseDaoImpl instance;

    private LikelihoodHelper(ConnectionSource connectionSource, Class<Likelihood> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Synchronized so one DAO is shared. A failed construction is retried on the next call.
     */
    public static synchronized LikelihoodHelper getInstance() {
        if (instance == null) {
            try {
                instance = new LikelihoodHelper(HelperFactory.getHelper().getConnectionSource(), Likelihood.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (LikelihoodHelper) instance;
    }

    public List<Likelihood> getLikelihoods() {
        try {
            // Rows whose Code equals -1 are left out of the result, and every other code is
            // returned.
            return queryBuilder().where().ne(COLUMN_CODE, -1L).query();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get likelihood", e);
        }
    }

    public Likelihood getByCode(int code) {
        try {
            // queryForFirst returns the first matching row, or null when no row has this code.
            return queryBuilder().where().eq(COLUMN_CODE, code).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get likelihood", e);
        }
    }
}
