/*
 * ORMLite table of reduce-risk controls, each keyed by a string ReduceRiskControlID that the
 * attachment, hyperlink and custom-field rows use as their parent reference. It has no
 * SerializedName annotations, so Gson maps every field by its Java name. Indexes cover AuditeeID,
 * AuditQuestionID, CategoryID, GroupID and CompanyID. Required columns are the key, auditee,
 * control text, modified time, key-control flag, creator, status and company; the other references
 * are nullable wrapper types.
 */
package com.quaritra.compliance.android.database.entities;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = ReduceRiskControl.TABLE_NAME)
public class ReduceRiskControl extends EntityWithIndexes {
    public static final String TABLE_NAME = "ReduceRiskControl";
    public static final String COL_ID = "ReduceRiskControlID";
    /**
     * Holds the same literal as the questionID column, so queries can use this constant for that
     * column.
     */
    public static final String COL_QUESTION_ID = "QuestionID";

    /**
     * Required string primary key; no default is generated, so each control must be given its ID
     * before it is saved.
     */
    @DatabaseField(columnName = COL_ID, dataType = DataType.STRING, canBeNull = false, id = true)
    public String reduceRiskControlId;

    /**
     * Required and indexed, so every control belongs to an auditee, and lookups by auditee use the
     * index.
     */
    @DatabaseField(dataType = DataType.STRING, columnName = "AuditeeID", canBeNull = false, index = true)
    public String auditeeId;

    @DatabaseField(dataType = DataType.STRING, columnName = "AuditQuestionID", index = true)
    public String auditQuestionId;

    /**
     * LONG_OBJ maps to a nullable Long, so a missing client is stored as NULL rather than zero;
     * the same holds for category, owner, group and type.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "ClientID")
    public Long clientId;

    /**
     * Uses the same column name as the key of ReduceRiskControlCategory, and it is indexed for
     * lookups by category.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "CategoryID", index = true)
    public Long categoryId;

    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "OwnerID")
    public Long ownerId;

    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "GroupID", index = true)
    public Long groupId;

    @DatabaseField(dataType = DataType.STRING, columnName = "FindingID")
    public String findingId;

    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "Type")
    public Long type;

    @DatabaseField(dataType = DataType.STRING, columnName = "ControlText", canBeNull = false)
    public String controlText;

    /**
     * Stored as epoch milliseconds and nullable, unlike the required ModifiedDateTime below.
     */
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "CreatedDateTime")
    public Date createdDateTime;

    @DatabaseField(dataType = DataType.DATE_LONG, columnName = "ModifiedDateTime", canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(dataType = DataType.BOOLEAN, columnName = "IsKeyControl", canBeNull = false)
    public boolean isKeyControl;

    @DatabaseField(dataType = DataType.LONG, columnName = "CreatedByUserID", canBeNull = false)
    public long createdByUserId;

    @DatabaseField(dataType = DataType.LONG, columnName = "StatusID", canBeNull = false)
    public long statusId;

    @DatabaseField(dataType = DataType.LONG, columnName = "CompanyID", canBeNull = false, index = true)
    public long companyId;

    /**
     * Declared nullable explicitly; its column name is the literal that COL_QUESTION_ID holds.
     */
    @DatabaseField(dataType = DataType.LONG_OBJ, columnName = "QuestionID", canBeNull = true)
    public Long questionID;
}
