/*
 * Maps one auditee type a template question is limited to, one row per pair, under a
 * database-generated key.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Auditee type a template question is restricted to.
 */
@DatabaseTable(tableName = QuestionAuditeeType.TABLE_NAME)
public class QuestionAuditeeType {
    public static final String TABLE_NAME = "QuestionAuditeeType";
    public static final String COL_ID = "id";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_AUDITEE_TYPE = "AuditeeTypeID";

    /**
     * generatedId: the database assigns this key on create.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, canBeNull = false, index = true)
    public long questionId;

    /**
     * Has no SerializedName, unlike questionId, so the JSON key Gson reads here is not tied to the
     * column name. It is stored as 0 if never set.
     */
    @DatabaseField(columnName = COL_AUDITEE_TYPE, dataType = DataType.LONG, canBeNull = false)
    public long auditeeTypeID;
}
