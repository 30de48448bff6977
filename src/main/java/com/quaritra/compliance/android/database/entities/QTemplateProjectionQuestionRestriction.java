/*
 * Records, for one template question within one projection, which role set may view it and which
 * may edit it. Each row links a template, a projection and a question to two optional role set ids
 * under a database-generated key. Only the template column is indexed.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * View and edit restriction of a template question within a projection. A null role set means all
 * roles, 0 means none. The server sends no template id; Synchronizer sets qTemplateId before saving.
 */
@DatabaseTable(tableName = QTemplateProjectionQuestionRestriction.TABLE_NAME)
public class QTemplateProjectionQuestionRestriction {
    public static final String TABLE_NAME = "QTemplateProjectionQuestionRestriction";
    public static final String COL_ID = "id";
    public static final String COL_QTEMPLATE = "QTemplateID";
    public static final String COL_QTEMPLATE_PROJECTION = "QTemplateProjectionID";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_VIEW_ALLOWED_ROLE_SET = "ViewAllowedRoleSetID";
    public static final String COL_EDIT_ALLOWED_ROLE_SET = "EditAllowedRoleSetID";

    /**
     * generatedId: the database assigns this key on create, so synced rows need no id of their
     * own.
     */
    @DatabaseField(columnName = COL_ID, generatedId = true, dataType = DataType.INTEGER, canBeNull = false)
    public int id;

    @SerializedName(COL_QTEMPLATE)
    @DatabaseField(columnName = COL_QTEMPLATE, dataType = DataType.LONG, canBeNull = false, index = true)
    public long qTemplateId;

    /**
     * Has no SerializedName, unlike qTemplateId, so the JSON key Gson reads here is not tied to
     * the column name.
     */
    @DatabaseField(columnName = COL_QTEMPLATE_PROJECTION, dataType = DataType.LONG, canBeNull = false)
    public long qTemplateProjectionID;

    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG, canBeNull = false)
    public long questionID;

    /**
     * A Long object rather than a long so that null ("all roles") can be stored. A primitive would
     * turn it into 0, which means the opposite ("no roles").
     */
    @DatabaseField(columnName = COL_VIEW_ALLOWED_ROLE_SET, dataType = DataType.LONG_OBJ)
    public Long viewAllowedRoleSetID;

    /**
     * Follows the same null and 0 rule as the view set but is judged separately. A question with
     * view null and edit 0 can be seen by every role and edited by none.
     */
    @DatabaseField(columnName = COL_EDIT_ALLOWED_ROLE_SET, dataType = DataType.LONG_OBJ)
    public Long editAllowedRoleSetID;
}
