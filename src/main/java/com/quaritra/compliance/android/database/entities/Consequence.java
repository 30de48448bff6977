/*
 * Maps a consequence row to the Consequence table through ORMLite, and lets it pass between
 * Android components as a Parcelable. A Parcel holds values without names, so writeToParcel and
 * the private Parcel constructor must handle the five fields in the same order. CREATOR is what
 * the platform calls to rebuild an instance.
 */
package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Consequence")
public class Consequence implements Parcelable {

    /**
     * The ID annotation below repeats this literal instead of using the constant, so both must be
     * changed together.
     */
    public static final String COL_ID = "ConsequenceID";
    public static final String COL_CODE = "Code";

    // start field section

    @DatabaseField(columnName = "ConsequenceID", id = true,
            canBeNull = false, dataType = DataType.STRING)
    public String consequenceId;

    @DatabaseField(columnName = "Name", dataType = DataType.STRING,
            canBeNull = false)
    public String name;

    @DatabaseField(columnName = "Code", dataType = DataType.INTEGER,
            canBeNull = false)
    public int code;

    @DatabaseField(columnName = "CustomFieldValue",
            dataType = DataType.STRING)
    public String customFieldValue;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG,
            canBeNull = false)
    public Date modifiedDateTime;

    // end field section

    public Consequence() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is name, customFieldValue, consequenceId, code, modifiedDateTime. The date
     * goes through Java serialization, so a null date is written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(customFieldValue);
        dest.writeString(consequenceId);
        dest.writeInt(code);
        dest.writeSerializable(modifiedDateTime);
    }

    public static final Creator<Consequence> CREATOR = new Creator<Consequence>() {
        @Override
        public Consequence createFromParcel(Parcel in) {
            return new Consequence(in);
        }

        @Override
        public Consequence[] newArray(int size) {
            return new Consequence[size];
        }
    };

    /**
     * Reads the fields in exactly the order they were written; a new field must go at the same
     * position in both methods.
     */
    private Consequence(Parcel in) {
        name = in.readString();
        customFieldValue = in.readString();
        consequenceId = in.readString();
        code = in.readInt();
        modifiedDateTime = (Date) in.readSerializable();
    }
}
