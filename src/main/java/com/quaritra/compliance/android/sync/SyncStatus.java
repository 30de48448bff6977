/*
 * Maps sync outcomes to integer ids and back.
 */
package com.quaritra.compliance.android.sync;

public enum SyncStatus {
    UNKNOWN(-1), SUCCESS(0), FAILURE(1);

    private int id;

    SyncStatus(int id) {
        this.id = id;
    }

    /**
     * Searches the three values linearly, so 1 gives FAILURE and an id such as 7 throws
     * IllegalArgumentException.
     */
    public static SyncStatus fromId(int id) {
        for (SyncStatus status : values()) {
            if (id == status.id) {
                return status;
            }
        }
        throw new IllegalArgumentException("unknown status");
    }

    public int getId() {
        return id;
    }
}
