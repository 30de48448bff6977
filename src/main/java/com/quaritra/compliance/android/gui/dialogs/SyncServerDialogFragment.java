/*
 * Warns that a new server is in use and forwards the user's choice to the target fragment, which
 * must implement DialogClickListener. The callback is resolved once in onCreate, and both buttons
 * call it directly.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.utils.CustomNames;
import com.quaritra.compliance.android.interfaces.DialogClickListener;

public class SyncServerDialogFragment extends DialogFragment {

    private DialogClickListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If no target fragment was set, the cast yields null and callback stays null.
            callback = (DialogClickListener) getTargetFragment();
        } catch (ClassCastException e) {
            // A target that does not implement DialogClickListener fails here with a new
            // ClassCastException that has an empty message.
            throw new ClassCastException("");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.warning)
                .setMessage(R.string.warningNewServer)
                .setPositiveButton(R.string.warningNewServerPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.onPositiveClick();
                    }
                })
                .setNeutralButton(getString(R.string.warningNewLoginNeutral, CustomNames.ACTION.toString()), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callback.onNeutralClick();
                    }
                });

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
