/*
 * ORMLite mapping of rows that tie a question-template projection id to a zero stage
 * (EventTemplateCBI) and to its question template. It mirrors the stage projection table, with
 * EventTemplateCBIID in place of EventTemplateStageID.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Projection of a question template used in the zero stage (EventTemplateCBI) of an event template.
 * The server sends no template id; Synchronizer sets qTemplateId before saving.
 */
@DatabaseTable(tableName = EventTemplateZeroStageQTemplateProjection.TABLE_NAME)
public class EventTemplateZeroStageQTemplateProjection {
    public static final String TABLE_NAME = "EventTemplateZeroStageQTemplateProjection";
    public static final String COL_ID = "id";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_EVENT_TEMPLATE_CBI = "EventTemplateCBIID";
    public static final String COL_QTEMPLATE_PROJECTION = "QTemplateProjectionID";

    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    /**
     * Gson fills this from the JSON key QTemplateID. canBeNull = false does not reject an unset
     * value: a row saved while this is still 0 is stored as 0.
     */
    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    /**
     * Indexed key of the owning EventTemplateCBI row; it is non-null, so each projection must be
     * tied to a zero stage before it is saved.
     */
    @DatabaseField(columnName = COL_EVENT_TEMPLATE_CBI, dataType = DataType.STRING, canBeNull = false, index = true)
    public String eventTemplateCBIID;

    @DatabaseField(columnName = COL_QTEMPLATE_PROJECTION, dataType = DataType.LONG, canBeNull = false)
    public long qTemplateProjectionID;
}
