/*
 * Loads one audit form from the local database and keeps its sections, questions and answers in
 * memory as a retained fragment with no view, plus lookup maps the rest of the app queries.
 * loadAudit reads the audit named by the AUDIT_ID_TAG argument and the template-wide rule lists,
 * and must run before loadSections, which hands audit and template sections to setAuditSections;
 * that clears the lookups and calls buildSectionTree. buildSectionTree prunes template sections
 * with no questions beneath them, matches or creates audit sections, re-parents them and runs
 * fillQuestionsAndAnswers. That pass fills questions, merges template questions and answers the
 * audit lacks, links leading and following items, evaluates visibility, gathers mandatory items
 * and colours each section. loadWorkflowData must run before the workflow and CBI visibility
 * checks, which read the event template, role sets and projection ids it loads, and
 * addCopiedSections folds extra sections into an already built bundle.
 */
package com.quaritra.compliance.android.bundles;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.Answer;
import com.quaritra.compliance.android.database.entities.AnswerLeadingAnswer;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswer;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditAnswers;
import com.quaritra.compliance.android.database.entities.AuditClassCategory;
import com.quaritra.compliance.android.database.entities.AuditPartyInvolved;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.AuditWorkflowClassCategory;
import com.quaritra.compliance.android.database.entities.Document;
import com.quaritra.compliance.android.database.entities.EventTemplate;
import com.quaritra.compliance.android.database.entities.EventTemplateCBI;
import com.quaritra.compliance.android.database.entities.EventTemplateQTemplate;
import com.quaritra.compliance.android.database.entities.EventTemplateStage;
import com.quaritra.compliance.android.database.entities.EventTemplateStageQTemplateProjection;
import com.quaritra.compliance.android.database.entities.EventTemplateZeroStageQTemplateProjection;
import com.quaritra.compliance.android.database.entities.IncidentLossTypeRisk;
import com.quaritra.compliance.android.database.entities.QSection;
import com.quaritra.compliance.android.database.entities.QSectionPermissionModel;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateCategory;
import com.quaritra.compliance.android.database.entities.QSectionQTemplateClass;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQSectionRestriction;
import com.quaritra.compliance.android.database.entities.QTemplateProjectionQuestionRestriction;
import com.quaritra.compliance.android.database.entities.Question;
import com.quaritra.compliance.android.database.entities.QuestionAuditeeType;
import com.quaritra.compliance.android.database.entities.QuestionGroupClassCategory;
import com.quaritra.compliance.android.database.entities.QuestionLeadingQuestion;
import com.quaritra.compliance.android.database.entities.QuestionPermissionModel;
import com.quaritra.compliance.android.database.entities.Reference;
import com.quaritra.compliance.android.database.entities.RoleSetItem;
import com.quaritra.compliance.android.database.entities.SpecificRole;
import com.quaritra.compliance.android.database.helpers.AnswerHelper;
import com.quaritra.compliance.android.database.helpers.AnswerLeadingAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswerHelper;
import com.quaritra.compliance.android.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.android.database.helpers.AuditClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.AuditHelper;
import com.quaritra.compliance.android.database.helpers.AuditQSectionHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.AuditWorkflowClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateCBIHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateQTemplateHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateStageHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateStageQTemplateProjectionHelper;
import com.quaritra.compliance.android.database.helpers.EventTemplateZeroStageQTemplateProjectionHelper;
import com.quaritra.compliance.android.database.helpers.QSectionHelper;
import com.quaritra.compliance.android.database.helpers.QSectionQTemplateCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QSectionQTemplateClassHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateProjectionQSectionRestrictionHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateProjectionQuestionRestrictionHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateProjectionsHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateQTemplateCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QTemplateQTemplateClassHelper;
import com.quaritra.compliance.android.database.helpers.QuestionAuditeeTypeHelper;
import com.quaritra.compliance.android.database.helpers.QuestionGroupClassCategoryHelper;
import com.quaritra.compliance.android.database.helpers.QuestionHelper;
import com.quaritra.compliance.android.database.helpers.QuestionLeadingQuestionHelper;
import com.quaritra.compliance.android.database.helpers.ReferenceHelper;
import com.quaritra.compliance.android.database.helpers.RoleSetItemHelper;
import com.quaritra.compliance.android.database.helpers.SpecificRoleHelper;
import com.quaritra.compliance.android.database.mappers.AnswerMap;
import com.quaritra.compliance.android.database.mappers.QuestionMap;
import com.quaritra.compliance.android.database.mappers.SectionMapper;
import com.quaritra.compliance.android.database.types.AnswerType;
import com.quaritra.compliance.android.database.types.ReferenceTypeCode;
import com.quaritra.compliance.android.gui.views.answers.SeverityAnswerView;
import com.quaritra.compliance.android.json.entities.EventWorkflowStage;
import com.quaritra.compliance.android.parsers.EventWorkflowStagesParser;
import com.quaritra.compliance.android.services.AuditAnswerService;
import com.quaritra.compliance.android.services.AuditWorkflowService;
import com.quaritra.compliance.android.services.ReferenceService;
import com.quaritra.compliance.android.utils.BushTree;
import com.quaritra.compliance.android.utils.BushTreeMapper;
import com.quaritra.compliance.android.utils.Node;
import com.quaritra.compliance.android.utils.TreeNode;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Sections loaded or created here receive this instance through setBundle, and the public checks
 * (the isQuestionVisibleBy methods, markSectionColor, the CBI permission getters) answer from the
 * state held in the fields below.
 */
public class AuditBundle extends Fragment
{

    /**
     * Argument key under which the caller stores the audit id; loadAudit reads it with getString
     * and does nothing when the fragment has no arguments.
     */
    public static final String AUDIT_ID_TAG = "AuditID";
    /**
     * Keeps questions whose own isVisible(true) evaluation passes;
     * getAuditSectionWithVisibleQuestionsList uses it to drop sections whose questions are all
     * hidden.
     */
    public final Predicate<AuditQuestion> ACTIVE_QUESTION = new Predicate<AuditQuestion>()
    {
        @Override
        public boolean apply(AuditQuestion auditQuestion)
        {
            return auditQuestion.isVisible(true);
        }
    };
    /**
     * Keeps answer wrappers that pass isVisible(true); isQuestionEnclosingAnyVisibleResponse uses
     * it to decide whether a question with answers shows any of them.
     */
    public final Predicate<AuditAnswerWrapper> ACTIVE_ANSWER = new Predicate<AuditAnswerWrapper>()
    {
        @Override
        public boolean apply(AuditAnswerWrapper auditAnswerWrapper)
        {
            return auditAnswerWrapper.isVisible(true);
        }
    };
    /**
     * Section counterpart of the two predicates above, delegating to the section's
     * isVisible(true).
     */
    public final Predicate<AuditQSection> ACTIVE_SECTION = new Predicate<AuditQSection>()
    {
        @Override
        public boolean apply(AuditQSection auditQSection)
        {
            return auditQSection.isVisible(true);
        }
    };
    /**
     * Drops references flagged isDeleted; getReferencesByAuditQuestionID applies it to every list
     * it returns, whether cached or freshly loaded.
     */
    private final Predicate<Reference> ACTIVE_REFERENCE = new Predicate<Reference>()
    {
        @Override
        public boolean apply(Reference reference)
        {
            return reference.isDeleted == false;
        }
    };
    /**
     * Maps the BushTree of audit sections to display positions and index strings; the constructor
     * gives it a seq-based comparator and an accept-all filter, and buildSectionTree and
     * addCopiedSections install a new tree whenever the section set changes.
     */
    private final BushTreeMapper sectionsTree = new BushTreeMapper();
    private final Map<AuditQuestion, List<Document>> documents = new HashMap<>();
    /**
     * Template questions keyed by template section id, filled per section in fillQuestions;
     * mergeQuestions creates audit questions for entries a section lacks, and addCopiedSections
     * treats an empty list here as an empty section.
     */
    private final Map<Long, List<Question>> templateQuestionsByTemplateSectionId = new HashMap<>();
    /**
     * Audit questions grouped by their template question id; a template question appears more than
     * once when its section exists in several copies, so a list can hold one audit question per
     * copy. The lead/follow linking methods look up both ends of every rule here.
     */
    private final Map<Long, List<AuditQuestion>> auditQuestionsByTemplateQuestionsId = new HashMap<>();
    /**
     * Each section's audit questions in load order, followed by any created from the template;
     * several per-section passes call requireNonNull on this lookup, so every section in
     * auditSections needs an entry before they run.
     */
    private final Map<AuditQSection, List<AuditQuestion>> auditQuestionsByAuditSections = new HashMap<>();
    /**
     * Every registered audit question by its auditQuestionId; fillAnswers and the visibility and
     * copy-value passes iterate its values, so a question missing here gets no persisted answers.
     */
    private final Map<String, AuditQuestion> auditQuestionsById = new HashMap<>();
    /**
     * Template answers for each audit question, built in fillAnswers; read through
     * getTemplatesAnswersByAuditQuestion, which matches on template question id rather than on the
     * key object.
     */
    private final Map<AuditQuestion, List<Answer>> templateAnswersByAuditQuestions = new HashMap<>();
    /**
     * Answer wrappers per question: persisted answers from fillAnswers plus template answers added
     * by mergeAnswers. The same wrapper objects are also held in the question's own answers list.
     */
    private final Map<AuditQuestion, List<AuditAnswerWrapper>> auditAnswersByAuditQuestions = new HashMap<>();
    /**
     * Mandatory questions of each section, replaced per section by fillMandatoryFields and read by
     * markSectionColor and isAllMandatoryQuestionAnswered.
     */
    private final Map<AuditQSection, List<AuditQuestion>> mandatoryAuditQuestionsByAuditSections = new HashMap<>();
    /**
     * Keyed by section: holds the mandatory answers of every question in that section, appended by
     * fillMandatoryFields and read by markSectionColor and getMandatoryAnswers.
     */
    private final Map<AuditQSection, List<AuditAnswerWrapper>> mandatoryAuditAnswersByAuditQuestions = new HashMap<>();
    public static final String TAG = AuditBundle.class.getSimpleName();
    private List<QSection> templateSections;
    private List<AuditClassCategory> auditClassCategories;
    private List<AuditWorkflowClassCategory> auditWorkflowClassCategories;
    private List<RoleSetItem> roleSetItems;
    private List<Long> qTemplateProjectionIds;
    private List<QTemplateProjectionQuestionRestriction> qTemplateProjectionQuestionRestrictions;
    private List<QTemplateProjectionQSectionRestriction> qTemplateProjectionQSectionRestrictions;
    private EventTemplate eventTemplate;
    private EventTemplateCBI eventTemplateCBI;
    private List<EventTemplateStageQTemplateProjection> eventTemplateStageQTemplateProjections;
    private List<EventTemplateZeroStageQTemplateProjection> eventTemplateZeroStageQTemplateProjections;
    /**
     * Starts empty so getEventWorkflowStages is not null before loadWorkflowData; replaced by the
     * parsed stage list there when the audit carries stages.
     */
    private List<EventWorkflowStage> eventWorkflowStages = new ArrayList<>();
    /**
     * This map and the five after it are handed out through getters only; callers record added and
     * removed parties, hyperlinks and attachments in them, and the shown methods of this class do
     * not change them.
     */
    private Map<AuditAnswerWrapper, List<AuditPartyInvolved>> newAuditPartyInvolvedList = new HashMap<>();
    private Map<AuditAnswerWrapper, List<AuditPartyInvolved>> deletedAuditPartyInvolvedList = new HashMap<>();
    private Map<String, List<String>> addedHyperlinkIds = new HashMap<>();
    private Map<String, List<String>> removedHyperlinkIds = new HashMap<>();
    private Map<String, List<String>> addedAttachmentIds = new HashMap<>();
    private Map<String, List<String>> removedAttachmentIds = new HashMap<>();
    private List<Long> qTemplateCategories;
    private List<Long> qTemplateTypes;
    private List<QSectionQTemplateCategory> qSectionQTemplateCategories;
    private List<QSectionQTemplateClass> qSectionQTemplateClasses;
    private List<QuestionGroupClassCategory> questionGroupClassCategories;
    private List<QuestionLeadingQuestion> questionLeadingQuestions;
    private List<QuestionAuditeeType> questionAuditeeTypes;
    private List<AnswerLeadingAnswer> answerLeadingAnswers;
    /**
     * Created as an empty map in loadAudit only for audits with isIncidentWithLossTypes set;
     * otherwise it stays null, so callers of getIncidentLossTypeRisksByAnswers must check for
     * null.
     */
    private Map<String, IncidentLossTypeRisk> incidentLossTypeRisksByAnswers;
    private SeverityAnswerViewsHolder severityAnswerViewsHolder;

    private List<AuditQSection> auditSections = new ArrayList<>();

    /**
     * Display position to section. buildSectionTree gives every position a section, while
     * addCopiedSections stores null at positions whose template section has no template questions,
     * and getNextNotEmptyQSection skips those nulls.
     */
    public Map<Integer,AuditQSection> auditSectionsInOrder = new HashMap<>();

    /**
     * Tells getAuditSectionsList that auditSections is already in tree order; every change to
     * auditSections or to the tree sets it back to false so the next call re-sorts.
     */
    private boolean areAuditSectionsSorted = false;
    /**
     * Per audit question id cache shared by both reference getters; an entry is filled only on a
     * miss and is not refreshed afterwards.
     */
    private Map<String, List<Reference>> referencesBysAuditQuestionIds = new HashMap<>();
    private Audit audit;
    /**
     * Read flags for the two CBI permission lists below; loadWorkflowCBI sets both to false, and
     * while a flag is true the matching getter returns its stored list without querying.
     */
    private boolean qSectionPermissionsCBIRead;
    private List<QSectionPermissionModel> qSectionPermissionsCBI;
    private boolean questionPermissionsCBIRead;
    private List<QuestionPermissionModel> questionPermissionsCBI;

    /**
     * Sets up the section tree's ordering and filter, keeps the instance across host recreation
     * and creates the severity view holder; no data is loaded until loadAudit runs.
     */
    public AuditBundle()
    {
        // Casts each node value to AuditQSection, so the tree must hold only sections;
        // Double.compare on seq places a section with seq 2.0 before one with seq 3.0.
        sectionsTree.setComparator(new Comparator<Node<Object, TreeNode>>()
        {
            @Override
            public int compare(Node<Object, TreeNode> treeNodeNode, Node<Object, TreeNode> treeNodeNode1)
            {
                AuditQSection s1 = (AuditQSection) treeNodeNode.getValue();
                AuditQSection s2 = (AuditQSection) treeNodeNode1.getValue();
                return Double.compare(s1.seq, s2.seq);
            }
        });

        // Accepts every node, so the tree keeps all sections handed to it.
        sectionsTree.setFilter(new BushTreeMapper.Filter()
        {
            @Override
            public boolean accept(TreeNode node)
            {
                return true;
            }
        });


        // With a retained instance the fragment and all its loaded maps survive activity
        // recreation, such as a rotation, instead of being reloaded.
        setRetainInstance(true);
        severityAnswerViewsHolder = new SeverityAnswerViewsHolder();
    }

    public List<AuditClassCategory> getAuditClassCategories()
    {
        return auditClassCategories;
    }

    public List<AuditWorkflowClassCategory> getAuditWorkflowClassCategories()
    {
        return auditWorkflowClassCategories;
    }

    public EventTemplate getEventTemplate()
    {
        return eventTemplate;
    }

    public EventTemplateCBI getEventTemplateCBI()
    {
        return eventTemplateCBI;
    }

    public List<EventWorkflowStage> getEventWorkflowStages()
    {
        return eventWorkflowStages;
    }

    public List<RoleSetItem> getRoleSetItems()
    {
        return roleSetItems;
    }

    /**
     * Returns projection ids for the audit's template, not projection entities; null until
     * loadWorkflowData has run for an audit with an event template.
     */
    public List<Long> getQTemplateProjections()
    {
        return qTemplateProjectionIds;
    }

    public List<EventTemplateStageQTemplateProjection> getEventTemplateStageQTemplateProjections()
    {
        return eventTemplateStageQTemplateProjections;
    }

    public List<EventTemplateZeroStageQTemplateProjection> getEventTemplateZeroStageQTemplateProjections()
    {
        return eventTemplateZeroStageQTemplateProjections;
    }

    public List<QTemplateProjectionQuestionRestriction> getQTemplateProjectionQuestionRestrictions()
    {
        return qTemplateProjectionQuestionRestrictions;
    }

    public List<QTemplateProjectionQSectionRestriction> getQTemplateProjectionQSectionRestrictions()
    {
        return qTemplateProjectionQSectionRestrictions;
    }


    public Map<AuditAnswerWrapper, List<AuditPartyInvolved>> getNewAuditPartyInvolvedList()
    {
        return newAuditPartyInvolvedList;
    }

    public Map<AuditAnswerWrapper, List<AuditPartyInvolved>> getDeletedAuditPartyInvolvedList()
    {
        return deletedAuditPartyInvolvedList;
    }

    public Map<String, List<String>> getAddedHyperlinkIds()
    {
        return addedHyperlinkIds;
    }

    public Map<String, List<String>> getRemovedHyperlinkIds()
    {
        return removedHyperlinkIds;
    }

    public Map<String, List<String>> getAddedAttachmentIds()
    {
        return addedAttachmentIds;
    }

    public Map<String, List<String>> getRemovedAttachmentIds()
    {
        return removedAttachmentIds;
    }

    public List<Long> getQTemplateCategories()
    {
        return qTemplateCategories;
    }

    public List<Long> getQTemplateTypes()
    {
        return qTemplateTypes;
    }

    public List<QSectionQTemplateCategory> getQSectionQTemplateCategories()
    {
        return qSectionQTemplateCategories;
    }

    public List<QSectionQTemplateClass> getQSectionQTemplateClasses()
    {
        return qSectionQTemplateClasses;
    }

    public List<QuestionGroupClassCategory> getQuestionGroupClassCategories()
    {
        return questionGroupClassCategories;
    }

    public List<QuestionLeadingQuestion> getQuestionLeadingQuestions()
    {
        return questionLeadingQuestions;
    }

    public List<QuestionAuditeeType> getQuestionAuditeeTypes()
    {
        return questionAuditeeTypes;
    }

    public List<AnswerLeadingAnswer> getAnswerLeadingAnswers()
    {
        return answerLeadingAnswers;
    }


    public Map<String, IncidentLossTypeRisk> getIncidentLossTypeRisksByAnswers()
    {
        return incidentLossTypeRisksByAnswers;
    }

    public SeverityAnswerViewsHolder getSeverityAnswerViewsHolder()
    {
        return severityAnswerViewsHolder;
    }

    /**
     * Reads the audit and the template-wide rule lists later passes depend on: class categories,
     * template categories and classes, group class categories, question and answer lead rules and
     * template sections. Without arguments it returns at once and audit stays null, and every
     * later load method dereferences audit, so this must run first.
     */
    public void loadAudit()
    {
        final AuditHelper auditHelper = AuditHelper.getInstance();
        final Bundle args = getArguments();
        if (args == null)
        {
            return;
        }
        audit = auditHelper.queryForId(args.getString(AUDIT_ID_TAG));
        auditClassCategories = AuditClassCategoryHelper.getInstance().getByAudit(audit);
        auditWorkflowClassCategories = AuditWorkflowClassCategoryHelper.getInstance().getByAudit(audit);

        qTemplateCategories = QTemplateQTemplateCategoryHelper.getInstance().getCategoryIDsByTemplateID(audit.qTemplateId);
        qTemplateTypes = QTemplateQTemplateClassHelper.getInstance().getClassIDsByTemplateID(audit.qTemplateId);
        questionGroupClassCategories = QuestionGroupClassCategoryHelper.getInstance().getForQTmplateId(audit.qTemplateId);
        questionLeadingQuestions = QuestionLeadingQuestionHelper.getInstance().get(audit.qTemplateId);
        answerLeadingAnswers = AnswerLeadingAnswerHelper.getInstance().getByTemplate(audit.qTemplateId);
        // Fills the list that setAuditSections later clears and refills; that method needs it to
        // be non-null, which is why loadAudit must precede loadSections.
        templateSections = QSectionHelper.getInstance().getByQtemplate(audit.qTemplateId);
        if (audit.isIncidentWithLossTypes) {
            incidentLossTypeRisksByAnswers = new HashMap<>();
        }
    }


    /**
     * Returns Fragment's default, which creates no view, so the fragment only holds data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public Audit getAudit()
    {
        return audit;
    }

    /**
     * Takes the tree-ordered section list and keeps sections with at least one question passing
     * ACTIVE_QUESTION; a section with no question list counts as having none. For section A with
     * two visible questions and B with only hidden ones the result is [A]; an empty or null source
     * yields a new empty list.
     */
    public List<AuditQSection> getAuditSectionWithVisibleQuestionsList()
    {
        final List<AuditQSection> sections = getAuditSectionsList();
        if (sections == null || sections.isEmpty())
        {
            return new ArrayList<>();
        }
        List<AuditQSection> auditQSectionList = new ArrayList<AuditQSection>();
        for (AuditQSection auditQSection : sections)
        {
            List<AuditQuestion> auditQuestionList = auditQuestionsByAuditSections.get(auditQSection);
            boolean hasAnyActiveQuestions = auditQuestionList != null ? Iterables.any(auditQuestionList, ACTIVE_QUESTION) : false;
            if(hasAnyActiveQuestions)
            {
                auditQSectionList.add(auditQSection);
            }

        }
        return auditQSectionList;
    }

    /**
     * Orders auditSections by the tree's position map and caches the result until
     * areAuditSectionsSorted is cleared. The map gives each section id its index; it is inverted
     * to index→id, and each index from 0 to size-1 is matched against every section's getId, an
     * O(n²) scan. For a position map {s7=0, s3=1} the result is [s7, s3]; a section whose id has
     * no position is left out.
     */
    public List<AuditQSection> getAuditSectionsList()
    {
        if (areAuditSectionsSorted)
        {
            return auditSections;
        }
        Map<Integer,String> auditSectionIndexToIdMap = new HashMap<>();
        for (Map.Entry<String,Integer> entry : this.sectionsTree.getPositionMap().entrySet() )
        {
            auditSectionIndexToIdMap.put(entry.getValue(),entry. getKey());
        }
        List<AuditQSection> auditSectionsSorted = new ArrayList<AuditQSection>();

        for (int index = 0; index < auditSections.size(); index++)
        {
            for (AuditQSection auditSection:auditSections)
            {
                if (Objects.equals(auditSectionIndexToIdMap.get(index),auditSection.getId()))
                {
                    auditSectionsSorted.add(auditSection);
                }
            }
        }
        // Replacing the field makes the sorted order visible to every other method that iterates
        // auditSections, including the position assignment that follows each call.
        this.auditSections = auditSectionsSorted;
        areAuditSectionsSorted = true;
        return  auditSectionsSorted;
    }

    /**
     * Loads the audit's persisted sections, gives each a back-reference to this bundle, reloads
     * the template sections and rebuilds everything through setAuditSections.
     */
    public void loadSections()
    {
        final AuditQSectionHelper auditQSectionHelper = AuditQSectionHelper.getInstance();
        final List<AuditQSection> auditQSectionCollection = auditQSectionHelper.selectByAudit(audit);
        for (AuditQSection auditQSection : auditQSectionCollection)
        {
            auditQSection.setBundle(this);
        }

        final QSectionHelper qSectionHelper = QSectionHelper.getInstance();
        final List<QSection> qSectionCollection = qSectionHelper.getByQtemplate(audit.qTemplateId);

        setAuditSections(auditQSectionCollection, qSectionCollection);

    }

    /**
     * Resets the lookup maps, stores the new section lists, loads the category and class links of
     * the template sections and rebuilds the tree. The field templateSections is cleared before
     * the parameter's contents are copied into it, so the parameter must be a different list
     * object, as loadSections supplies.
     */
    private void setAuditSections(final List<AuditQSection> questionSections, final List<QSection> templateSections)
    {
        this.templateSections.clear();
        this.auditSections.clear();
        auditQuestionsByAuditSections.clear();
        templateQuestionsByTemplateSectionId.clear();
        auditQuestionsById.clear();
        auditAnswersByAuditQuestions.clear();
        templateAnswersByAuditQuestions.clear();
        auditQuestionsByTemplateQuestionsId.clear();

        auditSections.addAll(questionSections);
        // auditSections has new contents, so the cached tree order no longer holds.
        this.areAuditSectionsSorted = false;
        this.templateSections.addAll(templateSections);
        qSectionQTemplateCategories = QSectionQTemplateCategoryHelper.getInstance()
                .getForSections(templateSections);
        qSectionQTemplateClasses = QSectionQTemplateClassHelper.getInstance()
                .getForSections(templateSections);

        buildSectionTree();
    }

    /**
     * Folds extra sections into an already built bundle. Template questions and answers are merged
     * only for the new sections, while leading/following links are cleared and rebuilt for the
     * whole bundle; visibility, mandatory lists and colours are then computed for the new sections
     * before the list is re-sorted and positions reassigned.
     */
    public void addCopiedSections(final List<AuditQSection> newSections) {
        for (AuditQSection newSection: newSections) {
            newSection.setBundle(this);
        }

        auditSections.addAll(newSections);

        // The tree is built from the enlarged list now but installed only after the question and
        // answer passes below.
        BushTree newTree = new BushTree(auditSections);
        // mergeQuestions puts a list for each new section, so the addAll below never receives
        // null; questions are created from the template questions stored for the section's
        // qSectionId, which exist only if fillQuestions has already seen that template section.
        mergeQuestions(newSections);
        List<AuditQuestion> totalQuestions = new ArrayList<>();
        for (AuditQSection newSection: newSections) {
            totalQuestions.addAll(auditQuestionsByAuditSections.get(newSection));
        }
        // mergeAnswers finds template answers by template question id, which lets these questions,
        // never passed through fillAnswers, reuse the template answers recorded for an earlier
        // question of the same template question.
        mergeAnswers(totalQuestions);
        // Links are cleared on every question first, so the full relink below starts from empty
        // link lists rather than adding to those already present.
        clearLeadingAndFollowingQuestions();
        linkLeadingWithDrivenQuestions();
        linkLeadingAndDrivenAnswers();
        checkQuestionsVisibility(newSections);
        fillMandatoryFields(newSections);
        markAllSections(newSections);

        // Installs the new tree and re-sorts auditSections so the positions below follow tree
        // order.
        areAuditSectionsSorted = false;
        sectionsTree.setBushTree(newTree);
        getAuditSectionsList();

        // Needs a template-question entry for every section's qSectionId. A section whose template
        // section has no template questions gets null at its position and keeps its previous
        // positionInBundle; sections [A, B, C] with B empty give {0:A, 1:null, 2:C}.
        for (int i=0; i<auditSections.size(); i++) {
            if (templateQuestionsByTemplateSectionId.get(auditSections.get(i).qSectionId).size() > 0) {
                AuditQSection auditQSection = auditSections.get(i);
                auditQSection.setPositionInBundle(i);
                auditSectionsInOrder.put(i, auditQSection);
            } else {
                auditSectionsInOrder.put(i, null);
            }
        }
    }

    /**
     * Runs isVisible(true) on every registered question and discards the results; the calls are
     * made for their effect on each question.
     */
    private void checkQuestionsVisibility() {
        for (AuditQuestion auditQuestion : this.auditQuestionsById.values()) {
            auditQuestion.isVisible(true);
        }
    }

    /**
     * A null list means all registered questions; otherwise each given section must have a
     * question list, since requireNonNull throws for a missing one.
     */
    private void checkQuestionsVisibility(final List<AuditQSection> newSections) {
        if (newSections == null) {
            checkQuestionsVisibility();
            return;
        }
        for (AuditQSection auditQSection: newSections) {
            for (AuditQuestion auditQuestion : Objects.requireNonNull(this.auditQuestionsByAuditSections.get(auditQSection))) {
                auditQuestion.isVisible(true);
            }
        }
    }

    /**
     * Order matters: answers are filled for the questions fillQuestions registered, links are
     * cleared before being rebuilt, links exist before visibility is evaluated, and mandatory
     * lists exist before markAllSections reads them to colour sections.
     */
    private void fillQuestionsAndAnswers()
    {
        fillQuestions(auditSections);
        fillAnswers();
        clearLeadingAndFollowingQuestions();
        linkLeadingAndDrivenAnswers();
        linkLeadingWithDrivenQuestions();
        linkBundleWithDrivenQuestions();
        checkAnswersAndQuestionsVisibility();
        fillMandatoryFields();
        markAllSections();
    }

    private void linkLeadingAndDrivenAnswers()
    {
        linkLeadingAndDrivenAnswers(null);
    }

    /**
     * Applies answer-to-answer lead rules inside single audit questions. Every rule's template
     * question must have at least one audit question, or it throws. Answers of each question are
     * indexed once by template answerId in a cache keyed by auditQuestionId. For a rule (question
     * 10, answer 101, leading 100) and copies q10a and q10b, q10a's answer 100 leads q10a's answer
     * 101 and likewise for q10b; links never cross copies.
     */
    private void linkLeadingAndDrivenAnswers(final List<AuditQSection> newSections) {
        List<AuditQSection> auditQSections = newSections;
        // A null list means every section of the bundle.
        if (auditQSections == null) {
            auditQSections = auditSections;
        }
        Map<String, Map<Long, AuditAnswerWrapper>> cachedAuditAnswersByQuestionIds = new HashMap<>();

        for (AnswerLeadingAnswer answerLeadingAnswer : answerLeadingAnswers) {
            final List<AuditQuestion> auditQuestions = this.auditQuestionsByTemplateQuestionsId.get(answerLeadingAnswer.questionId);
            if (auditQuestions == null || auditQuestions.isEmpty()) {
                throw new IllegalStateException("cannot find question with lead-follow answer");
            }
            for (AuditQuestion auditQuestion : auditQuestions) {
                // Questions outside the requested sections are skipped, which limits linking to
                // the given sections when a list is passed.
                if(!auditQSections.contains(auditQuestion.getSection())) continue;
                Map<Long, AuditAnswerWrapper> cachedAuditAnswerById = cachedAuditAnswersByQuestionIds.get(auditQuestion.auditQuestionId);
                if (cachedAuditAnswerById == null) {
                    cachedAuditAnswerById = new HashMap<>();
                    for (AuditAnswerWrapper auditAnswer : auditQuestion.answers) {
                        cachedAuditAnswerById.put(auditAnswer.answerId, auditAnswer);
                    }
                    cachedAuditAnswersByQuestionIds.put(auditQuestion.auditQuestionId, cachedAuditAnswerById);
                }
                final AuditAnswerWrapper followingAnswer = cachedAuditAnswerById.get(answerLeadingAnswer.answerId);
                final AuditAnswerWrapper leadingAnswer = cachedAuditAnswerById.get(answerLeadingAnswer.leadingAnswerId);
                // Rules whose answers are absent from this question, such as template answers
                // mergeAnswers did not add, are skipped without error.
                if (followingAnswer != null && leadingAnswer != null) {
                    followingAnswer.getLeadingAuditAnswers().add(leadingAnswer);
                    leadingAnswer.getFollowingAuditAnswers().add(followingAnswer);
                }

            }
        }
    }

    /**
     * Registers a question under its template question id, creating the group on demand and
     * skipping duplicates, points the question at its section and indexes it by auditQuestionId,
     * where a later question with the same id replaces an earlier one.
     */
    private void addAuditQuestionToBundle(final AuditQuestion auditQuestion, final AuditQSection auditSection) {
        List<AuditQuestion> auditQuestions = getAuditQuestionsByTmplQuestionId(auditQuestion.questionId, true);
        if (!auditQuestions.contains(auditQuestion)) auditQuestions.add(auditQuestion);
        List<AuditQuestion> sectionQuestions = auditQuestionsByAuditSections.get(auditSection);
        if (sectionQuestions == null) {
            sectionQuestions = new ArrayList<>();
        }
        if (!sectionQuestions.contains(auditQuestion)) sectionQuestions.add(auditQuestion);

        auditQuestion.setSection(auditSection);
        auditQuestionsById.put(auditQuestion.auditQuestionId, auditQuestion);
    }

    /**
     * First evaluates isVisible(true) on every answer of every registered question, then on every
     * question, discarding the results; questions without an answer list are skipped in the first
     * pass only.
     */
    private void checkAnswersAndQuestionsVisibility() {
        for (AuditQuestion auditQuestion : this.auditQuestionsById.values()) {
            List<AuditAnswerWrapper> auditAnswers = this.auditAnswersByAuditQuestions.get(auditQuestion);
            if (auditAnswers != null) {
                for (AuditAnswerWrapper answer : auditAnswers) {
                    answer.isVisible(true);
                }
            }
        }

        for (AuditQuestion auditQuestion : this.auditQuestionsById.values()) {
            auditQuestion.isVisible(true);
        }
    }

    private void linkBundleWithDrivenQuestions() {
        Map<String, AuditQuestion> cache = new HashMap<>();
        for (QuestionLeadingQuestion question: questionLeadingQuestions) {
            final List<AuditQuestion> auditQuestions = this.auditQuestionsByTemplateQuestionsId.get(question.questionId);
            if (auditQuestions != null) {
                for (AuditQuestion auditQuestion: auditQuestions) {
                    cache.put(auditQuestion.auditQuestionId, auditQuestion);
                }
            }
        }
    }

    /**
     * Matches persisted answers to questions by auditQuestionId and template answers by template
     * question id, loading each set once for the whole audit. Matched items are removed from the
     * loaded lists, so later questions scan fewer items and each persisted answer lands on one
     * question. Because template answers are removed too, a second question sharing a template
     * question id gets an empty template list here; getTemplatesAnswersByAuditQuestion compensates
     * by searching all entries.
     */
    private void fillAnswers()
    {
        List<Answer> templateAnswers = AnswerHelper.getInstance().getByQTemplateId(audit.qTemplateId);
        List<AuditAnswer> auditAnswers = AuditAnswerHelper.getInstance().getByAudit(audit);

        for (AuditQuestion auditQuestion : auditQuestionsById.values())
        {
            List<AuditAnswer> answersForQuestion = new ArrayList<>();

            for (AuditAnswer answer : auditAnswers)
            {
                if (auditQuestion.auditQuestionId.equals(answer.auditQuestionId))
                {
                    answersForQuestion.add(answer);
                }
            }
            auditAnswers.removeAll(answersForQuestion);
            List<AuditAnswerWrapper> answersToPut = new ArrayList<>();

            for (AuditAnswer answer : answersForQuestion)
            {
                AuditAnswerWrapper wrapper = new AuditAnswerWrapper(answer);
                wrapper.setAuditModifiedDate(audit.modifiedDateTime);
                wrapper.setQuestion(auditQuestion);
                answersToPut.add(wrapper);

            }
            auditAnswersByAuditQuestions.put(auditQuestion, answersToPut);
            // The question's own answers list gets the same wrapper objects as the map, so a
            // change made through either is seen through both.
            auditQuestion.answers.addAll(answersToPut);
            List<Answer> templateAnswersToPut = new ArrayList<>();
            for (Answer answer : templateAnswers)
            {
                if (answer.questionId == auditQuestion.questionId)
                {
                    templateAnswersToPut.add(answer);
                }
            }
            templateAnswers.removeAll(templateAnswersToPut);
            templateAnswersByAuditQuestions.put(auditQuestion, templateAnswersToPut);

        }
        // Every registered question has an entry by now, so template answers are merged for all of
        // them.
        mergeAnswers(new ArrayList<>(auditAnswersByAuditQuestions.keySet()));
    }

    /**
     * Adds wrappers for template answers a question does not yet have, comparing by template
     * answerId. A missing answer is added when checkAnswerByRoleRestricition returns true, or, for
     * an ENTITY_ADDITION_INFO answer where that returned false, when checkAnswerByCustomField
     * returns true for the audit's auditee type. With template answers 1, 2, 3, persisted answer
     * 1, answer 2 passing the role check and 3 failing both, the question ends with 1 and 2.
     */
    private void mergeAnswers(List<AuditQuestion> auditQuestions1)
    {
        List<AuditQuestion> auditQuestions = auditQuestions1;
        AuditAnswerService auditAnswerService = AuditAnswerService.getInstance();
        for (AuditQuestion auditQuestion : auditQuestions)
        {
            List<Answer> templatesAnswersByAuditQuestion = getTemplatesAnswersByAuditQuestion(auditQuestion);
            if (templatesAnswersByAuditQuestion == null)
            {
                // Throws when no question with this template question id has a template-answer
                // entry, so fillAnswers must have recorded at least one such question first.
                throw new IllegalStateException("Cant find template answers for question");
            }
            if (!auditAnswersByAuditQuestions.containsKey(auditQuestion))
            {
                auditAnswersByAuditQuestions.put(auditQuestion, new ArrayList<AuditAnswerWrapper>());
            }
            List<AuditAnswerWrapper> actualAuditAnswers = auditAnswersByAuditQuestions.get(auditQuestion);
            for (Answer answer : templatesAnswersByAuditQuestion)
            {
                boolean isAuditAnswerExist = false;
                if(actualAuditAnswers != null)
                {
                    for (AuditAnswerWrapper auditAnswer : actualAuditAnswers)
                    {
                        if (answer.answerId == auditAnswer.answerId)
                        {
                            isAuditAnswerExist = true;
                            break;
                        }
                    }
                }

                final boolean isRestrictionDeniedByRoles = auditAnswerService.checkAnswerByRoleRestricition(answer);
                boolean isRestrictionByCustomField = false;
                if (!isRestrictionDeniedByRoles && answer.answerTypeCode == AnswerType.ENTITY_ADDITION_INFO)
                {
                    isRestrictionByCustomField = auditAnswerService.checkAnswerByCustomField(answer, audit.auditeeTypeId);
                }

                if (actualAuditAnswers != null && !isAuditAnswerExist && (isRestrictionDeniedByRoles || isRestrictionByCustomField))
                {
                    // New wrappers go into both the map list and the question's answers list, as
                    // in fillAnswers, and updateAnswers runs once the question's merge is done.
                    AuditAnswerWrapper auditAnswer = AnswerMap.map(answer, auditQuestion, audit);
                    actualAuditAnswers.add(auditAnswer);
                    auditQuestion.answers.add(auditAnswer);
                }
            }
            auditAnswersByAuditQuestions.put(auditQuestion, actualAuditAnswers);
            auditQuestion.updateAnswers();

        }
    }

    /**
     * Matches by template questionId, not by instance, so copies of a question share the list of
     * the first entry found with template answers. Returns null when there is none.
     */
    private List<Answer> getTemplatesAnswersByAuditQuestion(AuditQuestion auditQuestion)
    {
        List<Answer> found = null;
        for (Map.Entry<AuditQuestion, List<Answer>> entry : templateAnswersByAuditQuestions.entrySet())
        {
            if (entry.getKey().questionId == auditQuestion.questionId)
            {
                if (!entry.getValue().isEmpty())
                {
                    return entry.getValue();
                }
                // An empty match is kept as a fallback while the search goes on; HashMap iteration
                // order is unspecified, so which entry is met first does not follow load order.
                found = entry.getValue();
            }
        }
        return found;
    }

    /**
     * Loads the persisted questions of each section, registers them, records the section's
     * template questions, then creates the questions the template has but the audit lacks.
     */
    private void fillQuestions(final List<AuditQSection> auditSections)
    {
        for (AuditQSection auditSection : auditSections)
        {
            List<AuditQuestion> auditQuestions = AuditQuestionHelper.getInstance().select(auditSection);
            for (AuditQuestion auditQuestion : auditQuestions)
            {
                addAuditQuestionToBundle(auditQuestion, auditSection);
            }
            // Storing the helper's list as the section's entry means mergeQuestions later appends
            // template-only questions to this same list.
            auditQuestionsByAuditSections.put(auditSection, auditQuestions);
            templateQuestionsByTemplateSectionId.put(auditSection.qSectionId,
                    QuestionHelper.getInstance().getQuestions(auditSection.qSectionId));
            auditSection.getHasMandatoryFields();
        }
        mergeQuestions(auditSections);
    }

    /**
     * For each section, every template question of its qSectionId with no audit question of the
     * same questionId in that section is mapped to a new audit question and registered. If
     * template section 4 holds questions 5, 6 and 7 and the audit section holds only 5, questions
     * 6 and 7 are created in memory. The check is per section, so each copy of a section gets its
     * own.
     */
    private void mergeQuestions(List<AuditQSection> auditSections1) {
        List<AuditQSection> auditSections = auditSections1;
        for (AuditQSection auditSection : auditSections) {
            List<Question> sectionTemplateQuestions = templateQuestionsByTemplateSectionId.get(auditSection.qSectionId);
            if (!auditQuestionsByAuditSections.containsKey(auditSection)) {
                auditQuestionsByAuditSections.put(auditSection, new ArrayList<AuditQuestion>());
            }
            List<AuditQuestion> auditQuestions = auditQuestionsByAuditSections.get(auditSection);
            if (sectionTemplateQuestions != null) {
                for (final Question sectionQuestion : sectionTemplateQuestions) {
                    boolean isExist = false;
                    if (auditQuestions != null) {
                        for (AuditQuestion auditQuestion : auditQuestions) {
                            if (auditQuestion.questionId == sectionQuestion.questionId) {
                                isExist = true;
                                break;
                            }
                        }
                    }
                    if (!isExist) {
                        AuditQuestion newQuestion = QuestionMap.map(sectionQuestion, audit.auditId, auditSection.auditQSectionId);
                        addAuditQuestionToBundle(newQuestion, auditSection);
                    }
                }
            }
        }
    }

    /**
     * Returns null for an unknown template question id unless shouldCreate is true, in which case
     * an empty list is stored and returned.
     */
    private List<AuditQuestion> getAuditQuestionsByTmplQuestionId(long qTmplQuestionId, boolean shouldCreate) {
        List<AuditQuestion> auditQuestionList = auditQuestionsByTemplateQuestionsId.get(qTmplQuestionId);
        if(auditQuestionList == null && shouldCreate) {
            auditQuestionList = new ArrayList<>();
            auditQuestionsByTemplateQuestionsId.put(qTmplQuestionId, auditQuestionList);
        }
        return auditQuestionList;
    }

    private void fillMandatoryFields() {
        fillMandatoryFields(auditSections);
    }

    /**
     * Builds per-section mandatory lists: questions with isMandatory replace the section's entry,
     * and answers with isMandatory are appended to the section's existing answer list or a new
     * one. Every section needs a question list and every question an answer list, because both
     * lookups go through requireNonNull.
     */
    private void fillMandatoryFields(final List<AuditQSection> auditSections) {
        for (AuditQSection auditQSection: auditSections) {
            List<AuditQuestion> mandatoryAuditQuestions = new ArrayList<>();
            for (AuditQuestion auditQuestion : Objects.requireNonNull(auditQuestionsByAuditSections.get(auditQSection))) {
                List<AuditAnswerWrapper> mandatoryAuditAnswersForSection = mandatoryAuditAnswersByAuditQuestions.get(auditQSection);
                if (mandatoryAuditAnswersForSection ==  null) {
                    mandatoryAuditAnswersForSection = new ArrayList<>();
                }
                for (AuditAnswerWrapper auditAnswer : Objects.requireNonNull(auditAnswersByAuditQuestions.get(auditQuestion))) {
                    if (auditAnswer.isMandatory) {
                        mandatoryAuditAnswersForSection.add(auditAnswer);
                    }
                }
                mandatoryAuditAnswersByAuditQuestions.put(auditQSection,mandatoryAuditAnswersForSection);
                if (auditQuestion.isMandatory) mandatoryAuditQuestions.add(auditQuestion);
            }
            mandatoryAuditQuestionsByAuditSections.put(auditQSection, mandatoryAuditQuestions);
        }
    }

    private void markAllSections()
    {
        markAllSections(auditSections);
    }

    private void markAllSections(final List<AuditQSection> auditSections) {
        for (AuditQSection auditSection : auditSections) {
            markSectionColor(auditSection);
        }
    }

    /**
     * Colours a section only when getHasMandatoryFields is true; otherwise its colour is left as
     * it was. Mandatory questions count as filled through isMandatoryAnswersFilled and mandatory
     * answers through hasValue, each side tracking filled and empty items. Two mandatory answers
     * with one filled give orange, both empty give red, all filled on both sides give green. Sides
     * are judged separately: a single empty mandatory question gives red even when every mandatory
     * answer is filled.
     */
    public void markSectionColor(AuditQSection auditSection)
    {
        if (auditSection.getHasMandatoryFields())
        {
            boolean hasMandatoryQuestions = false;
            boolean isQuestionMandatoryFilledGreen = false;
            boolean isQuestionMandatoryFilledRed = false;
            boolean hasMandatoryAnswers = false;
            boolean isAnswerMandatoryFilledGreen = false;
            boolean isAnswerMandatoryFilledRed = false;
            List<AuditQuestion> mandatoryAuditQuestions = mandatoryAuditQuestionsByAuditSections.get(auditSection);
            if (mandatoryAuditQuestions != null && mandatoryAuditQuestions.size() > 0)
            {
                hasMandatoryQuestions = true;
                for (AuditQuestion mandatoryAuditQuestion : Objects.requireNonNull(mandatoryAuditQuestionsByAuditSections.get(auditSection)))
                {
                    if (mandatoryAuditQuestion.isMandatoryAnswersFilled())
                    {
                        isQuestionMandatoryFilledGreen = true;
                    }
                    else
                    {
                        isQuestionMandatoryFilledRed = true;
                    }

                }
            }
            List<AuditAnswerWrapper> mandatoryAuditAnswers = mandatoryAuditAnswersByAuditQuestions.get(auditSection);
            if (mandatoryAuditAnswers != null && mandatoryAuditAnswers.size() > 0)
            {
                hasMandatoryAnswers = true;
                for (AuditAnswerWrapper mandatoryAuditAnswer : mandatoryAuditAnswers)
                {
                    if (mandatoryAuditAnswer.isMandatory)
                    {
                        if (mandatoryAuditAnswer.hasValue())
                        {
                            isAnswerMandatoryFilledGreen = true;
                        }
                        else
                        {
                            isAnswerMandatoryFilledRed = true;
                        }
                    }

                }
            }
            // Any empty mandatory field: orange if some are filled, red otherwise
            if ((hasMandatoryAnswers && isAnswerMandatoryFilledRed) || (hasMandatoryQuestions && isQuestionMandatoryFilledRed))
            {
                if ((hasMandatoryAnswers && isAnswerMandatoryFilledRed && isAnswerMandatoryFilledGreen)
                        || (hasMandatoryQuestions && isQuestionMandatoryFilledRed && isQuestionMandatoryFilledGreen))
                {
                    auditSection.color =  Color.parseColor("#ffff8800");  //orange
                }
                else
                {
                    auditSection.color = Color.parseColor("#ffcc0000"); //Red
                }
            }
            else
            {
                auditSection.color = Color.parseColor("#ff669900");  //green
            }
        }
    }

    /**
     * Drops template sections with no questions in them or anywhere below them, as
     * containsFilledSubsections decides. Entries are first set to null so indices stay stable
     * during the scan, then removed back to front so each removal leaves the indices still to
     * check unchanged.
     */
    private void cleanUnnecessarySections()
    {
        List<QSection> substackSections = new ArrayList<>();
        for (int x = 0; x < templateSections.size(); x++)
        {
            if (templateSections.get(x) != null && !containsFilledSubsections(templateSections.get(x), substackSections))
            {
                templateSections.set(x, null);
                for (int y = 0; y < substackSections.size(); y++)
                {
                    substackSections.set(y, null);
                }
                substackSections.clear();
            }
        }
        for (int x = templateSections.size() - 1; x >= 0; x--)
        {
            if (templateSections.get(x) == null)
            {
                templateSections.remove(x);
            }
        }
    }

    /**
     * Returns true when the section has questions, or, recursing through sections in
     * templateSections whose qSectionParentId is its id, when any descendant has them. A chain A →
     * B → C where only C has questions gives true for A and B; a leaf without questions gives
     * false. Entries already nulled by cleanUnnecessarySections are skipped, and visited
     * descendants are recorded in substackSections.
     */
    private boolean containsFilledSubsections(final QSection section, final List<QSection> substackSections)
    {
        final QuestionHelper questionHelper = QuestionHelper.getInstance();
        if (!questionHelper.isContainsQuestion(section.qSectionId))
        {
            for (QSection nextSection : templateSections)
            {
                if (nextSection != null
                        && nextSection.qSectionParentId != null
                        && section.qSectionId == nextSection.qSectionParentId.longValue())
                {
                    if (questionHelper.isContainsQuestion(nextSection.qSectionParentId))
                    {
                        return true;
                    }
                    substackSections.add(nextSection);
                    if (containsFilledSubsections(nextSection, substackSections))
                    {
                        return true;
                    }
                }
            }
        }
        else
        {
            return true;
        }

        return false;
    }

    /**
     * Reconciles the pruned template sections with the audit's sections. Each template section is
     * matched to audit sections with the same qSectionId and template parent: with no match a
     * fresh section is mapped from the template, with one match it is used, and with several all
     * copies are kept. Sections whose audit parent is missing are recorded and re-parented
     * afterwards. The rebuilt list then replaces auditSections, questions and answers are filled
     * for it, and the tree, order and positions are refreshed.
     */
    private void buildSectionTree()
    {
        cleanUnnecessarySections();
        final List<AuditQSection> fixedAuditSectionList = new ArrayList<>();
        final ArrayList<Pair<String, Long>> parent_IdList = new ArrayList<>();
        final List<String> alreadyCopiedSectionIds = new ArrayList<>();
        for (QSection templateSection : templateSections)
        {
            final List<AuditQSection> differentAuditSectionByTmplSectionId = new ArrayList<>();
            boolean is_child = false;
            // is_child is set when any audit section, matching or not, has a parent among the
            // copies recorded in alreadyCopiedSectionIds for earlier template sections.
            for (AuditQSection auditSection : auditSections)
            {
                if (auditSection.qSectionId == templateSection.qSectionId
                        && auditSection.hasSameTmplParentWith(templateSection))
                {
                    differentAuditSectionByTmplSectionId.add(auditSection);
                }

                if (auditSection.auditQSectionParentId != null && !alreadyCopiedSectionIds.isEmpty()) {
                    for (String id: alreadyCopiedSectionIds) {
                        if (id.equals(auditSection.auditQSectionParentId)) {
                            is_child = true;
                            break;
                        }
                    }
                }
            }
            // With exactly one match and is_child set, both a freshly mapped section and the
            // existing match are added, so a template section under a copied parent gets a further
            // instance.
            if (differentAuditSectionByTmplSectionId.isEmpty() || (differentAuditSectionByTmplSectionId.size() == 1 && is_child))
            {
                final AuditQSection sectionToAdd = SectionMapper.map(templateSection, audit.auditId);
                sectionToAdd.setBundle(this);
                fixedAuditSectionList.add(sectionToAdd);
                // A section needs re-parenting when it has a template parent but its audit parent
                // id is null or not stored in the database; the pair records its own id and the
                // template parent id.
                if (sectionToAdd.qSectionParentId != null
                        && (sectionToAdd.auditQSectionParentId == null || !AuditQSectionHelper.getInstance().idExists(sectionToAdd.auditQSectionParentId))
                        )
                {
                    parent_IdList.add(Pair.create(sectionToAdd.auditQSectionId, sectionToAdd.qSectionParentId));
                }
            }
            if (differentAuditSectionByTmplSectionId.size() == 1)
            {
                fixedAuditSectionList.add(differentAuditSectionByTmplSectionId.get(0));
                if (differentAuditSectionByTmplSectionId.get(0).qSectionParentId != null
                        && (differentAuditSectionByTmplSectionId.get(0).auditQSectionParentId == null || !AuditQSectionHelper.getInstance().idExists(differentAuditSectionByTmplSectionId.get(0).auditQSectionParentId))
                        )
                {
                    parent_IdList.add(Pair.create(differentAuditSectionByTmplSectionId.get(0).auditQSectionId, differentAuditSectionByTmplSectionId.get(0).qSectionParentId));
                }
            }

            if (differentAuditSectionByTmplSectionId.size() > 1)
            {
                // Copies take consecutive sequence slots, so later siblings in templateSections
                // move up by the number of extra copies: a section at seq 3 with three instances
                // moves siblings at seq 4 and 5 to 6 and 7.
                final int sizeDifference = differentAuditSectionByTmplSectionId.size() - 1;
                for (QSection restSectionToMove : templateSections)
                {
                    if (restSectionToMove.seq > templateSection.seq
                            && restSectionToMove.hasSameParentWith(templateSection)
                            )
                    {
                        restSectionToMove.seq = restSectionToMove.seq + sizeDifference;
                    }
                }
                for (AuditQSection differentInstences : auditSections)
                {

                    if (differentInstences.qSectionId == templateSection.qSectionId
                            && differentInstences.hasSameTmplParentWith(templateSection)
                            )
                    {
                        fixedAuditSectionList.add(differentInstences);
                        if (differentInstences.qSectionParentId != null
                                && (differentInstences.auditQSectionParentId == null || !AuditQSectionHelper.getInstance().idExists(differentInstences.auditQSectionParentId))
                                )
                        {
                            parent_IdList.add(
                                    Pair.create(differentInstences.auditQSectionId, differentInstences.qSectionParentId)
                            );
                        }
                        // Recording copy ids lets later template sections detect, through
                        // is_child, that they sit under a copied section.
                        alreadyCopiedSectionIds.add(differentInstences.auditQSectionId);
                    }
                }
            }
        }
        // Each recorded child gets the audit id of the first section in the rebuilt list whose
        // qSectionId is the template parent id, so with several copies of the parent the first one
        // wins. Iterables.find throws NoSuchElementException when no parent or child matches.
        for (Pair<String, Long> sectionWithParentTmplId : parent_IdList)
        {
            final AuditQSection parentSection = Iterables.find(fixedAuditSectionList, new com.google.common.base.Predicate<AuditQSection>()
            {
                @Override
                public boolean apply(AuditQSection auditQSection)
                {
                    return auditQSection.qSectionId == sectionWithParentTmplId.second;
                }
            });
            final AuditQSection childSection = Iterables.find(fixedAuditSectionList, new com.google.common.base.Predicate<AuditQSection>()
            {
                @Override
                public boolean apply(AuditQSection auditQSection)
                {
                    // The child lookup ignores case in the audit section id.
                    return auditQSection.auditQSectionId.equalsIgnoreCase(sectionWithParentTmplId.first);
                }
            });
            childSection.auditQSectionParentId = parentSection.auditQSectionId;
        }
        final BushTree newSectionTreeDataSource = new BushTree(fixedAuditSectionList);
        auditSections.clear();
        this.auditSections = fixedAuditSectionList;
        // Questions and answers are filled against the rebuilt list, so freshly mapped sections
        // receive template-derived questions and answers before the tree is installed.
        fillQuestionsAndAnswers();
        areAuditSectionsSorted = false;
        sectionsTree.setBushTree(newSectionTreeDataSource);
        getAuditSectionsList();

        // Unlike addCopiedSections, every position here holds a section.
        for (int i=0; i<auditSections.size(); i++) {
            AuditQSection auditQSection = auditSections.get(i);
            auditQSection.setPositionInBundle(i);
            auditSectionsInOrder.put(i, auditQSection);
        }
    }

    /**
     * Returns the live per-section list, or null for a section the bundle has not filled.
     */
    public List<AuditQuestion> getQuestions(AuditQSection auditSection) {
        return auditQuestionsByAuditSections.get(auditSection);
    }

    public List<AuditQuestion> getMandatoryQuestions(AuditQSection auditSection) {
        return mandatoryAuditQuestionsByAuditSections.get(auditSection);
    }

    public List<AuditAnswerWrapper> getMandatoryAnswers(AuditQSection auditQSection)
    {
        return mandatoryAuditAnswersByAuditQuestions.get(auditQSection);
    }

    public List<Document> getDocuments(AuditQuestion auditQuestion) {
        return documents.get(auditQuestion);
    }

    public List<AuditAnswerWrapper> getAnswers(AuditQuestion auditQuestion) {
        return auditAnswersByAuditQuestions.get(auditQuestion);
    }

    /**
     * Adds to auditQuestionsList an audit question for each template question whose questionId it
     * lacks, then stores the list as the section's entry. Each new question takes the
     * auditQSectionId of the first bundle section with the question's qSectionId, and
     * Iterables.find throws when there is none. New questions go only into this list, not into the
     * id or template-id lookups.
     */
    public void putAuditQuestions(AuditQSection auditSection, List<AuditQuestion> auditQuestionsList, List<Question> questionList) {
        for(final Question question: questionList) {
            boolean contains = false;
            for(AuditQuestion auditQuestion :auditQuestionsList) {
                if(auditQuestion.questionId == question.questionId) {
                    contains = true;
                    break;
                }
            }

            if(!contains) {
                final String auditQSectionId = Iterables.find(auditSections, new com.google.common.base.Predicate<AuditQSection>() {
                    @Override
                    public boolean apply(AuditQSection auditQSection) {
                        return auditQSection.qSectionId == question.qSectionId;
                    }
                }).auditQSectionId;
                AuditQuestion auditQuestion = QuestionMap.map(question, audit.auditId, auditQSectionId);
                auditQuestionsList.add(auditQuestion);
            }
        }

        auditQuestionsByAuditSections.put(auditSection, auditQuestionsList);
    }

    public void putDocuments(AuditQuestion auditQuestion, List<Document> documentList) {
        documents.put(auditQuestion, documentList);
    }

    /**
     * Finds the section by comparing auditQSectionId strings across the sections that have a
     * question list; null when none matches.
     */
    private AuditQSection getSectionByQuestion(final AuditQuestion auditQuestion)
    {
        for(AuditQSection auditQSection : auditQuestionsByAuditSections.keySet())
        {
            if(auditQSection.auditQSectionId.equals(auditQuestion.auditQSectionId))
            {
                return auditQSection;
            }
        }

        return null;
    }

    /**
     * True only when the question's section is found, shows tabs and has at least one of the
     * listed tabs turned on.
     */
    private boolean isAllowToAttachSomethingToQuestion(final AuditQuestion auditQuestion)
    {
        AuditQSection auditQSection = getSectionByQuestion(auditQuestion);

        return (auditQSection != null
                && auditQSection.showTabs
                && (auditQSection.isShowActionTab
                || auditQSection.isShowAttachmentTab
                || auditQSection.isShowFindingTab
                || auditQSection.isShowRemarkTab
                || auditQSection.isShowReferencesTab
                || auditQSection.isShowLostTimeTab
                || auditQSection.isShowControlTab));
    }

    /**
     * True when the question has a non-empty answer list; a question unknown to the bundle gives
     * false.
     */
    public boolean isQuestionHasAnyAnswers(final AuditQuestion auditQuestion) {
        return this.auditAnswersByAuditQuestions != null && this.auditAnswersByAuditQuestions.get(auditQuestion) != null
                && this.auditAnswersByAuditQuestions.get(auditQuestion).size() > 0;
    }

    /**
     * True when the question has an answer list that is either empty or holds at least one answer
     * passing ACTIVE_ANSWER; an unknown question gives false. So [] is true and a list of only
     * hidden answers is false.
     */
    public boolean isQuestionEnclosingAnyVisibleResponse(final AuditQuestion auditQuestion) {
        return this.auditAnswersByAuditQuestions != null
                && this.auditAnswersByAuditQuestions.get(auditQuestion) != null
                && ( (this.auditAnswersByAuditQuestions.get(auditQuestion) != null && this.auditAnswersByAuditQuestions.get(auditQuestion).isEmpty() && Objects.requireNonNull(this.auditAnswersByAuditQuestions.get(auditQuestion)).isEmpty()) //case when there is no answer
        || (this.auditAnswersByAuditQuestions.get(auditQuestion) != null && Iterables.any(this.auditAnswersByAuditQuestions.get(auditQuestion), ACTIVE_ANSWER))); //case when answers exist
    }

    /**
     * Queries the question's auditee-type restrictions on every call and stores them in
     * questionAuditeeTypes, so getQuestionAuditeeTypes returns those of the last question checked.
     * With restrictions {4, 9}, an audit of auditee type 9 sees the question and one of type 5
     * does not.
     */
    public boolean isQuestionVisibleByAuditeeTypeRestriction(long questionId)
    {
        questionAuditeeTypes = QuestionAuditeeTypeHelper.getInstance().getForQuestion(questionId);

        if (questionAuditeeTypes != null && questionAuditeeTypes.size() > 0 && audit.auditeeTypeId != null)
        {
            // If audit has auditeeType - check restrictions
            for (QuestionAuditeeType questionAuditeeType : questionAuditeeTypes)
            {
                if (questionAuditeeType.auditeeTypeID == audit.auditeeTypeId.longValue())
                    return true;
            }
        }
        else
        {
            // No restrictions or no auditeeType - question is active
            return true;
        }

        // Audit type not fit any restrictions - make question deactivated
        return false;
    }

    /**
     * Decides, and records on the question, whether it is viewable and editable in the current
     * workflow stage. Audits without an event template pass. Stage rules apply when no event
     * template is loaded, or when its steps have a responsible and there are stages or
     * auto-initiation applies; otherwise the CBI check decides. The stage's projections, limited
     * to the template's, select the question's restrictions; then role sets decide viewing and
     * editing, a null first id meaning all roles and 0 meaning none.
     */
    public boolean isQuestionVisibleByWorkflow(final AuditQuestion auditQuestion)
    {
        if (audit.eventTemplateId == null)
        {
            return true;
        }

        List<Long> specificRoleIds = new ArrayList<>();
        // A logged-in user is required; the user's specific role ids are what every role-set check
        // below intersects with.
        final List<SpecificRole> userRoles = SpecificRoleHelper.getInstance().getRolesForUser(CmoApplication.getInstance().getLoggedInUser().userId);
        for (SpecificRole specificRole : userRoles)
        {
            specificRoleIds.add(specificRole.specificRoleId);
        }

        if (eventTemplate == null
                || (AuditWorkflowService.getInstance().isStepsHaveResponsible(eventTemplate.eventTemplateId)
                && (getEventWorkflowStages().size() > 0 || isNeedToAutoInitiateWorkflowForAudit())))
        {
            EventTemplate eventTemplate = getEventTemplate();
            if (eventTemplate == null)
            {
                auditQuestion.setIsViewable(true);
                auditQuestion.setIsEditable(true);
                return true;
            }

            List<EventTemplateStage> eventTemplateStages = EventTemplateStageHelper.getInstance().getByEventTemplateId(eventTemplate.eventTemplateId);

            EventTemplateStage eventTemplateStage = null;

            // The template stage is taken at the same position as the last stage holds in
            // eventWorkflowStages, so both lists are expected in the same order. With stages but
            // no last stage, the CBI check decides unless auto-initiation applies; with no stages
            // the first template stage is used.
            EventWorkflowStage eventWorkflowStage = AuditWorkflowService.getInstance().getLastStage(getEventWorkflowStages());
            if (eventWorkflowStage != null) {
                eventTemplateStage = eventTemplateStages.get(getEventWorkflowStages().indexOf(eventWorkflowStage));
            } else if(eventWorkflowStage == null && getEventWorkflowStages().size() > 0) {
                if(!isNeedToAutoInitiateWorkflowForAudit()) {
                    return isQuestionActiveByCBIPermissions(auditQuestion, specificRoleIds);
                } else {
                    eventTemplateStage = eventTemplateStages.get(0);
                }
            } else {
                eventTemplateStage = eventTemplateStages.get(0);
            }

            List<Long> qTemplateProjections =
                    EventTemplateStageQTemplateProjectionHelper.getInstance()
                            .getByEventTemplateStageId(eventTemplateStage.eventTemplateStageID);
            List<Long> auditProjectionIds = getQTemplateProjections();
            List<Long> templateProjections = new ArrayList<>();
            // Keeps only the stage's projections that also belong to the audit's template, which
            // needs loadWorkflowData to have filled the projection ids.
            for (Long qtProjectionId: qTemplateProjections) {
                if (auditProjectionIds.contains(qtProjectionId)) {
                    templateProjections.add(qtProjectionId);
                }
            }

            List<QTemplateProjectionQuestionRestriction> qTemplateProjectionQuestionRestrictions =
                    QTemplateProjectionQuestionRestrictionHelper.getInstance()
                            .getQTemplateProjectionQuestionRestriction(getAudit().qTemplateId, auditQuestion.questionId);

            List<QTemplateProjectionQuestionRestriction> restrictions = new ArrayList<>();
            for (QTemplateProjectionQuestionRestriction qtProjectionQuestionRestriction : qTemplateProjectionQuestionRestrictions) {
                if (templateProjections.contains(qtProjectionQuestionRestriction.qTemplateProjectionID)) {
                    restrictions.add(qtProjectionQuestionRestriction);
                }
            }

            List<QuestionPermissionModel> questionPermissionModels = new ArrayList<>();
            for (QTemplateProjectionQuestionRestriction qtProjectionQuestionRestriction : restrictions) {
                QuestionPermissionModel qPermission = new QuestionPermissionModel();
                qPermission.id = qtProjectionQuestionRestriction.id;
                qPermission.questionID = qtProjectionQuestionRestriction.questionID;
                qPermission.editAllowedRoleSetID = qtProjectionQuestionRestriction.editAllowedRoleSetID;
                qPermission.viewAllowedRoleSetID = qtProjectionQuestionRestriction.viewAllowedRoleSetID;
                qPermission.qTemplateProjectionID = qtProjectionQuestionRestriction.qTemplateProjectionID;
                questionPermissionModels.add(qPermission);
            }

            // No restriction for this stage: the question is editable and the result is true, with
            // viewability left as it was.
            if (questionPermissionModels.isEmpty()) {
                auditQuestion.setIsEditable(true);
                return true;
            }

            List<Long> viewAllowedRoleSets = new ArrayList<>();
            List<Long> editAllowedRoleSets = new ArrayList<>();
            for (QuestionPermissionModel permission : questionPermissionModels) {
                if (!viewAllowedRoleSets.contains(permission.viewAllowedRoleSetID)) {
                    viewAllowedRoleSets.add(permission.viewAllowedRoleSetID);
                }
                if (!editAllowedRoleSets.contains(permission.editAllowedRoleSetID)) {
                    editAllowedRoleSets.add(permission.editAllowedRoleSetID);
                }
            }

            List<RoleSetItem> roleSetItems = getRoleSetItems();
            List<Long> roleIds = new ArrayList<>();
            // Only the first distinct view role-set id is tested for the null and 0 cases; the
            // role branch uses all of them. For view sets [12], role-set items (12, role 3), (12,
            // role 8) and (15, role 3), and a user with role 8, the ids [3, 8] shrink to [8] and
            // the question is viewable.
            if (viewAllowedRoleSets.get(0) == null) {
                // it means that question can be shown for all roles
                auditQuestion.setIsViewable(true);
            } else if (viewAllowedRoleSets.get(0) == 0) {
                // it means that question can't be shown for any particular role
                auditQuestion.setIsViewable(false);
                return false;
            } else {
                for (RoleSetItem roleSetItem : roleSetItems) {
                    if (viewAllowedRoleSets.contains(roleSetItem.roleSetID)) {
                        roleIds.add(roleSetItem.specificRoleID);
                    }
                }
                roleIds.retainAll(specificRoleIds);
                if (roleIds.isEmpty()) {
                    auditQuestion.setIsViewable(false);
                    return false;
                } else {
                    auditQuestion.setIsViewable(true);
                }
            }

            // Edit rights open to all still leave the final result to the CBI check, while edit
            // rights closed to all leave the question visible but read-only.
            if (editAllowedRoleSets.get(0) == null) {
                // it means that question can be edited by all roles
                auditQuestion.setIsEditable(true);
                return isQuestionActiveByCBIPermissions(auditQuestion, specificRoleIds);
            } else if (editAllowedRoleSets.get(0) == 0) {
                // it means that question can't be edited by any particular role
                auditQuestion.setIsEditable(false);
                return true;
            } else {
                roleIds.clear();
                for (RoleSetItem roleSetItem : roleSetItems) {
                    if (editAllowedRoleSets.contains(roleSetItem.roleSetID)) {
                        roleIds.add(roleSetItem.specificRoleID);
                    }
                }
                roleIds.retainAll(specificRoleIds);
                auditQuestion.setIsEditable(!roleIds.isEmpty());
                return true;
            }
        } else {
            return isQuestionActiveByCBIPermissions(auditQuestion, specificRoleIds);
        }
    }

    /**
     * Applies the CBI's zero-stage restrictions the same way as the stage rules: no CBI, no
     * restriction list or no restriction for this question passes. A null first view id lets all
     * view and 0 lets none, otherwise the user's roles must meet the allowed role sets. Editing
     * follows the same three cases, and every path that keeps the question viewable returns true.
     */
    private boolean isQuestionActiveByCBIPermissions(final AuditQuestion auditQuestion, List<Long> specificRoleIds) {
        if (eventTemplateCBI == null) {
            return true;
        }

        List<QuestionPermissionModel> questionPermissionsCBI = getQuestionPermissionsCBI(auditQuestion);
        if (questionPermissionsCBI == null || questionPermissionsCBI.isEmpty()) {
            return true;
        }

        List<QuestionPermissionModel> questionPermissionModels = new ArrayList<>();
        for (QuestionPermissionModel permissionCBI : questionPermissionsCBI) {
            // Filtered by questionID because the getter returns its stored list while the read
            // flag is set, and that list may have been built for another question.
            if (permissionCBI.questionID == auditQuestion.questionId) {
                questionPermissionModels.add(permissionCBI);
            }
        }

        if (questionPermissionModels.isEmpty()) {
            return true;
        }

        List<Long> viewAllowedRoleSets = new ArrayList<>();
        List<Long> editAllowedRoleSets = new ArrayList<>();
        for (QuestionPermissionModel permission : questionPermissionModels) {
            if (!viewAllowedRoleSets.contains(permission.viewAllowedRoleSetID)) {
                viewAllowedRoleSets.add(permission.viewAllowedRoleSetID);
            }
            if (!editAllowedRoleSets.contains(permission.editAllowedRoleSetID)) {
                editAllowedRoleSets.add(permission.editAllowedRoleSetID);
            }
        }

        List<RoleSetItem> roleSetItems = getRoleSetItems();
        List<Long> roleIds = new ArrayList<>();
        if (viewAllowedRoleSets.get(0) == null) {
            // it means that question can be shown for all roles
            auditQuestion.setIsViewable(true);
        } else if (viewAllowedRoleSets.get(0) == 0) {
            // it means that question can't be shown for any particular role
            auditQuestion.setIsViewable(false);
            return false;
        } else {
            for (RoleSetItem roleSetItem : roleSetItems) {
                if (viewAllowedRoleSets.contains(roleSetItem.roleSetID)) {
                    roleIds.add(roleSetItem.specificRoleID);
                }
            }
            roleIds.retainAll(specificRoleIds);
            if (roleIds.isEmpty()) {
                auditQuestion.setIsViewable(false);
                return false;
            } else {
                auditQuestion.setIsViewable(true);
            }
        }

        if (editAllowedRoleSets.get(0) == null) {
            // it means that question can be edited by all roles
            auditQuestion.setIsEditable(true);
        } else if (editAllowedRoleSets.get(0) == 0) {
            // it means that question can't be edited by any particular role
            auditQuestion.setIsEditable(false);
            return true;
        } else {
            roleIds.clear();
            for (RoleSetItem roleSetItem : roleSetItems) {
                if (editAllowedRoleSets.contains(roleSetItem.roleSetID)) {
                    roleIds.add(roleSetItem.specificRoleID);
                }
            }
            roleIds.retainAll(specificRoleIds);
            auditQuestion.setIsEditable(!roleIds.isEmpty());
        }

        return true;
    }

    /**
     * Applies group class-category rules. With no rules at all, or none for this question, the
     * question is shown. Rules with a null group apply to every group; if none apply to the
     * audit's group the question is hidden. A rule then matches when the audit's class categories
     * hold its category and class together, only its category, or only its class, depending on
     * which it sets; a rule setting neither never matches. Rule (category 7, no class) against
     * audit category (7, class 2) gives true.
     */
    public boolean isQuestionVisibleByGroupClassCategoryRestriction(long questionId) {
        if (questionGroupClassCategories.isEmpty()) {
            return true;
        }

        List<QuestionGroupClassCategory> permittedQuestions = new ArrayList<>();
        for (QuestionGroupClassCategory questionGroupClassCategory: questionGroupClassCategories) {
            if (questionGroupClassCategory.questionId == questionId) {
                permittedQuestions.add(questionGroupClassCategory);
            }
        }

        if (permittedQuestions.isEmpty()) {
            return true;
        }

        List<QuestionGroupClassCategory> permittedByAuditGroup = new ArrayList<>();
        for (QuestionGroupClassCategory permittedQuestion: permittedQuestions) {
            if (permittedQuestion.groupId == null || permittedQuestion.groupId.equals(audit.groupId)) {
                permittedByAuditGroup.add(permittedQuestion);
            } else continue;
        }

        if (permittedByAuditGroup.isEmpty()) {
            return false;
        }

        for (QuestionGroupClassCategory permittedQuestion: permittedByAuditGroup) {
            if (permittedQuestion.qTemplateCategoryId != null && permittedQuestion.qTemplateClassId != null) {
                for (AuditClassCategory classCategory : auditClassCategories) {
                    if (permittedQuestion.qTemplateCategoryId.equals(classCategory.qTemplateCategoryId)
                            && permittedQuestion.qTemplateClassId.equals(classCategory.qTemplateClassId)) {
                        return true;
                    }
                }
            } else if (permittedQuestion.qTemplateCategoryId != null && permittedQuestion.qTemplateClassId == null) {
                for (AuditClassCategory classCategory : auditClassCategories) {
                    if (classCategory.qTemplateCategoryId != null && classCategory.qTemplateCategoryId.equals(permittedQuestion.qTemplateCategoryId)) {
                        return true;
                    }
                }
            } else if (permittedQuestion.qTemplateClassId != null && permittedQuestion.qTemplateCategoryId == null) {
                for (AuditClassCategory classCategory : auditClassCategories) {
                    if (classCategory.qTemplateClassId != null && classCategory.qTemplateClassId.equals(permittedQuestion.qTemplateClassId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * A question driven by leading answers is shown when any one of them qualifies: its question's
     * section is this section or is visible, and the leading question, the answer itself and its
     * answered state all pass. With answers A in a hidden other section and B in a visible one,
     * both answered, the question is shown through B.
     */
    public boolean isQuestionVisibleByLeadingAnswer(final AuditQuestion auditQuestion)
    {
        if (auditQuestion.getLeadingAnswers().isEmpty())
        {
            return true;
        }

        AuditQSection auditQSection = auditQuestion.getSection();
        for (AuditAnswerWrapper auditAnswer : auditQuestion.getLeadingAnswers())
        {
            AuditQuestion leadLevelQuestion = auditAnswer.getQuestion();
            AuditQSection leadLevelQSection = leadLevelQuestion.getSection();
            boolean isSectionVisible = true;
            // Reference comparison: the section's own visibility is not consulted when the leading
            // question sits in the same section object.
            if (leadLevelQSection != auditQSection && !leadLevelQSection.isVisible(true))
            {
                isSectionVisible = false;
            }
            if (isSectionVisible && leadLevelQuestion.isVisible(true) && auditAnswer.isVisible(true) && auditAnswer.isAnswered())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Loads what the workflow and CBI checks read: event template, role-set items, projection ids,
     * projection restrictions, stage projections and the CBI. Audits without an event template
     * load nothing, and eventWorkflowStages is replaced only when the audit carries stages;
     * otherwise the earlier list stays.
     */
    public void loadWorkflowData() {
        if (audit.eventTemplateId == null) {
            return;
        }

        // The event template is re-queried only when none is held or the audit points at another
        // one.
        if (eventTemplate == null || !audit.eventTemplateId.equals(eventTemplate.eventTemplateId)) {
            eventTemplate = EventTemplateHelper.getInstance().queryForId(audit.eventTemplateId);
        }
        roleSetItems = RoleSetItemHelper.getInstance().getForTemplate(audit.qTemplateId);
        qTemplateProjectionIds = QTemplateProjectionsHelper.getInstance().getProjectionIDsByTemplateID(audit.qTemplateId);
        qTemplateProjectionQuestionRestrictions =
                QTemplateProjectionQuestionRestrictionHelper.getInstance().getForTemplate(audit.qTemplateId);
        qTemplateProjectionQSectionRestrictions =
                QTemplateProjectionQSectionRestrictionHelper.getInstance().getForTemplate(audit.qTemplateId);
        eventTemplateStageQTemplateProjections =
                EventTemplateStageQTemplateProjectionHelper.getInstance().getForTemplate(audit.qTemplateId);
        eventTemplateZeroStageQTemplateProjections =
                EventTemplateZeroStageQTemplateProjectionHelper.getInstance().getForTemplate(audit.qTemplateId);

        loadWorkflowCBI();

        if (audit.stages != null && !audit.stages.isEmpty()) {
            eventWorkflowStages = EventWorkflowStagesParser.parse(audit);
        }
    }

    /**
     * Clearing both read flags makes the CBI permission getters rebuild their lists for the newly
     * loaded CBI.
     */
    private void loadWorkflowCBI() {
        eventTemplateCBI = EventTemplateCBIHelper.getInstance().getByEventTemplateId(audit.eventTemplateId);
        qSectionPermissionsCBIRead = false;
        questionPermissionsCBIRead = false;
    }

    /**
     * answeredMandatoryQuestions collects the mandatory questions that lack any answer with a
     * value, a question with no answers counting as lacking. True when none lack or when the
     * section has no mandatory questions; two mandatory questions, one with a valued answer and
     * one with an empty list, give false.
     */
    public boolean isAllMandatoryQuestionAnswered(AuditQSection mAuditSection) {
        List<AuditQuestion> answeredMandatoryQuestions = new ArrayList<>();
        List<AuditQuestion> mandatoryQuestionslist = mandatoryAuditQuestionsByAuditSections.get(mAuditSection);

        if(mandatoryQuestionslist !=null && mandatoryQuestionslist.size()>0)
        {
            for (AuditQuestion question : mandatoryQuestionslist)
            {
                List<AuditAnswerWrapper> auditAnswerWrappers = auditAnswersByAuditQuestions.get(question);
                boolean isAnswerProvidedForMandatoryQuestion = false;
                if(auditAnswerWrappers == null || auditAnswerWrappers.size() <= 0)
                {
                    answeredMandatoryQuestions.add(question);
                    continue;
                }
                for (AuditAnswerWrapper wrapper : auditAnswerWrappers)
                {
                    if(wrapper.hasValue())
                    {
                        isAnswerProvidedForMandatoryQuestion = true;
                        break;
                    }
                }
                if(!isAnswerProvidedForMandatoryQuestion) {
                    answeredMandatoryQuestions.add(question);
                }
            }
            return answeredMandatoryQuestions.isEmpty();
        }
        return true;
    }

    public Map<Integer,AuditQSection> getAuditSectionsInOrder()
    {
        return this.auditSectionsInOrder;
    }

    public String getSectionIndex(AuditQSection auditQSection)
    {
        return sectionsTree.getIndex(auditQSection);
    }

    /**
     * Applies question-lead rules. Both template question ids must have audit questions, or it
     * throws. Every copy of the leading question is linked to every copy of the driven question,
     * and each leading answer whose answerId equals the rule's leadingAnswerId is linked to the
     * driven copy. Leading copies L1, L2 and driven copies D1, D2 give four question links. Every
     * leading question needs an answer list, since the lookup goes through requireNonNull.
     */
    private void linkLeadingWithDrivenQuestions() {
        for (QuestionLeadingQuestion questionLeadingQuestion: questionLeadingQuestions) {
            List<AuditQuestion> leadingQuestions = this.auditQuestionsByTemplateQuestionsId.get(questionLeadingQuestion.leadingQuestionId);
            if (leadingQuestions == null) {
                throw new IllegalStateException("cannot find question by its template question id");
            }
            List<AuditQuestion> drivenQuestions = this.auditQuestionsByTemplateQuestionsId.get(questionLeadingQuestion.questionId);
            if (drivenQuestions == null) {
                throw new IllegalStateException("cannot find question by its template question id");
            }
            for (AuditQuestion leadingQuestion: leadingQuestions) {
                for(AuditQuestion drivenQuestion: drivenQuestions) {
                    for(AuditAnswerWrapper leadingAnswer: Objects.requireNonNull(auditAnswersByAuditQuestions.get(leadingQuestion))) {
                        if (leadingAnswer.answerId == questionLeadingQuestion.leadingAnswerId) {
                            drivenQuestion.addLeadingAnswer(leadingAnswer);
                            leadingAnswer.addFollowingQuestion(drivenQuestion);
                        }
                    }
                    leadingQuestion.addFollowingQuestion(drivenQuestion);

                }
            }
        }
    }

    /**
     * Clears links on every question grouped by template id and on each of its answers, so the
     * link passes can run again without keeping earlier links.
     */
    private void clearLeadingAndFollowingQuestions() {
        for (List<AuditQuestion> groupedQuestions: this.auditQuestionsByTemplateQuestionsId.values()) {
            for (AuditQuestion auditQuestion: groupedQuestions) {
                auditQuestion.clearFollowingQuestions();
                auditQuestion.clearLeadingAnswers();
                List<AuditAnswerWrapper> answers = auditAnswersByAuditQuestions.get(auditQuestion);
                if (answers != null) {
                    for (AuditAnswerWrapper answer : answers) {
                        answer.clearFollowingQuestions();
                        answer.clearLeadingAnswers();
                        answer.clearFollowingAnswers();
                    }
                }
            }
        }
    }

    /**
     * Clears only following links on the given questions and their answers, leaving leading links;
     * each question needs an answer list.
     */
    private void clearFollowingQuestions(final List<AuditQuestion> auditQuestions) {
        for (AuditQuestion auditQuestion: auditQuestions) {
            auditQuestion.clearFollowingQuestions();

            for (AuditAnswerWrapper answer : Objects.requireNonNull(auditAnswersByAuditQuestions.get(auditQuestion))) {
                answer.clearFollowingQuestions();
            }
        }
    }

    /**
     * Steps from the given position to the next non-null entry of auditSectionsInOrder, treating
     * keys as 0 to size-1. For {0:A, 1:null, 2:C}, position 0 gives C and position 2 gives null. A
     * position that is not a key, or an empty map, gives a new blank AuditQSection rather than
     * null.
     */
    public AuditQSection getNextNotEmptyQSection(int currentSeqNumber) {
        if ((auditSectionsInOrder.size() > 0) && auditSectionsInOrder.containsKey(currentSeqNumber)) {
            int nextNotEmptySection = currentSeqNumber;
            while (true) {
                nextNotEmptySection++;
                if (nextNotEmptySection >= auditSectionsInOrder.size()) return null;
                if (auditSectionsInOrder.get(nextNotEmptySection) != null) return auditSectionsInOrder.get(nextNotEmptySection);
            }
        }
        return new AuditQSection();
    }

    /**
     * Builds the question's CBI restrictions: the CBI's zero-stage projections, limited to the
     * template's projection ids, select the template's restrictions for this question, each copied
     * into a QuestionPermissionModel, and the result is stored in questionPermissionsCBI.
     * eventTemplateCBI must be loaded, which isQuestionActiveByCBIPermissions checks before
     * calling.
     */
    private List<QuestionPermissionModel> getQuestionPermissionsCBI(AuditQuestion question) {
        if(questionPermissionsCBIRead) {
            return questionPermissionsCBI;
        }

        EventTemplateCBI cbi = getEventTemplateCBI();
        List<Long> zeroStageQTProjections = EventTemplateZeroStageQTemplateProjectionHelper.getInstance().getByEventTemplateCBI(cbi.eventTemplateCBIID);
        List<Long> qTemplateProjections = getQTemplateProjections();
        List<Long> templateProjections = new ArrayList<>();
        for (Long qtProjectionId: zeroStageQTProjections) {
            if (qTemplateProjections.contains(qtProjectionId)) {
                templateProjections.add(qtProjectionId);
            }
        }

        List<QTemplateProjectionQuestionRestriction> qTemplateProjectionQuestionRestrictions =
                QTemplateProjectionQuestionRestrictionHelper.getInstance()
                        .getQTemplateProjectionQuestionRestriction(getAudit().qTemplateId, question.questionId);

        List<QTemplateProjectionQuestionRestriction> restrictions = new ArrayList<>();
        for (QTemplateProjectionQuestionRestriction qtProjectionQuestionRestriction : qTemplateProjectionQuestionRestrictions) {
            if (templateProjections.contains(qtProjectionQuestionRestriction.qTemplateProjectionID)) {
                restrictions.add(qtProjectionQuestionRestriction);
            }
        }

        questionPermissionsCBI = new ArrayList<>();
        for (QTemplateProjectionQuestionRestriction qtProjectionQuestionRestriction : restrictions) {
            QuestionPermissionModel qPermission = new QuestionPermissionModel();
            qPermission.id = qtProjectionQuestionRestriction.id;
            qPermission.questionID = qtProjectionQuestionRestriction.questionID;
            qPermission.editAllowedRoleSetID = qtProjectionQuestionRestriction.editAllowedRoleSetID;
            qPermission.viewAllowedRoleSetID = qtProjectionQuestionRestriction.viewAllowedRoleSetID;
            qPermission.qTemplateProjectionID = qtProjectionQuestionRestriction.qTemplateProjectionID;
            questionPermissionsCBI.add(qPermission);
        }

        return questionPermissionsCBI;
    }

    /**
     * Section counterpart of getQuestionPermissionsCBI: builds the section's restrictions from the
     * CBI's zero-stage projections that belong to the template and stores them in
     * qSectionPermissionsCBI. Callers must make sure a CBI is loaded, since its id is read
     * directly.
     */
    public List<QSectionPermissionModel> getQSectionPermissionsCBI(AuditQSection auditSection) {
        if (qSectionPermissionsCBIRead) {
            return qSectionPermissionsCBI;
        }

        EventTemplateCBI cbi = getEventTemplateCBI();
        List<Long> zeroStageQTProjections = EventTemplateZeroStageQTemplateProjectionHelper.getInstance().getByEventTemplateCBI(cbi.eventTemplateCBIID);
        List<Long> qTemplateProjections = getQTemplateProjections();
        List<Long> templateProjections = new ArrayList<>();
        for (Long qtProjectionId: zeroStageQTProjections) {
            if (qTemplateProjections.contains(qtProjectionId)) {
                templateProjections.add(qtProjectionId);
            }
        }

        List<QTemplateProjectionQSectionRestriction> qTemplateProjectionQSectionRestrictions =
                QTemplateProjectionQSectionRestrictionHelper.getInstance()
                        .getQTemplateProjectionQSectionRestriction(getAudit().qTemplateId, auditSection.qSectionId);
        List<QTemplateProjectionQSectionRestriction> restrictions = new ArrayList<>();
        for (QTemplateProjectionQSectionRestriction qtProjectionQSectionRestriction : qTemplateProjectionQSectionRestrictions) {
            if (templateProjections.contains(qtProjectionQSectionRestriction.qTemplateProjectionID)) {
                restrictions.add(qtProjectionQSectionRestriction);
            }
        }

        qSectionPermissionsCBI = new ArrayList<>();
        for (QTemplateProjectionQSectionRestriction qtProjectionQSectionRestriction : restrictions) {
            QSectionPermissionModel qPermission = new QSectionPermissionModel();
            qPermission.id = qtProjectionQSectionRestriction.id;
            qPermission.qSectionID = qtProjectionQSectionRestriction.qSectionID;
            qPermission.editAllowedRoleSetID = qtProjectionQSectionRestriction.editAllowedRoleSetID;
            qPermission.viewAllowedRoleSetID = qtProjectionQSectionRestriction.viewAllowedRoleSetID;
            qPermission.qTemplateProjectionID = qtProjectionQSectionRestriction.qTemplateProjectionID;
            qSectionPermissionsCBI.add(qPermission);
        }

        return qSectionPermissionsCBI;
    }

    /**
     * Searches the pruned template list, so a template section removed by cleanUnnecessarySections
     * gives null.
     */
    public QSection getTemplateSection(final long qSectionId) {
        for (QSection templateSection: templateSections) {
            if (templateSection.qSectionId == qSectionId) {
                return templateSection;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive id match over the current section list; null when not found.
     */
    public AuditQSection getAuditSection(final String auditQSectionId) {
        for (AuditQSection auditSection: auditSections) {
            if (auditSection.auditQSectionId.equals(auditQSectionId)) {
                return auditSection;
            }
        }

        return null;
    }

    /**
     * Resets workflow visibility on every section that has a question list and on each of its
     * questions.
     */
    public void resetVisibilityByWorkflow() {
        for (Map.Entry<AuditQSection, List<AuditQuestion>> auditQSectionListEntry : auditQuestionsByAuditSections.entrySet())
        {
            auditQSectionListEntry.getKey().resetVisibilityByWorkflow();
            for (AuditQuestion auditQuestion : auditQSectionListEntry.getValue()) {
                auditQuestion.resetVisibilityByWorkflow();
            }
        }
    }

    /**
     * Resets only sections, and only those that have a question list.
     */
    public void resetVisibilityByClassCategory() {
        for (AuditQSection auditSection : auditQuestionsByAuditSections.keySet()) {
            auditSection.resetVisibilityByClassCategory();
        }
    }

    /**
     * Both ids are compared ignoring case; the returned object is the wrapper held by the bundle,
     * so changes to it are seen through getAnswers. Null when nothing matches.
     */
    public AuditAnswer getAuditAnswer(String auditQuestionId, String auditAnswerId) {
        for (Map.Entry<AuditQuestion, List<AuditAnswerWrapper>> entry : auditAnswersByAuditQuestions.entrySet()) {
            if (entry.getKey().auditQuestionId.equalsIgnoreCase(auditQuestionId)) {
                for (AuditAnswerWrapper auditAnswerWrapper: entry.getValue()) {
                    if (auditAnswerWrapper.auditAnswerId.equalsIgnoreCase(auditAnswerId)) {
                        return auditAnswerWrapper;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Collects the section's answers whose answerTypeCode equals answerType; the section and each
     * of its questions need lists, since both lookups go through requireNonNull.
     */
    public List<AuditAnswerWrapper> getAuditAnswersBySectionAndType(AuditQSection auditSection, int answerType) {
        List<AuditQuestion> auditQuestionList = Objects.requireNonNull(auditQuestionsByAuditSections.get(auditSection));
        List<AuditAnswerWrapper> targetAnswers = new ArrayList<>();
        for (AuditQuestion auditQuestion : auditQuestionList) {
            for (AuditAnswerWrapper auditAnswerWrapper : Objects.requireNonNull(auditAnswersByAuditQuestions.get(auditQuestion))) {
                if(auditAnswerWrapper.answerTypeCode == answerType){
                    targetAnswers.add(auditAnswerWrapper);
                }
            }
        }
        return targetAnswers;
    }

    /**
     * Loads on a cache miss only when isAddressed is true, dropping unsupported references, and
     * caches the result; on a miss with isAddressed false it returns null.
     */
    public List<Reference> getReferencesByAuditQuestionId(final String auditQuestionId, final Boolean isAddressed) {
        List<Reference> referenceList = referencesBysAuditQuestionIds.get(auditQuestionId);
        if(referenceList == null && isAddressed) {
            referenceList = ReferenceService.excludeUnsupportedReferences(ReferenceHelper.getInstance().getReferencesByMainEntity(ReferenceTypeCode.AUDIT_QUESTION.getId(), auditQuestionId));
            referencesBysAuditQuestionIds.put(auditQuestionId, referenceList);
        }
        return referenceList;
    }

    /**
     * Loads on a miss when hasIt is true, dropping unsupported and unavailable references, and
     * returns a new list without deleted ones. The cache is shared with
     * getReferencesByAuditQuestionId, so whichever method fills an entry first decides which
     * exclusions that cached list went through.
     */
    public List<Reference> getReferencesByAuditQuestionID(final String auditQuestionId, boolean hasIt) {
        List<Reference> referenceList = referencesBysAuditQuestionIds.get(auditQuestionId);
        if(referenceList == null && hasIt) {
            referenceList = ReferenceService.excludeUnavailableReferences(ReferenceService.excludeUnsupportedReferences(ReferenceHelper.getInstance().getReferencesByMainEntity(ReferenceTypeCode.AUDIT_QUESTION.getId(), auditQuestionId)));
            referencesBysAuditQuestionIds.put(auditQuestionId, referenceList);
        }

        return Lists.newArrayList(Iterables.filter(referenceList,ACTIVE_REFERENCE));
    }

    /**
     * Decides auto-initiation from four flags in order: category and severity together give true;
     * severity without ICWS answers gives true; template auto-initiate without ICWS gives true;
     * template auto-initiate with ICWS follows the company setting; anything else gives false.
     * Severity true, category false, ICWS present and no template flag give false. eventTemplate
     * must be loaded, since the helpers below read its id.
     */
    public boolean isNeedToAutoInitiateWorkflowForAudit() {
        boolean isSevetityWorkflowEnabled, isCategoryWorkflowEnabled, isQTemplateWorkflowEnabled, hasICWS;

        isCategoryWorkflowEnabled = isNeedToInitiateByCategory();

        /**
         * auto initiate by category severity rule
         */
        isSevetityWorkflowEnabled = isNeedInitiateWorkflowByCatSeverity();

        if (isSevetityWorkflowEnabled && isCategoryWorkflowEnabled) {
            return true;
        }

        hasICWS = isEventHaveICWS();

        /*
            initiate workflow by category severity in case if the question answers has not ICWS
         */
        if (isSevetityWorkflowEnabled && !hasICWS) {
            return true;
        }

        isQTemplateWorkflowEnabled = isNeedToAutoInitiateByQtemplate();

        if (isQTemplateWorkflowEnabled && !hasICWS)
            return true;

        if (isQTemplateWorkflowEnabled && hasICWS) {
            if (CmoApplication.getInstance().getCompany().isInitiateWorkflowDespiteOfIcwsAnswers()) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * The template id is passed as a string built by concatenation; without a matching link the
     * flag is false.
     */
    private boolean isNeedToAutoInitiateByQtemplate()
    {
        boolean result = false;
        EventTemplateQTemplate eventTemplateQTemplate = EventTemplateQTemplateHelper.getInstance().getEventTemplateQTemplate("" + audit.qTemplateId, eventTemplate.eventTemplateId);
        if (eventTemplateQTemplate != null)
        {
            result = eventTemplateQTemplate.autoInitiate;
        }
        return result;

    }

    /**
     * True when any audit class categories are returned for the event template; only their
     * presence counts.
     */
    private boolean isNeedInitiateWorkflowByCatSeverity()
    {
        boolean result = false;
        List<AuditClassCategory> auditClassCategoriesForEventTemplate = AuditClassCategoryHelper.getInstance().getAuditClassCategoryList(eventTemplate.eventTemplateId);
        if (auditClassCategoriesForEventTemplate != null && auditClassCategoriesForEventTemplate.size() > 0)
        {
            result = true;
        }
        return result;
    }

    /**
     * Re-reads the event template by the held template's id and uses its autoInitForTypeCategory;
     * false when the lookup returns null.
     */
    private boolean isNeedToInitiateByCategory()
    {
        boolean result = false;
        EventTemplate eventTemplate = EventTemplateHelper.getInstance().getEventTemplate(this.eventTemplate.eventTemplateId);
        if (eventTemplate != null)
        {
            result = eventTemplate.autoInitForTypeCategory;
        }
        return result;
    }

    /**
     * True when checkAnswerHaveICWS returns any answers for the template.
     */
    private boolean isEventHaveICWS() {
        boolean hasICWS;
        List<Answer> answers = AnswerHelper.getInstance().checkAnswerHaveICWS(audit.qTemplateId);

        if (answers != null && answers.size() > 0) {
            hasICWS = true;
        } else {
            hasICWS = false;
        }

        return hasICWS;
    }

    /**
     * Completed audits never copy. Otherwise true as soon as any answer marked
     * copyValueFromPrevious is not yet answered.
     */
    public boolean isNeedToCopyValue()
    {
        boolean isComplete;
        boolean isCopyValue = false;
        isComplete = audit.completedDateTime == null ? false : true;

        if (isComplete)
        {
            return isCopyValue;
        }

        for (AuditQuestion auditQuestion: this.auditQuestionsById.values())
        {
            List<AuditAnswerWrapper> auditAnswers = this.auditAnswersByAuditQuestions.get(auditQuestion);

            if (auditAnswers != null)
            {
                for (AuditAnswerWrapper answer : auditAnswers)
                {
                    if (answer.copyValueFromPrevious && !answer.isAnswered())
                    {
                        return true;
                    }
                }
            }
        }

        return isCopyValue;
    }

    /**
     * Returns the id of the audit the helper finds for the same group, auditee and template, or
     * null when there is none.
     */
    public String getAuditIdForSameFormConfig()
    {
        String auditId = null;
        Audit auditForCopyValue = AuditHelper.getInstance().getAuditByGroupAuditeeQtemplateID(audit.groupId, audit.auditeeId, audit.qTemplateId);
        if (auditForCopyValue != null)
        {
            auditId = auditForCopyValue.auditId;
        }

        return auditId;

    }

    /**
     * True when the given audit has at least one stored answer.
     */
    public boolean isAnswerForPreviousFormExists(String auditId)
    {
        boolean isExist = false;

        List<AuditAnswer> auditAnswers = AuditAnswerHelper.getInstance().getByAudit(auditId);
        if (auditAnswers != null && auditAnswers.size() > 0)
        {
            isExist = true;
        }

        return isExist;
    }

    /**
     * Copies values from the matching earlier audit: for each current answer marked
     * copyValueFromPrevious, every earlier answer with the same template answerId is saved as a
     * new AuditAnswers record under this audit's id with a fresh random uniqueId. Returns false
     * when there is no earlier audit or it has no answers, and true otherwise, even when no answer
     * matched.
     */
    public boolean isPreviousFormValuesSavedToAuditAnswers()
    {
        boolean isSaved = false;
        String auditId = "";
        Audit auditForCopyValue = AuditHelper.getInstance().getAuditByGroupAuditeeQtemplateID(audit.groupId, audit.auditeeId, audit.qTemplateId);
        if (auditForCopyValue != null)
        {
            auditId = auditForCopyValue.auditId;
        }
        else
        {
            return isSaved;
        }

        List<AuditAnswer> auditAnswers = AuditAnswerHelper.getInstance().getByAudit(auditId);
        if (auditAnswers != null && auditAnswers.size() > 0)
        {

            for (AuditQuestion auditQuestion: this.auditQuestionsById.values())
            {
                List<AuditAnswerWrapper> currentAuditAnswers = this.auditAnswersByAuditQuestions.get(auditQuestion);

                if (currentAuditAnswers != null)
                {
                    for (AuditAnswerWrapper currentAuditAnswer : currentAuditAnswers)
                    {
                        if (currentAuditAnswer.copyValueFromPrevious)
                        {
                            for (AuditAnswer answer : auditAnswers)
                            {
                                if (currentAuditAnswer.answerId == answer.answerId)
                                {
                                    AuditAnswers auditAnswerWeb = new AuditAnswers();
                                    auditAnswerWeb.auditID = this.audit.auditId;
                                    auditAnswerWeb.answerValue = answer.getAnswerValue();
                                    auditAnswerWeb.answerTypeCode = answer.answerTypeCode;
                                    auditAnswerWeb.answerID = answer.answerId;
                                    auditAnswerWeb.uniqueId = UUID.randomUUID().toString();
                                    AuditAnswersHelper.getInstance().createOrUpdate(auditAnswerWeb);
                                }
                            }
                        }
                    }
                }
            }

            return true;
        }

        return isSaved;
    }

    /**
     * Pairs the two severity answer views of a section. The first view is cached; a second,
     * different view is paired with it by solvePair and the cache entry removed, while the same
     * view arriving twice is ignored. A further view starts a new cache entry, and the next
     * pairing replaces the stored pair.
     */
    public class SeverityAnswerViewsHolder
    {
        Map<AuditQSection, Pair<SeverityAnswerView, SeverityAnswerView>> viewsBySections;
        Map<AuditQSection, List<SeverityAnswerView>> viewCacheBySections;

        public SeverityAnswerViewsHolder()
        {
            viewsBySections = new HashMap<>();
            viewCacheBySections = new HashMap<>();
        }

        public void addSeverityView(final SeverityAnswerView severityAnswerView, AuditQSection section) {
            List<SeverityAnswerView> cachedViews = viewCacheBySections.get(section);
            if(cachedViews == null) {
                cachedViews = new ArrayList<>();
                viewCacheBySections.put(section, cachedViews);
            }

            if (cachedViews.isEmpty()) {
                cachedViews.add(severityAnswerView);
                return;
            }

            SeverityAnswerView secondView = cachedViews.get(0);

            if(secondView == severityAnswerView) {
                return;
            }

            solvePair(section, severityAnswerView, secondView);
            viewCacheBySections.remove(section);
        }

        /**
         * first is the view just added and second the cached one. If exactly one reports
         * isActualRiskType it becomes the actual view and the other the expected one; if both or
         * neither do, the pair holds two nulls.
         */
        private void solvePair(AuditQSection section, SeverityAnswerView first, SeverityAnswerView second) {
            SeverityAnswerView actualView;
            SeverityAnswerView expectedView;

            if(second.isActualRiskType() && !first.isActualRiskType()) {
                actualView = second;
                expectedView = first;
            } else if(second.isActualRiskType() || !first.isActualRiskType()) {
                actualView = null;
                expectedView = null;
            } else {
                actualView = first;
                expectedView = second;
            }

            final Pair<SeverityAnswerView, SeverityAnswerView> pair = new Pair<>(actualView, expectedView);
            viewsBySections.put(section, pair);
        }

        /**
         * Returns the actual view of the section's pair, or null when no pair exists or the pair
         * was left unresolved.
         */
        public SeverityAnswerView getActualSeverityAnswerView(AuditQSection section)
        {
            Pair<SeverityAnswerView, SeverityAnswerView> severityAnswerViewPair = this.viewsBySections.get(section);
            if (severityAnswerViewPair == null)
            {
                return null;
            }

            return (SeverityAnswerView) severityAnswerViewPair.first;
        }
    }
}
