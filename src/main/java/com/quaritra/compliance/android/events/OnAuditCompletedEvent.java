/*
 * Event carrying CompleteFormWorkflowAnswerView.AdvancedSettings, stored as passed in a
 * package-visible field and returned by getAdvancedSettings; a null argument passes straight
 * through unchanged.
 */
package com.quaritra.compliance.android.events;

import com.quaritra.compliance.android.gui.views.answers.CompleteFormWorkflowAnswerView;

public class OnAuditCompletedEvent {
    CompleteFormWorkflowAnswerView.AdvancedSettings advancedSettings;

    public OnAuditCompletedEvent(CompleteFormWorkflowAnswerView.AdvancedSettings advancedSettings){
        this.advancedSettings = advancedSettings;
    }

    public CompleteFormWorkflowAnswerView.AdvancedSettings getAdvancedSettings(){
        return advancedSettings;
    }
}
