/*
 * Codes for the kind of object that owns a record. The values skip 4, 8 and 12, so a code must be
 * matched against these constants and can't be treated as a contiguous range or an index.
 */
package com.quaritra.compliance.android.database.types;

public class OwnerType {
    public final static int ASSET = 1;
    public final static int AUDITEE = 2;
    public final static int USER = 3;
    public final static int GROUP = 5;
    public final static int ACTION = 6;
    public final static int FINDING = 7;
    public final static int AUDIT = 9;
    public final static int COMPANY = 10;
    public final static int AUDIT_STANDARD = 11;
    public final static int LOGBOOK = 13;
    public final static int DOCUMENT = 14;
    public final static int REDUCE_RISK_CONTROL = 15;
}
