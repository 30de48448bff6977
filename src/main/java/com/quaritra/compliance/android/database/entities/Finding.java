package com.quaritra.compliance.android.database.entities;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

/**
 * A finding, raised in an audit on an audit question or on its own (FINDINGS module: downloaded
 * per object under the key "Finding", uploaded by FindingMiner with the column names as keys).
 * Risk codes are -1 when unset; the target codes may also be null. Confidential users are held in
 * FindingConfidentialUsers, not here.
 */
@DatabaseTable(tableName = Finding.TABLE_NAME)
public class Finding {
    public static final String TABLE_NAME = "Findings";
    public static final String COL_ID = "FindingID";
    public static final String COL_AUDIT_QUESTION = "AuditQuestionID";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_NON_COMPLIANCE = "NonComplianceID";
    public static final String COL_GROUP = "GroupID";
    public static final String COL_AUDITEE = "AuditeeID";
    public static final String COL_COMPANY = "CompanyID";
    public static final String COL_USER = "UserID";
    public static final String COL_FINDING_CATEGORY = "FindingCategoryID";
    public static final String COL_FINDING_DATE = "FindingDate";
    public static final String COL_STATUS_CODE = "StatusCode";
    public static final String COL_IS_NEW = "IsNew";
    public static final String COL_IS_DELETED = "IsDeleted";
    public static final String COL_CREATED_DATE_TIME = "CreatedDateTime";
    public static final String COL_MODIFIED_DATE_TIME = "ModifiedDateTime";

    /**
     * A new finding gets a random UUID, since nothing else assigns the id before createOrUpdate.
     * ORMLite and Gson overwrite it with the stored or downloaded value.
     */
    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.STRING, canBeNull = false)
    public String findingId = UUID.randomUUID().toString();

    @SerializedName(COL_AUDIT_QUESTION)
    @DatabaseField(columnName = COL_AUDIT_QUESTION, dataType = DataType.STRING, index = true)
    public String auditQuestionId;

    /**
     * Template question id; null for a finding raised outside an audit question.
     */
    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, dataType = DataType.LONG_OBJ, index = true)
    public Long questionId;

    @SerializedName(COL_NON_COMPLIANCE)
    @DatabaseField(columnName = COL_NON_COMPLIANCE, dataType = DataType.LONG_OBJ)
    public Long nonComplianceId;

    @SerializedName(COL_GROUP)
    @DatabaseField(columnName = COL_GROUP, dataType = DataType.LONG_OBJ, index = true)
    public Long groupId;

    @SerializedName(COL_AUDITEE)
    @DatabaseField(columnName = COL_AUDITEE, dataType = DataType.STRING, index = true)
    public String auditeeId;

    @SerializedName(COL_COMPANY)
    @DatabaseField(columnName = COL_COMPANY, dataType = DataType.LONG, canBeNull = false)
    public long companyId;

    /**
     * The user who raised the finding.
     */
    @SerializedName(COL_USER)
    @DatabaseField(columnName = COL_USER, dataType = DataType.LONG_OBJ)
    public Long userId;

    @SerializedName(COL_FINDING_CATEGORY)
    @DatabaseField(columnName = COL_FINDING_CATEGORY, dataType = DataType.LONG_OBJ, index = true)
    public Long findingCategoryId;

    @DatabaseField(columnName = "FindingText", dataType = DataType.STRING)
    public String findingText;

    @DatabaseField(columnName = COL_FINDING_DATE, dataType = DataType.DATE_LONG)
    public Date findingDate;

    /**
     * One of the StatusCode values; a new finding is open (1).
     */
    @DatabaseField(columnName = COL_STATUS_CODE, dataType = DataType.INTEGER, canBeNull = false, defaultValue = "1")
    public int statusCode = 1;

    @DatabaseField(columnName = "FindingClientIndex", dataType = DataType.STRING)
    public String findingClientIndex;

    /**
     * Score of the intrinsic risk matrix cell, -1 when no risk was chosen.
     */
    @DatabaseField(columnName = "FindingRiskCode", dataType = DataType.LONG, canBeNull = false, defaultValue = "-1")
    public long findingRiskCode = -1L;

    @DatabaseField(columnName = "ConsequenceCode", dataType = DataType.INTEGER, canBeNull = false, defaultValue = "-1")
    private int consequenceCode = -1;

    @DatabaseField(columnName = "LikelihoodCode", dataType = DataType.INTEGER, canBeNull = false, defaultValue = "-1")
    private int likelihoodCode = -1;

    @DatabaseField(columnName = "RRConsequenceCode", dataType = DataType.INTEGER, canBeNull = false, defaultValue = "-1")
    private int rRConsequenceCode = -1;

    @DatabaseField(columnName = "RRLikelihoodCode", dataType = DataType.INTEGER, canBeNull = false, defaultValue = "-1")
    private int rRLikelihoodCode = -1;

    @DatabaseField(columnName = "TargetConsequenceCode", dataType = DataType.INTEGER_OBJ)
    private Integer targetConsequenceCode;

    @DatabaseField(columnName = "TargetLikelihoodCode", dataType = DataType.INTEGER_OBJ)
    private Integer targetLikelihoodCode;

    @DatabaseField(columnName = "Latitude", dataType = DataType.DOUBLE_OBJ)
    public Double latitude;

    @DatabaseField(columnName = "Longitude", dataType = DataType.DOUBLE_OBJ)
    public Double longitude;

    @DatabaseField(columnName = "X", dataType = DataType.DOUBLE_OBJ)
    public Double x;

    @DatabaseField(columnName = "Y", dataType = DataType.DOUBLE_OBJ)
    public Double y;

    @DatabaseField(columnName = "Z", dataType = DataType.DOUBLE_OBJ)
    public Double z;

    @DatabaseField(columnName = "JobStep", dataType = DataType.STRING)
    public String jobStep;

    /**
     * Created on this device and not yet accepted by the server.
     */
    @DatabaseField(columnName = COL_IS_NEW, dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isNew;

    @DatabaseField(columnName = COL_IS_DELETED, dataType = DataType.BOOLEAN, canBeNull = false, defaultValue = "0")
    public boolean isDeleted;

    @DatabaseField(columnName = COL_CREATED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = COL_MODIFIED_DATE_TIME, dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    // Display values of the findings list, filled when the list is loaded; not columns.

    public transient String categoryName;

    public transient Integer simpleRiskScore;
    public transient int simpleRiskColor;

    public transient Integer rrRiskScore;
    public transient int rrRiskColor;

    public transient Integer targetRiskScore;
    public transient int targetRiskColor;

    public Finding() {
        // needed by ormlite
    }

    public int getConsequenceCode() {
        return consequenceCode;
    }

    public void setConsequenceCode(int consequenceCode) {
        this.consequenceCode = consequenceCode;
    }

    public int getLikelihoodCode() {
        return likelihoodCode;
    }

    public void setLikelihoodCode(int likelihoodCode) {
        this.likelihoodCode = likelihoodCode;
    }

    public int getRRConsequenceCode() {
        return rRConsequenceCode;
    }

    public void setRRConsequenceCode(int rRConsequenceCode) {
        this.rRConsequenceCode = rRConsequenceCode;
    }

    public int getRRLikelihoodCode() {
        return rRLikelihoodCode;
    }

    public void setRRLikelihoodCode(int rRLikelihoodCode) {
        this.rRLikelihoodCode = rRLikelihoodCode;
    }

    /**
     * Null or -1 when no target risk was chosen.
     */
    public Integer getTargetConsequenceCode() {
        return targetConsequenceCode;
    }

    public void setTargetConsequenceCode(int targetConsequenceCode) {
        this.targetConsequenceCode = targetConsequenceCode;
    }

    /**
     * Null or -1 when no target risk was chosen.
     */
    public Integer getTargetLikelihoodCode() {
        return targetLikelihoodCode;
    }

    public void setTargetLikelihoodCode(int targetLikelihoodCode) {
        this.targetLikelihoodCode = targetLikelihoodCode;
    }

    @Override
    public String toString() {
        return findingText;
    }
}
