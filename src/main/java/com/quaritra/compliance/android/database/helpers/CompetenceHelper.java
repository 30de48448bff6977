/*
 * Provides a shared ORMLite DAO for Competence rows, keyed by String. A synchronized getInstance
 * creates it on first use and adds no queries beyond the inherited ones.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Competence;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Description: Competence helper class
 */
public class CompetenceHelper extends CMOBaseDaoImpl<Competence, String> {
    private static CMOBaseDaoImpl instance;

    private CompetenceHelper(ConnectionSource connectionSource, Class<Competence> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * Creates the DAO only when none exists; a creation failure becomes IllegalStateException and
     * leaves the field null, so the next call tries again.
     */
    public static synchronized CompetenceHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompetenceHelper(HelperFactory.getHelper().getConnectionSource(), Competence.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompetenceHelper) instance;
    }
}
