/*
 * Integer codes for date and user edits: off, custom date, current date, clear.
 */
package com.quaritra.compliance.android.database.types.amp;

public class EditDateAndUserOption {
    public static final int DISABLED = 0;
    public static final int SET_CUSTOM_DATE = 1;
    public static final int SET_CURRENT_DATE = 2;
    public static final int CLEAR = 3;
}
