/*
 * The hex literals are just 0, 1 and 2, and DRAFT takes the zero value.
 */
package com.quaritra.compliance.android.database.types;

/**
 * QuestionnaireTemplate Revisions States
 */
public class QTemplateRevisionState {
    public final static int DRAFT = 0x0;
    public final static int ACTIVE  = 0x1;
    public final static int ARCHIVED = 0x2;
}
