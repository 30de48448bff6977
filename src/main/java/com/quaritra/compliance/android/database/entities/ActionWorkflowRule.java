package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A rule that assigns actionWorkflowId to the actions matching its conditions. The conditions are
 * the ActionWorkflowRule* link tables; rules are tried in Priority order.
 */
@DatabaseTable(tableName = ActionWorkflowRule.TABLE_NAME)
public class ActionWorkflowRule {

    public static final String TABLE_NAME = "ActionWorkflowRule";
    public static final String COL_ID = "ActionWorkflowRuleID";
    public static final String COL_WORKFLOW = "ActionWorkflowID";
    public static final String COL_PRIORITY = "Priority";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String actionWorkflowRuleId;

    @DatabaseField(columnName = COL_WORKFLOW, dataType = DataType.STRING)
    public String actionWorkflowId;

    @DatabaseField(columnName = COL_PRIORITY, dataType = DataType.INTEGER, canBeNull = false)
    public int priority;

    public ActionWorkflowRule() {
    }
}
