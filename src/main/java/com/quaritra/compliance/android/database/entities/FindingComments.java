/*
 * Stores one comment on a finding, both as an ORMLite row and as a Gson object. It implements
 * UniversalComment so that a shared comments screen can fill and read it without knowing the owner
 * type. That screen sets the finding through setOwnerId, then the user, note and dates through
 * their setters. save then writes the row through FindingCommentsHelper, keyed by
 * findingCommentId.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.helpers.FindingCommentsHelper;
import com.quaritra.compliance.android.interfaces.UniversalComment;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * A comment on a finding (FINDINGS module, key "Comments"). Its JSON keys follow the other arrays
 * of the module: "Id", "EntityId" for the finding and "UserId".
 */
@DatabaseTable(tableName = FindingComments.TABLE_NAME)
public class FindingComments implements UniversalComment {
    public static final String TABLE_NAME = "FindingComments";
    public static final String COL_ID = "FindingCommentID";
    public static final String COL_FINDING = "FindingID";
    public static final String COL_USER = "UserID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * A new comment gets a random UUID; ORMLite and Gson overwrite it with the stored value.
     */
    @SerializedName("Id")
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String findingCommentId = UUID.randomUUID().toString();

    /**
     * NOT NULL and indexed. A comment must therefore get its owner through setOwnerId before save,
     * and all comments of one finding can be looked up by this column.
     */
    @SerializedName("EntityId")
    @DatabaseField(columnName = COL_FINDING, dataType = DataType.STRING, canBeNull = false, index = true)
    public String findingId;

    /**
     * A nullable Long, so getUserId can return null for a row loaded without a user. setUserId
     * takes a primitive and so always stores a value.
     */
    @SerializedName("UserId")
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG_OBJ)
    public Long userId;

    @DatabaseField(columnName = "Note", dataType = DataType.STRING)
    public String note;

    /**
     * Stored as epoch milliseconds (DATE_LONG). It is set only through setLogDateTime and is
     * independent of the creation time set in the constructor.
     */
    @DatabaseField(columnName = "LogDateTime", dataType = DataType.DATE_LONG)
    public Date logDateTime;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * The comments screen never sets the creation time, so it starts at now.
     */
    public FindingComments() {
        createdDateTime = new Date();
    }

    /**
     * The interface's owner is the finding, so the owner id is written straight into findingId.
     */
    @Override
    public void setOwnerId(String ownerId) {
        findingId = ownerId;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public String getId() {
        return findingCommentId;
    }

    @Override
    public String getOwnerId() {
        return findingId;
    }

    @Override
    public Long getUserId() {
        return userId;
    }

    /**
     * Autoboxes the primitive into the nullable field.
     */
    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Writes through the FindingCommentsHelper singleton. Because findingCommentId is assigned
     * when the object is constructed, the object already carries its primary key the first time it
     * is saved.
     */
    @Override
    public void save() {
        FindingCommentsHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public void setModifiedDateTime(Date modifiedDateTime) {
        this.modifiedDateTime = modifiedDateTime;
    }

    @Override
    public void setLogDateTime(Date logDateTime) {
        this.logDateTime = logDateTime;
    }

    @Override
    public Date getLogDateTime() {
        return logDateTime;
    }

    /**
     * Returns the constructor's timestamp unless a loaded value has replaced it.
     */
    @Override
    public Date getCreateDateTime() {
        return createdDateTime;
    }

    /**
     * List widgets that render items with toString show the comment text. The result is null when
     * no note has been set.
     */
    @Override
    public String toString() {
        return note;
    }
}
