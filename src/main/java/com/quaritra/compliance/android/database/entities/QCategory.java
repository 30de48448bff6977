/*
 * Maps rows of the QCategory table with ORMLite. Each category holds a name, a modified time, a
 * score-check flag and an optional parent id that lets categories nest under one another.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "QCategory")
public class QCategory {

    /**
     * These constants repeat the table and key names written in the annotations, so queries can
     * use them without string literals; a rename must update both places.
     */
    public static final String TABLE_NAME = "QCategory";
    public static final String COL_ID = "QCategoryID";

    @DatabaseField(columnName = "QCategoryID", id = true, canBeNull = false, dataType = DataType.LONG)
    public long qCategoryId;

    @DatabaseField(columnName = "QCategoryName", canBeNull = false, dataType = DataType.STRING)
    public String qCategoryName;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "ParentQCategoryID", dataType = DataType.LONG_OBJ)
    public Long parentQCategoryId;

    @DatabaseField(columnName = "IsScoreCheck", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isScoreCheck;

}
