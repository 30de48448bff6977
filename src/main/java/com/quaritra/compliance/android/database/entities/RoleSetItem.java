package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One specific role of a role set of a question template. The server sends no template id;
 * Synchronizer sets qTemplateId before saving.
 */
@DatabaseTable(tableName = RoleSetItem.TABLE_NAME)
public class RoleSetItem {
    public static final String TABLE_NAME = "RoleSetItem";
    public static final String COL_ID = "id";
    public static final String COL_QTEMPLATE = "QTemplateId";
    public static final String COL_ROLE_SET = "RoleSetID";
    public static final String COL_SPECIFIC_ROLE = "SpecificRoleID";

    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    /**
     * The column is spelled QTemplateId, as RoleSetItemHelper queries it.
     */
    @SerializedName("QTemplateID")
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    @DatabaseField(columnName = COL_ROLE_SET, dataType = DataType.LONG, canBeNull = false)
    public long roleSetID;

    @DatabaseField(columnName = COL_SPECIFIC_ROLE, dataType = DataType.LONG, canBeNull = false)
    public long specificRoleID;
}
