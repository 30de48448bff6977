/*
 * ORMLite mapping for CustomDashboardWidget rows, each tied to a dashboard by its string ID and
 * placed by a column and a position value, with free-form settings text.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "CustomDashboardWidget")
public class CustomDashboardWidget extends EntityWithIndexes {

    // start fields section

    @DatabaseField(columnName = "CustomDashboardWidgetID", id = true,
            dataType = DataType.STRING, canBeNull = false)
    public String customDashboardWidgetId;

    /**
     * Indexed so that reading all widgets of one dashboard needs no full table scan. It has the
     * same String type as the key of CustomDashboard.
     */
    @DatabaseField(columnName = "CustomDashboardID", dataType = DataType.STRING,
            canBeNull = false, index = true)
    public String customDashboardId;

    @DatabaseField(columnName = "WidgetType", dataType = DataType.LONG,
            canBeNull = false)
    public long widgetType;

    /**
     * The only nullable column in this table.
     */
    @DatabaseField(columnName = "Settings", dataType = DataType.STRING)
    public String settings;

    @DatabaseField(columnName = "Column", dataType = DataType.LONG,
            canBeNull = false)
    public long column;

    @DatabaseField(columnName = "Position", dataType = DataType.LONG,
            canBeNull = false)
    public long position;

    @DatabaseField(columnName = "ModifiedDateTime",
            dataType = DataType.DATE_LONG, canBeNull = false)
    public Date modifiedDateTime;

    // end fields section
}
