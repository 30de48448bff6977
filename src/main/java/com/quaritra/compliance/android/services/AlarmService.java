/*
 * Schedules and cancels repeating broadcasts to AlarmReceiver, one per integer id, through the
 * system AlarmManager. For stop to cancel the alarm that start set, both must be given the same
 * id.
 */
package com.quaritra.compliance.android.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quaritra.compliance.android.broadcasts.AlarmReceiver;

public class AlarmService {

    private Context context;
    public static int ID_EVENTS_SYNC = 100;
    public static int ID_DOCUMENTS_SYNC = 101;
    public static int ID_ADMIN_SYNC = 102;

    public AlarmService(Context context) {
        this.context = context;
    }

    /**
     * The first firing comes one interval after the call and then repeats every intervalMillis.
     * Inexact repeating lets the system shift firings, and RTC_WAKEUP wakes the device.
     */
    public void start (int id, long intervalMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        alarmIntent.putExtra("ID", id);
        // The id is both the request code and the ID extra, so each id gets its own PendingIntent
        // and the receiver can tell which alarm fired.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, alarmIntent, 0);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, intervalMillis, pendingIntent);
    }

    public void stop (int id) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("ID", id);
        // Built with the same component and request code, this PendingIntent matches the one start
        // registered, which cancel needs in order to find it.
        PendingIntent sender = PendingIntent.getBroadcast(context, id, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancel alarms
        alarmManager.cancel(sender);
    }
}
