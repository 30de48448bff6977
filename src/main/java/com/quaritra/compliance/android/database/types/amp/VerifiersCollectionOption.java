/*
 * Integer codes for verifier entries: off, add on custom date, add on current date, or clear.
 */
package com.quaritra.compliance.android.database.types.amp;

public class VerifiersCollectionOption {
    public static final int DISABLED = 0;
    public static final int ADD_VERIFICATION_ON_CUSTOM_DATE = 1;
    public static final int ADD_CURRENT_DATE_VERIFICATION = 2;
    public static final int CLEAR = 3;
}
