package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.UUID;

/**
 * An answer value of the last completed audit with the same group, auditee and template, kept for
 * the answers that copy their value from the previous audit. The server sends these rows parsed
 * by plain Gson, hence the explicit names.
 */
@DatabaseTable(tableName = AuditAnswers.TABLE_NAME)
public class AuditAnswers {

    public static final String TABLE_NAME = "AuditAnswers";
    public static final String COL_ID = "UniqueID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_ANSWER = "AnswerID";

    /**
     * Rows from the server may come without an id, so each instance starts with a random one.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String uniqueId = UUID.randomUUID().toString();

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditID;

    @SerializedName(COL_ANSWER)
    @DatabaseField(columnName = COL_ANSWER, dataType = DataType.LONG, canBeNull = false)
    public long answerID;

    @SerializedName("AnswerValue")
    @DatabaseField(columnName = "AnswerValue", dataType = DataType.STRING)
    public String answerValue;

    @SerializedName("AnswerTypeCode")
    @DatabaseField(columnName = "AnswerTypeCode", dataType = DataType.INTEGER, canBeNull = false)
    public int answerTypeCode;

    public AuditAnswers() {
    }
}
