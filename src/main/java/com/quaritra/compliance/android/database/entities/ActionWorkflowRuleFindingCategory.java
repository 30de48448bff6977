/*
 * Stores one link between a workflow rule and a finding category as a row with a
 * database-generated id. The rule id is indexed, so all finding categories of one rule can be read
 * together.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Condition of an ActionWorkflowRule: the rule applies to actions of findings of this finding category.
 */
@DatabaseTable(tableName = ActionWorkflowRuleFindingCategory.TABLE_NAME)
public class ActionWorkflowRuleFindingCategory {

    public static final String TABLE_NAME = "ActionWorkflowRuleFindingCategory";
    public static final String COL_RULE = "ActionWorkflowRuleID";
    public static final String COL_FINDING_CATEGORY = "FindingCategoryID";

    /**
     * The database assigns this on insert; a new object holds 0 until then.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_RULE, index = true, dataType = DataType.STRING)
    public String actionWorkflowRuleId;

    /**
     * Not nullable, so each row names exactly one finding category.
     */
    @DatabaseField(columnName = COL_FINDING_CATEGORY, dataType = DataType.LONG, canBeNull = false)
    public long findingCategoryId;

    public ActionWorkflowRuleFindingCategory() {
    }
}
