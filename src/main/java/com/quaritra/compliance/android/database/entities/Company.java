/*
 * Maps the Company row, which holds its identity and parent link, a responsible-party code, two
 * logo file ids and a long list of boolean settings. getId and getParentId expose companyId and
 * parentCompanyId to TreeNode, so companies can be arranged as a tree keyed by their ids. For
 * Attachable, the server and local paths live in fields that are not columns, so they are null in
 * any Company loaded from the database. isUserResponsible and isCompanyResponsible read
 * responsiblePartyCode and always give opposite answers.
 */
package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.database.types.AttachmentType;
import com.quaritra.compliance.android.database.types.ResponsiblePartyCode;
import com.quaritra.compliance.android.database.utils.Attachable;
import com.quaritra.compliance.android.utils.TreeNode;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The company and its behaviour settings, filled by the DICTIONARY sync. Companies form a tree
 * through ParentCompanyID. It is also the Attachable through which both company logos are
 * downloaded: the caller sets the server path before each download, and the paths are not stored.
 */
@DatabaseTable(tableName = Company.TABLE_NAME)
public class Company implements TreeNode, Attachable {
    public static final String TABLE_NAME = "Company";
    public static final String COL_ID = "CompanyID";
    /**
     * The parent column is indexed, so finding the children of a company by parent id uses the
     * index.
     */
    public static final String COL_PARENT_COMPANY = "ParentCompanyID";
    public static final String COL_COMPANY_NAME = "CompanyName";

    /**
     * This key is not generated, so the value must be set before the row is created. getId returns
     * it boxed as the tree id.
     */
    @DatabaseField(columnName = COL_ID, id = true, dataType = DataType.LONG, canBeNull = false)
    public long companyId;

    /**
     * Null for a top-level company.
     */
    @DatabaseField(columnName = COL_PARENT_COMPANY, dataType = DataType.LONG_OBJ, index = true)
    public Long parentCompanyId;

    /**
     * toString returns this name as well, so the result is null when no name was loaded.
     */
    @DatabaseField(columnName = COL_COMPANY_NAME, dataType = DataType.STRING)
    public String companyName;

    /**
     * Who actions are assigned to: a user or a company, see ResponsiblePartyCode.
     */
    @DatabaseField(columnName = "ResponsiblePartyCode", dataType = DataType.INTEGER, canBeNull = false)
    public int responsiblePartyCode = ResponsiblePartyCode.USER;

    /**
     * The default workflow id is kept as a string, unlike the long company id.
     */
    @DatabaseField(columnName = "DefaultActionWorkflowID", dataType = DataType.STRING)
    public String defaultActionWorkflowId;

    /**
     * Only one serverPath/localPath pair exists for both logos, so the two logos have to be
     * fetched one after the other, each after its own setServerPath call.
     */
    @DatabaseField(columnName = "AppLogoUploadedFileID", dataType = DataType.STRING)
    public String appLogoUploadedFileID;

    @DatabaseField(columnName = "SmallLogoUploadedFileID", dataType = DataType.STRING)
    public String smallLogoUploadedFileID;

    /**
     * Null counts as off: template colours are then not applied in the audit list.
     */
    @DatabaseField(columnName = "ScheduleColors", dataType = DataType.BOOLEAN_OBJ)
    public Boolean scheduleColors;

    /**
     * This is primitive and NOT NULL, so an unset calculator code is stored as 0.
     */
    @DatabaseField(columnName = "ScoreCalculatorCode", dataType = DataType.LONG, canBeNull = false)
    public long scoreCalculatorCode;

    /**
     * With an audit that has in-compliance-with-standard answers, the template workflow is
     * started anyway.
     */
    @DatabaseField(columnName = "IsInitiateWorkflowDespiteOfIcwsAnswers", dataType = DataType.BOOLEAN, canBeNull = false)
    private boolean isInitiateWorkflowDespiteOfIcwsAnswers;

    /**
     * Every flag from here on is a primitive boolean on a NOT NULL column, so each reads false
     * until it is set. scheduleColors is the exception and can be null.
     */
    @DatabaseField(columnName = "AbilityToSetToFindingConfidential", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean abilityToSetToFindingConfidential;

    @DatabaseField(columnName = "AllowBackupAndRestoreOnMobile", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean allowBackupAndRestoreOnMobile;

    /**
     * An incomplete audit past its due date may be set to the overdue status.
     */
    @DatabaseField(columnName = "IncompleteCanBeOverdue", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean incompleteCanBeOverdue;

    @DatabaseField(columnName = "IsAllowCreateDefaultFindingsInPerform", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isAllowCreateDefaultFindingsInPerform;

    @DatabaseField(columnName = "IsAllowNavigationThroughMandatorySections", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isAllowNavigationThroughMandatorySections;

    @DatabaseField(columnName = "IsAuditeeBeforeAuditeeType", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isAuditeeBeforeAuditeeType;

    @DatabaseField(columnName = "IsAuditeeTypeMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isAuditeeTypeMandatory;

    @DatabaseField(columnName = "IsFindingCategoryMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isFindingCategoryMandatory;

    @DatabaseField(columnName = "IsIgnoreTypeAndCategoryForWorkflowInitiation", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isIgnoreTypeAndCategoryForWorkflowInitiation;

    @DatabaseField(columnName = "IsShowAuditeeType", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowAuditeeType;

    @DatabaseField(columnName = "IsShowCategoryColumnInNCList", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowCategoryColumnInNCList;

    @DatabaseField(columnName = "IsShowNonComplianceStatus", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowNonComplianceStatus;

    /**
     * Consequences and likelihoods swap axes in the risk matrix.
     */
    @DatabaseField(columnName = "IsTransponateRiskMatrixUsed", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isTransponateRiskMatrixUsed;

    @DatabaseField(columnName = "ShowAuditeeTypeForFinding", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean showAuditeeTypeForFinding;

    @DatabaseField(columnName = "AutoCreateAuditTitle", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean autoCreateAuditTitle;

    @DatabaseField(columnName = "IsAuditTitleMandatory", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isAuditTitleMandatory;

    @DatabaseField(columnName = "IsAuditeeBarcodeAvailable", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isAuditeeBarcodeAvailable;

    /**
     * Consequences are listed from the bottom up in the risk matrix.
     */
    @DatabaseField(columnName = "IsBottomToTopConsequenceOrderUsed", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isBottomToTopConsequenceOrderUsed;

    @DatabaseField(columnName = "IsHideAllGroups", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isHideAllGroups;

    @DatabaseField(columnName = "IsShowCityForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowCityForAuditee;

    @DatabaseField(columnName = "IsShowCountryForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowCountryForAuditee;

    @DatabaseField(columnName = "IsShowPhoneForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowPhoneForAuditee;

    @DatabaseField(columnName = "IsShowPostcodeForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowPostcodeForAuditee;

    @DatabaseField(columnName = "IsShowStateProvinceForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowStateProvinceForAuditee;

    @DatabaseField(columnName = "IsShowStreetAddressForAuditee", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowStreetAddressForAuditee;

    @DatabaseField(columnName = "IsShowPartiesInvolved", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowPartiesInvolved;

    @DatabaseField(columnName = "IsShowResidualRisk", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowResidualRisk;

    @DatabaseField(columnName = "IsShowTargetRisk", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isShowTargetRisk;

    @DatabaseField(columnName = "IsTitleVisible", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean isTitleVisible;

    @DatabaseField(columnName = "SchedulingByTime", dataType = DataType.BOOLEAN, canBeNull = false)
    public boolean schedulingByTime;

    /**
     * Stored as epoch milliseconds.
     */
    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Server path of the logo being downloaded; not a column.
     */
    private transient String serverPath;

    /**
     * Local path of the last downloaded logo; not a column.
     */
    private transient String localPath;

    /**
     * Also runs before ORMLite fills a loaded row, so responsiblePartyCode starts as USER and only
     * keeps that value when nothing overwrites it.
     */
    public Company() {
        // needed by ormlite
    }

    /**
     * Any code other than COMPANY counts as user responsibility, including unknown values. For
     * example, USER gives true here and false from isCompanyResponsible.
     */
    public boolean isUserResponsible() {
        return responsiblePartyCode != ResponsiblePartyCode.COMPANY;
    }

    /**
     * Exact complement of isUserResponsible, so exactly one of the two is true for any code.
     */
    public boolean isCompanyResponsible() {
        return responsiblePartyCode == ResponsiblePartyCode.COMPANY;
    }

    /**
     * This is the only setting held in a private field, so this getter is the only way to read it
     * from outside.
     */
    public boolean isInitiateWorkflowDespiteOfIcwsAnswers() {
        return isInitiateWorkflowDespiteOfIcwsAnswers;
    }

    /**
     * Boxes companyId into a Long, so tree code comparing ids must use equals. With ==, only small
     * boxed values are guaranteed to be the same object.
     */
    @Override
    public Object getId() {
        return companyId;
    }

    /**
     * Returns the nullable parent id unchanged, so a company with no parent reaches the tree as a
     * root.
     */
    @Override
    public Object getParentId() {
        return parentCompanyId;
    }

    /**
     * Reads a field that is not a column, so a Company fresh from the database returns null until
     * setServerPath is called.
     */
    @Override
    public String getServerPath() {
        return serverPath;
    }

    @Override
    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    /**
     * localPath is likewise not a column, so a download result recorded here is lost when the
     * company is reloaded.
     */
    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Both logos are reported as images.
     */
    @Override
    public int getAttachmentType() {
        return AttachmentType.IMAGE;
    }

    @Override
    public String toString() {
        return companyName;
    }
}
