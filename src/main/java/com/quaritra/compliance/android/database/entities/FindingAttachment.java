/*
 * Maps a finding attachment row to ORMLite columns and Gson keys, and carries out the attachment
 * actions that the Attachable and MediaAttach interfaces ask for. Getters and setters only read or
 * write fields, while the actions persist through the FindingAttachmentHelper singleton. delete()
 * and markAsDeleted() change the flags and then write this row, whereas updateParent() writes the
 * parent Finding through FindingHelper instead. The field initializer and the no-arg constructor
 * give every new instance an id and both timestamps before any caller sets fields.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.helpers.FindingAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.utils.Attachable;
import com.quaritra.compliance.android.interfaces.MediaAttach;
import com.quaritra.compliance.android.services.AttachmentService;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * A file attached to a finding (FINDINGS module, key "Attachments"), stored in
 * "FindingAttachments" and exposed through the Attachable and MediaAttach interfaces. findingId
 * links each row to its Finding.
 */
@DatabaseTable(tableName = FindingAttachment.TABLE_NAME)
public class FindingAttachment implements Attachable, MediaAttach {

    public static final String TABLE_NAME = "FindingAttachments";
    public static final String COL_ID = "FindingAttachmentID";
    public static final String COL_LOCAL_PATH = "LocalPath";
    public static final String COL_FINDING = "FindingID";
    public static final String COL_USER = "UserID";
    public static final String COL_IS_DELETED = "IsDeleted";

    /**
     * Each new instance gets a random UUID as its key. ORMLite overwrites it when it reads a
     * stored row, and Gson does so when the JSON holds an "Id" key; setAttachmentId never changes
     * it.
     */
    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true, dataType = DataType.STRING)
    @SerializedName("Id")
    public String findingAttachmentId = UUID.randomUUID().toString();

    /**
     * The server path, read and written by getServerPath, setServerPath and setAttachmentPath. The
     * column is required, so the row cannot be saved while this is null.
     */
    @DatabaseField(canBeNull = false, columnName = "UploadedFileID", dataType = DataType.STRING)
    @SerializedName(value = "Path")
    public String attachmentPath;

    /**
     * The file on this device. It has no SerializedName, so Gson uses the field name localPath as
     * its key.
     */
    @DatabaseField(columnName = "LocalPath", dataType = DataType.STRING)
    public String localPath;

    @DatabaseField(canBeNull = false, columnName = "AttachmentTypeCode", dataType = DataType.INTEGER)
    @SerializedName(value = "Type")
    public int attachmentTypeCode;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(canBeNull = false, columnName = COL_USER, dataType = DataType.LONG)
    @SerializedName(value = "UserId")
    public long userId;

    /**
     * Links the row to Finding.findingId and is indexed for lookups by finding. It is required, so
     * setEntityId must run before save() or delete() writes the row.
     */
    @DatabaseField(columnName = COL_FINDING, index = true, canBeNull = false, dataType = DataType.STRING)
    @SerializedName(value = "EntityId")
    public String findingId;

    @DatabaseField(canBeNull = false, columnName = "OriginalFileName", dataType = DataType.STRING)
    @SerializedName("Name")
    public String originalFileName;

    @DatabaseField(canBeNull = false, columnName = "IsConfidential", dataType = DataType.BOOLEAN)
    @SerializedName("Confidential")
    public boolean isConfidential;

    @DatabaseField(canBeNull = false, columnName = "IsNew", dataType = DataType.BOOLEAN)
    public boolean isNew;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    /**
     * Both timestamps start at construction time. ORMLite or Gson then replace them with the
     * stored or downloaded values whenever those are present.
     */
    public FindingAttachment() {
        // needed by ormlite
        createdDateTime = new Date();
        modifiedDateTime = new Date();
    }

    @Override
    public String getServerPath() {
        return attachmentPath;
    }

    @Override
    public void setServerPath(String path) {
        attachmentPath = path;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setLocalPath(String path) {
        localPath = path;
    }

    @Override
    public void setMediaType(int type) {
        attachmentTypeCode = type;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public String getAttachmentId() {
        return findingAttachmentId;
    }

    @Override
    public int getAttachmentType() {
        return attachmentTypeCode;
    }

    @Override
    public String getOriginalFileName() {
        return originalFileName;
    }

    @Override
    public void setOrigFileName(String origFileName) {
        this.originalFileName = origFileName;
    }

    /**
     * Returns the same field as getAttachmentType, just as getLocalFilePath returns the same field
     * as getLocalPath.
     */
    @Override
    public int getAttachmentTypeCode() {
        return attachmentTypeCode;
    }

    @Override
    public String getLocalFilePath() {
        return localPath;
    }


    @Override
    public Date getModifiedDateTime() {
        return this.modifiedDateTime;
    }


    @Override
    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    @Override
    public void delete() {
        // A row still marked new is removed through the helper and then passed to
        // AttachmentService.deleteAttachmentFile. Any other row stays in the table, flagged
        // deleted and given a fresh modification time, so the deletion is saved as an update.
        if(isNew) {
            FindingAttachmentHelper.getInstance().delete(this);
            AttachmentService.deleteAttachmentFile(this);
        } else {
            isDeleted = true;
            setModifiedDateTime(new Date());
            FindingAttachmentHelper.getInstance().createOrUpdate(this);
        }
    }

    @Override
    public void markAsDeleted(boolean value) {
        // Only writes the flag: modifiedDateTime stays as it was, and new rows are not removed as
        // they are in delete().
        isDeleted = value;
        FindingAttachmentHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public void save() {
        FindingAttachmentHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public String getAttachmentClassName() {
        // Yields "FindingAttachment", so renaming the class changes this string.
        return FindingAttachment.class.getSimpleName();
    }

    /**
     * Bumps the parent Finding's modification time, using now when the argument is null. Does
     * nothing if findingId is null or no such Finding exists.
     */
    @Override
    public void updateParent(Date findingModifiedDate) {
        if(findingId != null) {
            FindingHelper findingHelper = FindingHelper.getInstance();
            Finding finding = findingHelper.queryForId(findingId);
            if (finding != null) {
                finding.modifiedDateTime = findingModifiedDate == null ? new Date() : findingModifiedDate;
                findingHelper.update(finding);
            }
        }
    }

    @Override
    public void setEntityId(String findingId) {
        this.findingId = findingId;
    }

    @Override
    public void setAttachmentPath(String path) {
        this.attachmentPath = path;
    }

    @Override
    public Object getId() {
        return findingAttachmentId;
    }

    @Override
    public String toString() {
        return originalFileName;
    }

    @Override
    public void setAttachmentId(String id) {
        //do nothing
    }
}
