package com.quaritra.compliance.android.database.entities;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.events.AuditSectionsChangedEvent;
import com.quaritra.compliance.android.services.AuditAnswerService;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The in-memory form of an audit answer while the audit is performed. It is stored through the
 * AuditAnswer table; everything it adds is transient runtime state: its question, the lead-follow
 * links and the class/categories the answer assigns. Equality is identity, because wrappers are
 * map keys while their value changes; they are ordered by seq.
 */
public class AuditAnswerWrapper extends AuditAnswer implements Comparable<AuditAnswerWrapper> {

    private transient AuditQuestion question;
    private transient Date auditModifiedDate;
    private transient boolean generated;
    private transient List<AuditAnswerWrapper> leadingAuditAnswers = new ArrayList<>();
    private transient List<AuditAnswerWrapper> followingAuditAnswers = new ArrayList<>();
    private transient List<AuditQuestion> followingQuestions = new ArrayList<>();
    /**
     * Null until filled from the answer's template class/categories.
     */
    private transient List<AnswerClassCategory> classesCategories;

    public AuditAnswerWrapper() {
    }

    /**
     * Also copies the fields the AuditAnswer copy leaves out, so a stored answer keeps its
     * modification time and copy settings.
     */
    public AuditAnswerWrapper(AuditAnswer answer) {
        super(answer);
        this.modifiedDateTime = answer.modifiedDateTime;
        this.uniqueID = answer.uniqueID;
        this.copyValueFromPrevious = answer.copyValueFromPrevious;
        this.getDefaultValueFromAnswerID = answer.getDefaultValueFromAnswerID;
    }

    public AuditQuestion getQuestion() {
        return question;
    }

    public void setQuestion(AuditQuestion question) {
        this.question = question;
    }

    /**
     * The modification time of the audit when the answer was loaded; an answer changed later
     * needs saving.
     */
    public void setAuditModifiedDate(Date auditModifiedDate) {
        this.auditModifiedDate = auditModifiedDate;
    }

    /**
     * True only for the not-applicable answer the app adds to a question itself.
     */
    public boolean isGenerated() {
        return generated;
    }

    public void setIsGenerated(boolean generated) {
        this.generated = generated;
    }

    /**
     * The answers of the same question this answer depends on. Never null.
     */
    public List<AuditAnswerWrapper> getLeadingAuditAnswers() {
        return leadingAuditAnswers;
    }

    public void clearLeadingAnswers() {
        leadingAuditAnswers.clear();
    }

    public List<AuditAnswerWrapper> getFollowingAuditAnswers() {
        return followingAuditAnswers;
    }

    public void clearFollowingAnswers() {
        followingAuditAnswers.clear();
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

    public List<AnswerClassCategory> getClassesCategories() {
        return classesCategories;
    }

    public void setClassesCategories(List<AnswerClassCategory> classesCategories) {
        this.classesCategories = classesCategories;
    }

    /**
     * When the value makes the answer answered or no longer answered, the class/categories the
     * answer assigns are added to or removed from the audit, and the sections are told to
     * refresh if there were any.
     */
    @Override
    public void setAnswerValue(String answerValue) {
        boolean wasAnswered = isAnswered();
        super.setAnswerValue(answerValue);
        if (generated || wasAnswered == isAnswered() || question == null || question.getSection() == null) {
            return;
        }
        AuditBundle bundle = question.getSection().getBundle();
        if (bundle == null || bundle.getAudit() == null) {
            return;
        }
        if (isAnswered()) {
            AuditAnswerService.addAuditClassCategories(this, bundle);
        } else {
            AuditAnswerService.removeAuditClassCategories(this, bundle);
        }
        if (!classesCategories.isEmpty()) {
            bundle.resetVisibilityByClassCategory();
            CmoApplication.getInstance().getEventBus().post(new AuditSectionsChangedEvent());
        }
    }

    /**
     * Answered when the value is non-empty and, for a composite "value|id" value, the part before
     * "|" is non-empty.
     */
    public boolean isAnswered() {
        return AuditAnswerService.IS_ANSWERED.apply(this);
    }

    public boolean hasValue() {
        return !Strings.isNullOrEmpty(getAnswerValue());
    }

    public boolean isSelected() {
        return "Checked".equals(getAnswerValue());
    }

    /**
     * Active when it has no leading answers or one of them is answered.
     */
    public boolean isVisible(boolean refresh) {
        return AuditAnswerService.isActive(this);
    }

    /**
     * A real answer changed after the audit was last stored.
     */
    public boolean isNeedToBeSaved() {
        return !generated && modifiedDateTime != null
                && (auditModifiedDate == null || modifiedDateTime.after(auditModifiedDate));
    }

    @Override
    public int compareTo(AuditAnswerWrapper another) {
        return Long.compare(seq, another.seq);
    }

    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
