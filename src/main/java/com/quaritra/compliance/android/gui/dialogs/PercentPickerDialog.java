/*
 * Shows a number picker limited to 0–100 and seeded with an Action's progress; on OK it writes the
 * chosen value back into that Action and saves it through ActionHelper. The Action is handed over
 * by the static show method as a plain field before the fragment is displayed, so onCreateDialog
 * depends on show having been used. Cancel closes the dialog without touching the Action.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.Action;
import com.quaritra.compliance.android.database.helpers.ActionHelper;
import com.quaritra.compliance.android.gui.utils.Fragments;

public class PercentPickerDialog extends DialogFragment {

    private static final String TAG = PercentPickerDialog.class.getSimpleName();
    /**
     * The Action edited in place. It is set only by show and is not kept in the arguments bundle.
     */
    private Action action;

    /**
     * Assigns the action before showing, because onCreateDialog reads action.progress while
     * building the picker.
     */
    public static void show(FragmentManager fragmentManager, Action action) {
        PercentPickerDialog dialog = new PercentPickerDialog();
        dialog.action = action;
        dialog.show(fragmentManager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragments.dismissIfRecreated(this, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView; the lint suppression covers that null root.
        @SuppressLint("InflateParams") View root = inflater.inflate(R.layout.dialog_percent_picker, null, false);
        NumberPicker percent = root.findViewById(R.id.percent);
        percent.setMinValue(0);
        percent.setMaxValue(100);
        percent.setValue(action.progress);
        return new AlertDialog.Builder(context)
                .setTitle(requireContext()
                        .getResources()
                        .getString(R.string.pick_value))
                .setView(root)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The picker is read when OK is tapped, so the value is whatever the user
                        // scrolled to, not the initial progress.
                        onSaveClicked(percent.getValue());
                    }
                })
                .create();
    }

    /**
     * Mutates the same Action object the caller passed in, so the caller sees the new progress
     * even before createOrUpdate persists it.
     */
    private void onSaveClicked(int progress) {
        action.progress = progress;
        ActionHelper.getInstance().createOrUpdate(action);
    }
}
