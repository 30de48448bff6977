/*
 * Join table that links groups to QTemplates by their numeric ids, one pair per row. Each row gets
 * its own database-generated integer key, and both link columns are indexed, so lookups work in
 * either direction.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = GroupQTemplate.TABLE_NAME)
public class GroupQTemplate {

    public static final String TABLE_NAME = "GroupQTemplate";

    public static final String COL_GROUP = "GroupID";
    public static final String COL_QTEMPLATE = "QTemplateID";

    /**
     * generatedId means the database assigns this value on insert; an unsaved object holds 0.
     */
    @DatabaseField(columnName = "id", dataType = DataType
            .INTEGER, generatedId = true, canBeNull = false)
    public int id;

    @SerializedName(COL_GROUP)
    @DatabaseField(columnName = COL_GROUP, dataType = DataType
            .LONG, index = true, canBeNull = false)
    public long groupId;

    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType
            .LONG, index = true, canBeNull = false)
    public long qTemplateID;

    /**
     * No-argument constructor, which ORMLite and Gson need to create instances.
     */
    public GroupQTemplate() {

    }
}
