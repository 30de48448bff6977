/*
 * Maps one row of AuditQuestionAttachments for ORMLite and Gson, and implements Attachable and
 * MediaAttach so shared attachment code can fill, store and delete it. The file has a device
 * location (localPath) and a server reference (attachmentPath), and several interface methods read
 * the same field under different names. Writes go through the AuditAttachmentHelper singleton's
 * createOrUpdate, except that delete removes a new attachment outright. updateParent reaches the
 * owning AuditQuestion through AuditQuestionHelper.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.helpers.AuditAttachmentHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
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
 * A file attached to an audit question, stored in "AuditQuestionAttachments" (the server's name).
 * auditQuestionId links each row to its AuditQuestion; actionId is set only for the rows that
 * belong to an action raised from the question.
 */
@DatabaseTable(tableName = AuditAttachment.TABLE_NAME)
public class AuditAttachment implements Attachable, MediaAttach {

    public static final String TABLE_NAME = "AuditQuestionAttachments";
    public static final String COL_ID = "AuditQuestionAttachmentID";
    public static final String COL_AUDIT_QUESTION = "AuditQuestionID";
    public static final String COL_ACTION = "ActionID";
    public static final String COL_USER = "UserID";
    public static final String COL_LOCAL_PATH = "LocalPath";
    public static final String COL_PATH = "UploadedFileID";
    public static final String COL_IS_DELETED = "IsDeleted";

    /**
     * A random UUID gives a new attachment a key before its first save; setAttachmentId replaces
     * it, and createOrUpdate then keys the row by the new id.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, canBeNull = false, id = true, dataType = DataType.STRING)
    public String auditAttachmentId = UUID.randomUUID().toString();

    /**
     * getServerPath, setServerPath and setAttachmentPath all read or write this one field.
     */
    @SerializedName(COL_PATH)
    @DatabaseField(columnName = COL_PATH, dataType = DataType.STRING)
    public String attachmentPath;

    @DatabaseField(columnName = COL_LOCAL_PATH, dataType = DataType.STRING)
    public String localPath;

    /**
     * Written by setMediaType and read by both getAttachmentType and getAttachmentTypeCode.
     */
    @DatabaseField(canBeNull = false, columnName = "AttachmentTypeCode", dataType = DataType.INTEGER)
    public int attachmentTypeCode;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * A primitive long, so JSON without "UserID" leaves 0.
     */
    @SerializedName(COL_USER)
    @DatabaseField(canBeNull = false, columnName = COL_USER, dataType = DataType.LONG)
    public long userId;

    @SerializedName(COL_AUDIT_QUESTION)
    @DatabaseField(columnName = COL_AUDIT_QUESTION, index = true, dataType = DataType.STRING)
    public String auditQuestionId;

    /**
     * Null for an attachment of the audit itself.
     */
    @SerializedName(COL_ACTION)
    @DatabaseField(columnName = COL_ACTION, index = true, dataType = DataType.STRING)
    public String actionId;

    @DatabaseField(columnName = "OriginalFileName", dataType = DataType.STRING)
    public String originalFileName;

    @DatabaseField(canBeNull = false, columnName = "IsConfidential", dataType = DataType.BOOLEAN)
    public boolean isConfidential;

    /**
     * Decides in delete whether the row is removed or only flagged.
     */
    @DatabaseField(canBeNull = false, columnName = "IsNew", dataType = DataType.BOOLEAN)
    public boolean isNew;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    /**
     * Both dates start at now; a loaded row or parsed JSON then replaces them.
     */
    public AuditAttachment() {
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
        return auditAttachmentId;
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

    @Override
    public String getLocalFilePath() {
        return localPath;
    }

    @Override
    public Date getModifiedDateTime() {
        return modifiedDateTime;
    }

    @Override
    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    /**
     * A new attachment is deleted from the table and its file removed through AttachmentService;
     * an existing one stays as a row with isDeleted true and modifiedDateTime set to now.
     */
    @Override
    public void delete() {
        if (isNew) {
            AuditAttachmentHelper.getInstance().delete(this);
            AttachmentService.deleteAttachmentFile(this);
        } else {
            isDeleted = true;
            setModifiedDateTime(new Date());
            AuditAttachmentHelper.getInstance().createOrUpdate(this);
        }
    }

    /**
     * Unlike delete, this saves the flag without touching modifiedDateTime and works in both
     * directions.
     */
    @Override
    public void markAsDeleted(boolean value) {
        isDeleted = value;
        AuditAttachmentHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public void save() {
        AuditAttachmentHelper.getInstance().createOrUpdate(this);
    }

    /**
     * Returns the simple class name, "AuditAttachment".
     */
    @Override
    public String getAttachmentClassName() {
        return AuditAttachment.class.getSimpleName();
    }

    /**
     * Bumps the owning AuditQuestion's modification time, using now when the argument is null.
     * Does nothing if auditQuestionId is null or no such question exists.
     */
    @Override
    public void updateParent(Date modifiedDate) {
        if (auditQuestionId != null) {
            AuditQuestionHelper questionHelper = AuditQuestionHelper.getInstance();
            AuditQuestion question = questionHelper.queryForId(auditQuestionId);
            if (question != null) {
                // A null date means now.
                question.modifiedDateTime = modifiedDate == null ? new Date() : modifiedDate;
                // A plain update, which fits here because queryForId has just found the row.
                questionHelper.update(question);
            }
        }
    }

    /**
     * The entity id is the question id; actionId is left as it is.
     */
    @Override
    public void setEntityId(String auditQuestionId) {
        this.auditQuestionId = auditQuestionId;
    }

    @Override
    public void setAttachmentPath(String path) {
        this.attachmentPath = path;
    }

    /**
     * The same id as getAttachmentId, typed as Object.
     */
    @Override
    public Object getId() {
        return auditAttachmentId;
    }

    /**
     * Takes the id the caller generated, so getAttachmentId() returns what the caller records.
     */
    @Override
    public void setAttachmentId(String id) {
        this.auditAttachmentId = id;
    }

    /**
     * Returns the original file name, which may be null.
     */
    @Override
    public String toString() {
        return originalFileName;
    }
}
