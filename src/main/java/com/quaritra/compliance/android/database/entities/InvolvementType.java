/*
 * Maps rows of the InvolvementType table to objects through ORMLite and serves them through
 * Identifiable and TreeNode as a flat list with no parent links; the type name is the object's
 * text form.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.utils.Identifiable;
import com.quaritra.compliance.android.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "InvolvementType")
public class InvolvementType implements Identifiable, TreeNode {

    public static final String INVOLVEMENT_TYPE_ID = "InvolvementTypeID";
    /**
     * Primary key supplied with the row, not generated; getId boxes it, so id 7 comes back as Long
     * 7.
     */
    @DatabaseField(canBeNull = false, columnName = INVOLVEMENT_TYPE_ID, id = true, dataType = DataType.LONG)
    public long involvementTypeId;
    @DatabaseField(canBeNull = false, columnName = "InvolvementTypeName", dataType = DataType.STRING)
    public String involvementTypeName;
    @DatabaseField(canBeNull = false, columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    @Override
    public String toString() {
        return involvementTypeName;
    }

    @Override
    public Object getId() {
        return involvementTypeId;
    }

    @Override
    public Object getParentId() {
        return null;
    }
}
