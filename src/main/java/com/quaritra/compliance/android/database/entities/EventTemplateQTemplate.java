/*
 * ORMLite mapping of the link table between event templates, which have string ids, and question
 * templates, which have long ids. Both foreign columns are non-null and indexed, so lookups can
 * start from either side. The class has public fields only.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Links an event template to a question template. AutoInitiate marks links that start the event
 * automatically from an audit of the template.
 */
@DatabaseTable(tableName = EventTemplateQTemplate.TABLE_NAME)
public class EventTemplateQTemplate {
    public static final String TABLE_NAME = "EventTemplateQTemplate";
    public static final String COL_ID = "EventTemplateQTemplateID";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_EVENT_TEMPLATE = "EventTemplateID";
    public static final String COL_AUTO_INITIATE = "AutoInitiate";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String eventTemplateQTemplateId;

    /**
     * A primitive long, because question template ids are numeric while event template ids are
     * strings.
     */
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    @DatabaseField(columnName = COL_EVENT_TEMPLATE, dataType = DataType.STRING, canBeNull = false, index = true)
    public String eventTemplateId;

    /**
     * Non-null boolean, so every link row states whether it starts the event on its own.
     */
    @DatabaseField(columnName = COL_AUTO_INITIATE, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean autoInitiate;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
