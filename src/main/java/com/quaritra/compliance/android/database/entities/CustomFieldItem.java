/*
 * ORMLite mapping for CustomFieldItem, which ties a custom field, by its numeric ID, to a register
 * number with a sequence and an applies-to-all flag. The nested CustomFieldOwner enum pairs names
 * with fixed integer IDs.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = CustomFieldItem.TABLE_NAME)
public class CustomFieldItem {

    /**
     * The annotations and query code use these constants as the table and column names. The Seq
     * column has no constant and is spelled out inline.
     */
    public static final String TABLE_NAME = "CustomFieldItem";
    public static final String COL_ID = "CustomFieldItemID";
    public static final String COL_CUSTOM_FIELD = "CustomFieldID";
    public static final String COL_REGISTER = "RegisterID";
    public static final String COL_APPLIES_TO_ALL = "AppliesForAll";

    // start fields section

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG,
            canBeNull = false)
    public long customFieldItemId;

    @DatabaseField(columnName = COL_CUSTOM_FIELD, dataType = DataType.LONG,
            canBeNull = false)
    public long customFieldId;

    @DatabaseField(columnName = COL_REGISTER, dataType = DataType.INTEGER,
            canBeNull = false)
    public int registerId;

    @DatabaseField(columnName = "Seq", dataType = DataType.INTEGER,
            canBeNull = false)
    public int seq;

    @DatabaseField(columnName = COL_APPLIES_TO_ALL, dataType = DataType.BOOLEAN,
            canBeNull = false)
    public boolean appliesForAll;

    // end fields section

    public enum CustomFieldOwner {
        /**
         * The IDs are explicit and not consecutive, so getId differs from ordinal(): Group has
         * ordinal 3 but ID 5, and Obligation has ordinal 13 but ID 17.
         */
        Asset(1),
        Auditee(2),
        User(3),
        Group(5),
        Action(6),
        Finding(7),
        Audit(9),
        Company(10),
        AuditStandart(11),
        Logbook(13),
        Document(14),
        ReduceRiskControl(15),
        License(16),
        Obligation(17);

        private int id;

        CustomFieldOwner(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
