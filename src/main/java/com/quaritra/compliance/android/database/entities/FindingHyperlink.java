/*
 * Stores a hyperlink attached to a finding and implements the shared Hyperlink contract, so
 * generic hyperlink code can edit, save and delete it without knowing the owner type. Every write
 * goes through FindingHyperlinkHelper's singleton. save inserts or updates the row. delete depends
 * on the isNew flag: a link marked new is removed from the database, while any other link is kept
 * as a row with IsDeleted set and a fresh modification time. markAsDeleted and the setters change
 * only the object in memory until save or delete is called.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.helpers.FindingHyperlinkHelper;
import com.quaritra.compliance.android.interfaces.Hyperlink;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = FindingHyperlink.TABLE_NAME)
public class FindingHyperlink implements Hyperlink {

    public static final String TABLE_NAME = "FindingHyperlinks";
    public static final String COL_ID = "FindingHyperlinkID";
    public static final String COL_FINDING = "FindingID";
    public static final String COL_IS_DELETED = "IsDeleted";

    /**
     * The link key defaults to a random UUID string, and both getId and getHyperlinkId return it.
     */
    @SerializedName("Id")
    @DatabaseField(canBeNull = false, columnName = COL_ID, id = true, dataType = DataType
            .STRING)
    public String findingHyperlinkID = UUID.randomUUID().toString();

    @SerializedName("UserId")
    @DatabaseField(canBeNull = false, columnName = "UserID", dataType = DataType.LONG)
    public long userID;

    @DatabaseField(canBeNull = false, columnName = "Title", dataType = DataType.STRING)
    public String title;

    @SerializedName("Url")
    @DatabaseField(canBeNull = false, columnName = "Hyperlink", dataType = DataType.STRING)
    public String hyperlink;

    /**
     * Maps to the JSON key "Confidential" and is stored as a non-null boolean column.
     */
    @DatabaseField(canBeNull = false, columnName = "IsConfidential", dataType = DataType.BOOLEAN)

    @SerializedName("Confidential")
    public boolean isConfidential;

    /**
     * Both timestamps default to the moment of construction; setModifiedDateTime and delete
     * replace the modification time.
     */
    @DatabaseField(canBeNull = true, columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime = new Date();

    @DatabaseField(canBeNull = true,
            columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG)
    public Date modifiedDateTime = new Date();

    /**
     * Maps to the JSON key "EntityId" and is filled through setOwnerEntityId.
     */
    @DatabaseField(canBeNull = true, columnName = "FindingID", dataType = DataType.STRING)
    @SerializedName("EntityId")
    public String findingID;

    /**
     * This field has no SerializedName, so Gson uses the field name "isNew" as its key; its value
     * decides which branch delete takes.
     */
    @DatabaseField(id = false, canBeNull = false, dataType = DataType.BOOLEAN, columnName = "IsNew")
    public boolean isNew;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, canBeNull = false)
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
        // Example: a link created with setIsNew(true) that is deleted before it is ever saved is
        // removed from the table. A link loaded with isNew false stays in the table with IsDeleted
        // true and a new ModifiedDateTime.
        if (isNew) {
            FindingHyperlinkHelper.getInstance().delete(this);
        } else {
            this.isDeleted = true;
            this.setModifiedDateTime(new Date());
            FindingHyperlinkHelper.getInstance().createOrUpdate(this);
        }
    }

    @Override
    public void markAsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public void save() {
        // createOrUpdate inserts a new row or replaces the existing row with the same
        // FindingHyperlinkID.
        FindingHyperlinkHelper.getInstance().createOrUpdate(this);
    }

    @Override
    public String getHyperlinkClassName() {
        return FindingHyperlink.class.getSimpleName();
    }

    @Override
    public HyperlinkType getHyperlinkType() {
        return HyperlinkType.FINDING;
    }

    @Override
    public void setOwnerEntityId(final String ownerEntityId) {
        this.findingID = ownerEntityId;
    }

    @Override
    public void setCreatedUser(long userId) {
        this.userID = userId;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public String getHyperlinkId() {
        return findingHyperlinkID;
    }

    @Override
    public Object getId() {
        return findingHyperlinkID;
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
     * Returns the title, so a list that shows these objects displays the link title; the value is
     * null if no title was set.
     */
    @Override
    public String toString() {
        return title;
    }
}
