/*
 * Maps one row of the ActionComments table for ORMLite and one JSON object for Gson, and
 * implements UniversalComment so generic comment code can fill and store it. The owner id passed
 * to setOwnerId lands in actionId, which is the indexed ActionID column and the "EntityId" JSON
 * key. A caller sets owner, user, note and dates, then calls save(), which writes the whole row
 * through the ActionHistoryCommentsHelper singleton. Nothing here changes modifiedDateTime after
 * construction, so callers bump it through setModifiedDateTime.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.helpers.ActionHistoryCommentsHelper;
import com.quaritra.compliance.android.interfaces.UniversalComment;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * A history comment of an action. actionId links each row to its Action; the helper is
 * ActionHistoryCommentsHelper.
 */
@DatabaseTable(tableName = ActionComments.TABLE_NAME)
public class ActionComments implements UniversalComment {

    public static final String TABLE_NAME = "ActionComments";
    public static final String COL_ID = "ActionCommentID";
    public static final String COL_ACTION = "ActionID";
    public static final String COL_USER = "UserID";
    public static final String COL_IS_DELETED = "IsDeleted";

    /**
     * A new comment gets a random UUID, so it can be saved before anything assigns an id. A
     * loaded row or parsed JSON overwrites it.
     */
    @SerializedName("Id")
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String actionCommentId = UUID.randomUUID().toString();

    @SerializedName("EntityId")
    @DatabaseField(columnName = COL_ACTION, index = true, dataType = DataType.STRING)
    public String actionId;

    /**
     * Stored as LONG_OBJ, so a row may have no user and getUserId can return null; setUserId takes
     * a primitive long and so can never clear it.
     */
    @SerializedName("UserId")
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG_OBJ)
    public Long userId;

    @DatabaseField(columnName = "Note", dataType = DataType.STRING)
    public String note;

    /**
     * DATE_LONG stores epoch milliseconds in a number column; logDateTime has no default and stays
     * null until setLogDateTime.
     */
    @DatabaseField(columnName = "LogDateTime", dataType = DataType.DATE_LONG)
    public Date logDateTime;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, defaultValue = "0")
    public boolean isDeleted;

    /**
     * Both dates start at now; a loaded row or parsed JSON then replaces them.
     */
    public ActionComments() {
        createdDateTime = new Date();
        modifiedDateTime = new Date();
    }

    @Override
    public void setOwnerId(String ownerId) {
        this.actionId = ownerId;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public String getId() {
        return actionCommentId;
    }

    @Override
    public String getOwnerId() {
        return actionId;
    }

    @Override
    public Long getUserId() {
        return userId;
    }

    @Override
    public void setUserId(long userId) {
        this.userId = userId;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * createOrUpdate inserts when no row has this actionCommentId and updates otherwise, so
     * repeated saves of one instance keep rewriting the same row.
     */
    @Override
    public void save() {
        ActionHistoryCommentsHelper.getInstance().createOrUpdate(this);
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

    @Override
    public Date getCreateDateTime() {
        return createdDateTime;
    }

    /**
     * Returns the note, which may be null.
     */
    @Override
    public String toString() {
        return note;
    }
}
