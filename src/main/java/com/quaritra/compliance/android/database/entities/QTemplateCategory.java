/*
 * One node of the template-category hierarchy, stored as an ORMLite row. getId and getParentId
 * expose the primary key and the nullable parent key through TreeNode, so generic tree code can
 * link children to parents. toString yields the name, which may be null because the column allows
 * it.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = QTemplateCategory.TABLE_NAME)
public class QTemplateCategory implements TreeNode {
    //DB
    public static final String TABLE_NAME = "QTemplateCategory";

    public static final String COL_ID = "QTemplateCategoryID";
    public static final String COL_NAME = "QTemplateCategoryName";
    public static final String COL_PARENT_ID = "ParentQTemplateCategoryID";


    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.LONG)
    public long qTemplateCategoryId;

    @DatabaseField(columnName = COL_NAME, canBeNull = true, dataType = DataType.STRING)
    public String qTemplateCategoryName;

    @DatabaseField(columnName = COL_PARENT_ID, canBeNull = true, dataType = DataType.LONG_OBJ)
    public Long parentQTemplateCategoryId;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Autoboxes the primitive key to Long, the same type getParentId returns, so comparing a
     * child's parent id to a parent's id with equals matches by value.
     */
    @Override
    public Object getId() {
        return qTemplateCategoryId;
    }

    @Override
    public Object getParentId() {
        return parentQTemplateCategoryId;
    }

    @Override
    public String toString() {
        return qTemplateCategoryName;
    }
}
