/*
 * ORMLite mapping of the DocumentType table: a key taken from the data, a display name and a
 * modification time stored as epoch milliseconds. It has no methods; callers read and write the
 * public fields directly.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Document type dictionary. Filled by the DICTIONARY sync only.
 */
@DatabaseTable(tableName = DocumentType.TABLE_NAME)
public class DocumentType {
    public static final String TABLE_NAME = "DocumentType";
    public static final String COL_ID = "DocumentTypeID";
    public static final String COL_DOCUMENT_TYPE_NAME = "DocumentTypeName";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * With id = true and DataType.LONG, the key comes from the row's data, not from SQLite
     * autoincrement.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long documentTypeId;

    @DatabaseField(columnName = COL_DOCUMENT_TYPE_NAME, dataType = DataType.STRING)
    public String documentTypeName;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;
}
