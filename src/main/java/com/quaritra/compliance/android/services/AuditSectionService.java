/*
 * Decides whether an audit section is shown, and for workflow-controlled sections whether it can
 * be edited, by running separate checks against an AuditBundle: auditor links, visible questions,
 * template classes, template categories and workflow permissions. Several checks write results
 * back onto the section (its class list, category list and editable flag), so calling them has
 * side effects beyond the returned boolean. The workflow check picks the current workflow stage,
 * turns that stage's projection restrictions or the bundle's CBI permissions into permission
 * models, and then compares their view and edit role sets with the logged-in user's specific
 * roles. A separate check tells whether every active section's visible questions have their
 * mandatory answers filled.
 */
package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditorQSectionAuditQSection;
import com.quaritra.compliance.android.database.entities.EventTemplate;
import com.quaritra.compliance.android.database.entities.EventTemplateStage;
import com.quaritra.compliance.android.database.entities.QSectionPermissionModel;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateCategory;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateClass;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.android.database.entities.RoleSetItem;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.helpers.AuditorQSectionAuditQSectionHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateStageHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateStageQTemplateProjectionHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateProjectionQSectionRestrictionHelper;
import com.quaritra.compliance.android.json.entities.EventWorkflowStage;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class AuditSectionService {
    /**
     * A section is visible when the audit has no auditor-section links at all, or when one of
     * those links names this section's qSectionId; a null result from the helper counts the same
     * as an empty list.
     */
    public static boolean isVisibleByAuditor(AuditQSection section) {
        List<AuditorQSectionAuditQSection> auditorSections = AuditorQSectionAuditQSectionHelper.getInstance().getByAudit(section.auditId);
        return auditorSections == null || auditorSections.isEmpty() || Iterables.any(auditorSections, auditorSection -> auditorSection.qSectionId == section.qSectionId);
    }

    /**
     * Returns true as soon as one question passes isVisible(true). A section with a null question
     * list, an empty list or only hidden questions returns false.
     */
    public static boolean doesHaveVisibleQuestions(AuditQSection section, AuditBundle bundle) {
        List<AuditQuestion> questions = bundle.getQuestions(section);
        if (questions != null) {
            for (AuditQuestion question : questions) {
                if (question.isVisible(true)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * When the bundle has no section-class links at all, this returns true before setClasses
     * runs, so the section's class list keeps its earlier value.
     */
    public static boolean isVisibleByClass(AuditQSection section, AuditBundle bundle) {
        if (bundle.getQSectionQTemplateClasses().isEmpty()) {
            return true;
        }
        List<Long> sectionClasses = new ArrayList<>();
        List<QSectionQTemplateClass> classLinks = bundle.getQSectionQTemplateClasses();
        for (QSectionQTemplateClass templateClass : classLinks) {
            if (templateClass.qSectionId == section.qSectionId) {
                sectionClasses.add(templateClass.qTemplateClassId);
            }
        }
        // The collected ids replace the section's class list even when no link matched, so an
        // earlier value is cleared here.
        section.setClasses(sectionClasses);
        // A section with no class links is not restricted by class.
        if (sectionClasses.isEmpty()) {
            return true;
        }
        List<AuditClassCategory> auditClassCategories = bundle.getAuditClassCategories();
        for (AuditClassCategory category : auditClassCategories) {
            // Visible when any class category of the audit names one of the section's classes;
            // entries with a null class id never match. Example: the section links classes 7 and 9
            // and the audit has a category row with class 9, so this returns true.
            if (category.qTemplateClassId != null && sectionClasses.contains(category.qTemplateClassId)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVisibleByCategory(AuditQSection section, AuditBundle bundle) {
        List<QSectionQTemplateCategory> categories = bundle.getQSectionQTemplateCategories();
        // Unlike the class check, this early return skips setCategories only when the bundle has
        // no category links at all.
        if (categories.isEmpty()) {
            return true;
        }
        List<Long> sectionCategories = new ArrayList<>();
        for (QSectionQTemplateCategory category : categories) {
            if (section.qSectionId == category.qSectionId) {
                sectionCategories.add(category.qTemplateCategoryId);
            }
        }
        section.setCategories(sectionCategories);
        // A section with no category links is not restricted by category.
        if (sectionCategories.isEmpty()) {
            return true;
        }
        List<AuditClassCategory> auditClassCategories = bundle.getAuditClassCategories();
        for (AuditClassCategory category : auditClassCategories) {
            // Visible when any class category row of the audit carries one of the section's
            // category ids.
            if (sectionCategories.contains(category.qTemplateCategoryId)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isVisibleByWorkflow(AuditQSection section, AuditBundle bundle) {
        Audit audit = bundle.getAudit();

        // Audits with no event template are never hidden by workflow.
        if (Strings.isNullOrEmpty(audit.eventTemplateId)) {
            return true;
        }
        AuditWorkflowService workflowService = AuditWorkflowService.getInstance();
        // Stage-based visibility applies only when the template's steps have responsible users and
        // the audit either already has workflow stages or needs its workflow started
        // automatically; otherwise control falls through to the CBI permission check.
        if (workflowService.isStepsHaveResponsible(audit.eventTemplateId) &&
            (bundle.getEventWorkflowStages().size() > 0 || bundle.isNeedToAutoInitiateWorkflowForAudit())) {
            EventTemplate eventTemplate = bundle.getEventTemplate();
            if (eventTemplate == null) {
                return true;
            }
            List<EventTemplateStage> eventTemplateStages = EventTemplateStageHelper.getInstance().getByEventTemplateId(eventTemplate.eventTemplateId);
            // The template stage is chosen by the position of the last workflow stage within the
            // bundle's stage list, so the bundle's workflow stages and the template's stages are
            // matched by index. Example: the last stage sits at index 2, so template stage 2 is
            // used.
            EventWorkflowStage currentStage = workflowService.getLastStage(bundle.getEventWorkflowStages());
            if (currentStage != null) {
                int index = bundle.getEventWorkflowStages().indexOf(currentStage);
                EventTemplateStage eventTemplateStage = eventTemplateStages.get(index);
                return isVisibleBasedOnStartedWorkflow(section, bundle, eventTemplateStage);
            } else if (currentStage == null && bundle.getEventWorkflowStages().size() <= 0) {
                return isVisibleBasedOnStartedWorkflow(section, bundle, eventTemplateStages.get(0));
            } else if (bundle.isNeedToAutoInitiateWorkflowForAudit()) {
                return isVisibleBasedOnStartedWorkflow(section, bundle, eventTemplateStages.get(0));
            }
        }
        if (bundle.getEventTemplateCBI() != null) {
            List<QSectionPermissionModel> permissionModelList = bundle.getQSectionPermissionsCBI(section);
            // Only CBI permissions that name this exact section take part; when none match, the
            // section stays visible.
            if (permissionModelList != null && !permissionModelList.isEmpty()) {
                List<QSectionPermissionModel> sectionPermissions = new ArrayList<>();
                for (QSectionPermissionModel sectionPermissionsCBI : permissionModelList) {
                    if (sectionPermissionsCBI.qSectionID == section.qSectionId) {
                        sectionPermissions.add(sectionPermissionsCBI);
                    }
                }

                if (!sectionPermissions.isEmpty()) {
                    return isSectionVisible(section, sectionPermissions, bundle);
                }
            }
        }
        return true;
    }

    /**
     * Keeps only the projections that are assigned to both the stage and the audit, then keeps the
     * section's restrictions for those projections. Example: stage projections [1,2,3] and audit
     * projections [2,3,4] leave [2,3], so only restrictions on projection 2 or 3 are used. With no
     * such restriction the section is visible.
     */
    private static boolean isVisibleBasedOnStartedWorkflow(AuditQSection section, AuditBundle bundle, EventTemplateStage eventTemplateStage) {
        List<Long> projections = EventTemplateStageQTemplateProjectionHelper.getInstance()
            .getByEventTemplateStageId(eventTemplateStage.eventTemplateStageID);
        //filter projections by audit restriction
        List<Long> auditProjections = bundle.getQTemplateProjections();
        List<Long> stageAuditProjections = new ArrayList<>();
        for (Long currentProjection : projections) {
            if (auditProjections.contains(currentProjection)) {
                stageAuditProjections.add(currentProjection);
            }
        }
        List<QTemplateProjectionQSectionRestriction> restrictions = QTemplateProjectionQSectionRestrictionHelper.getInstance()
            .getQTemplateProjectionQSectionRestriction(bundle.getAudit().qTemplateId, section.qSectionId);
        List<QTemplateProjectionQSectionRestriction> sectionRestrictions = new ArrayList<>();
        for (QTemplateProjectionQSectionRestriction restriction : restrictions) {
            if (stageAuditProjections.contains(restriction.qTemplateProjectionID)) {
                sectionRestrictions.add(restriction);
            }
        }
        List<QSectionPermissionModel> permissionModelList = new ArrayList<>();
        for (QTemplateProjectionQSectionRestriction restriction : sectionRestrictions) {
            // Restrictions are copied into the permission model shape so that they can go through
            // the same role check as CBI permissions.
            QSectionPermissionModel permissionModel = new QSectionPermissionModel();
            permissionModel.id = restriction.id;
            permissionModel.qSectionID = restriction.qSectionID;
            permissionModel.editAllowedRoleSetID = restriction.editAllowedRoleSetID;
            permissionModel.viewAllowedRoleSetID = restriction.viewAllowedRoleSetID;
            permissionModel.qTemplateProjectionID = restriction.qTemplateProjectionID;
            permissionModelList.add(permissionModel);
        }

        return permissionModelList.isEmpty() || isSectionVisible(section, permissionModelList, bundle);
    }

    /**
     * Callers must pass a non-empty list, because the first entries of the deduplicated view and
     * edit lists are read without a size check. A first entry of null means anyone may view or
     * edit, 0 means no one may, and any other value means the user must hold a specific role
     * contained in one of the listed role sets.
     */
    private static boolean isSectionVisible(AuditQSection section, List<QSectionPermissionModel> qSectionPermissionsCBI, AuditBundle bundle) {
        List<SpecificRole> specificRoles = new ArrayList<>(CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles().values());
        List<Long> specificRoleIDs = new ArrayList<>();
        for (SpecificRole specificRole : specificRoles) {
            specificRoleIDs.add(specificRole.specificRoleId);
        }

        List<Long> canViewSections = new ArrayList<Long>();
        List<Long> canEditSections = new ArrayList<Long>();

        for (QSectionPermissionModel permissionCBI : qSectionPermissionsCBI) {
            if (!canViewSections.contains(permissionCBI.viewAllowedRoleSetID)) {
                canViewSections.add(permissionCBI.viewAllowedRoleSetID);
            }
            if (!canEditSections.contains(permissionCBI.editAllowedRoleSetID)) {
                canEditSections.add(permissionCBI.editAllowedRoleSetID);
            }
        }

        List<RoleSetItem> roleSetItems = bundle.getRoleSetItems();
        boolean canView = false;

        List<Long> roleIds = new ArrayList<>();
        if (canViewSections.get(0) == null) {
            canView = true;
        } else if (canViewSections.get(0) == 0) {
            canView = false;
        } else {

            // Role set items map role set ids to specific roles. Example: the view role sets are
            // [12], the items are (12→A) and (13→B), and the user holds A, so canView becomes
            // true.
            for (RoleSetItem item : roleSetItems) {
                if (canViewSections.contains(item.roleSetID)) {
                    roleIds.add(item.specificRoleID);
                }
            }

            roleIds.retainAll(specificRoleIDs);

            if (!roleIds.isEmpty()) {
                canView = true;
            }
        }

        // The editable flag is set only for sections the user can view; a hidden section keeps
        // whatever editable value it already had.
        if (canView) {
            if (canEditSections.get(0) == null) {
                section.setIsEditable(true);
            } else if (canEditSections.get(0) == 0) {
                section.setIsEditable(false);
            } else {
                // The same list is reused for the edit check, so the view matches must be cleared
                // first.
                roleIds.clear();
                for (RoleSetItem item : roleSetItems) {
                    if (canEditSections.contains(item.roleSetID)) {
                        roleIds.add(item.specificRoleID);
                    }
                }

                roleIds.retainAll(specificRoleIDs);
                section.setIsEditable(!roleIds.isEmpty());
            }
        }
        return canView;
    }

    public static boolean isAllMandatoryFieldsFilled(AuditBundle bundle) {
        // Only sections that pass the bundle's ACTIVE_SECTION filter are checked, and null
        // sections are skipped; the first section that fails makes the result false.
        Iterable<AuditQSection> sections = Iterables.filter(bundle.getAuditSectionsList(), bundle.ACTIVE_SECTION);
        for (AuditQSection section : Lists.newArrayList(sections)) {
            if (section != null && !isAllowMoveToNextSection(section, bundle)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isAllowMoveToNextSection(AuditQSection section, AuditBundle bundle) {
        // When the company allows navigation through mandatory sections, every section passes
        // without looking at its questions.
        if (CmoApplication.getInstance().getCompany().isAllowNavigationThroughMandatorySections) {
            return true;
        }
        // Only questions that pass ACTIVE_QUESTION are checked; each must report its mandatory
        // answers as filled.
        Iterable<AuditQuestion> questions = Iterables.filter(bundle.getQuestions(section), bundle.ACTIVE_QUESTION);
        List<AuditQuestion> questionList = Lists.newArrayList(questions);
        for (AuditQuestion question : questionList) {
            if (!question.isMandatoryAnswersFilled()) {
                return false;
            }
        }
        return true;
    }
}
