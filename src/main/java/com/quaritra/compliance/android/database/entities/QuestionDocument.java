/*
 * Maps one template question to document link, one row per pair, under a database-generated key.
 * Its JSON keys match the column names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join table between template questions and documents.
 */
@DatabaseTable(tableName = QuestionDocument.TABLE_NAME)
public class QuestionDocument {
    public static final String TABLE_NAME = "QuestionDocument";
    public static final String COL_ID = "id";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_DOCUMENT = "DocumentID";

    /**
     * generatedId: the database assigns this key on create.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, canBeNull = false, index = true)
    public long questionId;

    /**
     * Not indexed, so finding the questions of one document scans the table.
     */
    @SerializedName(COL_DOCUMENT)
    @DatabaseField(columnName = COL_DOCUMENT, dataType = DataType.LONG, canBeNull = false)
    public long documentId;
}
