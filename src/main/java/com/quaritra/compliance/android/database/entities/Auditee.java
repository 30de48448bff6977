package com.quaritra.compliance.android.database.entities;

import android.os.Parcel;
import android.os.Parcelable;

import com.quaritra.compliance.android.utils.Identifiable;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;
import java.util.Date;

/**
 * An auditee (the entity an audit is performed for). Downloaded with the auditee module, so the
 * column names are the server's keys; local edits are uploaded after ModifiedDateTime. Not final:
 * screens build anonymous subclasses for their pseudo entries.
 */
@DatabaseTable(tableName = Auditee.TABLE_NAME)
public class Auditee implements Identifiable, Comparator<Identifiable>, Parcelable {

    public static final String TABLE_NAME = "Auditee";
    public static final String COL_ID = "AuditeeID";
    public static final String COL_NAME = "AuditeeName";
    public static final String COL_HEATMAP_FILE = "HeatmapUploadedFileID";
    public static final String COL_MODIFIED_DATE = "ModifiedDateTime";

    /**
     * No default: a null id means "no auditee".
     */
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditeeId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String auditeeName;

    @DatabaseField(columnName = "Description", dataType = DataType.STRING)
    public String description;

    @DatabaseField(columnName = "Address", dataType = DataType.STRING)
    public String address;

    @DatabaseField(columnName = "City", dataType = DataType.STRING)
    public String city;

    @DatabaseField(columnName = "State", dataType = DataType.STRING)
    public String state;

    @DatabaseField(columnName = "Postcode", dataType = DataType.STRING)
    public String postcode;

    @DatabaseField(columnName = "Phone", dataType = DataType.STRING)
    public String phone;

    @DatabaseField(columnName = "Contact", dataType = DataType.STRING)
    public String contact;

    /**
     * Matched against Country.countryValue.
     */
    @DatabaseField(columnName = "Country", dataType = DataType.STRING)
    public String country;

    @DatabaseField(columnName = "AuditeeBarcode", dataType = DataType.STRING)
    public String auditeeBarcode;

    /**
     * The server's file id of the auditee's heat map image.
     */
    @DatabaseField(columnName = COL_HEATMAP_FILE, dataType = DataType.STRING)
    public String heatmapUploadedFileID;

    /**
     * Local only: where DownloadManager stored the heat map image.
     */
    @DatabaseField(columnName = "HeatmapFilePath", dataType = DataType.STRING)
    public String heatmapFilePath;

    @DatabaseField(columnName = COL_MODIFIED_DATE, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public Auditee() {
    }

    @Override
    public Object getId() {
        return auditeeId;
    }

    @Override
    public String toString() {
        return auditeeName;
    }

    /**
     * Orders by display text, ignoring case; null texts come first.
     */
    @Override
    public int compare(Identifiable lhs, Identifiable rhs) {
        String left = lhs.toString();
        String right = rhs.toString();
        if (left == null) {
            return right == null ? 0 : -1;
        }
        if (right == null) {
            return 1;
        }
        return left.compareToIgnoreCase(right);
    }

    /**
     * Two auditees are equal when their ids are, so rows from different queries match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Auditee)) return false;

        Auditee that = (Auditee) o;
        return auditeeId != null ? auditeeId.equals(that.auditeeId) : that.auditeeId == null;
    }

    @Override
    public int hashCode() {
        return auditeeId != null ? auditeeId.hashCode() : 0;
    }

    /**
     * Must read in exactly the order writeToParcel writes: id, name.
     */
    protected Auditee(Parcel in) {
        auditeeId = in.readString();
        auditeeName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(auditeeId);
        dest.writeString(auditeeName);
    }

    public static final Parcelable.Creator<Auditee> CREATOR = new Parcelable.Creator<Auditee>() {
        @Override
        public Auditee createFromParcel(Parcel in) {
            return new Auditee(in);
        }

        @Override
        public Auditee[] newArray(int size) {
            return new Auditee[size];
        }
    };
}
