/*
 * Event reporting a finished sync: the SyncType and a success flag are both final, set once by the
 * constructor and only read afterwards.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.sync.SyncType;

public class SyncCompletedEvent {
    private final SyncType type;
    private final boolean success;

    public SyncCompletedEvent(SyncType type, boolean success) {
        this.type = type;
        this.success = success;
    }

    public SyncType getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }
}
