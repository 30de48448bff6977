/*
 * Integer codes for progress changes: none, set to 100, 0, or custom.
 */
package com.quaritra.compliance.android.database.types.amp;

public class ChangeProgressOption {
    public static final int DISABLED = 0;
    public static final int SET_TO_100 = 1;
    public static final int SET_TO_0 = 2;
    public static final int SET_TO_CUSTOM = 3;
}
