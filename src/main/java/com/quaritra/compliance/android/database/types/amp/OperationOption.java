/*
 * Integer codes for an operation: disabled, optional or mandatory.
 */
package com.quaritra.compliance.android.database.types.amp;

public class OperationOption {
    public static final int DISABLED = 0;
    public static final int OPTIONAL = 1;
    public static final int MANDATORY = 2;
}
