/*
 * Maps one user permitted on one question template, one row per pair, under a database-generated
 * key. Its JSON keys match the column names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * User permitted on a question template.
 */
@DatabaseTable(tableName = QTemplateUser.TABLE_NAME)
public class QTemplateUser {
    public static final String TABLE_NAME = "QTemplateUser";
    public static final String COL_ID = "id";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_USER = "UserID";

    /**
     * generatedId: the database assigns this key on create.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.LONG, canBeNull = false)
    public long id;

    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    /**
     * A NOT NULL primitive. A user id that is never set is stored as 0.
     */
    @SerializedName(COL_USER)
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG, canBeNull = false)
    public long userId;
}
