/*
 * Maps one row of hours worked, holding an auditee, an hours type, a period date and a number of
 * hours. Each instance is keyed by a string UUID generated when it is built.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * Hours worked at an auditee in one period, per hours type. Local edits are uploaded after their
 * ModifiedDateTime.
 */
@DatabaseTable(tableName = AuditeeHoursWorked.TABLE_NAME)
public class AuditeeHoursWorked {

    public static final String TABLE_NAME = "AuditeeHoursWorked";
    public static final String COL_ID = "AuditeeHoursWorkedID";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_HOURS_TYPE = "HoursTypeID";
    public static final String COL_MODIFIED_DATE = "ModifiedDateTime";

    /**
     * Every new instance gets a fresh random UUID, so a row built on the device has a unique key
     * before it is saved. A row loaded from the database replaces this value with its stored id.
     */
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditeeHoursWorkedId = UUID.randomUUID().toString();

    @DatabaseField(columnName = COL_AUDITEE, index = true, dataType = DataType.STRING)
    public String auditeeId;

    /**
     * The hours type id is stored as text, not as a number.
     */
    @DatabaseField(columnName = COL_HOURS_TYPE, dataType = DataType.STRING)
    public String hoursTypeId;

    /**
     * This is a primitive double, so an unset value is stored as 0.0.
     */
    @DatabaseField(columnName = "Hours", dataType = DataType.DOUBLE)
    public double hours;

    /**
     * Stored as epoch milliseconds, so any time-of-day part that the caller sets is kept along
     * with the date.
     */
    @DatabaseField(columnName = "PeriodDate", dataType = DataType.DATE_LONG)
    public Date periodDate;

    @DatabaseField(columnName = COL_MODIFIED_DATE, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public AuditeeHoursWorked() {
    }
}
