/*
 * Records one operation on an object, which is identified by a string guid: when the operation
 * happened, who performed it, a numeric object type, and the object's data as a serialized string.
 * Every column is non-null, and this class gives no field a default value, not even the string key
 * historyID, so a caller must fill every field before inserting a row.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = History.TABLE_NAME)
public class History {

    public static final String TABLE_NAME = "History";

    /**
     * Holds the same name as the ObjectGuidID column, so code that queries history by object can
     * refer to the column through this constant.
     */
    public static final String OBJECT_GUID_ID = "ObjectGuidID";

    @DatabaseField(columnName = "HistoryID", dataType = DataType.STRING, id = true, canBeNull
            = false)
    public String historyID;

    @DatabaseField(columnName = "ObjectGuidID", dataType = DataType
            .STRING, canBeNull = false)
    public String objectGuidID;

    @DatabaseField(columnName = "OperationDateTime", dataType = DataType
            .DATE_LONG, canBeNull = false)
    public Date operationDateTime;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType
            .DATE_LONG, canBeNull = false)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType
            .DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    /**
     * The serialized data is stored as plain text; this class does not set its format.
     */
    @DatabaseField(columnName = "SerializedData", dataType = DataType.STRING, canBeNull = false)
    public String serializedData;

    /**
     * Indexed so that history rows can be looked up by user.
     */
    @DatabaseField(columnName = "UserID", dataType = DataType
            .LONG, index = true, canBeNull = false)
    public long userId;

    @DatabaseField(columnName = "ObjectType", dataType = DataType.LONG, canBeNull = false)
    public long objectType;

    public History() {

    }


}
