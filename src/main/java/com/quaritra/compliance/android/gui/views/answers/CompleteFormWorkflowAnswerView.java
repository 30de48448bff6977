/*
 * Button answer that completes the audit. A click flags the bundle's audit as completed by this
 * answer and posts an OnAuditCompletedEvent on the application event bus, carrying settings parsed
 * from the answer's advancedSettings JSON. It then records "Initiated" as the answer value.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.events.OnAuditCompletedEvent;
import com.google.common.base.Strings;
import com.google.gson.Gson;

public class CompleteFormWorkflowAnswerView extends ButtonAnswerView {
    /**
     * Stays null when advancedSettings is null or empty, and the posted event then carries null.
     */
    AdvancedSettings advancedSettings;

    public CompleteFormWorkflowAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);

        if (!Strings.isNullOrEmpty(answer.advancedSettings))
            advancedSettings = new Gson().fromJson(answer.advancedSettings, AdvancedSettings.class);
    }

    @Override
    protected void onButtonClicked() {
        bundle.getAudit().isCompletedByCompleteAuditWorkflowAnswer = true;
        CmoApplication.getInstance().getEventBus().post(new OnAuditCompletedEvent(advancedSettings));
        saveValue("Initiated");
    }

    /**
     * Gson fills these fields by matching JSON keys to their exact names.
     */
    public class AdvancedSettings {
        public boolean Close;
        public Long SpecificAuditStatusID;
        public Long SubStatusCode;
    }
}
