/*
 * Asks whether to save the audit before leaving an audit screen, and offers three choices. show
 * stores where the exit came from (a back press or the navigation drawer) and the audit bundle;
 * onCreateDialog takes the hosting activity, which must implement ActivityWithConfirmedExit. Save
 * posts SaveAuditEvent on the application event bus. No posts events that reset the answer-changed
 * state and reverse attachment changes, then deletes the audit's answers and every finding of its
 * questions. Both then call jumpTo to finish the interrupted navigation, while Cancel only
 * dismisses.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.Finding;
import com.quaritra.compliance.android.database.helpers.AuditAnswersHelper;
import com.quaritra.compliance.android.database.helpers.AuditQuestionHelper;
import com.quaritra.compliance.android.database.helpers.FindingHelper;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.events.IsAnswerValueChangedEvent;
import com.quaritra.compliance.android.events.ReverseAttachmentChangesEvent;
import com.quaritra.compliance.android.events.SaveAuditEvent;
import com.quaritra.compliance.android.gui.activities.ActivityWithConfirmedExit;
import com.quaritra.compliance.android.gui.formatters.CustomNameFormatter;
import com.quaritra.compliance.android.services.FindingService;
import com.quaritra.compliance.android.gui.utils.Fragments;
import com.google.common.eventbus.EventBus;

import java.util.List;

public class SaveAuditDialog extends DialogFragment {

    private static final String TAG = "SaveAuditDialog";

    /**
     * Application-wide Guava event bus that carries the save and reset events to their
     * subscribers.
     */
    EventBus eventBus = CmoApplication.getInstance().getEventBus();
    AuditBundle auditBundle;
    ActivityWithConfirmedExit activity;
    /**
     * Set only through show and not stored in fragment arguments; jumpTo reads it to choose the
     * follow-up action.
     */
    FromWhere from;

    public void show(FragmentManager fragmentManager, ActivityWithConfirmedExit activity, FromWhere from, AuditBundle auditBundle) {
        this.from = from;
        this.auditBundle = auditBundle;
        show(fragmentManager, TAG);
    }

    public enum FromWhere {
        BACK,
        DRAWER
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragments.dismissIfRecreated(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The host activity is cast here, so an activity that doesn't implement
        // ActivityWithConfirmedExit fails with a ClassCastException.
        activity = (ActivityWithConfirmedExit) getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) activity);
        builder.setTitle(new CustomNameFormatter(getResources())
                .formatSingular(R.string.saveEventQuestion, CustomNames.AUDIT))
                .setPositiveButton(R.string.commonSaveAndExit, myClickListener)
                .setNegativeButton(R.string.no, myClickListener)
                .setNeutralButton(R.string.cancel, myClickListener);

        return builder.create();
    }

    /**
     * One listener serves all three buttons and tells them apart by the which code.
     */
    DialogInterface.OnClickListener myClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            switch (which) {

                // Отменяем и выходим из текущего диалога, возвращаемся к заполнению.
                case AlertDialog.BUTTON_NEUTRAL:
                    dismiss();
                    break;

                // Сохраняем и переходим дальше.
                case AlertDialog.BUTTON_POSITIVE:
                    SaveAuditEvent saveAuditEvent = new SaveAuditEvent(auditBundle);
                    eventBus.post(saveAuditEvent);
                    jumpTo();
                    break;

                case AlertDialog.BUTTON_NEGATIVE:

                    // The reset events are posted before any database rows are deleted.
                    eventBus.post(new IsAnswerValueChangedEvent(false));
                    eventBus.post(new ReverseAttachmentChangesEvent());

                    AuditAnswersHelper auditAnswersHelper = AuditAnswersHelper.getInstance();
                    // Removes every stored answer for this audit by its id before the findings are
                    // cleared.
                    auditAnswersHelper.deleteByAudit(auditBundle.getAudit().auditId);

                    AuditQuestionHelper auditQuestionHelper = AuditQuestionHelper.getInstance();
                    List<AuditQuestion> questions = auditQuestionHelper.select(auditBundle.getAudit());
                    FindingHelper findingHelper = FindingHelper.getInstance();

                    // Walks each question of the audit and deletes each of its findings through
                    // FindingService, one by one.
                    for (AuditQuestion auditQuestion : questions) {
                        List<Finding> findings = findingHelper.select(auditQuestion);

                        for (Finding finding : findings) {
                            FindingService.deleteFinding(finding);
                        }
                    }
                    jumpTo();
                    break;
            }

        }
    };

    /**
     * Continues the action that opened the dialog: a confirmed back press or a confirmed drawer
     * item click. If from was never set, nothing happens.
     */
    void jumpTo() {
        if (from == FromWhere.BACK) {
            activity.onBackPressedConfirmed();
        } else if (from == FromWhere.DRAWER) {
            activity.onItemClickConfirmed();
        }
    }

}
