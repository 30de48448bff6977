/*
 * Event carrying the SyncType passed to its constructor; with no setter, the value never changes
 * afterwards.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.sync.SyncType;

public class SyncLaunchedEvent {
    private SyncType syncType;

    public SyncLaunchedEvent(SyncType syncType) {
        this.syncType = syncType;
    }

    public SyncType getSyncType() {
        return syncType;
    }
}
