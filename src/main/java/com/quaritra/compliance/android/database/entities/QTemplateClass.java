/*
 * Holds one template class row plus an in-memory checked flag that ORMLite does not store, because
 * that flag has no @DatabaseField. The no-arg constructor serves ORMLite's row loading. The full
 * constructor and clone build copies that carry the checked state.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = QTemplateClass.TABLE_NAME)
public class QTemplateClass {

    //DB
    public static final String TABLE_NAME = "QTemplateClass";

    public static final String COL_ID = "QTemplateClassID";

    public static final String COL_NAME = "QTemplateClassName";

    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.LONG)
    public long qTemplateClassId;

    @DatabaseField(columnName = COL_NAME, canBeNull = true, dataType = DataType.STRING)
    public String qTemplateClassName;

    @DatabaseField(columnName = "ModifiedDateTime", canBeNull = false, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * This selection state is kept only in memory, so every object loaded from the database starts
     * with it false.
     */
    private boolean isChecked;

    public QTemplateClass() {
    }

    /**
     * The parameter order is name, id, date, checked, which differs from the field declaration
     * order.
     */
    public QTemplateClass(String qTemplateClassName, long qTemplateClassId, Date modifiedDateTime, boolean isChecked) {
        this.qTemplateClassName = qTemplateClassName;
        this.qTemplateClassId = qTemplateClassId;
        this.modifiedDateTime = modifiedDateTime;
        this.isChecked = isChecked;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public String toString() {
        return qTemplateClassName;
    }

    /**
     * Builds the copy through the constructor instead of super.clone. The copy shares the same
     * Date object, so changing that Date through one affects the other. The return type is Object,
     * so callers must cast.
     */
    @Override
    public Object clone() {
        return new QTemplateClass(qTemplateClassName, qTemplateClassId, modifiedDateTime, isChecked);
    }
}
