/*
 * Stores one link between a workflow rule and an hours type as a row with a database-generated id.
 * The rule id is indexed, so all hours types of one rule can be read together.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Condition of an ActionWorkflowRule: the rule applies to actions of this hours type.
 */
@DatabaseTable(tableName = ActionWorkflowRuleHoursType.TABLE_NAME)
public class ActionWorkflowRuleHoursType {

    public static final String TABLE_NAME = "ActionWorkflowRuleHoursType";
    public static final String COL_RULE = "ActionWorkflowRuleID";
    public static final String COL_HOURS_TYPE = "HoursTypeID";

    /**
     * Assigned by the database on insert; a new object holds 0 until then.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_RULE, index = true, dataType = DataType.STRING)
    public String actionWorkflowRuleId;

    /**
     * A string id that may be null, unlike the long ids of most other rule conditions.
     */
    @DatabaseField(columnName = COL_HOURS_TYPE, dataType = DataType.STRING)
    public String hoursTypeId;

    public ActionWorkflowRuleHoursType() {
    }
}
