/*
 * Integer codes switching a field off (0) or on (1).
 */
package com.quaritra.compliance.android.database.types.amp;

public class FieldOption {
    public static final int DISABLED = 0;
    public static final int ENABLED = 1;
}
