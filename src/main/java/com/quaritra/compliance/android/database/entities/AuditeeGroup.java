/*
 * Maps one auditee-to-group link row, keyed by a database-generated integer, with both the auditee
 * and group columns indexed for lookup.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Links an auditee to a group. Only downloaded.
 */
@DatabaseTable(tableName = AuditeeGroup.TABLE_NAME)
public class AuditeeGroup {

    public static final String TABLE_NAME = "AuditeeGroup";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_GROUP = "GroupID";

    /**
     * Assigned by the database on create; a new instance holds 0 until then.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    /**
     * Unlike groupId, this column allows NULL, so a link row may have no auditee.
     */
    @DatabaseField(columnName = COL_AUDITEE, index = true, dataType = DataType.STRING)
    public String auditeeId;

    @DatabaseField(columnName = COL_GROUP, index = true, dataType = DataType.LONG, canBeNull = false)
    public long groupId;

    public AuditeeGroup() {
    }
}
