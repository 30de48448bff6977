package com.quaritra.compliance.android.listeners;

import com.quaritra.compliance.android.sync.SyncType;

/**
 * Callback interface receiving a SyncType together with a success flag.
 */
public interface OnSyncFinishedListener {
    public void onSyncFinished(SyncType syncType, boolean success);
}
