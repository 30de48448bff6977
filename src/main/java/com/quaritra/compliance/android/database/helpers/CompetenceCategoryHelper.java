/*
 * Keeps a shared ORMLite DAO for CompetenceCategory, keyed by String, created once by a
 * synchronized getInstance. Two static methods move a CompetenceCategory into and out of a
 * DataBundle under the key "CompetenceCategory". That lets screens pass a selected category
 * without going back to the database.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CompetenceCategory;
import com.quaritra.compliance.android.utils.DataBundle;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Description: Helper class for CompetenceCategory entity
 */
public class CompetenceCategoryHelper extends CMOBaseDaoImpl<CompetenceCategory, String> {
    /**
     * Set once by getInstance and cast to CompetenceCategoryHelper on return.
     */
    private static CMOBaseDaoImpl instance;

    private CompetenceCategoryHelper(ConnectionSource connectionSource, Class<CompetenceCategory> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized CompetenceCategoryHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompetenceCategoryHelper(HelperFactory.getHelper().getConnectionSource(), CompetenceCategory.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompetenceCategoryHelper) instance;
    }

    /**
     * Casts whatever is stored under "CompetenceCategory"; a value of another type there throws
     * ClassCastException.
     */
    public static CompetenceCategory getObjectFromBundle(DataBundle dataBundle) {
        return (CompetenceCategory) dataBundle.getObject("CompetenceCategory");
    }

    public static void putObjectToBundle(DataBundle dataBundle, CompetenceCategory competenceCategory) {
        dataBundle.putObject("CompetenceCategory", competenceCategory);
    }
}
