/*
 * Supplies a shared ORMLite DAO for CustomDashboardWidget rows, keyed by String, with no queries
 * of its own. A synchronized getInstance builds it from HelperFactory's connection source on first
 * use.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.CustomDashboardWidget;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class CustomDashboardWidgetHelper extends CMOBaseDaoImpl<CustomDashboardWidget, String> {
    private static CMOBaseDaoImpl instance;

    private CustomDashboardWidgetHelper(ConnectionSource connectionSource, Class<CustomDashboardWidget> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    /**
     * Returns the stored DAO after the first successful call; a creation failure surfaces as
     * IllegalStateException.
     */
    public static synchronized CustomDashboardWidgetHelper getInstance() {
        if (instance == null) {
            try {
                instance = new CustomDashboardWidgetHelper(HelperFactory.getHelper().getConnectionSource(), CustomDashboardWidget.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (CustomDashboardWidgetHelper) instance;
    }
}
