/*
 * Stores one class, category and severity setting of an answer as an ORMLite row that Gson also
 * fills from JSON, and one answer can own several such rows.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The class, category and severity that an answer assigns to its audit when it is answered. Rows
 * with forWorkflowOnly feed the audit's workflow categories instead.
 */
@DatabaseTable(tableName = AnswerClassCategory.TABLE_NAME)
public class AnswerClassCategory {

    public static final String TABLE_NAME = "AnswerClassCategory";
    public static final String COL_ANSWER = "AnswerID";
    public static final String COL_QTEMPLATE_CLASS = "QTemplateClassID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";
    public static final String COL_SEVERITY = "SeverityID";

    /**
     * A local surrogate key generated on insert; the rows are found through answerId instead.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @SerializedName(COL_ANSWER)
    @DatabaseField(columnName = COL_ANSWER, index = true, dataType = DataType.LONG, canBeNull = false)
    public long answerId;

    /**
     * Boxed, so an unset class or category stays null rather than 0; severityId is text and can be
     * null as well.
     */
    @SerializedName(COL_QTEMPLATE_CLASS)
    @DatabaseField(columnName = COL_QTEMPLATE_CLASS, dataType = DataType.LONG_OBJ)
    public Long qTemplateClassId;

    @SerializedName(COL_QTEMPLATE_CATEGORY)
    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG_OBJ)
    public Long qTemplateCategoryId;

    @SerializedName(COL_SEVERITY)
    @DatabaseField(columnName = COL_SEVERITY, dataType = DataType.STRING)
    public String severityId;

    /**
     * Primitive, so a missing flag reads as false and the row then applies to the audit itself.
     */
    @DatabaseField(columnName = "ForWorkflowOnly", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean forWorkflowOnly;

    public AnswerClassCategory() {
    }
}
