/*
 * Provides a shared ORMLite DAO for CompanyAlerts, created on first use by a synchronized
 * getInstance from HelperFactory's connection source. It adds no queries of its own beyond the
 * inherited DAO methods. The constants give the table and column names for use in query building.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CompanyAlerts;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * Description: helper class for CompanyAlerts entity
 */
public class CompanyAlertsHelper extends CMOBaseDaoImpl<CompanyAlerts, Long> {
    /**
     * Must match the mapped entity's table and column names for queries built with them to work.
     */
    public static final String TABLE_NAME = "CompanyAlerts";
    public static final String COLUMN_COMPLETED_AUDIT = "CompletedAudit";
    public static final String COLUMN_ROLE_CODE = "RoleCode";

    /**
     * Created by the first getInstance call and reused after it.
     */
    private static CMOBaseDaoImpl instance;

    private CompanyAlertsHelper(ConnectionSource connectionSource, Class<CompanyAlerts> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized CompanyAlertsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CompanyAlertsHelper(HelperFactory.getHelper().getConnectionSource(), CompanyAlerts.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CompanyAlertsHelper) instance;
    }
}
