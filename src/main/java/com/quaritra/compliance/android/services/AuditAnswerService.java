/*
 * Decides whether audit answers count as answered or active and whether the logged-in user may
 * pick them, and keeps an audit bundle's class and workflow categories in step with a chosen
 * answer. The static predicates and helpers work on answer wrappers and share no state. The lazily
 * created singleton registers on the application event bus and caches the excluded-role rows of
 * one question template for checkAnswerByRoleRestricition. It discards itself on a FULL or INIT
 * sync, so the next getInstance builds a fresh instance with an empty cache.
 */
package com.quaritra.compliance.android.services;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.AnswerClassCategory;
import com.quaritra.compliance.android.database.entities.AnswerExcludedRole;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.helpers.AnswerClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AnswerExcludedRoleHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.CustomFieldItemHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.quaritra.compliance.android.events.SyncLaunchedEvent;
import com.quaritra.compliance.android.sync.SyncType;
import com.google.common.base.Predicate;
import com.google.common.base.Strings;
import com.google.common.collect.Iterables;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class AuditAnswerService {

    public static final String TAG = AuditAnswerService.class.getSimpleName();

    /**
     * Set to null by onSyncLaunched, after which getInstance creates a new instance.
     */
    private static AuditAnswerService instance;

    /**
     * Null and empty values never count as answered, and a value without "|" counts when it is
     * non-empty. Example: "5|12" is answered and "|12" is not.
     */
    public static final Predicate<AuditAnswer> IS_ANSWERED = new Predicate<AuditAnswer>() {
        @Override
        public boolean apply(AuditAnswer input) {

            boolean isNullOrEmpty = Strings.isNullOrEmpty(input.getAnswerValue()),
                    isValueContainsSectionId = !isNullOrEmpty && input.getAnswerValue().contains("|");

            if (!isValueContainsSectionId) {
                return !isNullOrEmpty;
            }

            // composite values count as answered when the part before "|" is non-empty
            String singleValue = input.getAnswerValue().substring(0, input.getAnswerValue().indexOf("|"));

            return singleValue.length() > 0;
        }
    };

    public static final Predicate<AuditAnswer> IS_COMPLETE_FORM = new Predicate<AuditAnswer>() {
        @Override
        public boolean apply(AuditAnswer input) {
            return input.answerTypeCode == AnswerType.COMPLETE_FORM_WORKFLOW;
        }
    };

    public static final Predicate<AuditAnswerWrapper> IS_VISIBLE = new Predicate<AuditAnswerWrapper>() {
        @Override
        public boolean apply(AuditAnswerWrapper input) {
            return input.isVisible(true);
        }
    };

    private final AuditAnswerHelper auditAnswerHelper;

    /**
     * Excluded-role rows for the template in answerExcludedRolesTemplateId. Null until the first
     * role check.
     */
    public List<AnswerExcludedRole> answerExcludedRoles;

    /**
     * Template the cache was loaded for. It is compared with the template of the checked answer's
     * question.
     */
    private long answerExcludedRolesTemplateId;

    private final EventBus eventBus = CmoApplication.getInstance().getEventBus();

    private AuditAnswerService() {

        // Registering lets onSyncLaunched receive SyncLaunchedEvent. The instance unregisters
        // itself there.
        eventBus.register(this);
        auditAnswerHelper = AuditAnswerHelper.getInstance();
    }

    /**
     * synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized AuditAnswerService getInstance() {

        if (instance == null) {
            instance = new AuditAnswerService();
        }

        return instance;
    }

    /**
     * An answer with no leading answers is active. Otherwise it is active when any leading answer
     * passes IS_ANSWERED. The leading list must be filled in before the call, because null throws
     * NullPointerException.
     */
    public static boolean isActive(AuditAnswerWrapper auditAnswerWrap) {

        if (auditAnswerWrap.getLeadingAuditAnswers() == null) {
            throw new NullPointerException("Fill leadingAuditAnswers collection");
        }

        return auditAnswerWrap.getLeadingAuditAnswers().size() == 0 || Iterables.any(auditAnswerWrap.getLeadingAuditAnswers(), IS_ANSWERED);
    }

    /**
     * Matches the exact type code and keeps input order. Returns an empty list when nothing
     * matches.
     */
    public static List<AuditAnswerWrapper> getAnswersByTypeCode(List<AuditAnswerWrapper> allAnswers, int answerTypeCode) {

        List<AuditAnswerWrapper> result = new ArrayList<>();

        for (AuditAnswerWrapper auditAnswerWrapper : allAnswers) {
            if (auditAnswerWrapper.answerTypeCode == answerTypeCode) result.add(auditAnswerWrapper);
        }

        return result;
    }

    public static void addAuditClassCategories(AuditAnswerWrapper answer, AuditBundle bundle) {

        // Fills the wrapper's category list when it is null, so the clear below has a list to work
        // on. The list is then reloaded with all the answer's categories from the database.
        hasTypeCategory(answer, bundle);

        List<AnswerClassCategory> answerClassCategories = AnswerClassCategoryHelper.getInstance().getByAnswer(answer.answerId);
        answer.getClassesCategories().clear();
        answer.getClassesCategories().addAll(answerClassCategories);

        for (AnswerClassCategory answerClassCategory : answer.getClassesCategories()) {

            AuditClassCategory auditClassCategory;
            AuditWorkflowClassCategory workflowClassCategory;

            // Workflow-only categories go to the bundle's workflow list in memory only. The others
            // go to the audit list, which is written through AuditClassCategoryHelper.
            if (answerClassCategory.forWorkflowOnly) {

                workflowClassCategory = new AuditWorkflowClassCategory(bundle.getAudit().auditId, answerClassCategory.qTemplateClassId, answerClassCategory.qTemplateCategoryId, answerClassCategory.severityId);

                // Added only when not already present and when both template ids are set and
                // positive. For example, class 3 with category 0 is skipped.
                if (!bundle.getAuditWorkflowClassCategories().contains(workflowClassCategory)
                    && answerClassCategory.qTemplateClassId != null
                    && answerClassCategory.qTemplateCategoryId != null
                    && answerClassCategory.qTemplateClassId > 0
                    && answerClassCategory.qTemplateCategoryId > 0) {

                    bundle.getAuditWorkflowClassCategories().add(workflowClassCategory);
                }

            } else {

                auditClassCategory = new AuditClassCategory(bundle.getAudit().auditId, answer.auditAnswerId, answerClassCategory.qTemplateCategoryId, answerClassCategory.qTemplateClassId, answerClassCategory.severityId);

                // add the fetched category to the collection
                if (!bundle.getAuditClassCategories().contains(auditClassCategory)) {
                    bundle.getAuditClassCategories().add(auditClassCategory);
                }

                // The whole audit category list is written each time a non-workflow category is
                // handled.
                AuditClassCategoryHelper.getInstance().createOrUpdateDatas(bundle.getAuditClassCategories());
            }
        }
    }

    /**
     * Mirrors addAuditClassCategories: it reloads the answer's categories and then removes the
     * matching entries from the bundle's lists.
     */
    public static void removeAuditClassCategories(AuditAnswerWrapper answer, AuditBundle bundle) {

        hasTypeCategory(answer, bundle);

        List<AnswerClassCategory> answerClassCategories = AnswerClassCategoryHelper.getInstance().getByAnswer(answer.answerId);
        answer.getClassesCategories().clear();
        answer.getClassesCategories().addAll(answerClassCategories);

        for (AnswerClassCategory answerClassCategory : answer.getClassesCategories()) {

            AuditClassCategory auditClassCategory;
            AuditWorkflowClassCategory workflowClassCategory;

            if (answerClassCategory.forWorkflowOnly) {

                workflowClassCategory = new AuditWorkflowClassCategory(bundle.getAudit().auditId, answerClassCategory.qTemplateClassId, answerClassCategory.qTemplateCategoryId, answerClassCategory.severityId);
                bundle.getAuditWorkflowClassCategories().remove(workflowClassCategory);

            } else {
                auditClassCategory = new AuditClassCategory(bundle.getAudit().auditId, answer.auditAnswerId, answerClassCategory.qTemplateCategoryId, answerClassCategory.qTemplateClassId, answerClassCategory.severityId);
                // Clears the stored rows for the whole audit. The createOrUpdateDatas call at the
                // end of each iteration then writes back the bundle list that remains.
                AuditClassCategoryHelper.getInstance().clearForAudit(auditClassCategory.auditId);
                bundle.getAuditClassCategories().remove(auditClassCategory);
            }

            AuditClassCategoryHelper.getInstance().createOrUpdateDatas(bundle.getAuditClassCategories());
        }
    }

    /**
     * Loads the filtered categories only when the wrapper has none yet, and reports whether any
     * category is present afterwards.
     */
    private static boolean hasTypeCategory(AuditAnswerWrapper answer, AuditBundle bundle) {

        if (answer.getClassesCategories() == null) {
            fillAnswerClassesCategories(answer, bundle);
        }

        return !answer.getClassesCategories().isEmpty();
    }

    /**
     * Keeps a category when each of its set ids appears in the bundle's template lists. A null id
     * passes its own check when the other id is set, and a category with both ids null is dropped.
     * Example: category id 7 with a null class id is kept if 7 is in getQTemplateCategories.
     */
    private static void fillAnswerClassesCategories(AuditAnswerWrapper answer, AuditBundle bundle) {

        List<AnswerClassCategory> allCategories = AnswerClassCategoryHelper.getInstance().getByAnswer(answer.answerId);
        List<AnswerClassCategory> acceptedCategories = new ArrayList<>();

        for (AnswerClassCategory category : allCategories) {

            Boolean isCorrectCategoryId = false;
            Boolean isCorrectTypeId = false;

            if (category.qTemplateCategoryId == null && category.qTemplateClassId == null) {
                continue;
            }

            if (category.qTemplateCategoryId != null || category.qTemplateClassId == null) {

                for (Long tpCategoryId : bundle.getQTemplateCategories()) {
                    if (tpCategoryId.equals(category.qTemplateCategoryId)) {
                        isCorrectCategoryId = true;
                        break;
                    }
                }
            } else {
                isCorrectCategoryId = true;
            }

            if (category.qTemplateClassId != null || category.qTemplateCategoryId == null) {

                for (Long qTemplateTypeId : bundle.getQTemplateTypes()) {
                    if (qTemplateTypeId.equals(category.qTemplateClassId)) {
                        isCorrectTypeId = true;
                        break;
                    }
                }
            } else {
                isCorrectTypeId = true;
            }

            if (isCorrectCategoryId && isCorrectTypeId) {
                acceptedCategories.add(category);
            }
        }

        answer.setClassesCategories(acceptedCategories);

    }

    /**
     * Delegates to AuditAnswerHelper by answer type code.
     */
    public List<AuditAnswer> select(int answerTypeCode) {
        return auditAnswerHelper.getByAnswerType(answerTypeCode);
    }

    /**
     * answerExcludedRoles is loaded from the template of the answer checked, and again when an
     * answer of another template is checked. It is reused for later answers of that template
     * until a FULL or INIT sync drops the instance. With no exclusions the answer is allowed.
     */
    public boolean checkAnswerByRoleRestricition(Answer answer) {

        // The answer's question is queried on every call, even when the cache is already loaded,
        // in order to compare templates.
        if (answerExcludedRoles == null || answerExcludedRolesTemplateId
                != ((Question) QuestionHelper.getInstance().queryForId(answer.questionId)).qTemplateId) {
            fillAnswersExcludedRoles(answer);
        }

        if (answerExcludedRoles.isEmpty()) {
            return true;
        }

        List<Long> answerSpecificRoles = new ArrayList<>();

        // The cache holds rows for the whole template, so only rows for this answer count.
        for (AnswerExcludedRole answerExcludedRole : answerExcludedRoles) {
            if (answerExcludedRole.answerId == answer.answerId) {
                answerSpecificRoles.add(Long.valueOf(answerExcludedRole.roleCode));
            }
        }

        // Remove from users roles codes those that defined at answerExcludedRole table
        List<Long> userRoles = new ArrayList<>(CmoApplication.getInstance().getLoggedInUser().getUsersSpecificRoles().keySet());
        // Example: user roles {1,2} minus excluded {2} leaves {1}, so the answer is allowed. With
        // excluded {1,2} nothing is left, and it is refused.
        userRoles.removeAll(answerSpecificRoles);
        // After remove condition - some codes from user roles still must be there
        return !userRoles.isEmpty();
    }

    private void fillAnswersExcludedRoles(Answer answer) {

        AnswerExcludedRoleHelper answerExcludedRoleHelper = AnswerExcludedRoleHelper.getInstance();
        QuestionHelper questionHelper = QuestionHelper.getInstance();

        Question question = (Question) questionHelper.queryForId(answer.questionId);

        List<AnswerExcludedRole> result = answerExcludedRoleHelper.getByTemplateId(question.qTemplateId);

        // A null helper result becomes an empty list, so the isEmpty check in the caller never
        // meets null.
        if (result == null) {
            result = new ArrayList<>();
        }

        answerExcludedRoles = result;
        answerExcludedRolesTemplateId = question.qTemplateId;
    }

    @Subscribe
    public void onSyncLaunched(SyncLaunchedEvent event) {

        // Unregistering before dropping the instance means the old object gets no more events and
        // its role cache is never reused. Other sync types keep the instance.
        if (event.getSyncType() == SyncType.FULL || event.getSyncType() == SyncType.INIT) {
            eventBus.unregister(this);
            instance = null;
        }
    }

    /**
     * Answers without advanced settings, or whose settings don't parse as a long, are allowed.
     * Otherwise the answer is allowed only when a custom field item with that id exists; for
     * example, settings "42" need item 42.
     */
    public boolean checkAnswerByCustomField(Answer answer, Long customFieldId) {
        if (answer.advancedSettings == null) {
            return true;
        } else {
            try {
                customFieldId = Long.parseLong(answer.advancedSettings);
            } catch (NumberFormatException e) {
                Timber.e(e, "Cannot parse custom field id from answer advanced settings");
                return true;
            }
            return CustomFieldItemHelper.getInstance().queryForId(customFieldId) != null;
        }
    }
}
