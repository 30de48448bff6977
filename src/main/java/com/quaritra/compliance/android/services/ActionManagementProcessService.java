/*
 * Decides which workflow an action follows and which transitions it offers. The check methods pass
 * each action to applyWorkflow. applyWorkflow asks findWorkflow for the first rule whose criteria
 * all pass in matches, falling back to the company default. When the workflow changes, it picks
 * the new status through the step mappings or the workflow's default. Audit data for an action is
 * read lazily through one ActionContext per evaluation, so later rules reuse it. SQLExceptions
 * from the queries made here are rethrown as IllegalStateException.
 */
package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.HelperFactory;
import com.quaritra.compliance.android.database.CMOBaseDaoImpl;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRule;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleActionCategory;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleActionPriority;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleAuditee;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleFindingCategory;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleGroup;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleQTemplate;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleQTemplateCategory;
import com.quaritra.compliance.android.database.entities.ActionWorkflowRuleQTemplateClass;
import com.quaritra.compliance.android.database.entities.ActionWorkflowStep;
import com.quaritra.compliance.android.database.entities.ActionWorkflowStepMapping;
import com.quaritra.compliance.android.database.entities.ActionWorkflowTransition;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Company;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowRuleActionCategoryHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowRuleActionPriorityHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowRuleAuditeeHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowRuleFindingCategoryHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowRuleGroupHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowRuleHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowRuleQTemplateCategoryHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowRuleQTemplateClassHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowRuleQTemplateHelper;
import com.quaritra.compliance.android.database.helpers.ActionWorkflowStepHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.utils.Commons;
import com.google.common.base.Strings;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Action workflow management: which workflow an action follows (the action workflow rules, in
 * priority order; the company's default workflow when no rule matches), and which transitions
 * it can take from its current step.
 * <p>A rule matches an action when, for each of its criteria (action category, priority, auditee,
 * finding category, group, form, form category, form class), either the rule has no
 * entries for that criterion or the action's value is one of them.
 */
public final class ActionManagementProcessService {

    /**
     * Only static methods; no instances are made.
     */
    private ActionManagementProcessService() {
    }

    /**
     * Transitions of the action's workflow keyed by transition id.
     *
     * @param fromCurrentStepOnly true: only the transitions leaving the action's current step;
     *                            false: all transitions of its workflow
     */
    public static Map<String, ActionWorkflowTransition> getAvailableTransitions(Action action, boolean fromCurrentStepOnly) {
        // Insertion order keeps the query's order; the map stays empty when the action has no
        // workflow or its current step cannot be found.
        Map<String, ActionWorkflowTransition> result = new LinkedHashMap<>();
        if (Strings.isNullOrEmpty(action.actionWorkflowId)) {
            return result;
        }
        List<ActionWorkflowTransition> transitions;
        try {
            CMOBaseDaoImpl<ActionWorkflowTransition, String> dao = new CMOBaseDaoImpl<>(
                    HelperFactory.getHelper().getConnectionSource(), ActionWorkflowTransition.class);
            if (fromCurrentStepOnly) {
                ActionWorkflowStep step = ActionWorkflowStepHelper.getInstance().getByAction(action);
                // No current step means no transitions, even though the workflow itself may have
                // some.
                if (step == null) {
                    return result;
                }
                transitions = dao.queryBuilder().where()
                        .eq(ActionWorkflowTransition.COL_WORKFLOW, action.actionWorkflowId)
                        .and().eq(ActionWorkflowTransition.COL_FROM_STEP, step.actionWorkflowStepId)
                        .query();
            } else {
                transitions = dao.queryBuilder().where()
                        .eq(ActionWorkflowTransition.COL_WORKFLOW, action.actionWorkflowId)
                        .query();
            }
        } catch (SQLException e) {
            // Wrapped as an unchecked exception, so a failed query reaches the caller instead of
            // yielding an empty map.
            throw new IllegalStateException("cannot get transitions of action workflow", e);
        }
        for (ActionWorkflowTransition transition : transitions) {
            // A repeated id overwrites the earlier transition but keeps that entry's position in
            // the map.
            result.put(transition.actionWorkflowTransitionId, transition);
        }
        return result;
    }

    /**
     * Puts the action (not saved here) on the workflow its rules give. When the workflow changes,
     * the status follows the step mapping of its current step, or becomes the new workflow's
     * default status.
     */
    public static void checkActionWorkflowChanges(Action newAction) {
        // The changed flag is dropped; the caller saves the action itself.
        applyWorkflow(newAction);
    }

    /**
     * Re-evaluates the workflow of the actions of the audit and saves those that changed.
     */
    public static void checkActionsRelatedToAuditWorkflow(String auditId) {
        // Every action linked to the audit is re-evaluated, whether or not its rule inputs
        // changed.
        updateActions(ActionHelper.getInstance().getByRelatedAudit(auditId));
    }

    /**
     * Re-evaluates the workflow of the actions of the finding and saves those that changed.
     */
    public static void checkActionsRelatedToFindingWorkflow(String findingId) {
        // An unknown finding id leaves all actions untouched.
        Finding finding = FindingHelper.getInstance().queryForId(findingId);
        if (finding == null) {
            return;
        }
        updateActions(ActionHelper.getInstance().getByRelatedFinding(finding));
    }

    private static void updateActions(List<Action> actions) {
        for (Action action : actions) {
            // Only actions whose workflow changed get a new modified time and are written; the
            // rest are not saved.
            if (applyWorkflow(action)) {
                action.modifiedDateTime = new Date();
                ActionHelper.getInstance().update(action);
            }
        }
    }

    /**
     * @return true when the action's workflow was changed
     */
    private static boolean applyWorkflow(Action action) {
        String workflowId = findWorkflow(action);
        // Null comes back when no rule matches and there is no company or no default workflow. In
        // that case, or when the workflow found is already the action's, neither workflow nor
        // status changes.
        if (workflowId == null || workflowId.equals(action.actionWorkflowId)) {
            return false;
        }
        Timber.d("action %s moves to workflow %s", action.actionId, workflowId);
        Long mappedStatus = null;
        // Mapping needs an existing workflow and status; an action without them goes straight to
        // the default status.
        if (!Strings.isNullOrEmpty(action.actionWorkflowId) && action.actionStatusCode != null) {
            // Looked up while the action still holds its old workflow id and status, which are
            // overwritten below.
            ActionWorkflowStep currentStep = ActionWorkflowStepHelper.getInstance().getByAction(action);
            if (currentStep != null) {
                mappedStatus = getMappedStatus(currentStep, workflowId);
            }
        }
        action.actionWorkflowId = workflowId;
        // Example: the current step maps to step T of the new workflow W, so the status becomes
        // T's status. Without such a mapping it becomes W's default status from
        // ActionWorkflowHelper.
        action.actionStatusCode = mappedStatus != null
                ? mappedStatus
                : ActionWorkflowHelper.getInstance().getDefaultActionStatusId(workflowId);
        return true;
    }

    /**
     * The status of the step of the new workflow the current step is mapped to, or null.
     */
    private static Long getMappedStatus(ActionWorkflowStep currentStep, String workflowId) {
        try {
            CMOBaseDaoImpl<ActionWorkflowStepMapping, String> dao = new CMOBaseDaoImpl<>(
                    HelperFactory.getHelper().getConnectionSource(), ActionWorkflowStepMapping.class);
            // Every mapping out of the current step, whatever workflow its target is in.
            List<ActionWorkflowStepMapping> mappings = dao.queryBuilder().where()
                    .eq(ActionWorkflowStepMapping.COL_FROM_STEP, currentStep.actionWorkflowStepId)
                    .query();
            for (ActionWorkflowStepMapping mapping : mappings) {
                ActionWorkflowStep target = ActionWorkflowStepHelper.getInstance().queryForId(mapping.toActionWorkflowStepId);
                // The first target that exists and belongs to the new workflow wins; targets in
                // other workflows are skipped.
                if (target != null && workflowId.equals(target.actionWorkflowId)) {
                    return target.actionStatusId;
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot get action workflow step mappings", e);
        }
        return null;
    }

    /**
     * The workflow of the first matching rule, the company's default workflow when none matches.
     */
    private static String findWorkflow(Action action) {
        // One context serves all rules, so data loaded while checking one rule is reused by the
        // next.
        ActionContext context = new ActionContext(action);
        // Rules are tried in the order queryForAll returns them; the first match decides.
        for (ActionWorkflowRule rule : ActionWorkflowRuleHelper.getInstance().queryForAll()) {
            if (matches(rule.actionWorkflowRuleId, context)) {
                return rule.actionWorkflowId;
            }
        }
        Company company = CmoApplication.getInstance().getCompany();
        // Null without a company, which makes applyWorkflow leave the action alone.
        return company == null ? null : company.defaultActionWorkflowId;
    }

    private static boolean matches(String ruleId, ActionContext context) {
        List<Object> categories = new ArrayList<>();
        for (ActionWorkflowRuleActionCategory item : ActionWorkflowRuleActionCategoryHelper.getInstance().getByActionWorkflowRule(ruleId)) {
            categories.add(item.actionCategoryId);
        }
        // Each criterion returns early on failure, so later criteria and their queries are
        // skipped.
        if (!matchesOne(categories, context.action.actionCategoryId)) {
            return false;
        }

        List<Object> priorities = new ArrayList<>();
        for (ActionWorkflowRuleActionPriority item : ActionWorkflowRuleActionPriorityHelper.getInstance().getByActionWorkflowRule(ruleId)) {
            // Priority ids are compared in their String.valueOf form, e.g. priority 3 as "3",
            // against the action's priority id.
            priorities.add(String.valueOf(item.actionPriorityId));
        }
        if (!matchesOne(priorities, context.action.actionPriorityId)) {
            return false;
        }

        List<Object> auditees = new ArrayList<>();
        for (ActionWorkflowRuleAuditee item : ActionWorkflowRuleAuditeeHelper.getInstance().getByActionWorkflowRule(ruleId)) {
            // Both sides are lower-cased, so auditee ids that differ only in case, e.g. "AB12" and
            // "ab12", match; null stays null.
            auditees.add(item.auditeeId == null ? null : item.auditeeId.toLowerCase());
        }
        if (!matchesOne(auditees, context.action.auditeeId == null ? null : context.action.auditeeId.toLowerCase())) {
            return false;
        }

        List<Object> findingCategories = new ArrayList<>();
        for (ActionWorkflowRuleFindingCategory item : ActionWorkflowRuleFindingCategoryHelper.getInstance().getByActionWorkflowRule(ruleId)) {
            findingCategories.add(item.findingCategoryId);
        }
        if (!matchesOne(findingCategories, context.action.findingCategoryId)) {
            return false;
        }

        List<Object> groups = new ArrayList<>();
        for (ActionWorkflowRuleGroup item : ActionWorkflowRuleGroupHelper.getInstance().getByActionWorkflowRule(ruleId)) {
            groups.add(item.groupId);
        }
        if (!matchesOne(groups, context.action.groupId)) {
            return false;
        }

        List<Object> templates = new ArrayList<>();
        for (ActionWorkflowRuleQTemplate item : ActionWorkflowRuleQTemplateHelper.getInstance().getByActionWorkflowRule(ruleId)) {
            templates.add(item.qTemplateId);
        }
        // The form id comes from the audit found through the action's question. It is fetched even
        // when the rule has no form entries, since the argument is evaluated before matchesOne
        // runs.
        if (!matchesOne(templates, context.getQTemplateId())) {
            return false;
        }

        List<Long> templateCategories = new ArrayList<>();
        for (ActionWorkflowRuleQTemplateCategory item : ActionWorkflowRuleQTemplateCategoryHelper.getInstance().getByActionWorkflowRule(ruleId)) {
            templateCategories.add(item.qTemplateCategoryId);
        }
        // Categories and classes are sets on the audit side: a rule with entries passes when at
        // least one is shared, e.g. rule {2, 7} and audit {7}. Collections.disjoint is true only
        // when none is shared.
        if (!templateCategories.isEmpty() && Collections.disjoint(templateCategories, context.getAuditCategories())) {
            return false;
        }

        List<Long> templateClasses = new ArrayList<>();
        for (ActionWorkflowRuleQTemplateClass item : ActionWorkflowRuleQTemplateClassHelper.getInstance().getByActionWorkflowRule(ruleId)) {
            templateClasses.add(item.qTemplateClassId);
        }
        // Unlike the form id, audit classes (like categories above) are fetched only when the rule
        // has entries, because the boolean operator stops early.
        return templateClasses.isEmpty() || !Collections.disjoint(templateClasses, context.getAuditClasses());
    }

    /**
     * An empty restriction accepts any value; otherwise the value must be one of the entries.
     */
    private static boolean matchesOne(List<Object> allowed, Object value) {
        // No entries means the rule does not restrict this criterion.
        if (allowed.isEmpty()) {
            return true;
        }
        for (Object item : allowed) {
            // One equal entry is enough.
            if (Commons.objectEquals(item, value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The action with the data of its audit, read once per evaluation.
     */
    private static class ActionContext {
        /**
         * The action being evaluated; the other fields are caches filled on demand.
         */
        final Action action;
        /**
         * Kept apart from audit being null, so an action whose audit is missing is not looked up
         * again for each rule.
         */
        private boolean auditLoaded;
        private Audit audit;
        private List<Long> auditCategories;
        private List<Long> auditClasses;

        ActionContext(Action action) {
            this.action = action;
        }

        private Audit getAudit() {
            if (!auditLoaded) {
                auditLoaded = true;
                // The audit is reached only through the action's question; without a question id
                // the audit stays null and the form id is null.
                if (!Strings.isNullOrEmpty(action.auditQuestionId)) {
                    AuditQuestion question = AuditQuestionHelper.getInstance().queryForId(action.auditQuestionId);
                    if (question != null) {
                        audit = AuditHelper.getInstance().queryForId(question.auditId);
                    }
                }
            }
            return audit;
        }

        Long getQTemplateId() {
            Audit relatedAudit = getAudit();
            return relatedAudit == null ? null : relatedAudit.qTemplateId;
        }

        List<Long> getAuditCategories() {
            // Filled on the first request by ActionService and reused for the remaining rules.
            if (auditCategories == null) {
                auditCategories = ActionService.getRelatedAuditCategories(action);
            }
            return auditCategories;
        }

        List<Long> getAuditClasses() {
            if (auditClasses == null) {
                auditClasses = ActionService.getRelatedAuditClasses(action);
            }
            return auditClasses;
        }
    }
}
