package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.android.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An auditee type. Types are shown as a tree without levels: every type is a root. The ids -1 and
 * -2 are pseudo types that stand for all types.
 */
@DatabaseTable(tableName = AuditeeType.TABLE_NAME)
public class AuditeeType implements TreeNode, Parcelable {

    public static final String TABLE_NAME = "AuditeeType";
    public static final String COL_ID = "AuditeeTypeID";
    public static final String COL_NAME = "AuditeeTypeName";

    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.LONG)
    public long auditeeTypeId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String auditeeTypeName;

    public AuditeeType() {
    }

    @Override
    public Object getId() {
        return auditeeTypeId;
    }

    /**
     * Auditee types have no parent.
     */
    @Override
    public Object getParentId() {
        return null;
    }

    @Override
    public String toString() {
        return auditeeTypeName;
    }

    /**
     * Two types are equal when their ids are; types are map keys across queries.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuditeeType)) return false;

        return auditeeTypeId == ((AuditeeType) o).auditeeTypeId;
    }

    @Override
    public int hashCode() {
        return (int) (auditeeTypeId ^ (auditeeTypeId >>> 32));
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, name.
     */
    protected AuditeeType(Parcel in) {
        auditeeTypeId = in.readLong();
        auditeeTypeName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(auditeeTypeId);
        dest.writeString(auditeeTypeName);
    }

    public static final Parcelable.Creator<AuditeeType> CREATOR = new Parcelable.Creator<AuditeeType>() {
        @Override
        public AuditeeType createFromParcel(Parcel in) {
            return new AuditeeType(in);
        }

        @Override
        public AuditeeType[] newArray(int size) {
            return new AuditeeType[size];
        }
    };
}
