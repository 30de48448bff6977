/*
 * Codes for how an event step is automatically assigned, running from 1 to 9. NULL is -1, outside
 * that range, so it can't clash with a real code when stored in the same int field.
 */
package com.quaritra.compliance.android.database.types;

public class EventStepAutoAssignType {
    public final static int RESPONSIBLE = 1;
    public final static int ROLE = 2;
    public final static int JOB_TITLE = 3;
    public final static int ORIGINAL_REPORTER = 4;
    public final static int CUSTOM_FIELD_GROUP = 5;
    public final static int CUSTOM_FIELD_AUDIT = 6;
    public final static int USER_GROUP = 7;
    public final static int SUPERIOR_USER = 8;
    public final static int SUPERIOR_USER_PARTY_INVOLVED = 9;
    public final static int NULL = -0x1;
}
