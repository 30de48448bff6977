/*
 * ORMLite row linking one question to one QCategory, both stored as required, indexed long
 * columns. The Gson SerializedName keys reuse the column-name constants, so the JSON names and the
 * table columns match.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = QuestionQCategory.TABLE_NAME)
public class QuestionQCategory extends EntityWithIndexes{
    public static final String TABLE_NAME = "QuestionQCategory";
    public static final String COL_QCATEGORY = "QCategoryID";
    public static final String COL_QUESTION = "QuestionID";

    /**
     * Local key that ORMLite generates on insert; it has no SerializedName, so Gson would only map
     * it under the field name id.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true, canBeNull = false)
    public int id;

    @SerializedName(COL_QCATEGORY)
    @DatabaseField(columnName = COL_QCATEGORY, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qCategoryId;

    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION,dataType = DataType.LONG, canBeNull = false, index = true)
    public long questionId;

}
