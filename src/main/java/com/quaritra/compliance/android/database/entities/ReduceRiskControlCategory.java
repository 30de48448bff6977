/*
 * ORMLite table of reduce-risk control categories, keyed by a required long CategoryID. Each row
 * has a required name and modified time, and an optional ParentCategoryID.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "ReduceRiskControlCategory")
public class ReduceRiskControlCategory extends EntityWithIndexes {

    /**
     * The primary key also carries index = true.
     */
    @DatabaseField(dataType = DataType.LONG, columnName = "CategoryID", canBeNull = false, id = true, index = true)
    public long categoryId;

    @DatabaseField(dataType = DataType.STRING, columnName = "CategoryName", canBeNull = false)
    public String categoryName;

    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "ModifiedDateTime", canBeNull = false)
    public Date modifiedDateTime;

    /**
     * Nullable wrapper, so a category may be saved with no parent value.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "ParentCategoryID")
    public Long parentCategoryId;
}
