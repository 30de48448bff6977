package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "QTemplateActionCategory")
public class QTemplateActionCategory extends EntityWithIndexes {
    //DB
    public static final String COL_ACTION_CATEGORY = "ActionCategoryID";
    public static final String COL_QTEMPLATE = "QTemplateID";

    @SerializedName("QTemplateID")
    @DatabaseField(columnName = COL_QTEMPLATE, index = true, canBeNull = false, dataType = DataType.LONG)
    public long qTemplateId;

    @SerializedName("ActionCategoryID")
    @DatabaseField(columnName = COL_ACTION_CATEGORY, index = true, canBeNull = false, dataType = DataType.LONG)
    public long actionCategoryId;

    /**
     * The database assigns this value on insert, and ORMLite writes it back into the object.
     */
    @DatabaseField(columnName = "id", canBeNull = false, dataType = DataType.INTEGER, generatedId = true)
    public int id;


}
