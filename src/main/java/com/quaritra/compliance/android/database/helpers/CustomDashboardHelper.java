/*
 * Gives a shared ORMLite DAO for CustomDashboard rows, keyed by String, with only the inherited
 * DAO methods. A synchronized getInstance builds it on the first call.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomDashboard;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomDashboardHelper extends CMOBaseDaoImpl<CustomDashboard, String> {
    private static CMOBaseDaoImpl instance;

    private CustomDashboardHelper(ConnectionSource connectionSource, Class<CustomDashboard> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * If creation fails, IllegalStateException is thrown and the field stays null, so a later call
     * tries again.
     */
    public static synchronized CustomDashboardHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CustomDashboardHelper(HelperFactory.getHelper().getConnectionSource(), CustomDashboard.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CustomDashboardHelper) instance;
    }
}
