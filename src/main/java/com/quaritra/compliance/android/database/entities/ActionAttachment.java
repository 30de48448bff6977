/*
 * ActionAttachment is a file attached to an Action, stored as a row in "ActionAttachments" and
 * exchanged as JSON under short keys such as "Id", "Path" and "EntityId". It implements Attachable
 * and MediaAttach, so generic attachment code can read and set paths, type, owner and flags
 * through interface methods instead of fields. Writes go through the ActionAttachmentHelper
 * singleton. delete chooses by isNew: a new attachment is removed outright together with its file,
 * otherwise the row is kept and flagged as deleted. updateParent stamps the owning Action's
 * modified time through ActionHelper.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.helpers.ActionAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.utils.Attachable;
import com.quaritra.compliance.android.interfaces.MediaAttach;
import com.quaritra.compliance.android.services.AttachmentService;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = ActionAttachment.TABLE_NAME)
public class ActionAttachment extends EntityWithIndexes implements Attachable, MediaAttach {

    /**
     * Public column names let helpers build queries, for example finding attachments by ActionID
     * or skipping rows where IsDeleted is true.
     */
    public static final String TABLE_NAME = "ActionAttachments";
    public static final String COL_ID = "ActionAttachmentID";
    public static final String COL_LOCAL_PATH = "LocalPath";
    public static final String COL_ACTION = "ActionID";
    public static final String COL_USER = "UserID";
    public static final String COL_IS_DELETED = "IsDeleted";

    /**
     * The initializer runs on every construction, so each new attachment gets a random UUID; when
     * ORMLite loads a row, it replaces this with the stored id.
     */
    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true, dataType = DataType.STRING)
    @SerializedName("Id")
    public String actionAttachmentId = UUID.randomUUID().toString();

    /**
     * "Path" in JSON is stored in UploadedFileID; getServerPath and setServerPath read and write
     * the same field.
     */
    @DatabaseField(canBeNull = false, columnName = "UploadedFileID", dataType = DataType.STRING)
    @SerializedName(value = "Path")
    public String attachmentPath;

    /**
     * The device-side file location; it is nullable, unlike the server path.
     */
    @DatabaseField(columnName = "LocalPath", dataType = DataType.STRING)
    public String localPath;

    /**
     * getAttachmentType, getAttachmentTypeCode and setMediaType all use this one field.
     */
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

    @DatabaseField(columnName = COL_ACTION, index = true, canBeNull = false, dataType = DataType.STRING)
    @SerializedName(value = "EntityId")
    public String actionId;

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
     * Both timestamps start at "now"; when ORMLite loads a row it overwrites them with the stored
     * values.
     */
    public ActionAttachment() {
        // needed by ormlite
        createdDateTime = new Date();
        modifiedDateTime = new Date();
    }

    /**
     * The id still comes from the field initializer, and isConfidential and isDeleted keep their
     * Java default of false.
     */
    public ActionAttachment(String attachmentPath, String localPath,
                            int attachmentTypeCode, Date createdDateTime,
                            Date modifiedDateTime,
                            long userId, String actionId, String originalFileName, boolean isNew) {
        this.attachmentPath = attachmentPath;
        this.localPath = localPath;
        this.attachmentTypeCode = attachmentTypeCode;
        this.createdDateTime = createdDateTime;
        this.modifiedDateTime = modifiedDateTime;
        this.userId = userId;
        this.actionId = actionId;
        this.originalFileName = originalFileName;
        this.isNew = isNew;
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
        return actionAttachmentId;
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

    @Override
    public int getAttachmentTypeCode() {
        return attachmentTypeCode;
    }

    /**
     * Returns the same field as getLocalPath.
     */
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

    /**
     * For a new attachment, the row is removed first and then its file. For any other attachment,
     * the row stays with isDeleted true and a fresh modified time, so the deletion is itself saved
     * as a change.
     */
    @Override
    public void delete() {
        if(isNew) {
            ActionAttachmentHelper.getInstance().delete(this);
            AttachmentService.deleteAttachmentFile(this);
        } else {
            isDeleted = true;
            setModifiedDateTime(new Date());
            ActionAttachmentHelper.getInstance().createOrUpdate(this);
        }
    }

    /**
     * Unlike delete, this only sets the flag and saves; it neither touches modifiedDateTime nor
     * removes the file.
     */
    @Override
    public void markAsDeleted(boolean value) {
        isDeleted = value;
        ActionAttachmentHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public void save() {
        ActionAttachmentHelper.getInstance().createOrUpdate(this);
    }

    /**
     * Yields "ActionAttachment", the simple class name with no package.
     */
    @Override
    public String getAttachmentClassName() {
        return ActionAttachment.class.getSimpleName();
    }

    /**
     * This does nothing when actionId is null or when no Action with that id exists; a null date
     * becomes the current time.
     */
    @Override
    public void updateParent(Date actionModifiedDate) {
        if(actionId != null) {
            ActionHelper actionHelper = ActionHelper.getInstance();
            Action action = actionHelper.queryForId(actionId);
            if (action != null) {
                action.modifiedDateTime = actionModifiedDate == null ? new Date() : actionModifiedDate;
                // update only changes an existing row, which the null check above has confirmed
                // exists.
                actionHelper.update(action);
            }
        }
    }

    @Override
    public void setEntityId(String actionId) {
        this.actionId = actionId;
    }

    @Override
    public void setAttachmentPath(String path) {
        this.attachmentPath = path;
    }

    @Override
    public Object getId() {
        // The same UUID that getAttachmentId returns.
        return actionAttachmentId;
    }

    @Override
    public String toString() {
        // The original file name, which is null until it is set.
        return originalFileName;
    }

    @Override
    public void setAttachmentId(String id) {
        //do nothing
    }
}
