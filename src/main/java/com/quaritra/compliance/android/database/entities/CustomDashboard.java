/*
 * ORMLite mapping for the CustomDashboard table, keyed by a string ID the caller supplies, holding
 * a dashboard's name, sequence, default flag and column count.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "CustomDashboard")
public class CustomDashboard {

    // start fields section

    @DatabaseField(columnName = "CustomDashboardID", id = true,
            dataType = DataType.STRING, canBeNull = false)
    public String customDashboardId;

    @DatabaseField(columnName = "DashboardName", dataType = DataType.STRING,
            canBeNull = false)
    public String dashboardName;

    /**
     * A nullable Long, unlike the other columns, so a dashboard can be stored without a sequence
     * value.
     */
    @DatabaseField(columnName = "Seq", dataType = DataType.LONG_OBJ)
    public Long seq;

    @DatabaseField(columnName = "IsDefault", dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean isDefault;

    /**
     * A primitive long in a non-null column, so an unset field is stored as 0.
     */
    @DatabaseField(columnName = "Columns", dataType = DataType.LONG,
            canBeNull = false)
    public long columns;

    @DatabaseField(columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    // end fields section
}
