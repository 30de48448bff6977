/*
 * Maps the OnlineDocumentSection table: each section belongs to a document by id and has a
 * sequence number, a title, draft and approved text, a numeric status and a reference flag, and
 * may be scoped to a group, auditee type or auditee. Document, group, auditee type and auditee
 * columns are indexed; creator, updater and a deletion flag are kept with the timestamps.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "OnlineDocumentSection")
public class OnlineDocumentSection extends EntityWithIndexes {

    @DatabaseField(canBeNull = false, columnName = "OnlineDocumentSectionID", id = true, dataType = DataType.STRING)
    public String onlineDocumentSectionId;
    @DatabaseField(canBeNull = false, columnName = COL_DOCUMENT_ID, dataType = DataType.LONG, index = true)
    public long documentId;
    /**
     * Required and not indexed; the public COL_SEQ constant names this column.
     */
    @DatabaseField(canBeNull = false, columnName = COL_SEQ, dataType = DataType.LONG)
    public long seq;
    /**
     * A boxed Long with LONG_OBJ lets this column be null when a section has no group;
     * auditeeTypeId works the same way and auditeeId is a nullable string.
     */
    @DatabaseField(columnName = "GroupID", dataType = DataType.LONG_OBJ, index = true)
    public Long groupId;
    @DatabaseField(columnName = "AuditeeTypeID", dataType = DataType.LONG_OBJ, index = true)
    public Long auditeeTypeId;
    @DatabaseField(columnName = "AuditeeID", dataType = DataType.STRING, index = true)
    public String auditeeId;
    @DatabaseField(canBeNull = false, columnName = "Status", dataType = DataType.LONG)
    public long status;
    @DatabaseField(canBeNull = false, columnName = "Reference", dataType = DataType.BOOLEAN)
    public boolean reference;
    @DatabaseField(canBeNull = false, columnName = "Title", dataType = DataType.STRING)
    public String title;
    /**
     * Both text columns are nullable, so a section may have draft text, approved text, both or
     * neither.
     */
    @DatabaseField(columnName = "DraftText", dataType = DataType.STRING)
    public String draftText;
    @DatabaseField(columnName = "ApprovedText", dataType = DataType.STRING)
    public String approvedText;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "IsDeleted", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isDeleted;

    @DatabaseField(columnName = "UpdatedByUserID", canBeNull = false, dataType = DataType.LONG)
    public long updatedByUserId;
    @DatabaseField(columnName = "CreatedByUserID", canBeNull = false, dataType = DataType.LONG)
    public long createdByUserId;

    /**
     * Read by the annotations above; a static constant may be used there even though it is
     * declared later.
     */
    public static final String COL_SEQ = "Seq";
    public static final String COL_DOCUMENT_ID = "DocumentID";
}
