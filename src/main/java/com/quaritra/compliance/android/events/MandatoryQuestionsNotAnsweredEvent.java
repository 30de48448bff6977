/*
 * Event carrying a collection of AuditQuestion objects; the constructor keeps the caller's
 * collection reference, so later changes to that collection show through getQuestions.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.database.entities.AuditQuestion;

import java.util.Collection;

public class MandatoryQuestionsNotAnsweredEvent {
    private final Collection<AuditQuestion> questions;

    public MandatoryQuestionsNotAnsweredEvent(Collection<AuditQuestion> questions) {
        this.questions = questions;
    }

    public Collection<AuditQuestion> getQuestions() {
        return questions;
    }
}
