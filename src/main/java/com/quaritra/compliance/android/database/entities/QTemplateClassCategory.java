package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A template category and class pair with its severity. Rows come from the DICTIONARY sync; the
 * new-audit screen also builds unsaved instances as the selected pairs, where a class id of -1 or
 * a category id of 0 means "none".
 */
@DatabaseTable(tableName = QTemplateClassCategory.TABLE_NAME)
public class QTemplateClassCategory {
    public static final String TABLE_NAME = "QTemplateClassCategory";
    public static final String COL_ID = "ID";
    public static final String COL_QTEMPLATE_CATEGORY = "QTemplateCategoryID";
    public static final String COL_QTEMPLATE_CLASS = "QTemplateClassID";
    public static final String COL_SEVERITY = "SeverityID";

    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    @DatabaseField(columnName = COL_QTEMPLATE_CATEGORY, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateCategoryId;

    @DatabaseField(columnName = COL_QTEMPLATE_CLASS, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateClassId;

    @DatabaseField(columnName = COL_SEVERITY, dataType = DataType.STRING)
    public String severityId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
