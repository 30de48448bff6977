/*
 * Maps one row of the AuditeeAuditeeType table, pairing an auditee's string id with a numeric
 * auditee type id. The public column-name constants let queries name these columns without
 * repeating the strings.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an auditee to one of its auditee types. Rows created on the device get a generated key.
 */
@DatabaseTable(tableName = AuditeeAuditeeType.TABLE_NAME)
public class AuditeeAuditeeType {

    public static final String TABLE_NAME = "AuditeeAuditeeType";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_AUDITEE_TYPE = "AuditeeTypeID";

    /**
     * This is a surrogate key, so a new instance holds 0 until ORMLite creates the row and writes
     * the database-assigned value back.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @DatabaseField(columnName = COL_AUDITEE, index = true, canBeNull = false, dataType = DataType.STRING)
    public String auditeeId;

    @DatabaseField(columnName = COL_AUDITEE_TYPE, index = true, canBeNull = false, dataType = DataType.LONG)
    public long auditeeTypeId;

    public AuditeeAuditeeType() {
    }

    /**
     * Leaves id at 0 so that the database assigns it. Neither argument is checked, so a null
     * auditeeId only fails at the column's NOT NULL constraint on insert.
     */
    public AuditeeAuditeeType(String auditeeId, long auditeeTypeId) {
        this.auditeeId = auditeeId;
        this.auditeeTypeId = auditeeTypeId;
    }
}
