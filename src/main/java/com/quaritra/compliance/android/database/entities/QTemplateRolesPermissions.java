/*
 * Maps one specific role permitted on one question template, one row per pair, under a
 * database-generated key. Its JSON keys match the column names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Specific role permitted on a question template.
 */
@DatabaseTable(tableName = QTemplateRolesPermissions.TABLE_NAME)
public class QTemplateRolesPermissions {
    public static final String TABLE_NAME = "QTemplateRolesPermissions";
    public static final String COL_ID = "id";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";

    /**
     * generatedId: the database assigns this key on create.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    /**
     * Not indexed, so filtering by role alone scans the table.
     */
    @SerializedName(COL_SPECIFIC_ROLE)
    @DatabaseField(columnName = COL_SPECIFIC_ROLE, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleId;
}
