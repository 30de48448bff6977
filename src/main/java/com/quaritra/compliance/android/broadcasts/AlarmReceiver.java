/*
 * Relays an alarm broadcast as the in-process local broadcast autoSyncBroadCastAlert, copying the
 * integer ID extra, which becomes 0 when absent.
 */
package com.quaritra.compliance.android.broadcasts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent intent1 = new Intent("autoSyncBroadCastAlert");
        intent1.putExtra("ID", intent.getIntExtra("ID", 0));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent1);
    }
}
