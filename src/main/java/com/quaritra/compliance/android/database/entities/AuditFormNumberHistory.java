/*
 * Stores form numbers as rows keyed by a database-generated integer and indexed by audit. No Gson
 * names are declared, which fits its local-only use.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Local history of the form numbers issued to audits. It is neither downloaded nor uploaded.
 */
@DatabaseTable(tableName = AuditFormNumberHistory.TABLE_NAME)
public class AuditFormNumberHistory {

    public static final String TABLE_NAME = "AuditFormNumberHistory";
    public static final String COL_AUDIT = "AuditID";

    /**
     * generatedId makes the database assign this value on insert. Leave it at 0 when creating a
     * row.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    /**
     * Non-null primitive, so an unset number is stored as 0.
     */
    @DatabaseField(columnName = "Number", dataType = DataType.LONG, canBeNull = false)
    public long number;

    /**
     * The constructor does not set this. Callers supply the time, or the column stays null.
     */
    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    public AuditFormNumberHistory() {
    }
}
