/*
 * Opens the editor for one finding by hosting an EditFindingFragment and filling this activity's
 * public fields from the launching intent. readExtras either loads an existing finding by ID,
 * together with its group, auditee and confidential users, or creates a new finding owned by the
 * logged-in user and links it to an audit question, a template question or both. Each related
 * entity it finds is cached in dataBundle. The activity ends when the fragment back stack becomes
 * empty. Callers build the launching intent with the nested Builder, which turns only its non-null
 * ids into extras.
 */
package com.quaritra.compliance.android.gui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Auditee;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.entities.FindingConfidentialUser;
import com.quaritra.compliance.android.database.entities.Group;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.entities.QTemplate;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.AuditeeHelper;
import com.quaritra.compliance.android.database.helpers.FindingConfidentialUserHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.helpers.GroupHelper;
import com.quaritra.compliance.android.database.helpers.QSectionHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;
import com.quaritra.compliance.android.database.helpers.UserHelper;
import com.quaritra.compliance.android.gui.adapters.ChainedAdapters;
import com.quaritra.compliance.android.gui.fragments.EditFindingFragment;
import com.quaritra.compliance.android.gui.utils.Activities;
import com.quaritra.compliance.android.gui.utils.CustomFieldsInflater;
import com.quaritra.compliance.android.structures.RiskMatrix;
import com.quaritra.compliance.android.utils.DataBundle;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens to the fragment back stack so that its lifetime follows the hosted fragment; the adapter
 * callback is implemented with an empty body.
 */
public class FindingActivity extends FragmentActivity
        implements ChainedAdapters.OnAdaptersUpdatedListener, FragmentManager.OnBackStackChangedListener {

    public static final String TAG = FindingActivity.class.getSimpleName();

    /**
     * Intent extra keys: ids are strings except EXTRA_QUESTION_ID and EXTRA_GROUP_ID, which carry
     * longs, and EXTRA_READONLY carries a boolean; Builder writes every key in this group except
     * EXTRA_READONLY.
     */
    public static final String EXTRA_FINDING_ID = "com.quaritra.compliance.android.intent.extra.EXTRA_FINDING_ID";
    public static final String EXTRA_AUDIT_QUESTION_ID
            = "com.quaritra.compliance.android.intent.extra.EXTRA_AUDIT_QUESTION_ID";
    public static final String EXTRA_QUESTION_ID
            = "com.quaritra.compliance.android.intent.extra.EXTRA_QUESTION_ID";
    public static final String EXTRA_GROUP_ID
            = "com.quaritra.compliance.android.intent.extra.EXTRA_GROUP_ID";
    public static final String EXTRA_AUDITEE_ID
            = "com.quaritra.compliance.android.intent.extra.EXTRA_AUDITEE_ID";
    public static final String EXTRA_AUDIT_ID
            = "com.quaritra.compliance.android.intent.extra.EXTRA_AUDIT_ID";
    public static final String EXTRA_AUDIT_UNIQUE_QTEMPLATE_ID
            = "com.quaritra.compliance.android.intent.extra.EXTRA_AUDIT_UNIQUE_QTEMPLATE_ID";
    public static final String EXTRA_READONLY  = "com.quaritra.compliance.android.intent.extra.EXTRA_READONLY";

    public static final String RESULT_FINDING_ID = "com.quaritra.compliance.android.intent.extra.RESULT_FINDING_ID";

    public CustomFieldsInflater customFieldsInflater;
    public List<CustomFieldItem> customFieldItemsForAllFindings;
    /**
     * Set by readExtras, either to the stored finding found by ID or to a new Finding owned by the
     * logged-in user.
     */
    public Finding finding;
    /**
     * Stays null unless a loaded finding has at least one confidential-user link; then it holds
     * one UserHelper lookup result per link, in link order.
     */
    public List<User> confidentialUsers;
    /**
     * Cache of the entities resolved for this finding (group, auditee, audit, audit question,
     * question, section, template), filled through the helpers' putObjectToBundle; readExtras
     * starts it afresh each time it runs.
     */
    public DataBundle dataBundle;
    /**
     * Read from EXTRA_READONLY, false when the extra is absent.
     */
    public boolean isReadOnly;
    /**
     * True when the finding links an audit question or an audit was put into dataBundle.
     */
    public boolean isAuditFinding;
    /**
     * Resolved once per instance from the application's base context.
     */
    public int blueTextColor = ContextCompat.getColor(CmoApplication.getInstance().getBaseContext(), R.color.text_highlighted);
    public RiskMatrix.CellInfo targetCell, intrinsicCell, residualCell;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finding);

        EditFindingFragment fragment = new EditFindingFragment();

        // Registered before the transaction so that popping its single entry reaches
        // onBackStackChanged, which then finishes the activity.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
        // After recreation the fragment manager restores the fragment itself; adding it again
        // would put a second editor in the container.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.edit_finding_wrapper, fragment);
            // Putting the first fragment on the back stack means the first back press pops it,
            // leaving zero entries, and the activity finishes.
            ft.addToBackStack(EditFindingFragment.TAG);
            ft.commit();
        }

        // Runs on every creation, including recreation, because none of the public fields is saved
        // in savedInstanceState.
        readExtras();
        Activities.showHome(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CmoApplication.getInstance().getEventBus().unregister(FindingActivity.this);
    }

    private void checkForSingleOrgUnit() {
        List<Group> allOrgUnits = GroupHelper.getInstance().queryForAll();
        // Preselects the group only when exactly one exists; with zero or several groups the
        // finding's groupId is left as it was.
        if (allOrgUnits != null && allOrgUnits.size() == 1) {
            finding.groupId = allOrgUnits.get(0).groupId;
            GroupHelper.putObjectToBundle(dataBundle, allOrgUnits.get(0));
        }
    }

// region Work with extras

    private void readExtras() {
        // Kept apart from the field so the later null check separates "loaded by ID" from "created
        // new": on the new-finding path this stays null and the else branch runs.
        Finding _finding = null;
        dataBundle = new DataBundle();
        Intent intent = getIntent();

        if (intent.hasExtra(EXTRA_FINDING_ID)) {
            // we need to get finding by ID
            String findingId = intent.getStringExtra(EXTRA_FINDING_ID);
            _finding = FindingHelper.getInstance().queryForId(findingId);
        } else {
            // No ID is set, so we create just a sample (empty finding)
            finding = new Finding();
            // Requires a logged-in user, since the result of getLoggedInUser() is dereferenced
            // directly.
            finding.userId = CmoApplication.getInstance().getLoggedInUser().userId;

            checkForSingleOrgUnit();
        }

        // We were able to load Finding by it's ID
        if (_finding != null) {
            finding = _finding;

            if (finding.groupId != null) {
                Group group = GroupHelper.getInstance().getByFinding(finding);
                GroupHelper.putObjectToBundle(dataBundle, group);
            }

            // The auditee is looked up only for a non-empty auditeeId, while the group needs only
            // a non-null groupId.
            if (!Strings.isNullOrEmpty(finding.auditeeId)) {
                Auditee auditee = AuditeeHelper.getInstance().getByFinding(finding);
                AuditeeHelper.putObjectToBundle(dataBundle, auditee);
            }

            List<FindingConfidentialUser> fcUsers = FindingConfidentialUserHelper.getInstance().getByFindingId(finding.findingId);

            // A null or empty link list leaves confidentialUsers null rather than an empty list.
            if (fcUsers != null && !fcUsers.isEmpty()) {
                confidentialUsers = new ArrayList<>();
                for (FindingConfidentialUser fc : fcUsers) {
                    confidentialUsers.add(UserHelper.getInstance().queryForId(fc.userId));
                }
            }
            // We got a Finding - no other information available
        } else {
            // Finding was not loaded - need to check for other parameters for Audit Question and Template Question
            if (intent.hasExtra(EXTRA_AUDIT_QUESTION_ID)) {
                // Runs first so that the audit question, its audit, auditee, group and template
                // data are already in dataBundle for the checks below.
                extractAuditQuestion();
            }

            if (intent.hasExtra(EXTRA_QUESTION_ID)) {
                long questionId = intent.getLongExtra(EXTRA_QUESTION_ID, 0);

                // getLongExtra returns the default 0 when the value is missing or not a long, so 0
                // is treated as no question.
                if (questionId != 0) {
                    finding.questionId = questionId;
                    extractTemplateData(questionId);
                }
            }

        }

        // in other cases we take ID from incoming data
        String questionId;

        // Covers both a loaded finding that already links an audit question and an incoming extra;
        // the extra wins and is written back into finding.auditQuestionId.
        if (finding.auditQuestionId != null || intent.hasExtra(EXTRA_AUDIT_QUESTION_ID)) {
            if (intent.hasExtra(EXTRA_AUDIT_QUESTION_ID)) {
                questionId = intent.getStringExtra(EXTRA_AUDIT_QUESTION_ID);
                finding.auditQuestionId = questionId;
            } else {
                questionId = finding.auditQuestionId;
            }

            AuditQuestion auditQuestion = AuditQuestionHelper.getInstance().queryForId(questionId);

            if (auditQuestion != null) {
                AuditQuestionHelper.putObjectToBundle(dataBundle, auditQuestion);
            }
        }

        // Audit source order: EXTRA_AUDIT_ID first, otherwise the cached audit question's auditId.
        // For example, a loaded finding with an auditQuestionId and no extras gets its audit
        // through that question.
        if (intent.hasExtra(EXTRA_AUDIT_ID) || AuditQuestionHelper.getObjectFromBundle(dataBundle) != null) {
            String auditId;
            if (intent.hasExtra(EXTRA_AUDIT_ID)) {
                auditId = intent.getStringExtra(EXTRA_AUDIT_ID);
                Audit retrievedAudit = AuditHelper.getInstance().queryForId(auditId);
                AuditHelper.putObjectToBundle(dataBundle, retrievedAudit);
            } else {
                auditId = AuditQuestionHelper.getObjectFromBundle(dataBundle).auditId;
                Audit retrievedAudit = AuditHelper.getInstance().queryForId(auditId);
                AuditHelper.putObjectToBundle(dataBundle, retrievedAudit);
            }
        }

        isReadOnly = intent.getBooleanExtra(EXTRA_READONLY, false);
        isAuditFinding = !Strings.isNullOrEmpty(finding.auditQuestionId) || AuditHelper.getObjectFromBundle(dataBundle) != null;
    }

    private void extractTemplateData(long questionId) {
        // Walks question, then section, then template, caching each one. A missing question stops
        // the walk, but the section is dereferenced unchecked, so the question must point at a
        // stored section.
        Question question = QuestionHelper.getInstance().queryForId(questionId);

        if (question == null) {
            return;
        }

        QuestionHelper.putObjectToBundle(dataBundle, question);

        QSection qSection = QSectionHelper.getInstance().queryForId(question.qSectionId);
        QSectionHelper.putObjectToBundle(dataBundle, qSection);

        QTemplate qTemplate = QTemplateHelper.getInstance().queryForId(qSection.qTemplateId);
        QTemplateHelper.putObjectToBundle(dataBundle, qTemplate);
    }

    /**
     * Resolves the audit from the stored audit question, falling back to EXTRA_AUDIT_ID when the
     * question is not found. When neither yields an audit, the auditee and group are not loaded.
     */
    private void extractAuditQuestion() {
        AuditHelper auditHelper = AuditHelper.getInstance();
        Intent intent = getIntent();
        Audit audit = null;
        AuditQuestion auditQuestion;

        finding.auditQuestionId = intent.getStringExtra(EXTRA_AUDIT_QUESTION_ID);

        auditQuestion = AuditQuestionHelper.getInstance().queryForId(finding.auditQuestionId);

        // code in readExtras relies on AuditQuestionHelper.getObjectFromBundle(dataBundle),
        // so we put it here
        if (auditQuestion != null) {
            AuditQuestionHelper.putObjectToBundle(dataBundle, auditQuestion);
            audit = auditHelper.queryForId(auditQuestion.auditId);

            // Fills question, section and template from the template question behind this audit
            // question.
            extractTemplateData(auditQuestion.questionId);
        } else if (intent.hasExtra(EXTRA_AUDIT_ID)) {
            audit = auditHelper.queryForId(intent.getStringExtra(EXTRA_AUDIT_ID));
        }

        if (audit == null)
            return;

        AuditHelper.putObjectToBundle(dataBundle, audit);

        AuditeeHelper auditeeHelper = AuditeeHelper.getInstance();
        Auditee auditee = auditeeHelper.queryForId(audit.auditeeId);
        AuditeeHelper.putObjectToBundle(dataBundle, auditee);

        // The group is loaded only when the audit names one, whereas the auditee lookup always
        // runs for a found audit.
        if (audit.groupId != null) {
            Group group = GroupHelper.getInstance().queryForId(audit.groupId);
            GroupHelper.putObjectToBundle(dataBundle, group);
        }
    }
// endregion

    @Override
    public void onBackStackChanged() {
        // Zero entries means the editor fragment has been popped, so nothing is left to show.
        if(getSupportFragmentManager().getBackStackEntryCount()==0) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAdaptersUpdated() {

    }

    /**
     * Collects optional ids for the launching intent; fields left null produce no extra, so
     * readExtras' hasExtra checks treat them as absent.
     */
    public static class Builder {
        private String findingId;
        private String auditQuestionId;
        private String auditId;
        private Long questionId;
        private String auditeeId;
        private Long groupId;
        private String auditUniqueQTemplateId;

        public Builder setAuditQuestionId(String auditQuestionId) {
            this.auditQuestionId = auditQuestionId;
            return this;
        }

        public Builder setQuestionId(Long questionId) {
            this.questionId = questionId;
            return this;
        }

        public Builder setAuditId(String auditId) {
            this.auditId = auditId;
            return this;
        }

        public Builder setFindingId(String findingId) {
            this.findingId = findingId;
            return this;
        }

        public Builder setGroupId(Long groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setAuditeeId(String auditeeId){
            this.auditeeId = auditeeId;
            return this;
        }

        public Builder setAuditUniqueQTemplateId(String auditUniqueQTemplateId) {
            this.auditUniqueQTemplateId = auditUniqueQTemplateId;
            return this;
        }

        /**
         * Throws NullPointerException for a null context. For example,
         * setFindingId("x").setQuestionId(5L) yields only the finding and question extras, and
         * because a finding ID is present, readExtras loads that finding and never reads the
         * question extra.
         */
        public Intent buildIntent(Context from) {
            if (from == null) {
                throw new NullPointerException("specify intent source (param 'from')");
            }

            Intent intent = new Intent(from, FindingActivity.class);

            if (findingId != null) {
                intent.putExtra(EXTRA_FINDING_ID, findingId);
            }

            if (auditQuestionId != null) {
                intent.putExtra(EXTRA_AUDIT_QUESTION_ID, auditQuestionId);
            }

            if (auditId != null) {
                intent.putExtra(EXTRA_AUDIT_ID, auditId);
            }

            if (questionId != null) {
                intent.putExtra(EXTRA_QUESTION_ID, questionId);
            }

            if (groupId != null) {
                intent.putExtra(EXTRA_GROUP_ID, groupId);
            }

            if (auditeeId != null) {
                intent.putExtra(EXTRA_AUDITEE_ID, auditeeId);
            }

            if (auditUniqueQTemplateId != null) {
                intent.putExtra(EXTRA_AUDIT_UNIQUE_QTEMPLATE_ID, auditUniqueQTemplateId);
            }

            return intent;
        }
    }
}
