/*
 * Reads Consequence rows through a shared ORMLite DAO that a synchronized getInstance creates
 * once. One method lists consequences ordered by code, leaving out the row with code -1. The other
 * fetches one consequence by its code.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Consequence;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

/**
 * Description: helper class for Consequence entity
 */
public class ConsequenceHelper extends CMOBaseDaoImpl<Consequence, String> {
    /**
     * Column used both for sorting and for the code lookups.
     */
    private static final String COLUMN_CODE = "Code";
    private static CMOBaseDaoImpl instance;

    private ConsequenceHelper(ConnectionSource connectionSource, Class<Consequence> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized ConsequenceHelper getInstance() {
        if (instance == null) {
            try {
                instance = new ConsequenceHelper(HelperFactory.getHelper().getConnectionSource(), Consequence.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (ConsequenceHelper) instance;
    }

    public List<Consequence> getConsequences() {
        try {
            // Ascending by Code and excluding Code -1. For example, codes -1, 2 and 1 yield 1 then
            // 2. On SQL failure it prints the trace and returns null rather than throwing.
            return queryBuilder().orderBy(COLUMN_CODE, true).where().ne(COLUMN_CODE, -1L).query();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * First row with that code, or null when none matches.
     */
    public Consequence getByCode(int code) {
        try {
            return queryBuilder().where().eq(COLUMN_CODE, code).queryForFirst();
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get consequence", e);
        }
    }
}
