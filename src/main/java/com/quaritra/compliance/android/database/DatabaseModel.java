/*
 * Builds a fixed lookup table from entity name to entity class for the database layer, and also
 * switches the shared ISO full-date formatter to UTC. Both happen in the static initializer, so
 * they run once, the first time DatabaseModel is initialized. The initializer fills a private
 * HashMap through addEntity, which asks an EntityDescriptor for each class's name and stores the
 * class under that name. A read-only view of that map is then published as ENTITIES. Callers read
 * ENTITIES to turn a name string into a Class, and nothing in this class changes the table after
 * initialization.
 */
package com.quaritra.compliance.android.database;

import com.quaritra.compliance.android.Constants;
import com.quaritra.compliance.android.annotations.EntityDescriptor;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionAttachment;
import com.quaritra.compliance.android.database.entities.ActionCategory;
import com.quaritra.compliance.android.database.entities.ActionCategoryRoleRestriction;
import com.quaritra.compliance.android.database.entities.ActionComments;
import com.quaritra.compliance.android.database.entities.ActionCustomField;
import com.quaritra.compliance.android.database.entities.ActionHyperlink;
import com.quaritra.compliance.android.database.entities.ActionNumberHistory;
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
import com.quaritra.compliance.android.database.entities.AuditAnswers;
import com.quaritra.compliance.android.database.entities.AuditAttachment;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditConfidentialUser;
import com.quaritra.compliance.android.database.entities.AuditCustomField;
import com.quaritra.compliance.android.database.entities.AuditFilterStatus;
import com.quaritra.compliance.android.database.entities.AuditFormNumberHistory;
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
import com.quaritra.compliance.android.database.entities.NotificationTemplate;
import com.quaritra.compliance.android.database.entities.NotificationTemplateAssignment;
import com.quaritra.compliance.android.database.entities.OnlineDocumentSection;
import com.quaritra.compliance.android.database.entities.OnlineDocumentSectionImage;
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
import com.quaritra.compliance.android.database.entities.ScheduleTask;
import com.quaritra.compliance.android.database.entities.SchemaInfo;
import com.quaritra.compliance.android.database.entities.Severity;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.database.entities.SpecificFindingStatus;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.entities.StandaloneDefaultAction;
import com.quaritra.compliance.android.database.entities.State;
import com.quaritra.compliance.android.database.entities.SystemLanguage;
import com.quaritra.compliance.android.database.entities.TemplateAuditFilterStatus;
import com.quaritra.compliance.android.database.entities.TestSample;
import com.quaritra.compliance.android.database.entities.TestType;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.entities.UserCompetence;
import com.quaritra.compliance.android.database.entities.UserJobTitle;
import com.quaritra.compliance.android.database.entities.UserRole;
import com.quaritra.compliance.android.database.entities.UserUserGroup;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds only static state and declares no constructor, so the implicit public default constructor
 * exists but an instance carries nothing useful; all use goes through the static ENTITIES field.
 */
public class DatabaseModel {
    /**
     * Backing store, written only by addEntity while the static initializer runs. Keys are
     * whatever getEntityName returns and are matched with String.equals, so lookups are exact and
     * case-sensitive. HashMap.put replaces an existing key, so two classes that report the same
     * entity name leave only the later one registered, and no error is raised. The map is not
     * synchronized; it is filled during class initialization, which the JVM finishes before other
     * threads see these fields, and it is only read after that.
     */
    private static final HashMap<String, Class<?>> entities;

    /**
     * Read-only view over entities, assigned once at the end of the static block. Calling put,
     * remove or clear on it throws UnsupportedOperationException. get returns null for a name that
     * was never registered, so callers must handle a missing entity themselves. Iteration follows
     * the HashMap's internal bucket order, not the order of the addEntity calls below, so nothing
     * should rely on that order.
     */
    public static final Map<String, Class<?>> ENTITIES;

    static {
        // Changes the formatter object held in Constants, not a copy, so every other user of that
        // formatter sees UTC from then on. Code that formats with it before DatabaseModel has been
        // initialized still gets whatever zone the formatter had before. Because this is the first
        // step in the block, the zone is already UTC by the time the descriptors below are built.
        Constants.ISO_FULL_DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Must be assigned before the first addEntity call, because addEntity writes into this
        // field; moving this line lower would make the first registration throw a
        // NullPointerException. The map starts at the default capacity of 16 with a 0.75 load
        // factor, so it resizes when the size passes 12, 24, 48 and 96. With 182 distinct names it
        // ends at a capacity of 256 after four rehashes, since 182 is below the next threshold of
        // 192.
        entities = new HashMap<>();
        // Registration starts here: 182 consecutive calls, one per class, running down to the
        // AuditAnswers call at the end. If every descriptor reports a distinct name, ENTITIES ends
        // with 182 entries, and each call whose name is already present lowers that count by one.
        // A class that is imported but never passed to addEntity is absent from the table, so
        // adding an entity means both importing it and adding a call here. If any EntityDescriptor
        // constructor throws, the whole static initializer fails with ExceptionInInitializerError.
        // Every later use of DatabaseModel in that JVM then fails with NoClassDefFoundError.
        addEntity(Action.class);
        addEntity(ActionCategory.class);
        addEntity(ActionCategoryRoleRestriction.class);
        addEntity(ActionCustomField.class);
        addEntity(ActionComments.class);
        addEntity(ActionHyperlink.class);
        addEntity(ActionNumberHistory.class);
        addEntity(ActionStatus.class);
        addEntity(ActionStatusFilter.class);
        addEntity(ActionStatusFilterItem.class);
        addEntity(ActionPriority.class);
        addEntity(ActionWorkflow.class);
        addEntity(ActionWorkflowStep.class);
        addEntity(ActionWorkflowTransition.class);
        addEntity(ActionWorkflowRule.class);
        addEntity(ActionWorkflowRuleHoursType.class);
        addEntity(ActionWorkflowRuleFindingCategory.class);
        addEntity(ActionWorkflowRuleAuditee.class);
        addEntity(ActionWorkflowRuleGroup.class);
        addEntity(ActionWorkflowRuleQTemplate.class);
        addEntity(ActionWorkflowRuleQTemplateClass.class);
        addEntity(ActionWorkflowRuleQTemplateCategory.class);
        addEntity(ActionWorkflowRuleActionPriority.class);
        addEntity(ActionWorkflowRuleActionCategory.class);
        addEntity(ActionWorkflowStepMapping.class);
        addEntity(Answer.class);
        addEntity(AnswerClassCategory.class);
        addEntity(AnswerDefaultAction.class);
        addEntity(AnswerDefaultFinding.class);
        addEntity(AnswerExcludedRole.class);
        addEntity(AnswerLeadingAnswer.class);
        addEntity(AttachmentPinpoint.class);
        // Example of a lookup: a caller holding the exact name reported by Audit's descriptor gets
        // Audit.class back from ENTITIES.get. A string that differs only in letter case returns
        // null, since keys are compared exactly.
        addEntity(Audit.class);
        addEntity(AuditAnswer.class);
        addEntity(AuditAttachment.class);
        addEntity(AuditClassCategory.class);
        addEntity(AuditConfidentialUser.class);
        addEntity(AuditCustomField.class);
        addEntity(Auditee.class);
        addEntity(AuditeeAuditeeType.class);
        addEntity(AuditeeCustomField.class);
        addEntity(AuditeeGroup.class);
        addEntity(AuditeeHoursWorked.class);
        addEntity(AuditeeJobTitleDefaultUser.class);
        addEntity(AuditeeQTemplate.class);
        addEntity(AuditeeTypeQTemplate.class);
        addEntity(AuditeeRoleDefaultUser.class);
        addEntity(AuditeeType.class);
        addEntity(AuditeeUserGroup.class);
        addEntity(AuditFilterStatus.class);
        addEntity(AuditFormNumberHistory.class);
        addEntity(AuditLostTime.class);
        addEntity(AuditorQSectionAuditQSection.class);
        addEntity(AuditPartyInvolved.class);
        addEntity(AuditQCategory.class);
        addEntity(AuditQSection.class);
        addEntity(AuditQuestion.class);
        addEntity(AuditQuestionGroupClassCategory.class);
        addEntity(AuditHyperlink.class);
        addEntity(AuditWorkflowClassCategory.class);
        addEntity(AutoSyncSettings.class);
        addEntity(Bulletin.class);
        addEntity(Company.class);
        addEntity(CompanyAlerts.class);
        addEntity(CompanyEmailRecipientRole.class);
        addEntity(CompanyRiskLevel.class);
        addEntity(Competence.class);
        addEntity(CompetenceCategory.class);
        addEntity(Consequence.class);
        addEntity(Country.class);
        addEntity(CustomDashboard.class);
        addEntity(CustomDashboardWidget.class);
        addEntity(CustomField.class);
        addEntity(CustomFieldItem.class);
        addEntity(CustomFieldItemActionCategory.class);
        addEntity(CustomFieldItemAuditeeType.class);
        addEntity(CustomFieldItemAuditQTemplate.class);
        addEntity(CustomFieldItemEditByRole.class);
        addEntity(CustomFieldItemFindingCategory.class);
        addEntity(CustomFieldItemObligationTopic.class);
        addEntity(CustomFieldItemOption.class);
        addEntity(CustomName.class);
        addEntity(DefaultAction.class);
        addEntity(Document.class);
        addEntity(DocumentFolder.class);
        addEntity(DocumentType.class);
        addEntity(EventTemplate.class);
        addEntity(EventTemplateCBI.class);
        addEntity(EventTemplateQTemplate.class);
        addEntity(EventTemplateRiskLevel.class);
        addEntity(EventTemplateStage.class);
        addEntity(EventTemplateStep.class);
        addEntity(EventTemplateStageQTemplateProjection.class);
        addEntity(EventTemplateZeroStageQTemplateProjection.class);
        // The Finding entries registered from here on do not include FindingCategory, which is
        // registered further down. Its place in the list does not affect whether it can be looked
        // up.
        addEntity(Finding.class);
        addEntity(FindingAttachment.class);
        addEntity(FindingCategoryRoleRestriction.class);
        addEntity(FindingComments.class);
        addEntity(FindingConfidentialUser.class);
        addEntity(FindingCustomField.class);
        addEntity(FindingHyperlink.class);
        addEntity(FindingRecommendation.class);
        addEntity(Group.class);
        addEntity(GroupSubGroups.class);
        addEntity(GroupQTemplate.class);
        addEntity(HoursType.class);
        addEntity(IncidentLossTypeRisk.class);
        addEntity(InvolvementType.class);
        addEntity(JobTitle.class);
        addEntity(JobTitleCompetence.class);
        addEntity(Likelihood.class);
        addEntity(LossType.class);
        addEntity(ModuleAccessibility.class);
        addEntity(NCAction.class);
        addEntity(NonCompliance.class);
        // FindingCategory sits after NonCompliance rather than beside the other Finding classes.
        // Position in this list has no effect on lookup or iteration order. It matters only when
        // two classes report the same name, in which case the later call wins.
        addEntity(FindingCategory.class);
        addEntity(NotificationTemplate.class);
        addEntity(NotificationTemplateAssignment.class);
        addEntity(OnlineDocumentSection.class);
        addEntity(OnlineDocumentSectionImage.class);
        addEntity(QCategory.class);
        addEntity(QSection.class);
        addEntity(QSectionQTemplateCategory.class);
        addEntity(QSectionQTemplateClass.class);
        addEntity(QTemplate.class);
        addEntity(QTemplateActionCategory.class);
        addEntity(QTemplateCategory.class);
        addEntity(QTemplateCategoryEventTemplate.class);
        addEntity(QTemplateClass.class);
        addEntity(QTemplateClassCategory.class);
        addEntity(QTemplateFindingCategory.class);
        addEntity(QTemplateQTemplateCategory.class);
        addEntity(QTemplateQTemplateClass.class);
        addEntity(QTemplateProjection.class);
        addEntity(QTemplateProjectionQuestionRestriction.class);
        addEntity(QTemplateProjectionQSectionRestriction.class);
        addEntity(QTemplateResponsibleRolesToAction.class);
        addEntity(QTemplateRolesPermissions.class);
        addEntity(QTemplateUser.class);
        addEntity(Question.class);
        addEntity(QuestionActionCategory.class);
        addEntity(QuestionAuditeeType.class);
        addEntity(QuestionComments.class);
        addEntity(QuestionDocument.class);
        addEntity(QuestionFindingCategory.class);
        addEntity(QuestionGroupClassCategory.class);
        addEntity(QuestionLeadingQuestion.class);
        addEntity(QuestionQCategory.class);
        addEntity(ReduceRiskControl.class);
        addEntity(ReduceRiskControlCategory.class);
        addEntity(ReduceRiskControlCustomField.class);
        addEntity(Reference.class);
        addEntity(Report.class);
        addEntity(ResponsibleActionCategory.class);
        addEntity(ResponsibleActionCategoryByJobTitle.class);
        addEntity(ResponsibleActionCategoryByRole.class);
        addEntity(RestrictActionCategoryByJobTitle.class);
        addEntity(RestrictActionCategoryByRole.class);
        addEntity(RestrictActionCategoryByUser.class);
        addEntity(RiskLevel.class);
        addEntity(RiskScore.class);
        addEntity(RoleSetItem.class);
        addEntity(ScheduleTask.class);
        addEntity(SchemaInfo.class);
        addEntity(Severity.class);
        addEntity(SpecificAuditStatus.class);
        addEntity(SpecificFindingStatus.class);
        addEntity(SpecificRole.class);
        // ActionAttachment is registered here, far from the other Action entries. As with every
        // call, where it appears changes nothing unless its entity name collides with that of
        // another class.
        addEntity(ActionAttachment.class);
        addEntity(StandaloneDefaultAction.class);
        addEntity(State.class);
        addEntity(TemplateAuditFilterStatus.class);
        addEntity(TestSample.class);
        addEntity(TestType.class);
        addEntity(User.class);
        addEntity(UserCompetence.class);
        addEntity(UserJobTitle.class);
        addEntity(UserRole.class);
        addEntity(UserUserGroup.class);
        // The last three registrations fall outside the alphabetical run above, and they are
        // handled exactly like the rest. Like any call in this list, they win over an earlier
        // class only if a name is shared.
        addEntity(SystemLanguage.class);
        addEntity(History.class);
        // AuditAnswers is a different class from AuditAnswer, which was registered earlier. The
        // two share a table entry only if their descriptors report the same entity name, and in
        // that case this later call replaces the earlier class.
        addEntity(AuditAnswers.class);

        // Assigned only after every registration, and exactly once, which Java requires for a
        // blank static final field. Collections.unmodifiableMap returns a view, not a copy. Since
        // entities is private and written nowhere else, the view's contents stay as filled above
        // for the life of the class.
        ENTITIES = Collections.unmodifiableMap(entities);
    }

    // Registers the class under the entity name reported by its descriptor.
    private static void addEntity(Class<?> entityClass) {
        // A new descriptor is built for each class and dropped as soon as its name has been read.
        // The descriptor itself is not kept in the map, so anything else it computes is discarded.
        EntityDescriptor entityDescriptor = new EntityDescriptor(entityClass);
        // Stores the Class object itself as the value. put returns any class previously stored
        // under the same name, but that result is ignored, so a name clash passes silently.
        // HashMap accepts a null key, so a descriptor that returned null would register its class
        // under null instead of failing here.
        entities.put(entityDescriptor.getEntityName(), entityClass);
    }
}
