/*
 * Maps a link table between sections and template classes. Each row pairs one QSectionID with one
 * QTemplateClassID, and nothing here stops a section from appearing in several rows.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QSectionQTemplateClass")
public class QSectionQTemplateClass extends EntityWithIndexes {

    public static final String TABLE_NAME = "QSectionQTemplateClass";
    public static final String COL_ID = "id";
    public static final String COL_QSECTION = "QSectionID";
    public static final String COL_CLASS = "QTemplateClassID";

    /**
     * With generatedId the database assigns this key on insert, so callers do not set it.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, generatedId = true)
    public int id;

    /**
     * Both link columns are indexed, so lookups by section or by class do not need a full table
     * scan.
     */
    @SerializedName("QSectionID")
    @DatabaseField(columnName = "QSectionID", dataType = DataType.LONG, canBeNull = false, index = true)
    public long qSectionId;

    @SerializedName("QTemplateClassID")
    @DatabaseField(columnName = "QTemplateClassID", dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateClassId;
}
