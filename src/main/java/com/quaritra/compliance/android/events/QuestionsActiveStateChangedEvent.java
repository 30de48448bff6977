/*
 * Event carrying a List of AuditQuestion objects; the reference is stored without copying, so
 * getAuditQuestionMap returns the very list the caller passed.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.database.entities.AuditQuestion;

import java.util.List;

public class QuestionsActiveStateChangedEvent {
    private final List<AuditQuestion> auditQuestionMap;

    public QuestionsActiveStateChangedEvent(List<AuditQuestion> auditQuestionMap) {
        this.auditQuestionMap = auditQuestionMap;
    }

    public List<AuditQuestion> getAuditQuestionMap() {
        return auditQuestionMap;
    }
}
