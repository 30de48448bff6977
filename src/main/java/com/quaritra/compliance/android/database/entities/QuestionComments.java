/*
 * Maps only the question a comment row belongs to, under a database-generated key. No comment text
 * column is mapped here.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Comment row of a template question. The server sends it under the key "QuestionComment".
 */
@DatabaseTable(tableName = QuestionComments.TABLE_NAME)
public class QuestionComments {
    public static final String TABLE_NAME = "QuestionComments";
    public static final String COL_ID = "id";
    public static final String COL_QUESTION = "QuestionID";

    /**
     * generatedId: the database assigns this key on create.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    /**
     * Indexed so that all comment rows of one question can be fetched directly.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, canBeNull = false, index = true)
    public long questionId;
}
