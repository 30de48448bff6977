/*
 * Maps one template to template-class pairing under a database-generated key. Both ids are NOT
 * NULL and indexed, so the join can be walked from either side.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Join table between question templates and template classes. The class id is held in the
 * QTemplateTypeID column, the server's name for it.
 */
@DatabaseTable(tableName = QTemplateQTemplateClass.TABLE_NAME)
public class QTemplateQTemplateClass {
    /**
     * The table and column names use the server's "Type" naming instead of the class name. Queries
     * should go through TABLE_NAME and COL_QTEMPLATE_TYPE rather than spelled-out strings.
     */
    public static final String TABLE_NAME = "QTemplate_QTemplateType";
    public static final String COL_ID = "id";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_QTEMPLATE_TYPE = "QTemplateTypeID";

    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    /**
     * Holds the template class id despite its name. Both the JSON key and the column are
     * QTemplateTypeID.
     */
    @SerializedName(COL_QTEMPLATE_TYPE)
    @DatabaseField(columnName = COL_QTEMPLATE_TYPE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateTypeId;
}
