package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A transition of an action workflow from one step to another. operations holds the JSON text of
 * the Operations the transition performs or asks for.
 */
@DatabaseTable(tableName = ActionWorkflowTransition.TABLE_NAME)
public class ActionWorkflowTransition {

    public static final String TABLE_NAME = "ActionWorkflowTransition";
    public static final String COL_ID = "ActionWorkflowTransitionID";
    public static final String COL_WORKFLOW = "ActionWorkflowID";
    public static final String COL_FROM_STEP = "FromActionWorkflowStepID";
    public static final String COL_TO_STEP = "ToActionWorkflowStepID";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String actionWorkflowTransitionId;

    @DatabaseField(columnName = COL_WORKFLOW, index = true, dataType = DataType.STRING)
    public String actionWorkflowId;

    @DatabaseField(columnName = COL_FROM_STEP, index = true, dataType = DataType.LONG, canBeNull = false)
    public long fromActionWorkflowStepId;

    @DatabaseField(columnName = COL_TO_STEP, dataType = DataType.LONG, canBeNull = false)
    public long toActionWorkflowStepId;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING)
    public String name;

    /**
     * 2 marks the "perform" transition.
     */
    @DatabaseField(columnName = "IconCode", dataType = DataType.INTEGER, canBeNull = false)
    public int iconCode;

    @DatabaseField(columnName = "Operations", dataType = DataType.STRING)
    public String operations;

    public ActionWorkflowTransition() {
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * What a transition does to the action, parsed from the operations JSON both with plain Gson
     * and with the upper-camel-case CMOGsonBuilder, hence the explicit names.
     * For dates with their users: 1 sets them if unset, 2 always sets now and the current user, 3
     * clears them. editResponsible: 2 the current user, 3 the creator, 5 the previous
     * responsible. changeProgress: 1 sets 100, 2 sets 0. addComment 2 or 3 and addAttachment 2
     * make them mandatory. editActionText 0 makes the text read-only.
     */
    public static class Operations {

        @SerializedName("EditActionText")
        public int editActionText;

        @SerializedName("EditApprovedDateAndUser")
        public int editApprovedDateAndUser;

        @SerializedName("EditVerifiersCollection")
        public int editVerifiersCollection;

        @SerializedName("EditCompletedDateAndUser")
        public int editCompletedDateAndUser;

        @SerializedName("EditResponsible")
        public int editResponsible;

        @SerializedName("EditDueDate")
        public int editDueDate;

        @SerializedName("AddAttachment")
        public int addAttachment;

        @SerializedName("AddComment")
        public int addComment;

        @SerializedName("ChangeProgress")
        public int changeProgress;

        @SerializedName("EditAdditionalInfo")
        public int editAdditionalInfo;
    }
}
