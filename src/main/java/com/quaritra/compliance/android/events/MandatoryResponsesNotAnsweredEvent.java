/*
 * Event carrying a collection of AuditAnswerWrapper objects; the reference is stored as given,
 * with no copy, so getAnswers returns the same collection the caller passed.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;

import java.util.Collection;

public class MandatoryResponsesNotAnsweredEvent {
    private final Collection<AuditAnswerWrapper> answers;

    public MandatoryResponsesNotAnsweredEvent(Collection<AuditAnswerWrapper> answers) {
        this.answers = answers;
    }

    public Collection<AuditAnswerWrapper> getAnswers() {
        return answers;
    }
}
