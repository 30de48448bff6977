/*
 * Maps a row tying a required event template to an optional template category, severity and class.
 * Each is stored in its own indexed column, so lookups can filter on any one of them. The key is a
 * string supplied by the source, not generated, and ModifiedDateTime must be set before saving
 * because that column rejects null.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = QTemplateCategoryEventTemplate.TABLE_NAME)
public class QTemplateCategoryEventTemplate extends EntityWithIndexes {
    //DB
    public static final String TABLE_NAME = "QTemplateCategoryEventTemplate";

    public static final String COL_CATEGORY_ID = "QTemplateCategoryID";
    public static final String COL_SEVERITY_ID = "SeverityID";
    public static final String COL_CLASS_ID = "QTemplateClassID";
    public static final String COL_EVENT_TEMPLATE_ID = "EventTemplateID";

    @DatabaseField(columnName = "QTemplateCategoryEventTemplateID", id = true,
            canBeNull = false, dataType = DataType.STRING)
    public String id;

    /**
     * No canBeNull is given, so ORMLite's default allows null here, as it does for the severity
     * and class columns.
     */
    @DatabaseField(columnName = COL_CATEGORY_ID, dataType = DataType.LONG_OBJ, index = true)
    public Long qTemplateCategoryId;

    @DatabaseField(columnName = COL_SEVERITY_ID, dataType = DataType.STRING, index = true)
    public String severityId;

    @DatabaseField(columnName = COL_CLASS_ID, dataType = DataType.LONG_OBJ, index = true)
    public Long qTemplateClassId;

    @DatabaseField(columnName = COL_EVENT_TEMPLATE_ID, dataType = DataType.STRING, canBeNull = false, index = true)
    public String eventTemplateId;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
