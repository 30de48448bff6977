/*
 * Describes each server sync area as an enum constant and, through one switch per method, maps it
 * to a display label, server request paths, a JSON request body, the classes used to read
 * responses, a cleanup delegate and the local entity classes it owns. Each lookup covers its own
 * subset of constants and throws for the rest (getUpdatedItemRequests returns null instead), so a
 * caller must only ask a constant for what it supports. isPerObjectSync is the one guard whose
 * true set matches getPerObjectRequestString exactly. No mutable state is shared: the only static
 * field is an immutable empty list, and each non-empty entity list is rebuilt and wrapped as
 * unmodifiable on every call. isAccesible gates modules on a ModuleAccessibility record, and that
 * type is itself one of the SETTINGS entities.
 */
package com.quaritra.compliance.android.sync;

import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.quaritra.compliance.android.database.entities.ActionCategory;
import com.quaritra.compliance.android.database.entities.ActionCategoryRoleRestriction;
import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.database.entities.ActionHyperlink;
import com.quaritra.compliance.android.database.entities.ActionPriority;
import com.quaritra.compliance.android.database.entities.ActionStatus;
import com.quaritra.compliance.android.database.entities.ActionStatusFilter;
import com.quaritra.compliance.android.database.entities.ActionStatusFilterItem;
import com.quaritra.compliance.android.database.entities.ActionWorkflow;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRule;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleActionCategory;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleActionPriority;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleAuditee;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleFindingCategory;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleGroup;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleHoursType;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleQTemplate;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleQTemplateCategory;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleQTemplateClass;
import com.quaritra.compliance.android.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.android.database.entities.ActionWorkflowStepMapping;
import com.quaritra.compliance.android.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.AnswerClassCategory;
import com.quaritra.compliance.android.database.entities.AnswerDefaultAction;
import com.quaritra.compliance.android.database.entities.AnswerDefaultFinding;
import com.quaritra.compliance.android.database.entities.AnswerExcludedRole;
import com.quaritra.compliance.android.database.entities.AnswerLeadingAnswer;
import com.quaritra.compliance.android.database.entities.AttachmentPinpoint;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditConfidentialUser;
import com.quaritra.compliance.android.database.entities.AuditCustomField;
import com.quaritra.compliance.android.database.entities.AuditFilterStatus;
import com.quaritra.compliance.android.database.entities.AuditHyperlink;
import com.quaritra.compliance.android.database.entities.AuditLostTime;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.entities.AuditQCategory;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditQuestionGroupClassCategory;
import com.quaritra.compliance.android.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.AuditeeAuditeeType;
import com.quaritra.compliance.android.database.entities.AuditeeCustomField;
import com.quaritra.compliance.android.database.entities.AuditeeGroup;
import com.quaritra.compliance.android.database.entities.AuditeeHoursWorked;
import com.quaritra.compliance.android.database.entities.AuditeeJobTitleDefaultUser;
import com.quaritra.compliance.android.database.entities.AuditeeQTemplate;
import com.quaritra.compliance.android.database.entities.AuditeeRoleDefaultUser;
import com.quaritra.compliance.android.database.entities.AuditeeType;
import com.quaritra.compliance.android.database.entities.AuditeeTypeQTemplate;
import com.quaritra.compliance.android.database.entities.AuditeeUserGroup;
import com.quaritra.compliance.android.database.entities.AuditorQSectionAuditQSection;
import com.quaritra.compliance.android.database.entities.AutoSyncSettings;
import com.quaritra.compliance.android.database.entities.Bulletin;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.CompanyAlerts;
import com.quaritra.compliance.android.database.entities.CompanyEmailRecipientRole;
import com.quaritra.compliance.android.database.entities.CompanyRiskLevel;
import com.quaritra.compliance.android.database.entities.Competence;
import com.quaritra.compliance.android.database.entities.CompetenceCategory;
import com.quaritra.compliance.android.database.entities.Consequence;
import com.quaritra.compliance.android.database.entities.Country;
import com.quaritra.compliance.android.database.entities.CustomDashboard;
import com.quaritra.compliance.android.database.entities.CustomDashboardWidget;
import com.quaritra.compliance.android.database.entities.CustomField;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.entities.CustomFieldItemActionCategory;
import com.quaritra.compliance.android.database.entities.CustomFieldItemAuditQTemplate;
import com.quaritra.compliance.android.database.entities.CustomFieldItemAuditeeType;
import com.quaritra.compliance.android.database.entities.CustomFieldItemEditByRole;
import com.quaritra.compliance.android.database.entities.CustomFieldItemFindingCategory;
import com.quaritra.compliance.android.database.entities.CustomFieldItemObligationTopic;
import com.quaritra.compliance.android.database.entities.CustomFieldItemOption;
import com.quaritra.compliance.android.database.entities.CustomName;
import com.quaritra.compliance.android.database.entities.DefaultAction;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.entities.DocumentFolder;
import com.quaritra.compliance.android.database.entities.DocumentType;
import com.quaritra.compliance.android.database.entities.EventTemplate;
import com.quaritra.compliance.android.database.entities.EventTemplateCBI;
import com.quaritra.compliance.android.database.entities.EventTemplateQTemplate;
import com.quaritra.compliance.android.database.entities.EventTemplateRiskLevel;
import com.quaritra.compliance.android.database.entities.EventTemplateStage;
import com.quaritra.compliance.android.database.entities.EventTemplateStageQTemplateProjection;
import com.quaritra.compliance.android.database.entities.EventTemplateStep;
import com.quaritra.compliance.android.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingAttachment;
import com.quaritra.compliance.android.database.entities.FindingCategory;
import com.quaritra.compliance.android.database.entities.FindingCategoryRoleRestriction;
import com.quaritra.compliance.android.database.entities.FindingComments;
import com.quaritra.compliance.android.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.android.database.entities.FindingCustomField;
import com.quaritra.compliance.android.database.entities.FindingHyperlink;
import com.quaritra.compliance.android.database.entities.FindingRecommendation;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.GroupQTemplate;
import com.quaritra.compliance.android.database.entities.GroupSubGroups;
import com.quaritra.compliance.android.database.entities.History;
import com.quaritra.compliance.android.database.entities.HoursType;
import com.quaritra.compliance.android.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.android.database.entities.InvolvementType;
import com.quaritra.compliance.android.database.entities.JobTitle;
import com.quaritra.compliance.android.database.entities.JobTitleCompetence;
import com.quaritra.compliance.android.database.entities.Likelihood;
import com.quaritra.compliance.android.database.entities.LossType;
import com.quaritra.compliance.android.database.entities.ModuleAccessibility;
import com.quaritra.compliance.android.database.entities.NCAction;
import com.quaritra.compliance.android.database.entities.NonCompliance;
import com.quaritra.compliance.android.database.entities.OnlineDocumentSection;
import com.quaritra.compliance.android.database.entities.QCategory;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateCategory;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateClass;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateActionCategory;
import com.quaritra.compliance.android.database.entities.QTemplateCategory;
import com.quaritra.compliance.android.database.entities.QTemplateCategoryEventTemplate;
import com.quaritra.compliance.android.database.entities.QTemplateClass;
import com.quaritra.compliance.android.database.entities.QTemplateClassCategory;
import com.quaritra.compliance.android.database.entities.QTemplateFindingCategory;
import com.quaritra.compliance.android.database.entities.QTemplateProjection;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQuestionRestriction;
import com.quaritra.compliance.android.database.entities.QTemplateQTemplateCategory;
import com.quaritra.compliance.android.database.entities.QTemplateQTemplateClass;
import com.quaritra.compliance.android.database.entities.QTemplateResponsibleRolesToAction;
import com.quaritra.compliance.android.database.entities.QTemplateRolesPermissions;
import com.quaritra.compliance.android.database.entities.QTemplateUser;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.entities.QuestionActionCategory;
import com.quaritra.compliance.android.database.entities.QuestionAuditeeType;
import com.quaritra.compliance.android.database.entities.QuestionComments;
import com.quaritra.compliance.android.database.entities.QuestionDocument;
import com.quaritra.compliance.android.database.entities.QuestionFindingCategory;
import com.quaritra.compliance.android.database.entities.QuestionGroupClassCategory;
import com.quaritra.compliance.android.database.entities.QuestionLeadingQuestion;
import com.quaritra.compliance.android.database.entities.QuestionQCategory;
import com.quaritra.compliance.android.database.entities.ReduceRiskControl;
import com.quaritra.compliance.android.database.entities.ReduceRiskControlCategory;
import com.quaritra.compliance.android.database.entities.ReduceRiskControlCustomField;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.entities.Report;
import com.quaritra.compliance.android.database.entities.ResponsibleActionCategory;
import com.quaritra.compliance.android.database.entities.ResponsibleActionCategoryByJobTitle;
import com.quaritra.compliance.android.database.entities.ResponsibleActionCategoryByRole;
import com.quaritra.compliance.android.database.entities.RestrictActionCategoryByJobTitle;
import com.quaritra.compliance.android.database.entities.RestrictActionCategoryByRole;
import com.quaritra.compliance.android.database.entities.RestrictActionCategoryByUser;
import com.quaritra.compliance.android.database.entities.RiskLevel;
import com.quaritra.compliance.android.database.entities.RiskScore;
import com.quaritra.compliance.android.database.entities.RoleSetItem;
import com.quaritra.compliance.android.database.entities.Severity;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.database.entities.SpecificFindingStatus;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.android.database.entities.State;
import com.quaritra.compliance.android.database.entities.SystemLanguage;
import com.quaritra.compliance.android.database.entities.TestSample;
import com.quaritra.compliance.android.database.entities.TestType;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserCompetence;
import com.quaritra.compliance.android.database.entities.UserJobTitle;
import com.quaritra.compliance.android.database.entities.UserRole;
import com.quaritra.compliance.android.database.entities.UserUserGroup;
import com.quaritra.compliance.android.database.helpers.ModuleAccessibilityHelper;
import com.quaritra.compliance.android.dto.BaseItemRequest;
import com.quaritra.compliance.android.dto.BaseShortModel;
import com.quaritra.compliance.android.dto.SyncUpParameters;
import com.quaritra.compliance.android.dto.actionModule.ActionModuleDTO;
import com.quaritra.compliance.android.dto.actionModule.ActionShortModel;
import com.quaritra.compliance.android.dto.actionModule.ActionSyncParameters;
import com.quaritra.compliance.android.dto.auditModule.AuditModuleDTO;
import com.quaritra.compliance.android.dto.auditModule.AuditShortModel;
import com.quaritra.compliance.android.dto.auditModule.AuditSyncParameters;
import com.quaritra.compliance.android.dto.documentModule.DocumentFolderDTO;
import com.quaritra.compliance.android.dto.documentModule.DocumentFolderShortModel;
import com.quaritra.compliance.android.dto.documentModule.DocumentModuleDTO;
import com.quaritra.compliance.android.dto.documentModule.DocumentShortModel;
import com.quaritra.compliance.android.dto.documentModule.DocumentSyncParameters;
import com.quaritra.compliance.android.dto.findingModule.FindingModuleDTO;
import com.quaritra.compliance.android.dto.findingModule.FindingShortModel;
import com.quaritra.compliance.android.dto.findingModule.FindingSyncParameters;
import com.quaritra.compliance.android.dto.qtemplateModule.QTemplateModuleDto;
import com.quaritra.compliance.android.dto.qtemplateModule.QTemplateShortModel;
import com.quaritra.compliance.android.dto.qtemplateModule.QTemplateSyncParameters;
import com.quaritra.compliance.android.gui.fragments.DocumentService;
import com.quaritra.compliance.android.json.CMOGsonBuilder;
import com.quaritra.compliance.android.services.ActionService;
import com.quaritra.compliance.android.services.AuditService;
import com.quaritra.compliance.android.services.FindingService;
import com.quaritra.compliance.android.services.QTemplateService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Sixteen constants. Every switch below that ends in a throwing default needs a new case when a
 * constant is added. Otherwise the new constant fails only at run time, the first time that method
 * is called with it.
 */
public enum SyncModule {
    AUDIT,
    ACTION,
    AUDITEE,
    FINDINGS,
    BULLETIN,
    COMPETENCE,
    DOCUMENT,
    DOCUMENT_FOLDER,
    OBLIGATION,
    QTEMPLATE,
    QTEMPLATE_MISSING,
    REDUCE_RISK_CONTROL,
    USER_SHIFT,
    DICTIONARY,
    GROUPS,
    SETTINGS;

    /**
     * Shared by the four constants with no entities of their own: OBLIGATION, USER_SHIFT,
     * QTEMPLATE_MISSING and GROUPS. Because it is unmodifiable, one instance can be handed out
     * repeatedly: any add or remove throws UnsupportedOperationException, so no caller can change
     * what the others see.
     */
    private static final List<Class<?>> EMPTY_LIST = Collections.unmodifiableList(new ArrayList<Class<?>>());

    /**
     * Overrides Enum.toString with a readable label: AUDIT shows as "Events", AUDITEE as
     * "Entities" and QTEMPLATE as "Forms". Anything that needs the constant's identifier must use
     * name(), and valueOf still parses only the identifier, never this label.
     */
    public String toString() {
        switch (this) {
            case AUDIT:
                return "Events";
            case ACTION:
                return "Actions";
            case FINDINGS:
                return "Findings";
            case BULLETIN:
                return "Bulletins";
            case COMPETENCE:
                return "Competences";
            case REDUCE_RISK_CONTROL:
                return "ReduceRiskControls";
            case DOCUMENT:
                return "Documents";
            case DOCUMENT_FOLDER:
                return "Document Folders";
            case QTEMPLATE:
                return "Forms";
            case QTEMPLATE_MISSING:
                return "QTemplates_missing";
            case OBLIGATION:
                return "Obligations";
            case AUDITEE:
                return "Entities";
            case GROUPS:
                return "Groups";
            case DICTIONARY:
                return "Dictionaries";
            case SETTINGS:
                return "Settings";
            case USER_SHIFT:
                return "UserShifts";
            default:
                // Every constant has a case, so this is reached only if a constant is added
                // without a label. The message uses name() because it is final and unaffected by
                // this override.
                throw new IllegalArgumentException(this.name() + " not implemented");
        }
    }

    /**
     * Relative server path for the module's bulk call. All sixteen constants have one, so unlike
     * most lookups here this never throws as things stand. QTEMPLATE and QTEMPLATE_MISSING share
     * "QTemplates/Get". The two document constants return the same paths as
     * getAvailableToSyncRequestString, while the other constants use a different path there.
     */
    public String getRequestString() {
        switch (this) {
            case AUDIT:
                return "Audits/Sync";
            case ACTION:
                return "Actions/Sync";
            case FINDINGS:
                return "Findings/Sync";
            case BULLETIN:
                return "Bulletins/Get";
            case DOCUMENT:
                return "Documents/GetAvailableDocuments";
            case DOCUMENT_FOLDER:
                return "Documents/GetAvailableDocumentFolders";
            case USER_SHIFT:
                return "UserShifts/Get";
            case COMPETENCE:
                return "Competences/Sync";
            case REDUCE_RISK_CONTROL:
                return "ReduceRiskControls/Sync";
            case QTEMPLATE:
                return "QTemplates/Get";
            case QTEMPLATE_MISSING:
                return "QTemplates/Get";
            case OBLIGATION:
                return "Obligations/Sync";
            case AUDITEE:
                return "Auditees/Sync";
            case GROUPS:
                return "Groups/Get";
            case DICTIONARY:
                return "Dictionaries/Get";
            case SETTINGS:
                return "Settings/SyncSettings";
            default:
                throw new IllegalArgumentException(this.name() + " not implemented");
        }
    }

    /**
     * True for exactly the eight constants that getPerObjectRequestString handles, so checking
     * this first means that call will not throw. A constant added to one switch needs a matching
     * entry in the other. A true result does not cover getModuleDTOClass, which throws for
     * REDUCE_RISK_CONTROL.
     */
    public boolean isPerObjectSync() {
        switch (this) {
            case AUDIT:
            case ACTION:
            case FINDINGS:
            case REDUCE_RISK_CONTROL:
            case QTEMPLATE:
            case QTEMPLATE_MISSING:
            case DOCUMENT:
            case DOCUMENT_FOLDER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Path for fetching one object. The document paths end in GetDocumentById and
     * GetDocumentFolderById rather than the plain GetById used by the others, so these paths
     * cannot be built from a shared prefix.
     */
    public String getPerObjectRequestString() {
        switch (this) {
            case AUDIT:
                return "Audits/GetById";
            case ACTION:
                return "Actions/GetById";
            case FINDINGS:
                return "Findings/GetById";
            case REDUCE_RISK_CONTROL:
                return "ReduceRiskControls/GetById";
            case QTEMPLATE:
            // QTEMPLATE_MISSING reuses the QTemplates per-object path. Yet
            // getAvailableToSyncRequestString, getModuleSyncParametersJson and
            // getShortModelArrayClass all throw for it, so it has a per-object path here but no
            // listing lookups.
            case QTEMPLATE_MISSING:
                return "QTemplates/GetById";
            case DOCUMENT:
                return "Documents/GetDocumentById";
            case DOCUMENT_FOLDER:
                return "Documents/GetDocumentFolderById";
            default:
                throw new IllegalArgumentException(this.name() + " not implemented");
        }
    }

    /**
     * Only AUDIT supports this; every other constant throws IllegalArgumentException. The argument
     * is appended with no separator, so "Draft" gives "Audits/SetupSyncStatusDraft". By Java
     * string concatenation, null gives "Audits/SetupSyncStatusnull" rather than an exception.
     */
    public String getSetupSyncStatusRequestString(String moduleRequestName) {
        switch (this) {
            case AUDIT:
                return "Audits/SetupSyncStatus" + moduleRequestName;
            default:
                throw new IllegalArgumentException("setup sync status not available for " + this.name() + " module");
        }
    }

    /**
     * Path for the list of items offered for sync. It covers seven constants: AUDIT, ACTION,
     * FINDINGS, DOCUMENT, DOCUMENT_FOLDER, QTEMPLATE and REDUCE_RISK_CONTROL. QTEMPLATE_MISSING
     * throws here despite having a per-object path.
     */
    public String getAvailableToSyncRequestString() {
        switch (this) {
            case AUDIT:
                return "Audits/GetAvailableAudits";
            case ACTION:
                return "Actions/GetAvailableActions";
            case FINDINGS:
                return "Findings/GetAvailableFindings";
            case DOCUMENT:
                return "Documents/GetAvailableDocuments";
            case DOCUMENT_FOLDER:
                return "Documents/GetAvailableDocumentFolders";
            case QTEMPLATE:
                return "QTemplates/GetAvailableTemplates";
            case REDUCE_RISK_CONTROL:
                return "ReduceRiskControls/GetAvailableReduceRiskControls";
            default:
                throw new IllegalArgumentException(this.name() + " not implemented");
        }
    }

    /**
     * Wraps the shared SyncUpParameters in a module-specific parameter object and serializes it
     * with ISO dates through buildGson. It covers the same six constants as
     * getShortModelArrayClass. REDUCE_RISK_CONTROL throws here even though
     * getAvailableToSyncRequestString has a path for it, so enabling a module means checking both
     * lookups.
     */
    public String getModuleSyncParametersJson(SyncUpParameters syncUpParameters) {
        switch (this) {
            case AUDIT:
                AuditSyncParameters auditSyncParameters = new AuditSyncParameters(syncUpParameters);
                return buildGson().toJson(auditSyncParameters);
            case ACTION:
                ActionSyncParameters actionSyncParameters = new ActionSyncParameters(syncUpParameters);
                return buildGson().toJson(actionSyncParameters);
            case FINDINGS:
                FindingSyncParameters findingSyncParameters = new FindingSyncParameters(syncUpParameters);
                return buildGson().toJson(findingSyncParameters);
            case DOCUMENT:
            case DOCUMENT_FOLDER:
                // Built with no arguments, so DOCUMENT and DOCUMENT_FOLDER produce the same JSON
                // whatever syncUpParameters holds, including null.
                DocumentSyncParameters documentSyncParameters = new DocumentSyncParameters();
                return buildGson().toJson(documentSyncParameters);
            case QTEMPLATE:
                QTemplateSyncParameters qTemplateSyncParameters = new QTemplateSyncParameters(syncUpParameters);
                return buildGson().toJson(qTemplateSyncParameters);
            default:
                throw new IllegalArgumentException(this.name() + " not implemented");
        }
    }

    /**
     * Returns an array class rather than the element class, so a JSON array response can be read
     * in one step into a typed array. The raw Class return type gives callers no compile-time
     * check that the type matches the constant.
     */
    public Class getShortModelArrayClass() {
        switch (this) {
            case AUDIT:
                return AuditShortModel[].class;
            case ACTION:
                return ActionShortModel[].class;
            case FINDINGS:
                return FindingShortModel[].class;
            case DOCUMENT:
                return DocumentShortModel[].class;
            case DOCUMENT_FOLDER:
                return DocumentFolderShortModel[].class;
            case QTEMPLATE:
                return QTemplateShortModel[].class;
            default:
                throw new IllegalArgumentException(this.name() + " not implemented");
        }
    }

    /**
     * Passes the short models to a static method of the module's own service and returns its
     * result unchanged; which items become requests is decided entirely inside those methods.
     * DOCUMENT and DOCUMENT_FOLDER both go to DocumentService, but through different methods.
     */
    public BaseItemRequest[] getUpdatedItemRequests(BaseShortModel[] shortModels) {
        switch (this) {
            case AUDIT:
                return AuditService.filterToUpdateAndCleanStructures(shortModels);
            case ACTION:
                return ActionService.filterToUpdateAndCleanStructures(shortModels);
            case FINDINGS:
                return FindingService.filterToUpdateAndCleanStructures(shortModels);
            case QTEMPLATE:
                return QTemplateService.filterToUpdateAndCleanStructures(shortModels);
            case DOCUMENT:
                return DocumentService.filterToUpdateAndCleanStructures(shortModels);
            case DOCUMENT_FOLDER:
                return DocumentService.filterToUpdateAndCleanDocumentFolderStructures(shortModels);
            // These two throw IllegalStateException, not the IllegalArgumentException used by the
            // other lookups, so a handler that catches only one of the two types misses the other.
            case QTEMPLATE_MISSING:
                throw new IllegalStateException("cannot perform cleaning for QTEMPLATE_MISSING module");
            case REDUCE_RISK_CONTROL:
                throw new IllegalStateException("not implemented clearing for REDUCE_RISK_CONTROL module");
            default:
                // The other eight constants (AUDITEE, BULLETIN, COMPETENCE, OBLIGATION,
                // USER_SHIFT, DICTIONARY, GROUPS and SETTINGS) return null rather than throwing,
                // so a caller must check for null before using the array.
                return null;
        }
    }

    /**
     * Class used to read a single-object response. QTEMPLATE and QTEMPLATE_MISSING share
     * QTemplateModuleDto, so objects fetched through either constant have one shape.
     * DOCUMENT_FOLDER maps to DocumentFolderDTO. REDUCE_RISK_CONTROL throws here although it has a
     * per-object path.
     */
    public Class getModuleDTOClass() {
        switch (this) {
            case AUDIT:
                return AuditModuleDTO.class;
            case ACTION:
                return ActionModuleDTO.class;
            case FINDINGS:
                return FindingModuleDTO.class;
            case DOCUMENT:
                return DocumentModuleDTO.class;
            case DOCUMENT_FOLDER:
                return DocumentFolderDTO.class;
            case QTEMPLATE:
                return QTemplateModuleDto.class;
            case QTEMPLATE_MISSING:
                return QTemplateModuleDto.class;
            default:
                throw new IllegalArgumentException(this.name() + " not implemented");
        }
    }

    /**
     * Creates a new builder and Gson on each call, set to ISO date serialization. This is the only
     * serializer setup in the enum, so changing the date type here changes the request body of
     * every module that getModuleSyncParametersJson serves.
     */
    private Gson buildGson() {
        return new CMOGsonBuilder().setDateType(CMOGsonBuilder.DateSerializerTypes.ISO).build();
    }

    /**
     * Local entity classes per module; all sixteen constants have a case. Callers get equal but
     * distinct unmodifiable lists, except the four empty cases, which share EMPTY_LIST, so compare
     * contents, not identity. A class may sit under more than one module: AuditAttachment and
     * AuditHyperlink are in both AUDIT and ACTION, and QuestionDocument in both DOCUMENT and
     * QTEMPLATE. A union over modules therefore holds duplicates unless they are removed.
     */
    public List<Class<?>> entities() {
        switch (this) {
            case AUDIT:
                return createAuditList();
            case ACTION:
                return createActionList();
            case DOCUMENT:
                return createDocumentList();
            case DOCUMENT_FOLDER:
                return createDocumentFolderList();
            case OBLIGATION:
                return EMPTY_LIST;
            case USER_SHIFT:
                return EMPTY_LIST;
            case AUDITEE:
                return createAuditeeList();
            case BULLETIN:
                return createBulletinList();
            case COMPETENCE:
                return createCompetenceList();
            case QTEMPLATE:
                return createQTemplateList();
            case REDUCE_RISK_CONTROL:
                return createReduceRiskControlList();
            case QTEMPLATE_MISSING:
                return EMPTY_LIST;
            case GROUPS:
                // GROUPS owns no entities here; Group and GroupSubGroups are listed under
                // DICTIONARY instead.
                return EMPTY_LIST;
            case DICTIONARY:
                return createDictionaryList();
            case FINDINGS:
                return createFindingList();
            case SETTINGS:
                return createSettingsList();
            default:
                throw new IllegalArgumentException(this.name() + " not implemented");
        }
    }

    /**
     * Finding and its dependent rows. FindingCategory and FindingCategoryRoleRestriction are in
     * the dictionary list instead, and FindingRecommendation is in the QTEMPLATE list.
     */
    private List<Class<?>> createFindingList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Finding.class);
        list.add(FindingConfidentialUser.class);
        list.add(FindingAttachment.class);
        list.add(FindingCustomField.class);
        list.add(FindingComments.class);
        list.add(FindingHyperlink.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * ModuleAccessibility here is the type isAccesible reads through ModuleAccessibilityHelper.
     * SETTINGS is one of the two constants that isAccesible passes without reading that record.
     */
    private List<Class<?>> createSettingsList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(AutoSyncSettings.class);
        list.add(ModuleAccessibility.class);
        list.add(Report.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * AUDIT entities. These include AttachmentPinpoint, IncidentLossTypeRisk, Reference and
     * TestSample, whose names do not start with Audit. AuditAttachment and AuditHyperlink also
     * appear in the ACTION list.
     */
    private List<Class<?>> createAuditList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(AttachmentPinpoint.class);
        list.add(Audit.class);
        list.add(AuditAnswer.class);
        list.add(AuditAttachment.class);
        list.add(AuditClassCategory.class);
        list.add(AuditConfidentialUser.class);
        list.add(AuditCustomField.class);
        list.add(AuditLostTime.class);
        list.add(AuditorQSectionAuditQSection.class);
        list.add(AuditPartyInvolved.class);
        list.add(AuditQCategory.class);
        list.add(AuditQSection.class);
        list.add(AuditQuestion.class);
        list.add(AuditQuestionGroupClassCategory.class);
        list.add(AuditHyperlink.class);
        list.add(AuditWorkflowClassCategory.class);
        list.add(IncidentLossTypeRisk.class);
        list.add(Reference.class);
        list.add(TestSample.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * ACTION entities. Besides the Action tables, this list includes History, which appears in no
     * other list, and two Audit classes.
     */
    private List<Class<?>> createActionList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Action.class);
        list.add(ActionCustomField.class);
        list.add(ActionComments.class);
        list.add(ActionHyperlink.class);
        // These two lines repeat entries from the AUDIT list, so both modules claim
        // AuditAttachment and AuditHyperlink.
        list.add(AuditAttachment.class);
        list.add(AuditHyperlink.class);
        list.add(ActionAttachment.class);
        list.add(History.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * A single-class list. BULLETIN has no per-object path (isPerObjectSync is false), and
     * getRequestString gives it "Bulletins/Get".
     */
    private List<Class<?>> createBulletinList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Bulletin.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Auditee and its link, custom-field, hours and default-user rows. AuditeeType itself is in
     * the dictionary list, and AuditeeQTemplate and AuditeeTypeQTemplate are in the QTEMPLATE
     * list.
     */
    private List<Class<?>> createAuditeeList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Auditee.class);
        list.add(AuditeeAuditeeType.class);
        list.add(AuditeeCustomField.class);
        list.add(AuditeeGroup.class);
        list.add(AuditeeHoursWorked.class);
        list.add(AuditeeJobTitleDefaultUser.class);
        list.add(AuditeeRoleDefaultUser.class);
        list.add(AuditeeUserGroup.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Competence plus its job-title and user link rows. CompetenceCategory and JobTitle are in the
     * dictionary list.
     */
    private List<Class<?>> createCompetenceList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Competence.class);
        list.add(JobTitleCompetence.class);
        list.add(UserCompetence.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * DOCUMENT entities. QuestionDocument is also in the QTEMPLATE list, DocumentType is in the
     * dictionary list, and DocumentFolder has its own constant.
     */
    private List<Class<?>> createDocumentList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Document.class);
        list.add(QuestionDocument.class);
        list.add(OnlineDocumentSection.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * Only DocumentFolder, matching this constant's separate per-object path and its
     * DocumentFolderDTO response class.
     */
    private List<Class<?>> createDocumentFolderList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(DocumentFolder.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * QTEMPLATE entities: templates with their sections, questions and answers, their category,
     * class, role and user links, and the projection and restriction rows. QTemplateCategory,
     * QTemplateClass and EventTemplate themselves are in the dictionary list. The two
     * EventTemplate projection classes sit here.
     */
    private List<Class<?>> createQTemplateList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(Answer.class);
        list.add(AnswerClassCategory.class);
        list.add(AnswerDefaultAction.class);
        list.add(AnswerDefaultFinding.class);
        list.add(AnswerExcludedRole.class);
        list.add(AnswerLeadingAnswer.class);
        list.add(AuditeeQTemplate.class);
        list.add(AuditeeTypeQTemplate.class);
        list.add(GroupQTemplate.class);
        list.add(DefaultAction.class);
        list.add(FindingRecommendation.class);
        list.add(NonCompliance.class);
        list.add(QSection.class);
        list.add(QSectionQTemplateCategory.class);
        list.add(QSectionQTemplateClass.class);
        list.add(QTemplate.class);
        list.add(QTemplateActionCategory.class);
        list.add(QTemplateFindingCategory.class);
        list.add(QTemplateQTemplateCategory.class);
        list.add(QTemplateQTemplateClass.class);
        list.add(QTemplateResponsibleRolesToAction.class);
        list.add(QTemplateRolesPermissions.class);
        list.add(QTemplateUser.class);
        list.add(Question.class);
        list.add(QuestionActionCategory.class);
        list.add(QuestionAuditeeType.class);
        list.add(QuestionComments.class);
        // The same class is also in the DOCUMENT list.
        list.add(QuestionDocument.class);
        list.add(QuestionFindingCategory.class);
        list.add(QuestionGroupClassCategory.class);
        list.add(QuestionLeadingQuestion.class);
        list.add(QuestionQCategory.class);
        list.add(RoleSetItem.class);
        list.add(QTemplateProjection.class);
        list.add(QTemplateProjectionQSectionRestriction.class);
        list.add(QTemplateProjectionQuestionRestriction.class);
        list.add(EventTemplateZeroStageQTemplateProjection.class);
        list.add(EventTemplateStageQTemplateProjection.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * ReduceRiskControl and its custom fields. ReduceRiskControlCategory is in the dictionary
     * list.
     */
    private List<Class<?>> createReduceRiskControlList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(ReduceRiskControl.class);
        list.add(ReduceRiskControlCustomField.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * DICTIONARY entities: action categories, statuses and workflow rules with their links,
     * custom-field definitions and their links, company rows, event templates and stages, risk,
     * likelihood and severity scales, groups, and users with their roles, job titles and user
     * groups. It is the largest list, and isAccesible passes DICTIONARY without reading any
     * accessibility record.
     */
    private List<Class<?>> createDictionaryList() {
        List<Class<?>> list = new ArrayList<>();
        list.add(ActionCategory.class);
        list.add(ActionCategoryRoleRestriction.class);
        list.add(ActionPriority.class);
        list.add(ActionStatus.class);
        list.add(ActionStatusFilter.class);
        list.add(ActionStatusFilterItem.class);
        list.add(ActionWorkflow.class);
        list.add(ActionWorkflowRule.class);
        list.add(ActionWorkflowRuleActionCategory.class);
        list.add(ActionWorkflowRuleActionPriority.class);
        list.add(ActionWorkflowRuleAuditee.class);
        list.add(ActionWorkflowRuleFindingCategory.class);
        list.add(ActionWorkflowRuleGroup.class);
        list.add(ActionWorkflowRuleHoursType.class);
        list.add(ActionWorkflowRuleQTemplate.class);
        list.add(ActionWorkflowRuleQTemplateCategory.class);
        list.add(ActionWorkflowRuleQTemplateClass.class);
        list.add(ActionWorkflowStep.class);
        list.add(ActionWorkflowStepMapping.class);
        list.add(ActionWorkflowTransition.class);
        list.add(AuditeeType.class);
        list.add(AuditFilterStatus.class);
        list.add(Company.class);
        list.add(CompanyAlerts.class);
        list.add(CompanyEmailRecipientRole.class);
        list.add(CompanyRiskLevel.class);
        list.add(CompetenceCategory.class);
        list.add(Consequence.class);
        list.add(Country.class);
        list.add(CustomDashboard.class);
        list.add(CustomDashboardWidget.class);
        list.add(CustomField.class);
        list.add(CustomFieldItem.class);
        list.add(CustomFieldItemActionCategory.class);
        list.add(CustomFieldItemAuditeeType.class);
        list.add(CustomFieldItemAuditQTemplate.class);
        list.add(CustomFieldItemEditByRole.class);
        list.add(CustomFieldItemFindingCategory.class);
        list.add(CustomFieldItemObligationTopic.class);
        list.add(CustomFieldItemOption.class);
        list.add(CustomName.class);
        list.add(DocumentType.class);
        list.add(EventTemplate.class);
        list.add(EventTemplateCBI.class);
        list.add(EventTemplateQTemplate.class);
        list.add(EventTemplateRiskLevel.class);
        list.add(EventTemplateStage.class);
        list.add(FindingCategory.class);
        list.add(FindingCategoryRoleRestriction.class);
        list.add(Group.class);
        list.add(HoursType.class);
        list.add(InvolvementType.class);
        list.add(JobTitle.class);
        list.add(Likelihood.class);
        list.add(LossType.class);
        list.add(NCAction.class);
        list.add(QCategory.class);
        list.add(QTemplateCategory.class);
        list.add(QTemplateCategoryEventTemplate.class);
        list.add(QTemplateClass.class);
        list.add(QTemplateClassCategory.class);
        list.add(ReduceRiskControlCategory.class);
        list.add(ResponsibleActionCategory.class);
        list.add(ResponsibleActionCategoryByJobTitle.class);
        list.add(ResponsibleActionCategoryByRole.class);
        list.add(RestrictActionCategoryByJobTitle.class);
        list.add(RestrictActionCategoryByRole.class);
        list.add(RestrictActionCategoryByUser.class);
        list.add(RiskLevel.class);
        list.add(RiskScore.class);
        list.add(Severity.class);
        list.add(SpecificAuditStatus.class);
        list.add(SpecificFindingStatus.class);
        list.add(SpecificRole.class);
        list.add(StandaloneDefaultAction.class);
        list.add(State.class);
        list.add(TestType.class);
        list.add(User.class);
        list.add(UserJobTitle.class);
        list.add(UserRole.class);
        list.add(UserUserGroup.class);
        list.add(GroupSubGroups.class);
        list.add(SystemLanguage.class);
        list.add(EventTemplateStep.class);
        return Collections.unmodifiableList(list);
    }

    /**
     * The order of checks matters. DICTIONARY and SETTINGS return true before the helper is called
     * at all. A missing record then also means true. Seven constants each map to one flag, and
     * every remaining constant defaults to true.
     */
    public boolean isAccesible() {
        if (this == DICTIONARY || this == SETTINGS) {
            //dictionaries and report settings should always be available!
            return true;
        }
        // Fetched afresh on each call, and this enum keeps no copy, so a changed record takes
        // effect on the next check.
        ModuleAccessibility moduleAccessible = ModuleAccessibilityHelper.getInstance().get();
        if (moduleAccessible == null) {
            //no accessibility data available: treat the module as accessible
            return true;
        }
        // Flag names differ from the constant names: AUDIT reads isShowEventTab, FINDINGS reads
        // isShowRiskTab and REDUCE_RISK_CONTROL reads isShowControl. DOCUMENT_FOLDER is not tied
        // to isShowDocuments.
        switch (this) {
            case AUDIT:
                return moduleAccessible.isShowEventTab;
            case ACTION:
                return moduleAccessible.isShowActionsTab;
            case FINDINGS:
                return moduleAccessible.isShowRiskTab;
            case COMPETENCE:
                return moduleAccessible.isShowCompetence;
            case REDUCE_RISK_CONTROL:
                return moduleAccessible.isShowControl;
            case DOCUMENT:
                return moduleAccessible.isShowDocuments;
            case OBLIGATION:
                return moduleAccessible.isShowObligation;
            // Reached by AUDITEE, BULLETIN, DOCUMENT_FOLDER, QTEMPLATE, QTEMPLATE_MISSING,
            // USER_SHIFT and GROUPS, which no flag controls. DICTIONARY and SETTINGS never get
            // here, having returned at the top.
            default:
                return true;
        }
    }

}
