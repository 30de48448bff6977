/*
 * ORMLite mapping for the DefaultAction table that Gson can also fill from JSON. It ties a default
 * action text to a question by ID, with optional category, action category, non-compliance and
 * responsible-party references, a due-date value and an auto-raise flag. The COL_ constants name
 * the columns the annotations use. Each of them also appears as a @SerializedName key, so the JSON
 * key and the column name are the same string.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "DefaultAction")
public class DefaultAction extends EntityWithIndexes {

    public static final String COL_ID = "DefaultActionID";
    /**
     * This column and the ActionCategoryID and CategoryID columns are nullable LONG_OBJ values
     * that can stay null. questionId and responsibleSpecificRoleId, by contrast, are Java
     * primitives that cannot hold null.
     */
    public static final String COL_NON_COMPLIANCE = "NonComplianceID";
    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_CATEGORY = "CategoryID";
    public static final String COL_RESPONSIBLE_JOB_TITLE = "ResponsibleJobTitleID";
    public static final String COL_RESPONSIBLE_SPECIFIC_ROLE = "ResponsibleSpecificRoleID";

    // For DefaultActionID
    @SerializedName("DefaultActionID")
    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true,
            dataType = DataType.LONG)
    public long defaultActionId;

    // For QuestionID
    @SerializedName("QuestionID")
    @DatabaseField(columnName = COL_QUESTION, index = true, canBeNull = false,
            dataType = DataType.LONG)
    public long questionId;

    // For DefaultActionText
    @DatabaseField(columnName = "DefaultActionText", dataType = DataType.STRING)
    public String defaultActionText;

    // For ActionCategoryID
    @SerializedName("ActionCategoryID")
    @DatabaseField(columnName = COL_ACTION_CATEGORY, dataType = DataType.LONG_OBJ,
            index = true)
    public Long actionCategoryId;

    // For ResponsibleType
    @DatabaseField(columnName = "ResponsibleType", dataType = DataType.LONG_OBJ)
    public Long responsibleType;

    // For ResponsibleJobTitleID
    @SerializedName("ResponsibleJobTitleID")
    @DatabaseField(columnName = COL_RESPONSIBLE_JOB_TITLE, dataType = DataType.STRING)
    public String responsibleJobTitleId;

    // For ResponsibleSpecificRoleID
    @SerializedName("ResponsibleSpecificRoleID")
    @DatabaseField(columnName = COL_RESPONSIBLE_SPECIFIC_ROLE, dataType = DataType.LONG)
    public long responsibleSpecificRoleId;

    // For DefaultActionDueDate
    @DatabaseField(columnName = "DefaultActionDueDate", dataType = DataType.INTEGER_OBJ)
    public Integer defaultActionDueDate;

    // For AutoRaise
    @DatabaseField(columnName = "AutoRaise", dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean autoRaise;

    // For CategoryID
    @SerializedName("CategoryID")
    @DatabaseField(columnName = COL_CATEGORY, index = true,
            dataType = DataType.LONG_OBJ)
    public Long categoryId;

    // For NonComplianceID
    @SerializedName("NonComplianceID")
    @DatabaseField(columnName = COL_NON_COMPLIANCE, index = true,
            dataType = DataType.LONG_OBJ)
    public Long nonComplianceId;


}
