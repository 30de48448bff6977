/*
 * Computes the date window for automatic sync relative to the current time: getFromDate goes back
 * a number of days and getToDate goes forward. Both read the stored AutoSyncSettings through
 * getSettings and fall back to the application's default periods when there is no settings row or
 * the day count is null.
 */
package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.AutoSyncSettings;
import com.quaritra.compliance.android.database.helpers.AutoSyncSettingsHelper;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class AutoSyncSettingsService {

    public static Date getToDate(){
        AutoSyncSettings settings  = getSettings();
        Calendar calendar = Calendar.getInstance();
        if (settings != null && settings.syncInAdvanceDays != null){
            calendar.add(Calendar.DATE, settings.syncInAdvanceDays);
        } else {
            calendar.add(Calendar.DATE, CmoApplication.getSettings().getDefaultThruPeriod());
        }
        return calendar.getTime();
    }

    public static Date getFromDate(){
        AutoSyncSettings settings  = getSettings();
        Calendar calendar = Calendar.getInstance();
        if (settings != null && settings.dueToLastDays != null){
            // Negating the stored count moves the calendar back, e.g. dueToLastDays 30 gives the
            // current time of day 30 days ago.
            calendar.add(Calendar.DATE, -1 * settings.dueToLastDays);
        } else {
            calendar.add(Calendar.DATE, -1 * CmoApplication.getSettings().getDefaultFromPeriod());
        }
        return calendar.getTime();
    }

    /**
     * Returns null on a database error before initial sync has completed, so callers use the
     * defaults; once initial sync is done the same error becomes an IllegalStateException.
     */
    private static AutoSyncSettings getSettings() {
        AutoSyncSettings result = null;
        try {
            result = AutoSyncSettingsHelper.getInstance().getSettings();
        } catch (SQLException e) {
            if (CmoApplication.getSettings().isInitSyncCompleted()) {
                throw new IllegalStateException("Init sync completed but AutoSyncSettings table is empty", e);
            }
        }
        return result;
    }
}
