/*
 * Lookup row that pairs a numeric status id with its name, stored by ORMLite.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A status offered in the audits filter of a template (see TemplateAuditFilterStatus).
 */
@DatabaseTable(tableName = AuditFilterStatus.TABLE_NAME)
public class AuditFilterStatus {

    public static final String TABLE_NAME = "AuditFilterStatus";
    public static final String COL_ID = "AuditFilterStatusID";
    public static final String COL_NAME = "Name";

    /**
     * Not generated, so the id must be set before insert. As a primitive it reads 0 if it is never
     * set.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long auditFilterStatusId;

    @DatabaseField(columnName = COL_NAME, dataType = DataType.STRING)
    public String name;

    public AuditFilterStatus() {
    }

    /**
     * Returns the name, so the object shows as its label wherever it is turned into text. Returns
     * null if no name is stored.
     */
    @Override
    public String toString() {
        return name;
    }
}
