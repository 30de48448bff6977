/*
 * ORMLite mapping of EventTemplateCBI rows, each tied to one event template by the indexed
 * EventTemplateID string. Projection rows point back to a row through its EventTemplateCBIID key.
 * The class has public fields and no behavior.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The zero stage of an event template: the stage before its workflow starts. Its projections are
 * in EventTemplateZeroStageQTemplateProjection.
 */
@DatabaseTable(tableName = EventTemplateCBI.TABLE_NAME)
public class EventTemplateCBI {
    public static final String TABLE_NAME = "EventTemplateCBI";
    public static final String COL_ID = "EventTemplateCBIID";
    public static final String COL_EVENT_TEMPLATE = "EventTemplateID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String eventTemplateCBIID;

    /**
     * May be null here, unlike the template column of the stage table; it is indexed for lookups
     * of a template's zero stage.
     */
    @DatabaseField(columnName = COL_EVENT_TEMPLATE, dataType = DataType.STRING, index = true)
    public String eventTemplateId;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
