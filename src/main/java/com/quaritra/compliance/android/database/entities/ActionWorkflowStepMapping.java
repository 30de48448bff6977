package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * When an action moves to another workflow, maps its step in the old workflow to the step it
 * takes in the new one.
 */
@DatabaseTable(tableName = ActionWorkflowStepMapping.TABLE_NAME)
public class ActionWorkflowStepMapping {

    public static final String TABLE_NAME = "ActionWorkflowStepMapping";
    public static final String COL_ID = "ActionWorkflowStepMappingID";
    public static final String COL_FROM_STEP = "FromActionWorkflowStepID";
    public static final String COL_TO_STEP = "ToActionWorkflowStepID";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String actionWorkflowStepMappingId;

    @DatabaseField(columnName = COL_FROM_STEP, index = true, dataType = DataType.LONG, canBeNull = false)
    public long fromActionWorkflowStepId;

    @DatabaseField(columnName = COL_TO_STEP, dataType = DataType.LONG, canBeNull = false)
    public long toActionWorkflowStepId;

    public ActionWorkflowStepMapping() {
    }
}
