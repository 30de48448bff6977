/*
 * ORMLite mapping of rows that tie a question-template projection id to an event template stage
 * and to its question template. Rows get a generated integer key. qTemplateId also carries a Gson
 * name, so JSON with a QTemplateID key fills it.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Projection of a question template used in an event template stage. The server sends no template
 * id; Synchronizer sets qTemplateId before saving.
 */
@DatabaseTable(tableName = EventTemplateStageQTemplateProjection.TABLE_NAME)
public class EventTemplateStageQTemplateProjection {
    public static final String TABLE_NAME = "EventTemplateStageQTemplateProjection";
    public static final String COL_ID = "id";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_EVENT_TEMPLATE_STAGE = "EventTemplateStageID";
    public static final String COL_QTEMPLATE_PROJECTION = "QTemplateProjectionID";

    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    /**
     * Non-null and indexed: each projection belongs to one stage and is looked up by it.
     */
    @DatabaseField(columnName = COL_EVENT_TEMPLATE_STAGE, dataType = DataType.STRING, canBeNull = false, index = true)
    public String eventTemplateStageID;

    @DatabaseField(columnName = COL_QTEMPLATE_PROJECTION, dataType = DataType.LONG, canBeNull = false)
    public long qTemplateProjectionID;
}
