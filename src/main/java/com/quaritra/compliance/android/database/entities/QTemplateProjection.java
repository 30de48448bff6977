/*
 * Maps one projection of a question template to a row that holds a server-supplied key, the owning
 * template id and a display name.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A projection (role-dependent view) of a question template. The server sends no template id;
 * Synchronizer sets qTemplateId before saving.
 */
@DatabaseTable(tableName = QTemplateProjection.TABLE_NAME)
public class QTemplateProjection {
    public static final String TABLE_NAME = "QTemplateProjection";
    public static final String COL_ID = "QTemplateProjectionID";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_NAME = "Name";

    /**
     * The primary key comes from the server (id, not generatedId), so saving the same projection
     * again targets the same key.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long qTemplateProjectionID;

    /**
     * NOT NULL and indexed. Because it is a primitive long, a projection saved before qTemplateId
     * is set is stored under template 0.
     */
    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;
}
