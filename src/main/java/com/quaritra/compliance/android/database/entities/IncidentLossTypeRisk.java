/*
 * Stores a risk assessment for one loss type on one audit: consequence and likelihood values for
 * either the actual or the potential risk, plus a riskType code that records which kind the row
 * describes. Builder is the main way to create a row. It checks that the audit id and loss type
 * are present, works out the risk type when none is given, and copies its values into a new
 * entity. That entity gets a fresh UUID and timestamps from the constructor. equals and hashCode
 * use only the identifying fields, not the scores or the dates.
 */
package com.quaritra.compliance.android.database.entities;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;
import java.util.UUID;

@DatabaseTable(tableName = IncidentLossTypeRisk.TABLE_NAME)
public class IncidentLossTypeRisk extends EntityWithIndexes{
    public static final String TABLE_NAME = "IncidentLossTypeRisk";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_COMPANY = "CompanyID";
    public static final String COL_INCIDENT_LOSS_TYPE_RISK = "IncidentLossTypeRiskID";
    public static final String COL_LOSS_TYPE = "LossTypeID";
    public static final String COL_RISK_TYPE = "RiskType";

    /**
     * Primary key, declared unique, which defaults to a random UUID string; every instance,
     * including each one that Builder creates, starts with its own key.
     */
    @SerializedName(COL_INCIDENT_LOSS_TYPE_RISK)
    @DatabaseField(columnName = COL_INCIDENT_LOSS_TYPE_RISK,dataType = DataType.STRING,
            id = true,canBeNull = false, unique = true)
    public String incidentLossTypeRiskId = UUID.randomUUID().toString();

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true,
            dataType = DataType.STRING,canBeNull = false)
    public String auditId;

    @SerializedName(COL_COMPANY)
    @DatabaseField(columnName = COL_COMPANY,dataType = DataType.LONG,canBeNull = false)
    public long companyId;

    @SerializedName(COL_LOSS_TYPE)
    @DatabaseField(columnName = COL_LOSS_TYPE, index = true,
            dataType = DataType.STRING,canBeNull = false)
    public String lossTypeId;

    @SerializedName(COL_RISK_TYPE)
    @DatabaseField(columnName = COL_RISK_TYPE,dataType = DataType.INTEGER,canBeNull = false)
    public int riskType;

    /**
     * The four score columns are nullable INTEGER_OBJ columns, so a score that is not provided is
     * stored as null rather than 0.
     */
    @DatabaseField(columnName = "ActualConsequence",dataType = DataType.INTEGER_OBJ)
    public Integer actualConsequence;

    @DatabaseField(columnName = "ActualLikelihood",dataType = DataType.INTEGER_OBJ)
    public Integer actualLikelihood;

    @DatabaseField(columnName = "PotentialConsequence",dataType = DataType.INTEGER_OBJ)
    public Integer potentialConsequence;

    @DatabaseField(columnName = "PotentialLieklihood",dataType = DataType.INTEGER_OBJ)
    public Integer potentialLikelihood;

    @DatabaseField(columnName = "CreatedDateTime",dataType = DataType.DATE_LONG,canBeNull = false)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime",dataType = DataType.DATE_LONG,canBeNull = false)
    public Date modifiedDateTime;

    @DatabaseField(columnName = "IsDeleted",dataType = DataType.BOOLEAN,canBeNull = false)
    public boolean isDeleted;

    /**
     * Sets the creation and modification times to the same instant, using the same Date instance
     * for both.
     */
    public IncidentLossTypeRisk() {
        createdDateTime = new Date();
        modifiedDateTime = createdDateTime;
    }

    /**
     * The riskType column stores these ids: 1 for ActualRisk and 0 for PotentialRisk.
     */
    public enum IncidentRiskType{
        ActualRisk(1),PotentialRisk(0);

        public int id;

        IncidentRiskType(int id) {
            this.id = id;
        }

        public int getId(){
            return id;
        }
    }

    /**
     * Stores the numeric id of the enum value, not its name; for example, PotentialRisk stores 0.
     */
    public void setType(IncidentRiskType type){
        this.riskType = type.getId();
    }

    /**
     * Builder collects the values for a new row. build checks them, derives any missing risk type,
     * and copies them into a new IncidentLossTypeRisk.
     */
    public static class Builder{
        private long companyId;
        private String auditId;
        private String lossType;
        private IncidentRiskType riskType;
        private Integer actualConsequence;
        private Integer actualLikelihood;
        private Integer potentialConsequence;
        private Integer potentialLieklihood;

        public Builder setCompanyId(long companyId){
            this.companyId = companyId;
            return this;
        }

        public Builder setAuditId(String auditId){
            this.auditId = auditId;
            return this;
        }

        public Builder setRiskType(IncidentRiskType riskType){
            this.riskType = riskType;
            return this;
        }

        public Builder setLossType(String lossType){
            this.lossType = lossType;
            return this;
        }

        public Builder setActualConsequence(final Integer actualConsequence){
            this.actualConsequence = actualConsequence;
            return this;
        }

        public Builder setActualLikelihood(final Integer actualLikelihood){
            this.actualLikelihood = actualLikelihood;
            return this;
        }

        public Builder setPotentialConsequence(final Integer potentialConsequence){
            this.potentialConsequence = potentialConsequence;
            return this;
        }

        public Builder setPotentialLieklihood(final Integer potentialLieklihood){
            this.potentialLieklihood = potentialLieklihood;
            return this;
        }

        public IncidentLossTypeRisk build(){
            // The audit id and the loss type are both required: a null or empty value throws a
            // NullPointerException whose message names the missing field.
            if(Strings.isNullOrEmpty(auditId))
                throw new NullPointerException("auditId");

            if(Strings.isNullOrEmpty(lossType))
                throw new NullPointerException("lossType");

            // determine from parameters
            if(riskType == null) {
                // A risk type set on the builder always wins. Otherwise the potential pair takes
                // priority: for example, potentialConsequence 2 and potentialLikelihood 3 give
                // PotentialRisk, stored as 0, even when actualConsequence is also set.
                if (potentialConsequence != null && potentialLieklihood != null)
                    riskType = IncidentRiskType.PotentialRisk;
            }

            if (riskType == null) {
                // This is reached only when no type is set and the potential pair is incomplete.
                // An actualConsequence alone, for example 4, is enough to choose ActualRisk,
                // stored as 1; actualLikelihood is not checked here.
                if(actualConsequence != null  )
                    riskType = IncidentRiskType.ActualRisk;
            }

            // The new object gets its UUID and matching created and modified times from the
            // constructor, and isDeleted stays false.
            IncidentLossTypeRisk ltr = new IncidentLossTypeRisk();
            ltr.companyId = companyId;
            ltr.auditId = auditId;
            ltr.lossTypeId = lossType;
            ltr.riskType = riskType.getId();

            ltr.actualConsequence = actualConsequence;
            ltr.actualLikelihood = actualLikelihood;

            ltr.potentialConsequence = potentialConsequence;
            ltr.potentialLikelihood = potentialLieklihood;

            return ltr;
        }

    }

    /**
     * Compares only the identifying fields: the key, the company, the risk type, the audit and the
     * loss type. Because every new object gets a random key, two separately built objects are
     * equal only if one is given the other's key.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IncidentLossTypeRisk that = (IncidentLossTypeRisk) o;

        if (companyId != that.companyId) return false;
        if (riskType != that.riskType) return false;
        if (!incidentLossTypeRiskId.equals(that.incidentLossTypeRiskId))
            return false;
        if (!auditId.equals(that.auditId)) return false;
        return lossTypeId.equals
                (that.lossTypeId);
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, so objects that are equal always
        // produce the same hash code.
        int result = incidentLossTypeRiskId.hashCode();
        result = 31 * result + auditId.hashCode();
        result = 31 * result + (int) (companyId ^ (companyId >>> 32));
        result = 31 * result + lossTypeId.hashCode();
        result = 31 * result + riskType;
        return result;
    }
}
