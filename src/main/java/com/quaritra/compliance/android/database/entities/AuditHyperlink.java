/*
 * Stores one hyperlink of an audit question and implements the Hyperlink interface, so generic
 * link code can edit, save and delete it without knowing its table. The setters change fields
 * only; save() and delete() are the calls that reach the database. isNew picks the deletion path.
 * A link that is not new is soft-deleted: isDeleted is set, modifiedDateTime is renewed, and the
 * row is kept. Only the id, the question id and the user id carry Gson names.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.helpers.AuditHyperlinkHelper;
import com.quaritra.compliance.android.interfaces.Hyperlink;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Hyperlink attached to an audit question, stored in "AuditQuestionHyperlinks" (the server's
 * name); save() and delete() write straight through AuditHyperlinkHelper.
 */
@DatabaseTable(tableName = AuditHyperlink.TABLE_NAME)
public class AuditHyperlink implements Hyperlink {

    public static final String TABLE_NAME = "AuditQuestionHyperlinks";
    public static final String COL_ID = "AuditQuestionHyperlinkID";
    public static final String COL_AUDIT_QUESTION = "AuditQuestionID";
    public static final String COL_USER = "UserID";
    public static final String COL_IS_DELETED = "IsDeleted";

    /**
     * A random UUID is set at construction. A stored or parsed id replaces it.
     */
    @SerializedName(COL_ID)
    @DatabaseField(canBeNull = false, columnName = COL_ID, id = true, dataType = DataType.STRING)
    public String auditQuestionHyperlinkId = UUID.randomUUID().toString();

    @SerializedName(COL_AUDIT_QUESTION)
    @DatabaseField(columnName = COL_AUDIT_QUESTION, index = true, dataType = DataType.STRING)
    public String auditQuestionId;

    @DatabaseField(columnName = "Title", dataType = DataType.STRING)
    public String title;

    @DatabaseField(columnName = "Hyperlink", dataType = DataType.STRING)
    public String hyperlink;

    /**
     * Set through setCreatedUser. As a primitive it is 0 until then.
     */
    @SerializedName(COL_USER)
    @DatabaseField(canBeNull = false, columnName = COL_USER, dataType = DataType.LONG)
    public long userId;

    @DatabaseField(canBeNull = false, columnName = "IsConfidential", dataType = DataType.BOOLEAN)
    public boolean isConfidential;

    /**
     * Chooses how delete() works: a new link is removed, any other link is kept with isDeleted
     * set.
     */
    @DatabaseField(canBeNull = false, columnName = "IsNew", dataType = DataType.BOOLEAN)
    public boolean isNew;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    /**
     * Both timestamps start at construction time; a loaded row overwrites them.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime = new Date();

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime = new Date();

    @Override
    public void setTitle(final String title) {
        this.title = title;
    }

    @Override
    public void setHyperlink(final String hyperlink) {
        this.hyperlink = hyperlink;
    }

    @Override
    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    /**
     * Example: a link added with isNew true is removed from the table. A link with isNew false
     * stays as a row, with isDeleted true and modifiedDateTime set to now.
     */
    @Override
    public void delete() {
        if (isNew) {
            AuditHyperlinkHelper.getInstance().delete(this);
        } else {
            this.isDeleted = true;
            this.setModifiedDateTime(new Date());
            AuditHyperlinkHelper.getInstance().createOrUpdate(this);
        }
    }

    /**
     * Changes only the field in memory and leaves modifiedDateTime alone. Call save() to persist
     * the flag.
     */
    @Override
    public void markAsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public void save() {
        AuditHyperlinkHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public String getHyperlinkClassName() {
        return AuditHyperlink.class.getSimpleName();
    }

    /**
     * Fixed to AUDIT for every instance of this class.
     */
    @Override
    public HyperlinkType getHyperlinkType() {
        return HyperlinkType.AUDIT;
    }

    /**
     * The owner of this link is its audit question, so the generic owner id goes into
     * auditQuestionId.
     */
    @Override
    public void setOwnerEntityId(final String ownerEntityId) {
        this.auditQuestionId = ownerEntityId;
    }

    @Override
    public void setCreatedUser(long userId) {
        this.userId = userId;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public String getHyperlinkId() {
        return auditQuestionHyperlinkId;
    }

    /**
     * Returns the same string as getHyperlinkId(), which is the primary key.
     */
    @Override
    public Object getId() {
        return auditQuestionHyperlinkId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getHyperlink() {
        return hyperlink;
    }

    /**
     * Shows as the title; null when no title has been set.
     */
    @Override
    public String toString() {
        return title;
    }
}
