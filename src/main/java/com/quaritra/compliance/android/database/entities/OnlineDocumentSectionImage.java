/*
 * Maps one row of the OnlineDocumentSectionImage table with ORMLite annotations. Each row pairs a
 * local file path with a server URL for a single image, keyed by a string id.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "OnlineDocumentSectionImage")
public class OnlineDocumentSectionImage {

    @DatabaseField(columnName = "OnlineDocumentSectionImageID", id = true, canBeNull = false, dataType = DataType.STRING)
    public String onlineDocumentSectionImageId;

    @DatabaseField(columnName = "LocalFilePath", canBeNull = false, dataType = DataType.STRING)
    public String localFilePath;

    @DatabaseField(columnName = "ServerUrl", dataType = DataType.STRING, canBeNull = false)
    public String serverUrl;

    /**
     * This is the only column here without canBeNull = false. DATE_LONG stores the date as epoch
     * milliseconds in a numeric column.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;
}
