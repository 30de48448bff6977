/*
 * ORMLite mapping of rows that pair an event template id with a risk level id, both stored as
 * strings. The key is a generated integer, and the schema places no uniqueness on the pair.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Risk level of an event template. Filled by the DICTIONARY sync only.
 */
@DatabaseTable(tableName = EventTemplateRiskLevel.TABLE_NAME)
public class EventTemplateRiskLevel {
    public static final String TABLE_NAME = "EventTemplateRiskLevel";
    public static final String COL_ID = "ID";
    public static final String COL_EVENT_TEMPLATE = "EventTemplateID";
    public static final String COL_RISK_LEVEL = "RiskLevelID";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * generatedId means SQLite assigns the value on insert; a new object holds 0 until it is
     * created.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @DatabaseField(columnName = COL_EVENT_TEMPLATE, dataType = DataType.STRING)
    public String eventTemplateId;

    @DatabaseField(columnName = COL_RISK_LEVEL, dataType = DataType.STRING)
    public String riskLevelId;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
