/*
 * After device boot, re-arms the auto-sync alarms from saved preferences: when the master
 * auto-sync flag is set, each enabled flag among events, documents and admin starts its
 * AlarmService alarm with an interval read from a string preference.
 */
package com.quaritra.compliance.android.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quaritra.compliance.android.services.AlarmService;
import com.quaritra.compliance.android.utils.AppSharedPreferences;

import java.util.Objects;

public class AppBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Objects.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED")) {
            AppSharedPreferences sp = new AppSharedPreferences(context);
            AlarmService alarmService = new AlarmService(context);
            if (sp.getBooleanPrefs("preferenceKeyAutoSync")) {
                if (sp.getBooleanPrefs("preferenceKeyAutoSyncEvents")) {
                    // The interval preference must hold a decimal long; otherwise Long.parseLong
                    // throws NumberFormatException and the alarms after it are not started.
                    alarmService.start(AlarmService.ID_EVENTS_SYNC, Long.parseLong(sp.getStringPrefs("preferenceKeyAutoSyncEventsDuration")));
                }
                if (sp.getBooleanPrefs("preferenceKeyAutoSyncDocuments")) {
                    alarmService.start(AlarmService.ID_DOCUMENTS_SYNC, Long.parseLong(sp.getStringPrefs("preferenceKeyAutoSyncDocumentsDuration")));
                }
                if (sp.getBooleanPrefs("preferenceKeyAutoSyncAdmin")) {
                    // Admin sync reads its interval from the general preferenceKeyAutoSyncDuration
                    // key.
                    alarmService.start(AlarmService.ID_ADMIN_SYNC, Long.parseLong(sp.getStringPrefs("preferenceKeyAutoSyncDuration")));
                }
            }
        }
    }
}
