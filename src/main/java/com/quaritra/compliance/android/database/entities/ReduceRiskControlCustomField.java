/*
 * ORMLite table holding one custom-field value per reduce-risk control. Each row is keyed by its
 * own string ID and links a long CustomFieldID to a string ReduceRiskControlID, and both links are
 * indexed. The value itself and the creation time may be null; the modified time is required.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "ReduceRiskControlCustomField")
public class ReduceRiskControlCustomField extends EntityWithIndexes {
    /**
     * Required string primary key with no generated default.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "ReduceRiskControlCustomFieldID", canBeNull = false, id = true)
    public String reduceRiskControlCustomFieldId;

    @DatabaseField(dataType = DataType.LONG, columnName = "CustomFieldID", canBeNull = false, index = true)
    public long customFieldId;

    /**
     * Indexed string link that uses the same column name as the key of ReduceRiskControl, so
     * lookups of all fields for one control use the index.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "ReduceRiskControlID", canBeNull = false, index = true)
    public String reduceRiskControlId;

    /**
     * Nullable, so a field can exist for a control without any value.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "CustomFieldValue")
    public String customFieldValue;

    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "CreatedDateTime")
    public Date createdDateTime;

    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "ModifiedDateTime", canBeNull = false)
    public Date modifiedDateTime;
}
