/*
 * Two codes telling whether a user (1) or a company (2) is responsible.
 */
package com.quaritra.compliance.android.database.types;

public class ResponsiblePartyCode {
    public static final int USER = 1;

    public static final int COMPANY = 2;
}
