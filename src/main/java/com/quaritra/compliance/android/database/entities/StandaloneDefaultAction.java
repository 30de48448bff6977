package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A default action offered for an action category outside audits (DefaultAction is the one tied
 * to a template answer). A null CategoryID belongs to no category.
 */
@DatabaseTable(tableName = StandaloneDefaultAction.TABLE_NAME)
public class StandaloneDefaultAction {
    public static final String TABLE_NAME = "StandaloneDefaultAction";
    public static final String COL_ID = "DefaultActionID";
    public static final String COL_CATEGORY = "CategoryID";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long defaultActionId;

    @DatabaseField(columnName = "DefaultActionText", dataType = DataType.STRING)
    public String defaultActionText;

    /**
     * Days from now to the due date; null when the action has no default due date.
     */
    @DatabaseField(columnName = "DefaultActionDueDate", dataType = DataType.INTEGER_OBJ)
    public Integer defaultActionDueDate;

    @DatabaseField(columnName = COL_CATEGORY, dataType = DataType.LONG_OBJ, index = true)
    public Long categoryId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @Override
    public String toString() {
        return defaultActionText;
    }
}
