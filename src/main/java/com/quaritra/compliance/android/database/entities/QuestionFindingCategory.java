/*
 * Maps one finding category offered for one template question, one row per pair, under a
 * database-generated key. Its JSON keys match the column names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Finding category offered for a template question.
 */
@DatabaseTable(tableName = QuestionFindingCategory.TABLE_NAME)
public class QuestionFindingCategory {
    public static final String TABLE_NAME = "QuestionFindingCategory";
    public static final String COL_ID = "id";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_FINDING_CATEGORY = "FindingCategoryID";

    /**
     * generatedId: the database assigns this key on create.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    /**
     * Indexed so that all finding categories of one question can be fetched without a table scan.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, canBeNull = false, index = true)
    public long questionId;

    @SerializedName(COL_FINDING_CATEGORY)
    @DatabaseField(columnName = COL_FINDING_CATEGORY, dataType = DataType.LONG, canBeNull = false)
    public long findingCategoryId;
}
