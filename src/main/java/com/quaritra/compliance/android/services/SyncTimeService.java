/*
 * Schedules a single check five minutes after the service gets an intent. If the app's initial
 * sync has still not finished by then, it sends a local broadcast with the SYNC_INTENT action.
 * onHandleIntent only posts the delayed runnable to a Handler, and the check and broadcast run
 * later on that Handler's thread.
 */
package com.quaritra.compliance.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaritra.compliance.android.CmoApplication;

public class SyncTimeService extends IntentService {

    public static final String SYNC_INTENT = "sync_info";
    /**
     * Delay in milliseconds: 5 * 60 * 1000 = 300000, or five minutes.
     */
    private static final long MAX_TIME = 5*60*1000;
    /**
     * The no-argument Handler binds to the looper of the thread that creates the service, so the
     * runnable runs there and not on the IntentService worker thread.
     */
    private Handler customHandler = new Handler();
    private Runnable updateTimerThread = new Runnable() {
        public void run() {
            if (!CmoApplication.getSettings().isInitSyncCompleted()) {
                // Clears any still-pending copies of this runnable so that one check leads to only
                // one broadcast.
                customHandler.removeCallbacks(this);
                Intent intent = new Intent(SYNC_INTENT);
                LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            }
        }
    };

    public SyncTimeService() {
        // IntentService uses this name for its worker thread.
        super(SYNC_INTENT);
    }

    public SyncTimeService(String name)
    {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        publishResults();
    }

    private void publishResults() {
        customHandler.postDelayed(updateTimerThread, MAX_TIME);
    }
}
