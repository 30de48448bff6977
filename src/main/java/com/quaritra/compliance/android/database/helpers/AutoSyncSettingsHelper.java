/*
 * Reads auto-sync settings through a shared ORMLite DAO that a synchronized getInstance creates on
 * first use. The settings are treated as a single record: getSettings returns the first row loaded
 * or null when the table is empty.
 */
package com.quaritra.compliance.android.database.helpers;

import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.AutoSyncSettings;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class AutoSyncSettingsHelper extends CMOBaseDaoImpl<AutoSyncSettings, Integer> {
    /**
     * Set once inside getInstance and cast to AutoSyncSettingsHelper on return.
     */
    private static CMOBaseDaoImpl instance;

    private AutoSyncSettingsHelper(ConnectionSource connectionSource, Class<AutoSyncSettings> clazz)
            throws SQLException {
        super(connectionSource, clazz);
    }

    public static synchronized AutoSyncSettingsHelper getInstance() {
        if (instance == null) {
            try {
                instance = new AutoSyncSettingsHelper(HelperFactory.getHelper().getConnectionSource(), AutoSyncSettings.class);
            } catch (SQLException e) {
                throw new IllegalStateException("cannot create helper instance", e);
            }
        }
        return (AutoSyncSettingsHelper) instance;
    }

    /**
     * Loads every row and keeps only the first. With no row it returns null. Unlike the other
     * helpers, it passes SQLException straight to the caller.
     */
    public AutoSyncSettings getSettings() throws SQLException {
        final List<AutoSyncSettings> autoSyncSettingsesList = queryForAll();
        if (autoSyncSettingsesList.isEmpty()) {
            return null;
        }
        return autoSyncSettingsesList.get(0);
    }
}
