/*
 * Shows a warning over the audit screen through the audit fragment's parent fragment manager. The
 * positive button posts the navigation event on the application bus, while the negative button
 * only closes the dialog. The dismiss override forwards every close to the optional listener,
 * whichever button was pressed and also when the dialog is dismissed without a button. The
 * one-argument show passes no listener.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.events.GoToFirstUnfilledMandatorySection;
import com.quaritra.compliance.android.gui.fragments.PerformAuditFragment;

/**
 * Tells that mandatory fields of the section are not filled. "Go to first question" posts
 * GoToFirstUnfilledMandatorySection, which the audit screen answers by showing that section. The
 * optional dismiss listener is told when the dialog closes.
 */
public class MandatoryFieldsDialog extends DialogFragment {

    private static final String TAG = MandatoryFieldsDialog.class.getSimpleName();

    private PopupWindow.OnDismissListener onDismissListener;

    public static void show(PerformAuditFragment performAuditFragment) {
        show(performAuditFragment, null);
    }

    /**
     * The listener is set on the instance before show, so it is in place when the dialog closes.
     */
    public static void show(PerformAuditFragment performAuditFragment, PopupWindow.OnDismissListener onDismissListener) {
        MandatoryFieldsDialog dialog = new MandatoryFieldsDialog();
        dialog.onDismissListener = onDismissListener;
        // Using the parent manager attaches the dialog next to the audit fragment, not inside it.
        dialog.show(performAuditFragment.getParentFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.toastFillAllMandatoryFields)
                .setPositiveButton(R.string.goToFirstQuestion, (dialog, which) ->
                        CmoApplication.getInstance().getEventBus().post(new GoToFirstUnfilledMandatorySection()))
                .setNegativeButton(R.string.commonOk, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // super runs first so the fragment finishes its own dismissal before the listener is
        // called.
        super.onDismiss(dialog);
        // With no listener, closing the dialog has no further effect.
        if (onDismissListener != null) {
            onDismissListener.onDismiss();
        }
    }
}
