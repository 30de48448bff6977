/*
 * A button question that changes the audit's status according to JSON advanced settings. The
 * settings give a specific status id, a close flag and an optional sub-status code. A press
 * records "True", loads the specific status and branches on its audit status code: 2 marks the
 * audit overdue, 5 tries to complete it, 6 verifies it and then sets the status, and any other
 * code just sets the status. Outside the completion branch, the close flag saves the audit
 * structure and pops the back stack; completion handles closing itself. Tapping the info control
 * shows the question's guidance.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.Audit;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.SpecificAuditStatus;
import com.quaritra.compliance.android.database.helpers.SpecificAuditStatusHelper;
import com.quaritra.compliance.android.database.types.SyncStatusCode;
import com.quaritra.compliance.android.gui.adapters.AuditQuestionAdapter;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.dialogs.MandatoryFieldsDialog;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.services.AuditSectionService;
import com.quaritra.compliance.android.services.AuditService;
import com.quaritra.compliance.android.services.AuditStructureService;
import com.google.gson.Gson;

import java.util.Date;

public class StatusAnswerView extends TextAndButtonAnswerView {
    private PerformAuditFragment performAuditFragment;
    private AuditQuestionAdapter auditQuestionAdapter;
    AdvancedSettings settings;

    @Override
    public void onClick(View view) {
        AlertDialogs dialogs = new AlertDialogs();
        dialogs.confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }

    public StatusAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question, final AuditBundle bundle, PerformAuditFragment performAuditFragment, AuditQuestionAdapter auditQuestionAdapter) {
        super(context, answer, question, bundle);
        this.performAuditFragment = performAuditFragment;
        this.auditQuestionAdapter = auditQuestionAdapter;
        // Gson yields null for null or empty settings text, and a press then does nothing at all.
        settings = new Gson().fromJson(answer.advancedSettings, AdvancedSettings.class);
    }

    @Override
    protected String getButtonText() {
        return answer.answerText;
    }

    @Override
    protected String getAnswerText() {
        return answer.answerText;
    }

    @Override
    protected void onButtonClicked() {
        if (settings != null && settings.SpecificAuditStatusID != null) {
            saveValue("True");

            SpecificAuditStatus specificAuditStatus = SpecificAuditStatusHelper.getInstance().queryForId(settings.SpecificAuditStatusID);

            // If no status row matches the id, no status change is made, but the close handling
            // below still runs.
            if (null != specificAuditStatus) {
                int auditStatusCode = (int) specificAuditStatus.auditStatusCode;

                switch (auditStatusCode) {
                    // overdue
                    case 2:
                        // Overdue changes only specificStatusID, and only when the company allows
                        // incomplete audits to become overdue; it does not touch modifiedDateTime
                        // or the sub-status.
                        overdueAudit();
                        break;
                    // complete
                    case 5:
                        // The return skips the close block below, so completion never calls
                        // saveAuditStructureToDb from here; closing happens inside completeAudit
                        // and only when completion succeeds.
                        completeAudit(settings.Close);
                        return;
                    // verified
                    case 6:
                        verifyAudit();
                        setStatus();
                        break;
                    default:
                        setStatus();
                        break;
                }
            }
            if (settings.Close) {
                AuditStructureService auditStructureService = AuditStructureService.getInstance();
                auditStructureService.saveAuditStructureToDb(bundle);
                ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
            }
        }
    }

    private void verifyAudit() {
        Audit audit = bundle.getAudit();
        // The chained assignment gives the verified and completed times the same Date instance,
        // and the audit is marked for upload to the server.
        audit.verifiedDateTime = audit.completedDateTime = new Date();
        audit.syncStatusCode = SyncStatusCode.SYNC_TO_SERVER;
        audit.verifiedByUserId = CmoApplication.getInstance().getLoggedInUser().userId;
    }

    private void setStatus() {
        Audit audit = bundle.getAudit();
        audit.specificStatusID = settings.SpecificAuditStatusID;
        audit.modifiedDateTime = new Date();
        // A missing SubStatusCode keeps the audit's earlier sub-status instead of clearing it.
        if (settings.SubStatusCode != null) {
            audit.auditSubStatus = settings.SubStatusCode;
        }
    }

    private void overdueAudit() {
        if (CmoApplication.getInstance().getCompany().incompleteCanBeOverdue) {
            SpecificAuditStatusHelper specificAuditStatusesDBHelper = SpecificAuditStatusHelper.getInstance();
            // Looks up the status whose code is 2 and applies its id, not the id from the
            // settings.
            long specificStatusOverdueId = specificAuditStatusesDBHelper.getStatusByCode(2L).specificAuditStatusId;

            Audit audit = bundle.getAudit();
            audit.specificStatusID = specificStatusOverdueId;
        }
    }

    /**
     * Completion has two gates. If canBeCompleted fails, nothing happens and this code shows no
     * message. If mandatory fields are missing, a dialog is shown instead. On success the fragment
     * is popped when close is set; otherwise the question list is refreshed to show the new state.
     */
    private void completeAudit(boolean close) {
        if (AuditService.canBeCompleted(bundle)) {
            if (AuditSectionService.isAllMandatoryFieldsFilled(bundle)) {
                AuditService.completeAudit(bundle);
                if (close){
                    ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
                }
                else{
                    auditQuestionAdapter.notifyDataSetChanged();
                }
            } else {
                MandatoryFieldsDialog.show(performAuditFragment);
            }
        }
    }

    /**
     * Gson target whose field names are the case-sensitive JSON keys. Absent Long fields stay null
     * and Close defaults to false.
     */
    private class AdvancedSettings {
        Long SpecificAuditStatusID;
        boolean Close;
        Long SubStatusCode;
    }
}
