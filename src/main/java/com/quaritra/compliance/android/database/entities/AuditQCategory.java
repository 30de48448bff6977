/*
 * Stores the categories copied into an audit. Each row keeps both the template ids and the
 * audit-level links, so the tree of copies can be walked within one audit. A child row holds the
 * template parent in parentQCategoryId and the parent copy's auditQCategoryId in
 * parentAuditQCategoryId. Only the key columns have Gson names.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The audit's copy of a template QCategory. parentAuditQCategoryId links the copies the way
 * parentQCategoryId links the template categories.
 */
@DatabaseTable(tableName = AuditQCategory.TABLE_NAME)
public class AuditQCategory {

    public static final String TABLE_NAME = "AuditQCategory";
    public static final String COL_ID = "AuditQCategoryID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_QCATEGORY = "QCategoryID";
    public static final String COL_PARENT_QCATEGORY = "ParentQCategoryID";
    public static final String COL_PARENT_AUDIT_QCATEGORY = "ParentAuditQCategoryID";

    /**
     * No initializer, so the id must be set before the row is stored, because the column is
     * non-null.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditQCategoryId;

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, dataType = DataType.STRING)
    public String auditId;

    /**
     * Non-null primitive that points back to the template category this row copies.
     */
    @SerializedName(COL_QCATEGORY)
    @DatabaseField(columnName = COL_QCATEGORY, dataType = DataType.LONG, canBeNull = false)
    public long qCategoryId;

    /**
     * A nullable Long, unlike the primitive qCategoryId, so a row can have no template parent.
     */
    @SerializedName(COL_PARENT_QCATEGORY)
    @DatabaseField(columnName = COL_PARENT_QCATEGORY, dataType = DataType.LONG_OBJ)
    public Long parentQCategoryId;

    /**
     * Holds another row's auditQCategoryId, not a template id. Example: a child under the copy
     * with id "A" stores "A" here.
     */
    @SerializedName(COL_PARENT_AUDIT_QCATEGORY)
    @DatabaseField(columnName = COL_PARENT_AUDIT_QCATEGORY, dataType = DataType.STRING)
    public String parentAuditQCategoryId;

    /**
     * No SerializedName, so Gson reads it by its Java name, qCategoryName.
     */
    @DatabaseField(columnName = "QCategoryName", dataType = DataType.STRING)
    public String qCategoryName;

    @DatabaseField(columnName = "IsScoreCheck", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isScoreCheck;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public AuditQCategory() {
    }

    /**
     * Shows as the category name; null if none is set.
     */
    @Override
    public String toString() {
        return qCategoryName;
    }
}
