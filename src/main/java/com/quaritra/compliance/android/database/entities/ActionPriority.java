/*
 * Stores one action priority as a row keyed by a long id, with a display name. getId exposes that
 * id through Identifiable as a boxed Long. toString returns the name, so code that calls toString
 * shows the priority's name.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.utils.Identifiable;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Dictionary entry of the action priorities (zip download, so the column names are the server's
 * keys).
 */
@DatabaseTable(tableName = ActionPriority.TABLE_NAME)
public class ActionPriority implements Identifiable {

    public static final String TABLE_NAME = "ActionPriority";
    public static final String COL_ID = "ActionPriorityID";
    public static final String COL_NAME = "Name";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long actionPriorityId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    public ActionPriority() {
    }

    @Override
    public Object getId() {
        // The long is autoboxed, so callers receive a Long object.
        return actionPriorityId;
    }

    @Override
    public String toString() {
        // A row with a null name yields null here.
        return name;
    }
}
