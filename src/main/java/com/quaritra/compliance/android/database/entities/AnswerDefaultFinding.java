/*
 * Keeps one link from an answer to a default finding as an ORMLite row filled by Gson, identified
 * by a generated local id.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an answer to the NonCompliance that becomes a Finding when the answer is selected.
 */
@DatabaseTable(tableName = AnswerDefaultFinding.TABLE_NAME)
public class AnswerDefaultFinding {

    public static final String TABLE_NAME = "AnswerDefaultFinding";
    public static final String COL_ANSWER = "AnswerID";
    public static final String COL_DEFAULT_FINDING = "DefaultFindingID";

    /**
     * Generated on insert; no unique constraint covers the two ids, so one answer may link several
     * findings.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    /**
     * Indexed, so the links of one selected answer are read without a table scan.
     */
    @SerializedName(COL_ANSWER)
    @DatabaseField(columnName = COL_ANSWER, index = true, dataType = DataType.LONG, canBeNull = false)
    public long answerId;

    /**
     * The id of a NonCompliance.
     */
    @SerializedName(COL_DEFAULT_FINDING)
    @DatabaseField(columnName = COL_DEFAULT_FINDING, dataType = DataType.LONG, canBeNull = false)
    public long defaultFindingId;

    public AnswerDefaultFinding() {
    }
}
