/*
 * ORMLite mapping of step rows, each holding a string key, the id of its stage, a name and a
 * modification time. The fields are public and the class has no methods.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A step of an event template stage. Filled by the DICTIONARY sync; the app reads steps from the
 * workflow JSON instead (json.entities.EventTemplateStep).
 */
@DatabaseTable(tableName = EventTemplateStep.TABLE_NAME)
public class EventTemplateStep {
    public static final String TABLE_NAME = "EventTemplateStep";
    public static final String COL_ID = "EventTemplateStepID";
    public static final String COL_EVENT_TEMPLATE_STAGE = "EventTemplateStageID";
    public static final String COL_NAME = "Name";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String eventTemplateStepId;

    /**
     * Nullable and not indexed, unlike the stage column of the stage projection table, so a lookup
     * by stage scans the whole table.
     */
    @DatabaseField(columnName = COL_EVENT_TEMPLATE_STAGE, dataType = DataType.STRING)
    public String eventTemplateStageId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
