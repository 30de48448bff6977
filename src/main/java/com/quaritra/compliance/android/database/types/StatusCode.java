/*
 * NONE is 0, so an int field left at its default value reads as NONE.
 */
package com.quaritra.compliance.android.database.types;

/**
 * Status codes
 */
public class StatusCode {
    public static final int NONE = 0;
    public static final int OPEN = 1;
    public static final int ACCEPTED = 2;
    public static final int DISPUTED = 3;
    public static final int WITHDRAWN = 4;
    public static final int CLOSED = 5;
}
