/*
 * Asks whether existing audit responses should be kept before the given sections are set to N/A or
 * to comply. The origin string passed to show picks between answerNAResponses and
 * answerComplyResponses. Yes passes true and No passes false to the chosen call. Either button
 * then tells the sections-changed listener and refreshes the info popup adapter.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditQSection;
import com.quaritra.compliance.android.gui.adapters.SectionsListAdapter;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;
import com.quaritra.compliance.android.services.AuditStructureService;
import com.quaritra.compliance.android.gui.utils.Fragments;

import java.util.List;

public class KeepExistingResponsesDialog extends DialogFragment {
    static final String TAG = "KeepExistingResponsesDialog";
    private List<AuditQSection> sections;
    private AuditBundle auditBundle;
    private PerformAuditFragment.AuditSectionsChangedListener sectionsChangedListener;
    private SectionsListAdapter infoPopupAdapter;
    private String fromWhere;
    /**
     * These two strings are the only fromWhere values that lead to an AuditStructureService call.
     */
    public static final String FROM_SET_TO_NA = "from set to na";
    public static final String FROM_SET_TO_COMPLY = "from set to comply";

    public static void show(FragmentActivity activity, List<AuditQSection> sections, AuditBundle questions,
                            PerformAuditFragment.AuditSectionsChangedListener sectionsChangedListener,
                            SectionsListAdapter infoPopupAdapter, String fromWhere) {
        KeepExistingResponsesDialog keepExistingResponsesDialog =
                new KeepExistingResponsesDialog(sections, questions, sectionsChangedListener, infoPopupAdapter, fromWhere);
        keepExistingResponsesDialog.show(activity.getSupportFragmentManager(), TAG);
    }

    /**
     * The values are held in plain fields rather than fragment arguments, so only this
     * constructor, reached through show, fills them.
     */
    private KeepExistingResponsesDialog(List<AuditQSection> sections, AuditBundle questions,
                                        PerformAuditFragment.AuditSectionsChangedListener sectionsChangedListener,
                                        SectionsListAdapter infoPopupAdapter, String fromWhere) {
        this.sections = sections;
        this.auditBundle = questions;
        this.sectionsChangedListener = sectionsChangedListener;
        this.infoPopupAdapter = infoPopupAdapter;
        this.fromWhere = fromWhere;
    }

    /**
     * Leaves every field null. onCreate hands the saved state to Fragments.dismissIfRecreated.
     */
    public KeepExistingResponsesDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragments.dismissIfRecreated(this, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.commonWarning)
                .setMessage(R.string.performAuditResponseDialogWarning)
                .setPositiveButton(R.string.commonYes, (dialog, which) -> {
                    // fromWhere is dereferenced here, so it must not be null. Any other value
                    // skips the service call, but the listener and adapter are still notified.
                    if (fromWhere.equals(FROM_SET_TO_NA)) {
                        AuditStructureService.getInstance().answerNAResponses(sections, auditBundle, true);
                    } else if (fromWhere.equals(FROM_SET_TO_COMPLY)) {
                        AuditStructureService.getInstance().answerComplyResponses(sections, auditBundle, true);
                    }
                    // Runs after the service call, so the listener sees the updated answers; the
                    // adapter refresh follows it.
                    sectionsChangedListener.onAuditSectionsChanged();
                    infoPopupAdapter.notifyDataSetChanged();
                })
                .setNegativeButton(R.string.no, (dialog, which) -> {
                    if (fromWhere.equals(FROM_SET_TO_NA)) {
                        AuditStructureService.getInstance().answerNAResponses(sections, auditBundle, false);
                    } else if (fromWhere.equals(FROM_SET_TO_COMPLY)) {
                        AuditStructureService.getInstance().answerComplyResponses(sections, auditBundle, false);
                    }
                    sectionsChangedListener.onAuditSectionsChanged();
                    infoPopupAdapter.notifyDataSetChanged();
                })
                .create();
    }
}
