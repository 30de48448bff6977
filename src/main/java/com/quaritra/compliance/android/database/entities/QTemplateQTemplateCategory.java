/*
 * Maps one template to template-category pairing under a database-generated key. Both ids are NOT
 * NULL and indexed, so the join can be walked from either side.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join table between question templates and template categories.
 */
@DatabaseTable(tableName = QTemplateQTemplateCategory.TABLE_NAME)
public class QTemplateQTemplateCategory {
    /**
     * The table name contains an underscore and differs from the class name, so raw queries should
     * use TABLE_NAME rather than the class name.
     */
    public static final String TABLE_NAME = "QTemplate_QTemplateCategory";
    public static final String COL_ID = "id";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";

    /**
     * generatedId: the database assigns this key when the row is created.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    @SerializedName(COL_QTEMPLATE_CATEGORY)
    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateCategoryId;
}
