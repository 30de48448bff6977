/*
 * Maps one restriction row of a template question, combining a group, a template category and a
 * template class. Each of the three may be absent. Only the question id is required and indexed.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Restricts a template question to a group, a template category and/or a template class. A null
 * column places no restriction on that part.
 */
@DatabaseTable(tableName = QuestionGroupClassCategory.TABLE_NAME)
public class QuestionGroupClassCategory {
    public static final String TABLE_NAME = "QuestionGroupClassCategory";
    public static final String COL_ID = "id";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";
    public static final String COL_QTEMPLATE_CLASS = "QTemplateClassID";

    /**
     * generatedId: the database assigns this key on create.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, canBeNull = false, index = true)
    public long questionId;

    /**
     * The group, category and class ids are nullable Longs so that null can mean "no restriction"
     * on that part. For example, group 5, category null and class 3 limits the question to group 5
     * and class 3 in any category.
     */
    @SerializedName(COL_GROUP)
    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ)
    public Long groupId;

    @SerializedName(COL_QTEMPLATE_CATEGORY)
    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long qTemplateCategoryId;

    @SerializedName(COL_QTEMPLATE_CLASS)
    @DatabaseField(columnName = COL_QTEMPLATE_CLASS, dataType = DataType.LONG_OBJ)
    public Long qTemplateClassId;
}
