/*
 * Stores one exclusion of a role from an answer as an ORMLite row, with one row per excluded role.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A role whose users may not see the answer.
 */
@DatabaseTable(tableName = AnswerExcludedRole.TABLE_NAME)
public class AnswerExcludedRole {

    public static final String TABLE_NAME = "AnswerExcludedRole";
    public static final String COL_ANSWER = "AnswerID";
    public static final String COL_ROLE = "RoleCode";

    /**
     * A generated local key; the pair answerId and roleCode is not declared unique.
     */
    @DatabaseField(columnName = "id", dataType = DataType.INTEGER, canBeNull = false, generatedId = true)
    public int id;

    @SerializedName(COL_ANSWER)
    @DatabaseField(columnName = COL_ANSWER, index = true, dataType = DataType.LONG, canBeNull = false)
    public long answerId;

    @DatabaseField(columnName = COL_ROLE, dataType = DataType.LONG, canBeNull = false)
    public long roleCode;

    public AnswerExcludedRole() {
    }
}
