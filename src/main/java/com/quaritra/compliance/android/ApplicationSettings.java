package com.quaritra.compliance.android;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.quaritra.compliance.android.database.entities.AutoSyncSettings;
import com.quaritra.compliance.android.database.helpers.AutoSyncSettingsHelper;
import com.quaritra.compliance.android.json.entities.ServerAccessToken;
import com.quaritra.compliance.android.sync.SyncStatus;
import com.quaritra.compliance.android.sync.SyncType;

import java.sql.SQLException;
import java.util.Date;

import timber.log.Timber;

/**
 * Application settings kept in the default shared preferences, the same file the settings screen
 * writes. Keys of the preference screen are the ones used in R.xml.preferences.
 */
public class ApplicationSettings {
    // keys of the preference screen
    private static final String KEY_SERVER_URL = "server";
    private static final String KEY_INITIAL_SYNC_EVENTS_ACTIONS = "initialSyncEventsActions";
    private static final String KEY_SYNC_ALL_RISKS = "syncAllRisks";
    private static final String KEY_SWIPE = "swipe";
    private static final String KEY_REPORTER = "reporter";
    private static final String KEY_USE_LAMBERT_COORDINATES = "useLambertCoordinates";
    private static final String KEY_FILTER = "filter";
    private static final String KEY_SAVE_PHOTO = "savePhoto";

    // keys written only by the app
    private static final String KEY_SYNC_STATUS = "syncStatus_";
    private static final String KEY_LAST_SYNC_TIME = "lastSyncTime_";
    private static final String KEY_LAST_SUCCESS_SYNC_TIME = "lastSuccessSyncTime_";
    private static final String KEY_SYNC_GROUP_ID = "syncGroupId";
    private static final String KEY_SYNC_AUDITEE_ID = "syncAuditeeId";
    private static final String KEY_DEFAULT_THRU_PERIOD = "defaultThruPeriod";
    private static final String KEY_DEFAULT_FROM_PERIOD = "defaultFromPeriod";
    private static final String KEY_SYNC_THRU_PERIOD = "syncThruPeriod";
    private static final String KEY_SYNC_FROM_PERIOD = "syncFromPeriod";
    private static final String KEY_MASTER_COMPANY = "masterCompany";
    private static final String KEY_SYNC_ALL_EVENT_ACTIONS = "syncAllEventActions";
    private static final String KEY_SERVER_ACCESS_TOKEN = "serverAccessToken";
    private static final String KEY_SERVER_ACCESS_TOKEN_EXPIRED = "serverAccessTokenExpiredDate";

    /** -2 stands for "all groups". */
    private static final long ALL_GROUPS_ID = -2L;
    /** The pseudo auditee standing for "all auditees". */
    private static final String ALL_AUDITEES_ID = "7743cf90-dd11-4be9-b915-41cc047bc062";
    private static final int DEFAULT_THRU_PERIOD = 30;
    private static final int DEFAULT_FROM_PERIOD = 30;

    private static ApplicationSettings instance;

    private final SharedPreferences preferences;

    private ApplicationSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * Created once; the context passed on later calls is ignored and may be null.
     */
    public static synchronized ApplicationSettings getInstance(Context context) {
        if (instance == null) {
            instance = new ApplicationSettings(context);
        }
        return instance;
    }

    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    // ---- preference screen values

    /**
     * The server base URL, or null when none is configured.
     */
    public String getServerUrl() {
        return preferences.getString(KEY_SERVER_URL, null);
    }

    public boolean isInitialSyncEventsActions() {
        return preferences.getBoolean(KEY_INITIAL_SYNC_EVENTS_ACTIONS, false);
    }

    public boolean isSyncAll() {
        return preferences.getBoolean(KEY_SYNC_ALL_RISKS, false);
    }

    public boolean isSwipe() {
        return preferences.getBoolean(KEY_SWIPE, false);
    }

    public boolean isInvolvedPartIsReporter() {
        return preferences.getBoolean(KEY_REPORTER, false);
    }

    public boolean isUseLambertCoordinates() {
        return preferences.getBoolean(KEY_USE_LAMBERT_COORDINATES, false);
    }

    public boolean isFilter() {
        return preferences.getBoolean(KEY_FILTER, false);
    }

    public boolean isSavePhoto() {
        return preferences.getBoolean(KEY_SAVE_PHOTO, false);
    }

    public void setSavePhoto(boolean savePhoto) {
        preferences.edit().putBoolean(KEY_SAVE_PHOTO, savePhoto).apply();
    }

    // ---- sync status and times

    public SyncStatus getLastSyncStatus(SyncType syncType) {
        return SyncStatus.fromId(preferences.getInt(KEY_SYNC_STATUS + syncType.name(), SyncStatus.UNKNOWN.getId()));
    }

    public void setSyncStatus(SyncType syncType, SyncStatus status) {
        preferences.edit().putInt(KEY_SYNC_STATUS + syncType.name(), status.getId()).apply();
    }

    /**
     * The status of the initial sync run at login.
     */
    public void setInitSuccessSyncStatus(SyncStatus status) {
        setSyncStatus(SyncType.INIT, status);
    }

    public boolean isInitSyncCompleted() {
        return getLastSyncStatus(SyncType.INIT) == SyncStatus.SUCCESS;
    }

    /**
     * The latest sync of any type, or the epoch when nothing was synced yet.
     */
    public Date getLastSyncTime() {
        long last = 0;
        for (SyncType syncType : SyncType.values()) {
            last = Math.max(last, preferences.getLong(KEY_LAST_SYNC_TIME + syncType.name(), 0));
        }
        return new Date(last);
    }

    public Date getLastSyncTime(SyncType syncType) {
        return new Date(preferences.getLong(KEY_LAST_SYNC_TIME + syncType.name(), 0));
    }

    /**
     * The epoch when no sync of that type has succeeded yet.
     */
    public Date getLastSuccessSyncTime(SyncType syncType) {
        return new Date(preferences.getLong(KEY_LAST_SUCCESS_SYNC_TIME + syncType.name(), 0));
    }

    public void setLastSuccessSyncTime(SyncType syncType) {
        preferences.edit().putLong(KEY_LAST_SUCCESS_SYNC_TIME + syncType.name(), System.currentTimeMillis()).apply();
    }

    /**
     * Stamps the last sync time with now, and with success also the last successful sync time. A
     * successful initial sync counts as a successful quick sync too, having brought what one covers.
     */
    public void updateLastSyncTime(SyncType syncType, boolean success) {
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = preferences.edit().putLong(KEY_LAST_SYNC_TIME + syncType.name(), now);
        if (success) {
            editor.putLong(KEY_LAST_SUCCESS_SYNC_TIME + syncType.name(), now);
            if (syncType == SyncType.INIT) {
                editor.putLong(KEY_LAST_SUCCESS_SYNC_TIME + SyncType.QUICK.name(), now);
            }
        }
        editor.apply();
    }

    // ---- sync scope chosen on the sync screen

    public long getSyncGroupId() {
        return preferences.getLong(KEY_SYNC_GROUP_ID, ALL_GROUPS_ID);
    }

    public void setSyncGroupId(long groupId) {
        preferences.edit().putLong(KEY_SYNC_GROUP_ID, groupId).apply();
    }

    public String getSyncAuditeeId() {
        return preferences.getString(KEY_SYNC_AUDITEE_ID, ALL_AUDITEES_ID);
    }

    public void setSyncAuditeeId(String auditeeId) {
        preferences.edit().putString(KEY_SYNC_AUDITEE_ID, auditeeId).apply();
    }

    /**
     * Takes the default periods from the synced AutoSyncSettings row, when there is one.
     */
    public void updateAutoSyncSettings() {
        AutoSyncSettings settings;
        try {
            settings = AutoSyncSettingsHelper.getInstance().getSettings();
        } catch (SQLException e) {
            Timber.w(e, "cannot read auto sync settings");
            return;
        }
        if (settings == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (settings.syncInAdvanceDays != null) {
            editor.putInt(KEY_DEFAULT_THRU_PERIOD, settings.syncInAdvanceDays);
        }
        if (settings.dueToLastDays != null) {
            editor.putInt(KEY_DEFAULT_FROM_PERIOD, settings.dueToLastDays);
        }
        editor.apply();
    }

    public int getDefaultThruPeriod() {
        return preferences.getInt(KEY_DEFAULT_THRU_PERIOD, DEFAULT_THRU_PERIOD);
    }

    public int getDefaultFromPeriod() {
        return preferences.getInt(KEY_DEFAULT_FROM_PERIOD, DEFAULT_FROM_PERIOD);
    }

    public int getSyncThruPeriod() {
        return preferences.getInt(KEY_SYNC_THRU_PERIOD, getDefaultThruPeriod());
    }

    public void setSyncThruPeriod(int days) {
        preferences.edit().putInt(KEY_SYNC_THRU_PERIOD, days).apply();
    }

    /**
     * Days back; -1 means all.
     */
    public int getSyncFromPeriod() {
        return preferences.getInt(KEY_SYNC_FROM_PERIOD, getDefaultFromPeriod());
    }

    public void setSyncFromPeriod(int days) {
        preferences.edit().putInt(KEY_SYNC_FROM_PERIOD, days).apply();
    }

    /**
     * The company chosen at login; 0 when none was chosen.
     */
    public long getMasterCompany() {
        return preferences.getLong(KEY_MASTER_COMPANY, 0);
    }

    public void setMasterCompany(long companyId) {
        preferences.edit().putLong(KEY_MASTER_COMPANY, companyId).apply();
    }

    public boolean isSyncAllEventActions() {
        return preferences.getBoolean(KEY_SYNC_ALL_EVENT_ACTIONS, false);
    }

    public void setSyncAllEventActions(boolean syncAll) {
        preferences.edit().putBoolean(KEY_SYNC_ALL_EVENT_ACTIONS, syncAll).apply();
    }

    // ---- server access token

    public String getServerAccessToken() {
        return preferences.getString(KEY_SERVER_ACCESS_TOKEN, null);
    }

    public void setServerAccessToken(ServerAccessToken token) {
        preferences.edit()
                .putString(KEY_SERVER_ACCESS_TOKEN, token.token)
                .putLong(KEY_SERVER_ACCESS_TOKEN_EXPIRED, token.expiredDate == null ? 0 : token.expiredDate.getTime())
                .apply();
    }

    /**
     * A token is stored and has not expired yet.
     */
    public boolean isSavedServerAccessTokenValid() {
        return getServerAccessToken() != null
                && preferences.getLong(KEY_SERVER_ACCESS_TOKEN_EXPIRED, 0) > System.currentTimeMillis();
    }
}
