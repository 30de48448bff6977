/*
 * Keeps one link from an answer to a default action as an ORMLite row filled by Gson, keyed by a
 * generated local id.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an answer to the DefaultAction that is created when the answer is selected.
 */
@DatabaseTable(tableName = AnswerDefaultAction.TABLE_NAME)
public class AnswerDefaultAction {

    public static final String TABLE_NAME = "AnswerDefaultAction";
    public static final String COL_ANSWER = "AnswerID";
    public static final String COL_DEFAULT_ACTION = "DefaultActionID";

    /**
     * Generated on insert; nothing makes answerId and defaultActionId unique together, so one
     * answer can list several actions.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    /**
     * Indexed for reading all links of one answer.
     */
    @SerializedName(COL_ANSWER)
    @DatabaseField(columnName = COL_ANSWER, index = true, dataType = DataType.LONG, canBeNull = false)
    public long answerId;

    @SerializedName(COL_DEFAULT_ACTION)
    @DatabaseField(columnName = COL_DEFAULT_ACTION, dataType = DataType.LONG, canBeNull = false)
    public long defaultActionId;

    public AnswerDefaultAction() {
    }
}
