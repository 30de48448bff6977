/*
 * Stores one action workflow as a row with a string key, a display name and the status that new
 * actions of the workflow start in. toString returns the name for display.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An action workflow. Action.actionWorkflowId and Company.defaultActionWorkflowId hold its id; a
 * new action of the workflow starts in defaultActionStatusId.
 */
@DatabaseTable(tableName = ActionWorkflow.TABLE_NAME)
public class ActionWorkflow {

    public static final String TABLE_NAME = "ActionWorkflow";
    public static final String COL_ID = "ActionWorkflowID";
    public static final String COL_NAME = "Name";
    public static final String COL_DEFAULT_STATUS = "DefaultActionStatusID";

    /**
     * String key that may not be null and gets no default; it has to be set before saving.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String actionWorkflowId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    /**
     * Not nullable, so every workflow row names a starting status.
     */
    @DatabaseField(columnName = COL_DEFAULT_STATUS, dataType = DataType.LONG, canBeNull = false)
    public long defaultActionStatusId;

    public ActionWorkflow() {
    }

    @Override
    public String toString() {
        return name;
    }
}
