package com.quaritra.compliance.android.database.types;

/**
 * Describes the state of an object in terms of synchronization
 */
public class SyncStatusCode {
    /**
     * Special case where no filtering by sync status is needed.
     */
    public static final int NO_MATTER = 0x80000000;

    /**
     * Real states run 1 to 5. NO_MATTER is Integer.MIN_VALUE, so it can't collide with them.
     */
    public static final int ON_SERVER = 0x1;
    public static final int ON_MOBILE = 0x2;
    public static final int SYNC_TO_MOBILE = 0x3;
    public static final int SYNC_TO_SERVER = 0x4;
    public static final int ON_DESKTOP = 0x5;
}
