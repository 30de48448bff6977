/*
 * Maps the NotificationTemplateAssignment table, linking a template by its string id to a
 * reference id with a recipients string. Both link columns are indexed, so lookups from either
 * side avoid a full table scan.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "NotificationTemplateAssignment")
public class NotificationTemplateAssignment extends EntityWithIndexes {
    @DatabaseField(canBeNull = false, columnName = "NotificationTemplateAssignmentID", dataType = DataType.STRING, id = true)
    public String notificationTemplateAssignmentId;
    @DatabaseField(canBeNull = false, columnName = "NotificationTemplateID", dataType = DataType.STRING, index = true)
    public String notificationTemplateId;
    @DatabaseField(canBeNull = false, columnName = "ReferenceID", dataType = DataType.STRING, index = true)
    public String referenceId;
    /**
     * Held as one required string column.
     */
    @DatabaseField(canBeNull = false, columnName = "Recipients", dataType = DataType.STRING)
    public String recipients;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    /**
     * Creation time is nullable, unlike the required modification time.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;
}
