/*
 * Two codes that tell JOBTITLE (0) apart from USERROLE (1).
 */
package com.quaritra.compliance.android.database.types;

public class ActionLibraryResponsibleType {
    public final static int USERROLE = 1;
    public final static int JOBTITLE= 0;
}
