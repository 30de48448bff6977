package com.quaritra.compliance.android.database.types;

/**
 * Operation types for questionnaire templates.
 */
public class QTemplateOperationTypes {
    /**
     * Operation codes start at 1, so 0 matches no operation.
     */
    public final static int CREATE = 0x1;
    public final static int COMPLETE = 0x2;
}
