/*
 * Integer codes for the kinds of answer a question can take. The class also builds a list of every
 * code at load time by reading its own int fields through reflection. Adding a static int constant
 * here therefore adds it to supportedAnswerTypes with no other change, and any other int field
 * added would be collected too.
 */
package com.quaritra.compliance.android.database.types;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AnswerType {
    public static final int CHECK_BOX = 1;
    public static final int RADIO_BUTTON = 2;
    public static final int TEXT_BOX = 3;
    public static final int MULTILINE_TEXT_BOX = 4;
    public static final int SIGNATURE = 7;
    public static final int DATE = 8;
    public static final int RISK_ASSESSMENT = 9;
    public static final int DROP_DOWN = 10;
    /**
     * The codes are sparse and out of order: this one is 78 while DROP_DOWN is 10. They can't
     * serve as array indexes or as a contiguous range.
     */
    public static final int DROP_DOWN_IMPROVED = 78;
    public static final int SCORE = 11;
    public static final int PERCENT_CALCULATION = 15;
    public static final int ITEM_SUB_ITEM_DROP_DOWN = 20;
    public static final int NOT_APPLICABLE = 19;
    public static final int RANGE = 21;
    public static final int HEAT_MAP = 23;
    public static final int FORM = 24;
    public static final int TEXT = 25;
    public static final int PARTY_INVOLVED = 26;
    public static final int WORKFLOW = 27;
    public static final int VIMEO = 28;
    public static final int CAPTURE_GPS = 29;
    public static final int ADDRESS = 30;
    public static final int HYPERLINK = 31;
    public static final int REVERSE_WORKFLOW = 41;
    public static final int NUMERIC = 42;
    public static final int STATUS = 43;
    public static final int ACTUAL_SEVERITY = 64;
    public static final int POTENTIAL_SEVERITY = 65;
    public static final int EDITABLE_DROPDOWN = 46;
    public static final int PARTY_INVOLVED_INDIVIDUAL = 48;
    public static final int PARTY_INVOLVED_SIMPLE = 63;
    public static final int HOURS_WORKED = 51;
    public static final int COMPLETE_FORM_WORKFLOW = 52;
    public static final int LINE_BREAK = 53;
    public static final int BUTTON = 54;
    public static final int ENTITY_ADDITION_INFO = 60;
    public static final int MULTI_LEVEL_DROPDOWN = 59;

    /**
     * Collect all answer types declared in this class
     */
    public final static List<Integer> supportedAnswerTypes = getSupportedAnswerTypes();

    /**
     * The list holds the 37 constants above. Its order follows getDeclaredFields, which Java does
     * not guarantee, so use it for membership checks, not as a sequence.
     */
    private static List<Integer> getSupportedAnswerTypes() {
        Field[] fields = AnswerType.class.getDeclaredFields();
        List<Integer> res = new ArrayList<>();
        for (Field field : fields) {
            // The type check skips supportedAnswerTypes itself, since it is a List, so only the
            // int codes are read.
            if (field.getType() == int.class) {
                try {
                    // Passing null works because the fields are static and need no instance; an
                    // instance int field would fail here.
                    res.add(field.getInt(null));
                } catch (Exception e) {
                    // This runs during static initialization, so the exception surfaces as an
                    // ExceptionInInitializerError and the class cannot be used.
                    throw new IllegalStateException("cant get supported AnswerTypes", e);
                }
            }
        }

        return res;
    }
}
