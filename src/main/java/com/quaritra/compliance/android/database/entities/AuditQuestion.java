package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.services.AuditAnswerService;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The audit's copy of a template Question inside one AuditQSection. The transient fields are
 * runtime state of the audit being performed: its answers, its section and the lead-follow links.
 * Equality is identity: questions are map keys while their fields change.
 */
@DatabaseTable(tableName = AuditQuestion.TABLE_NAME)
public class AuditQuestion {

    /**
     * These names must match the columnName values below, because queries use them to build
     * where clauses.
     */
    public static final String TABLE_NAME = "AuditQuestion";
    public static final String COL_ID = "AuditQuestionID";
    public static final String COL_AUDIT = "AuditID";
    public static final String COL_AUDIT_QSECTION = "AuditQSectionID";
    public static final String COL_QUESTION = "QuestionID";
    public static final String COL_IS_ANSWERED = "IsAnswered";

    @SerializedName(COL_ID)
    @DatabaseField(columnName = COL_ID, id = true, canBeNull = false, dataType = DataType.STRING)
    public String auditQuestionId;

    @SerializedName(COL_AUDIT)
    @DatabaseField(columnName = COL_AUDIT, index = true, canBeNull = false, dataType = DataType.STRING)
    public String auditId;

    @SerializedName(COL_AUDIT_QSECTION)
    @DatabaseField(columnName = COL_AUDIT_QSECTION, index = true, dataType = DataType.STRING)
    public String auditQSectionId;

    @SerializedName(COL_QUESTION)
    @DatabaseField(columnName = COL_QUESTION, canBeNull = false, dataType = DataType.LONG)
    public long questionId;

    @DatabaseField(columnName = "QuestionText", dataType = DataType.STRING)
    public String questionText;

    @DatabaseField(columnName = "Seq", canBeNull = false, dataType = DataType.LONG)
    public long seq;

    @DatabaseField(columnName = "IsMandatory", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isMandatory;

    @DatabaseField(columnName = "MayBeNotApplicable", dataType = DataType.BOOLEAN_OBJ)
    public Boolean mayBeNotApplicable;

    @DatabaseField(columnName = "NotApplicableText", dataType = DataType.STRING)
    public String notApplicableText;

    /**
     * Starts false rather than null, because several callers unbox it unchecked.
     */
    @DatabaseField(columnName = "IsNotApplicable", dataType = DataType.BOOLEAN_OBJ)
    public Boolean isNotApplicable = false;

    /**
     * True when any answer of the question is answered; kept by updateAnswers().
     */
    @DatabaseField(columnName = COL_IS_ANSWERED, canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isAnswered;

    @DatabaseField(columnName = "Comments", dataType = DataType.STRING)
    public String comments;

    @DatabaseField(columnName = "BarcodeText", dataType = DataType.STRING)
    public String barcodeText;

    @DatabaseField(columnName = "GuidanceNotes", dataType = DataType.STRING)
    public String guidanceNotes;

    @DatabaseField(columnName = "IsRestrictAction", canBeNull = false, dataType = DataType.BOOLEAN)
    public boolean isRestrictAction;

    @SerializedName("LeadingQuestionID")
    @DatabaseField(columnName = "LeadingQuestionID", dataType = DataType.LONG_OBJ)
    public Long leadingQuestionId;

    @DatabaseField(columnName = "QuestionScore", dataType = DataType.DOUBLE_OBJ)
    public Double questionScore;

    @DatabaseField(columnName = "QuestionSpace", dataType = DataType.INTEGER_OBJ)
    public Integer questionSpace;

    /**
     * The tab the question opens on.
     */
    @DatabaseField(columnName = "DefTab", dataType = DataType.INTEGER_OBJ)
    public Integer defTab;

    @DatabaseField(columnName = "CreatedDateTime", dataType = DataType.DATE_LONG)
    public Date createdDateTime;

    @DatabaseField(columnName = "ModifiedDateTime", dataType = DataType.DATE_LONG)
    public Date modifiedDateTime;

    /**
     * Set when the user changed the question itself (for example its not-applicable state), so it
     * is stored even without answers.
     */
    public transient boolean isModify;

    /**
     * Set when the question has to be stored because of rows saved against it elsewhere.
     */
    public transient Boolean isSaved;

    public transient List<AuditAnswerWrapper> answers = new ArrayList<>();

    private transient AuditQSection section;
    private transient List<AuditAnswerWrapper> leadingAnswers = new ArrayList<>();
    private transient List<AuditQuestion> followingQuestions = new ArrayList<>();
    private transient List<AuditAnswerWrapper> activeAnswers;
    private transient boolean editable = true;
    private transient boolean viewable = true;

    /**
     * The parts of the visibility, each null until computed.
     */
    private transient Boolean visibleByAuditeeType;
    private transient Boolean visibleByGroupClassCategory;
    private transient Boolean visibleByWorkflow;
    private transient Boolean visibleByLeadingAnswer;
    private transient Boolean hasVisibleResponse;
    private transient boolean visible = true;
    private transient boolean checkingVisibility;

    public AuditQuestion() {
    }

    public AuditQSection getSection() {
        return section;
    }

    public void setSection(AuditQSection section) {
        this.section = section;
    }

    /**
     * The answers of other questions that make this question visible when answered. Never null.
     */
    public List<AuditAnswerWrapper> getLeadingAnswers() {
        return leadingAnswers;
    }

    public void addLeadingAnswer(AuditAnswerWrapper answer) {
        leadingAnswers.add(answer);
    }

    public void clearLeadingAnswers() {
        leadingAnswers.clear();
    }

    public List<AuditQuestion> getFollowingQuestions() {
        return followingQuestions;
    }

    public void addFollowingQuestion(AuditQuestion question) {
        followingQuestions.add(question);
    }

    public void clearFollowingQuestions() {
        followingQuestions.clear();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setIsEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isViewable() {
        return viewable;
    }

    public void setIsViewable(boolean viewable) {
        this.viewable = viewable;
    }

    /**
     * A new list, which callers may sort and extend, of the answers active now.
     */
    public List<AuditAnswerWrapper> getActiveAnswers() {
        activeAnswers = collectActiveAnswers();
        return new ArrayList<>(activeAnswers);
    }

    /**
     * Computes the active answers again and tells whether they differ from the last ones.
     */
    public boolean refreshActiveAnswers() {
        List<AuditAnswerWrapper> current = collectActiveAnswers();
        boolean changed = activeAnswers == null || !activeAnswers.equals(current);
        activeAnswers = current;
        return changed;
    }

    private List<AuditAnswerWrapper> collectActiveAnswers() {
        List<AuditAnswerWrapper> result = new ArrayList<>();
        for (AuditAnswerWrapper answer : answers) {
            if (answer.isVisible(true)) {
                result.add(answer);
            }
        }
        return result;
    }

    /**
     * Brings the state derived from the answers up to date: the answers point at this question
     * and isAnswered tells whether any of them is answered.
     */
    public void updateAnswers() {
        for (AuditAnswerWrapper answer : answers) {
            answer.auditQuestionId = auditQuestionId;
            answer.setQuestion(this);
        }
        isAnswered = isAnyAnswerFilled();
    }

    public boolean isAnyAnswerFilled() {
        for (AuditAnswerWrapper answer : answers) {
            if (answer.isAnswered()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A mandatory question needs an active answer that is answered or a completed form, and every
     * active mandatory answer needs a value. A question marked not applicable needs nothing.
     */
    public boolean isMandatoryAnswersFilled() {
        if (isNotApplicable != null && isNotApplicable) {
            return true;
        }
        List<AuditAnswerWrapper> active = collectActiveAnswers();
        if (isMandatory) {
            boolean answered = false;
            for (AuditAnswerWrapper answer : active) {
                if (AuditAnswerService.IS_ANSWERED.apply(answer) || AuditAnswerService.IS_COMPLETE_FORM.apply(answer)) {
                    answered = true;
                    break;
                }
            }
            if (!answered) {
                return false;
            }
        }
        for (AuditAnswerWrapper answer : active) {
            if (answer.isMandatory && !answer.hasValue()) {
                return false;
            }
        }
        return true;
    }

    /**
     * A question is visible when the audit's auditee type and group, class and category admit
     * it, the event workflow shows it (which also sets its editable and viewable flags), a
     * leading answer of it is answered if it has any, and it has a visible response or none at
     * all. With refresh every part is computed again; without it the parts computed before are
     * reused. A check that comes back to this question while it is being computed (questions
     * leading each other) gets the last result. A question outside a bundle is visible.
     */
    public boolean isVisible(boolean refresh) {
        if (section == null || section.getBundle() == null) {
            return true;
        }
        if (checkingVisibility) {
            return visible;
        }
        checkingVisibility = true;
        try {
            AuditBundle bundle = section.getBundle();
            if (visibleByAuditeeType == null) {
                // The audit's auditee type does not change while it is performed.
                visibleByAuditeeType = bundle.isQuestionVisibleByAuditeeTypeRestriction(questionId);
            }
            if (refresh || visibleByGroupClassCategory == null) {
                visibleByGroupClassCategory = bundle.isQuestionVisibleByGroupClassCategoryRestriction(questionId);
            }
            if (refresh || visibleByWorkflow == null) {
                visibleByWorkflow = bundle.isQuestionVisibleByWorkflow(this);
            }
            if (refresh || visibleByLeadingAnswer == null) {
                visibleByLeadingAnswer = bundle.isQuestionVisibleByLeadingAnswer(this);
            }
            if (refresh || hasVisibleResponse == null) {
                hasVisibleResponse = bundle.isQuestionEnclosingAnyVisibleResponse(this);
            }
            visible = visibleByAuditeeType && visibleByGroupClassCategory && visibleByWorkflow
                    && visibleByLeadingAnswer && hasVisibleResponse;
            return visible;
        } finally {
            checkingVisibility = false;
        }
    }

    public void resetVisibilityByWorkflow() {
        visibleByWorkflow = null;
        editable = true;
        viewable = true;
    }

    @Override
    public String toString() {
        return questionText;
    }
}
