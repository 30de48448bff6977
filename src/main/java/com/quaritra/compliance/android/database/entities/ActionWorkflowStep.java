package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.utils.Identifiable;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A step of an action workflow. An action stands in the step of its workflow whose actionStatusId
 * equals the action's status code.
 */
@DatabaseTable(tableName = ActionWorkflowStep.TABLE_NAME)
public class ActionWorkflowStep implements Identifiable {

    public static final String TABLE_NAME = "ActionWorkflowStep";
    public static final String COL_ID = "ActionWorkflowStepID";
    public static final String COL_WORKFLOW = "ActionWorkflowID";
    public static final String COL_ACTION_STATUS = "ActionStatusID";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long actionWorkflowStepId;

    @DatabaseField(columnName = COL_WORKFLOW, index = true, dataType = DataType.STRING)
    public String actionWorkflowId;

    @DatabaseField(columnName = COL_ACTION_STATUS, dataType = DataType.LONG, canBeNull = false)
    public long actionStatusId;

    public ActionWorkflowStep() {
    }

    @Override
    public Object getId() {
        return actionWorkflowStepId;
    }

    /**
     * The step has no name of its own; adapters show the name of its ActionStatus.
     */
    @Override
    public String toString() {
        return String.valueOf(actionStatusId);
    }
}
