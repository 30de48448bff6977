/*
 * Stores one link between a workflow rule and a template category as a row with a
 * database-generated id. The rule id is indexed, so all template categories of one rule can be
 * read in one query.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Condition of an ActionWorkflowRule: the rule applies to actions of audits of this template category.
 */
@DatabaseTable(tableName = ActionWorkflowRuleQTemplateCategory.TABLE_NAME)
public class ActionWorkflowRuleQTemplateCategory {

    public static final String TABLE_NAME = "ActionWorkflowRuleQTemplateCategory";
    public static final String COL_RULE = "ActionWorkflowRuleID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";

    /**
     * Assigned by the database on insert; a new object holds 0 until then.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_RULE, index = true, dataType = DataType.STRING)
    public String actionWorkflowRuleId;

    /**
     * Not nullable, so each row names exactly one template category.
     */
    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG, canBeNull = false)
    public long qTemplateCategoryId;

    public ActionWorkflowRuleQTemplateCategory() {
    }
}
