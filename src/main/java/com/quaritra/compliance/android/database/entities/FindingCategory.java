package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Category of findings, a tree through ParentCategoryID. The roles allowed to use a category are
 * in FindingCategoryRoleRestriction. The "all categories" entry built by FindingCategoryAdapter
 * has the id -2 and is never saved.
 */
@DatabaseTable(tableName = FindingCategory.TABLE_NAME)
public class FindingCategory implements TreeNode {
    public static final String TABLE_NAME = "FindingCategory";
    public static final String COL_ID = "CategoryID";
    public static final String COL_CATEGORY_NAME = "CategoryName";
    public static final String COL_PARENT_CATEGORY = "ParentCategoryID";

    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long categoryId;

    @DatabaseField(columnName = COL_CATEGORY_NAME, dataType = DataType.STRING)
    public String categoryName;

    /**
     * Null for a top-level category.
     */
    @DatabaseField(columnName = COL_PARENT_CATEGORY, dataType = DataType.LONG_OBJ, index = true)
    public Long parentCategoryId;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    public FindingCategory() {
        // needed by ormlite
    }

    @Override
    public Object getId() {
        return categoryId;
    }

    @Override
    public Object getParentId() {
        return parentCategoryId;
    }

    @Override
    public String toString() {
        return categoryName;
    }
}
