/*
 * Stores one status filter both as an ORMLite row and as a Parcelable, so a chosen filter can be
 * put into an Intent or Bundle. Only the id and the name travel through the parcel, and they are
 * written and read in the same order. toString returns the name for display.
 */
package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named set of action statuses offered in the actions filter. Its statuses are listed in
 * ActionStatusFilterItem.
 */
@DatabaseTable(tableName = ActionStatusFilter.TABLE_NAME)
public class ActionStatusFilter implements Parcelable {

    public static final String TABLE_NAME = "ActionStatusFilter";
    public static final String COL_ID = "ActionStatusFilterID";
    public static final String COL_NAME = "Name";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String actionStatusFilterId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    public ActionStatusFilter() {
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, name.
     */
    protected ActionStatusFilter(Parcel in) {
        actionStatusFilterId = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries only two strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes id then name. Any new field has to be added here and in the Parcel constructor at
        // the same position.
        dest.writeString(actionStatusFilterId);
        dest.writeString(name);
    }

    /**
     * The Android framework looks up this static CREATOR field to rebuild filters from a parcel
     * and to make arrays of them.
     */
    public static final Parcelable.Creator<ActionStatusFilter> CREATOR = new Parcelable.Creator<ActionStatusFilter>() {
        @Override
        public ActionStatusFilter createFromParcel(Parcel in) {
            return new ActionStatusFilter(in);
        }

        @Override
        public ActionStatusFilter[] newArray(int size) {
            return new ActionStatusFilter[size];
        }
    };

    @Override
    public String toString() {
        return name;
    }
}
