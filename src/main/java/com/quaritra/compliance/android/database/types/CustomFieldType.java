/*
 * Input kind codes for custom fields, numbered 0 to 7 with no gaps. Unlike AnswerType, where
 * TEXT_BOX is 3, TEXT_BOX here is 0.
 */
package com.quaritra.compliance.android.database.types;

public class CustomFieldType {
    public final static int TEXT_BOX = 0;
    public final static int DROP_DOWN = 1;
    public final static int CALENDAR = 2;
    public final static int MULTILINE_TEXT_BOX = 3;
    public final static int AJAX_DROP_DOWN = 4;
    public final static int USER_LIST = 5;
    public final static int MULTIPLE_SELECT = 6;
    public final static int XML = 7;
}
