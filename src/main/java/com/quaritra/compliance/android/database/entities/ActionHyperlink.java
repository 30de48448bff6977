/*
 * Holds one hyperlink attached to an action, both as an ORMLite row and as Gson-mapped JSON.
 * Several JSON keys ("Id", "UserId", "Url", "Confidential", "EntityId") differ from the column
 * names. Callers fill the object through the Hyperlink setters for owner, creator, title, URL and
 * isNew, then call save() to create or update the row. delete() reads isNew to choose between
 * removing the row and writing a soft delete. markAsDeleted only changes the flag in memory.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.helpers.ActionHyperlinkHelper;
import com.quaritra.compliance.android.interfaces.Hyperlink;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Hyperlink attached to an action; save() and delete() write straight through
 * ActionHyperlinkHelper.
 */
@DatabaseTable(tableName = ActionHyperlink.TABLE_NAME)
public class ActionHyperlink implements Hyperlink {

    public static final String TABLE_NAME = "ActionHyperlinks";
    public static final String COL_ID = "ActionHyperlinkID";
    public static final String COL_ACTION = "ActionID";
    public static final String COL_IS_DELETED = "IsDeleted";

    /**
     * A random UUID gives a new link its primary key before it is first saved; a loaded row or
     * parsed JSON replaces it.
     */
    @SerializedName("Id")
    @DatabaseField(canBeNull = false, columnName = COL_ID, id = true, dataType = DataType.STRING)
    public String actionHyperlinkId = UUID.randomUUID().toString();

    @SerializedName("UserId")
    @DatabaseField(canBeNull = false, columnName = "UserID", dataType = DataType.LONG)
    public long userId;

    @DatabaseField(canBeNull = false, columnName = "Title", dataType = DataType.STRING)
    public String title;

    /**
     * The JSON key "Url" and the column "Hyperlink" hold the same value.
     */
    @SerializedName("Url")
    @DatabaseField(canBeNull = false, columnName = "Hyperlink", dataType = DataType.STRING)
    public String hyperlink;

    @SerializedName("Confidential")
    @DatabaseField(canBeNull = false, columnName = "IsConfidential", dataType = DataType.BOOLEAN)
    public boolean isConfidential;

    /**
     * Both timestamps start at construction time; a loaded row overwrites them.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime = new Date();

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime = new Date();

    /**
     * Set by setOwnerEntityId. The index serves lookups of all the links of one action.
     */
    @SerializedName("EntityId")
    @DatabaseField(columnName = COL_ACTION, index = true, dataType = DataType.STRING)
    public String actionId;

    /**
     * Chooses how delete() works: a new link is removed, any other link is kept with isDeleted
     * set.
     */
    @DatabaseField(canBeNull = false, columnName = "IsNew", dataType = DataType.BOOLEAN)
    public boolean isNew;

    /**
     * With defaultValue "0", rows stored without this column read back as not deleted.
     */
    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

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

    @Override
    public void delete() {
        if (isNew) {
            ActionHyperlinkHelper.getInstance().delete(this);
        } else {
            // The row stays in the table with isDeleted true and a fresh modifiedDateTime, so the
            // deletion is recorded as a change to the row instead of the row vanishing.
            this.isDeleted = true;
            this.setModifiedDateTime(new Date());
            ActionHyperlinkHelper.getInstance().createOrUpdate(this);
        }
    }

    /**
     * Unlike delete(), nothing is written here; the flag reaches the database only with a later
     * save().
     */
    @Override
    public void markAsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public void save() {
        ActionHyperlinkHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public String getHyperlinkClassName() {
        // Always yields "ActionHyperlink", the simple name of this class.
        return ActionHyperlink.class.getSimpleName();
    }

    @Override
    public HyperlinkType getHyperlinkType() {
        return HyperlinkType.ACTION;
    }

    @Override
    public void setOwnerEntityId(final String ownerEntityId) {
        this.actionId = ownerEntityId;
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
        return actionHyperlinkId;
    }

    /**
     * Same value as getHyperlinkId, returned as Object as the interface requires.
     */
    @Override
    public Object getId() {
        return actionHyperlinkId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getHyperlink() {
        return hyperlink;
    }

    @Override
    public String toString() {
        return title;
    }
}
