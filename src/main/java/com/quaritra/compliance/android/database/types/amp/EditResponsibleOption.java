/*
 * Integer codes for editing the responsible party: off, free edit, or set to current user, owner,
 * auditor or previous.
 */
package com.quaritra.compliance.android.database.types.amp;

public class EditResponsibleOption {
    public static final int DISABLED = 0;
    public static final int ENABLED = 1;
    public static final int SET_TO_CURRENT_USER = 2;
    public static final int SET_TO_OWNER = 3;
    public static final int SET_TO_AUDITOR = 4;
    public static final int SET_TO_PREVIOUS = 5;
}
