package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * An event template: the workflow an audit can start. A null GroupID makes it available in every
 * group. Its template links are in EventTemplateQTemplate, its stages in EventTemplateStage and its
 * zero stage in EventTemplateCBI.
 * <p>Its flags are BOOLEAN_INTEGER, not BOOLEAN: rows are also read through raw queries with
 * getRawRowMapper(), which parses a stored 1 as false for a BOOLEAN field.
 */
@DatabaseTable(tableName = EventTemplate.TABLE_NAME)
public class EventTemplate {
    public static final String TABLE_NAME = "EventTemplate";
    public static final String COL_ID = "EventTemplateID";
    public static final String COL_GROUP = "GroupID";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String eventTemplateId;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING)
    public String name;

    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ, index = true)
    public Long groupId;

    /**
     * The event starts by itself for an audit whose type and category match.
     */
    @DatabaseField(columnName = "AutoInitForTypeCategory", dataType = DataType.BOOLEAN_INTEGER, canBeNull = false)
    public boolean autoInitForTypeCategory;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @Override
    public String toString() {
        return name;
    }
}
