/*
 * Maps the LossType table through ORMLite with a caller-supplied string primary key and a
 * modification time stored as epoch milliseconds; it holds no other columns.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = LossType.TABLE_NAME)
public class LossType {

    public static final String TABLE_NAME = "LossType";

    @DatabaseField(canBeNull = false, columnName = "LossTypeID", id = true, dataType = DataType.STRING)
    public String lossTypeId;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
