/*
 * Maps one link between a question template and a finding category, one row per pair. Its JSON
 * keys are the column names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Finding category offered by a question template.
 */
@DatabaseTable(tableName = QTemplateFindingCategory.TABLE_NAME)
public class QTemplateFindingCategory {
    public static final String TABLE_NAME = "QTemplateFindingCategory";
    public static final String COL_ID = "id";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_FINDING_CATEGORY = "FindingCategoryID";

    /**
     * generatedId: the database assigns this key when the row is created, so incoming objects need
     * no id of their own.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    /**
     * Indexed so that all finding categories of one template can be fetched without scanning the
     * table.
     */
    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    @SerializedName(COL_FINDING_CATEGORY)
    @DatabaseField(columnName = COL_FINDING_CATEGORY, dataType = DataType.LONG, canBeNull = false)
    public long findingCategoryId;
}
