/*
 * ORMLite mapping for the Country table: a numeric ID the caller supplies, a display name, a
 * stored value and a modification time, all non-null.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "Country")
public class Country {
    // start fields section

    @DatabaseField(columnName = "CountryID", id = true, canBeNull = false,
            dataType = DataType.LONG)
    public long countryId;

    /**
     * Held as epoch milliseconds through DATE_LONG.
     */
    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false,
            dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "CountryName", canBeNull = false,
            dataType = DataType.STRING)
    public String countryName;

    /**
     * Kept separately from countryName, and both columns are required.
     */
    @DatabaseField(columnName = "CountryValue", canBeNull = false,
            dataType = DataType.STRING)
    public String countryValue;

    // end fields section

}
