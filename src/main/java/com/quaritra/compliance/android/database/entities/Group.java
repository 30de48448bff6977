/*
 * Stores a group row and exposes it both as a tree node, through its id and parent id, and as a
 * Parcelable, so it can be passed between Android components. A null parentGroupId means the row
 * has no parent value. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order: groupId, groupName, a presence byte, then parentGroupId only when that byte is 1,
 * and finally isTour. Equality and hashing cover the same five fields, so two groups that are
 * equal always produce the same hash code.
 */
package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.android.utils.TreeNode;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = Group.TABLE_NAME)
public class Group extends EntityWithIndexes implements TreeNode, Parcelable {

    public static final String TABLE_NAME = "Groups";

    public static final String COL_ID = "GroupID";
    public static final String COL_PARENT_GROUP = "ParentGroupID";

    @SerializedName("GroupID")
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long groupId;

    @SerializedName("GroupName")
    @DatabaseField(columnName = "GroupName", dataType = DataType.STRING, canBeNull = false)
    public String groupName;

    @SerializedName("ParentGroupID")
    @DatabaseField(columnName = COL_PARENT_GROUP, dataType = DataType.LONG_OBJ)
    public Long parentGroupId;

    @DatabaseField(columnName = "IsTour", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isTour;

    @SerializedName("ModifiedDateTime")
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * No-argument constructor, which ORMLite and Gson need to create instances.
     */
    public Group() {

    }

    @Override
    public Object getId() {
        return groupId;
    }

    @Override
    public Object getParentId() {
        return parentGroupId;
    }

    @Override
    public String toString() {
        return groupName;
    }

    /**
     * Compares the id, the tour flag, the name, the nullable parent id by value, and the
     * modification date. Two groups with equal values are therefore equal even when they are
     * separate objects.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Group group = (Group) o;

        if (groupId != group.groupId) return false;
        if (isTour != group.isTour) return false;
        if (!groupName.equals(group.groupName)) return false;
        if (parentGroupId != null ? !parentGroupId.equals(group.parentGroupId) : group
                .parentGroupId != null)
            return false;
        return modifiedDateTime != null ? modifiedDateTime.equals(group.modifiedDateTime)
                : group.modifiedDateTime == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves; for groupId 5 the
        // high half is 0, so the result is 5.
        int result = (int) (groupId ^ (groupId >>> 32));
        result = 31 * result + groupName.hashCode();
        result = 31 * result + (parentGroupId != null ? parentGroupId.hashCode() : 0);
        // modifiedDateTime is not parcelled, so it may be null
        result = 31 * result + (modifiedDateTime != null ? modifiedDateTime.hashCode() : 0);
        result = 31 * result + (isTour ? 1 : 0);
        return result;
    }

    protected Group(Parcel in) {
        groupId = in.readLong();
        groupName = in.readString();
        // A 0 byte marks a missing parent; any other value means a long parent id follows,
        // mirroring the marker that writeToParcel writes.
        if (in.readByte() == 0) {
            parentGroupId = null;
        } else {
            parentGroupId = in.readLong();
        }
        // The tour flag is read as a byte because writeToParcel writes 1 for true and 0 for false.
        isTour = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(groupId);
        dest.writeString(groupName);
        // Parcel has no null long, so a presence byte comes first and the id is written only when
        // it is present.
        if (parentGroupId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(parentGroupId);
        }
        dest.writeByte((byte) (isTour ? 1 : 0));
    }

    /**
     * Android calls this static CREATOR to rebuild Group objects, or arrays of them, from a
     * parcel; it hands the reading to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Group> CREATOR = new Parcelable.Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            return new Group(in);
        }

        @Override
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
}
