/*
 * Names the customizable labels, each with a numeric id where a short form carries the negated id
 * of its long form, and returns either a name supplied at runtime or a readable form of the
 * constant name.
 */
package com.quaritra.compliance.android.database.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public enum CustomNames {
    AUDITEE (1),
    AUDITEE_SHORT(-1),
    AUDITOR (2),
    AUDITOR_SHORT(-2),
    ACTION (3),
    ACTION_SHORT(-3),
    DEFAULT_ACTION (4),
    DEFAULT_ACTION_SHORT(-4),
    AUDIT_TITLE (5),
    AUDIT_TITLE_SHORT(-5),
    FORM_NAME (6),
    FORM_NAME_SHORT(-6),
    GROUP (8),
    GROUP_SHORT(-8),
    INDUCTION (9),
    INDUCTION_SHORT(-9),
    SALES (10),
    SALES_SHORT(-10),
    ACTION_CATEGORY(11),
    ACTION_CATEGORY_SHORT(-11),
    AUDITEE_TYPE(12),
    AUDITEE_TYPE_SHORT(-12),
    GROUP_LEVEL_0 (13),
    GROUP_LEVEL_1 (14),
    GROUP_LEVEL_2 (15),
    GROUP_LEVEL_3 (16),
    GROUP_LEVEL_4 (17),
    GROUP_LEVEL_5 (18),
    FINDING (24),
    OBLIGATION (38),
    AUTHORITY (39),
    TRAINING (40),
    LICENSE  (41),
    CONTROL(48),
    DOCUMENT(90),
    INTRINSIC_RISK(55),
    TARGET_RISK(56),
    RESIDUAL_RISK(26),
    CONFIDENTIAL (47),
    AUDIT (54),
    EVENT_DATE (37),
    EVENT_DUE_DATE (35),
    REFERENCE (81);

    private long id;

    /**
     * Shared by all constants and filled through put; keyed by id, so put(-1, x) sets the text for
     * AUDITEE_SHORT.
     */
    private static Map<Long, String> names = new HashMap<Long, String>();

    CustomNames(int id) {
        this.id = id;
    }

    public static void put(long id, String name) {
    	names.put(id, name);
    }
    
    @Override
    public String toString() {
        for (CustomNames value : values()) {
            if(value.id == id) {
                // The shared map is checked first, so a name set through put overrides the derived
                // one.
                if(names.containsKey(id)) {
                    return names.get(id);
                }
                else {
                    String name = value.name();
                    // Keeps the first letter and lower-cases the rest in the English locale,
                    // underscores included: AUDITEE_TYPE becomes "Auditee_type".
                    name = name.substring(0, 1) + name.substring(1).toLowerCase(Locale.ENGLISH);
                    return name;
                }
            }
        }
        throw new IllegalArgumentException();
    }
}
