/*
 * ORMLite mapping of one stage row, linked to its event template by the non-null, indexed
 * EventTemplateID. The stages of one template are ordered by position, and toString returns the
 * name for display.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A workflow stage of an event template. Position orders the stages of one template; callers
 * index the ordered list by the position of the audit's workflow stage.
 */
@DatabaseTable(tableName = EventTemplateStage.TABLE_NAME)
public class EventTemplateStage {
    public static final String TABLE_NAME = "EventTemplateStage";
    public static final String COL_ID = "EventTemplateStageID";
    public static final String COL_EVENT_TEMPLATE = "EventTemplateID";
    public static final String COL_NAME = "Name";
    public static final String COL_POSITION = "Position";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String eventTemplateStageID;

    @DatabaseField(columnName = COL_EVENT_TEMPLATE, dataType = DataType.STRING, canBeNull = false, index = true)
    public String eventTemplateId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    /**
     * Non-null int used to sort a template's stages. Because callers index the sorted list by
     * position, the numbers must run without gaps: for positions 0, 1 and 3, the stage at position
     * 3 lands at list index 2.
     */
    @DatabaseField(columnName = COL_POSITION, dataType = DataType.INTEGER, canBeNull = false)
    public int position;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @Override
    public String toString() {
        return name;
    }
}
