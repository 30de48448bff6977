/*
 * Maps the NotificationTemplate table: per-company templates with subject, sender and email text,
 * a type string, and watermark and attachment switches. Templates are keyed by a caller-supplied
 * string id and indexed by company, so lookups for one company avoid a full table scan.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "NotificationTemplate")
public class NotificationTemplate extends EntityWithIndexes {
    @DatabaseField(canBeNull = false, columnName = "NotificationTemplateID", dataType = DataType.STRING, id = true)
    public String notificationTemplateId;
    @DatabaseField(canBeNull = false, columnName = "CompanyID", dataType = DataType.LONG, index = true)
    public long companyId;
    @DatabaseField(canBeNull = false, columnName = "SubjectField", dataType = DataType.STRING)
    public String subjectField;
    @DatabaseField(canBeNull = false, columnName = "FromField", dataType = DataType.STRING)
    public String fromField;
    /**
     * Stored as free text, not an enum, so the column accepts any non-null string.
     */
    @DatabaseField(canBeNull = false, columnName = "NotificationType", dataType = DataType.STRING)
    public String notificationType;
    @DatabaseField(canBeNull = false, columnName = "IsIncludeWatermark", dataType = DataType.BOOLEAN)
    public boolean isIncludeWatermark;
    /**
     * Both switches are NOT NULL; on a new object they start false and are saved that way unless
     * set.
     */
    @DatabaseField(canBeNull = false, columnName = "IsIncludeAttachment", dataType = DataType.BOOLEAN)
    public boolean isIncludeAttachment;
    @DatabaseField(canBeNull = false, columnName = "EmailText", dataType = DataType.STRING)
    public String emailText;
    /**
     * Modification time is required while creation time may be null; both are stored as epoch
     * milliseconds.
     */
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;
}
