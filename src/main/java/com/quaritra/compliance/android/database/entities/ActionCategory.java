/*
 * ActionCategory maps one row of the "ActionCategory" table and acts as a TreeNode. getId returns
 * its own id and getParentId returns the parent id, so tree-building code can nest categories, and
 * a null parent places a category at the top level. RestrictTypes maps the integer codes 0, 1 and
 * 2 to named restriction kinds.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ActionCategory.TABLE_NAME)
public class ActionCategory implements TreeNode {
    public static final String TABLE_NAME = "ActionCategory";
    public static final String COL_ID = "ActionCategoryID";

    public enum RestrictTypes{
        ByUser(0),
        ByJobTitle(1),
        ByRole(2);

        int id;

        RestrictTypes(int id){
            this.id = id;
        }

        public int getId(){
            return id;
        }

        /**
         * Scans every constant and returns null when none matches; for example, 2 gives ByRole and
         * 5 gives null. It is an instance method, so it needs an existing constant to call.
         */
        public RestrictTypes getById(int id){
            for (RestrictTypes type : values()) {
                if (id == type.id) return type;
            }
            return null;
        }
    }

    @DatabaseField(canBeNull = false, columnName = COL_ID, id = true, dataType = DataType.LONG)
    public long actionCategoryId = 0;

    @DatabaseField(columnName = "ParentActionCategoryID", dataType = DataType.LONG_OBJ)
    public Long parentActionCategoryId;

    @DatabaseField(columnName = "CategoryName", canBeNull = false, dataType = DataType.STRING)
    public String categoryName;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "AdvanceReminderDays", dataType = DataType.LONG_OBJ)
    public Long advanceReminderDays;

    @DatabaseField(columnName = "ResponsibleType", canBeNull = false, dataType = DataType.INTEGER)
    public int responsibleType;

    @DatabaseField(columnName = "RestrictActionCaterogyType", canBeNull = false, dataType = DataType.INTEGER)
    public int restrictActionCategoryType;

    @Override
    public Object getId() {
        return actionCategoryId;
    }

    @Override
    public Object getParentId() {
        return parentActionCategoryId;
    }

    @Override
    public String toString() {
        // Returns the category name, which the column requires to be non-null.
        return categoryName;
    }
}
