/*
 * Maps one action category offered for one template question, one row per pair, under a
 * database-generated key. Its JSON keys match the column names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Action category offered for a template question.
 */
@DatabaseTable(tableName = QuestionActionCategory.TABLE_NAME)
public class QuestionActionCategory {
    public static final String TABLE_NAME = "QuestionActionCategory";
    public static final String COL_ID = "id";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";

    /**
     * generatedId: the database assigns this key on create.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    /**
     * Indexed so that all action categories of one question can be fetched without a table scan.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, canBeNull = false, index = true)
    public long questionId;

    @SerializedName(COL_ACTION_CATEGORY)
    @DatabaseField(columnName = COL_ACTION_CATEGORY, dataType = DataType.LONG, canBeNull = false)
    public long actionCategoryId;
}
