package com.quaritra.compliance.android.gui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.quaritra.compliance.android.R;

/**
 * Ready-made alert dialogs. Each method builds the dialog and shows it at once.
 */
public class AlertDialogs {

    public AlertDialogs() {
    }

    /**
     * Information only; OK closes it.
     */
    public void confirmationDialog(String title, String message, Context context) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.commonOk, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * A single OK button (BUTTON_POSITIVE) that calls the listener, if any, and closes the dialog.
     */
    public void showWarningAlertDialog(String title, String message, Context context,
                                       final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.commonOk, (dialog, which) -> {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Delete (BUTTON_POSITIVE) or cancel (BUTTON_NEGATIVE); the listener gets both.
     */
    public void showDeleteAlertDialog(String title, String message, Context context,
                                      DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.delete, listener)
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }

    /**
     * Yes (BUTTON_POSITIVE) or cancel (BUTTON_NEGATIVE); the listener gets both.
     */
    public void openAlertDialog(String title, String message, Context context,
                                DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.commonYes, listener)
                .setNegativeButton(R.string.cancel, listener)
                .show();
    }

    /**
     * Tells that the server cannot be reached; OK closes it.
     */
    public void showNoInternetDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.warning)
                .setMessage(R.string.toastSyncServerConnectionProblem)
                .setPositiveButton(R.string.commonOk, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The current user's roles; the button hands the dialog to the listener.
     */
    public void showRolesAlertDialog(String title, String rolesText, Context context,
                                     DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(rolesText)
                .setPositiveButton(R.string.commonOk, listener)
                .show();
    }
}
