/*
 * Stores one link between a workflow rule and an action priority as a row with a
 * database-generated id. The rule id is indexed, so all priorities of one rule can be read
 * together.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Condition of an ActionWorkflowRule: the rule applies to actions of this priority.
 */
@DatabaseTable(tableName = ActionWorkflowRuleActionPriority.TABLE_NAME)
public class ActionWorkflowRuleActionPriority {

    public static final String TABLE_NAME = "ActionWorkflowRuleActionPriority";
    public static final String COL_RULE = "ActionWorkflowRuleID";
    public static final String COL_ACTION_PRIORITY = "ActionPriorityID";

    /**
     * Filled by the database on insert; a new object holds 0 until then.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_RULE, index = true, dataType = DataType.STRING)
    public String actionWorkflowRuleId;

    /**
     * Not nullable, so each row names exactly one priority.
     */
    @DatabaseField(columnName = COL_ACTION_PRIORITY, dataType = DataType.LONG, canBeNull = false)
    public long actionPriorityId;

    public ActionWorkflowRuleActionPriority() {
    }
}
