/*
 * Offers a shared ORMLite DAO for CompanyRiskLevel rows with no queries of its own. A synchronized
 * getInstance creates it on the first call from HelperFactory's connection source and rethrows a
 * creation failure as IllegalStateException.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CompanyRiskLevel;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * *****************************************************************
 * <p/>
 * Description: Provide helper class for CompanyRiskLevel entity
 * <p/>
 * *************************************************************
 */
public class CompanyRiskLevelHelper extends CMOBaseDaoImpl<CompanyRiskLevel, Long> {
    /**
     * Typed as the base DAO; getInstance casts it back to CompanyRiskLevelHelper.
     */
    private static CMOBaseDaoImpl instance;

    /**
     * Synchronized so that concurrent first calls cannot each build a DAO; later calls return the
     * stored one.
     */
    public static synchronized CompanyRiskLevelHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompanyRiskLevelHelper(
                        HelperFactory.getHelper().getConnectionSource(), CompanyRiskLevel.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompanyRiskLevelHelper) instance;
    }

    private CompanyRiskLevelHelper(ConnectionSource connectionSource, Class<CompanyRiskLevel> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }
}
