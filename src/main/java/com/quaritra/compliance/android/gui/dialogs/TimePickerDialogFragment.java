/*
 * Wraps the platform TimePickerDialog in a fragment. The caller may set the initial time and the
 * listener before the dialog is created; otherwise the current time and a listener that does
 * nothing are used.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "time_picker_dialog";

    private Calendar initialTime = null;
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = null;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Defaults to the current time if setInitialTime was not called before the dialog was
        // created.
        if (initialTime == null)
            initialTime = Calendar.getInstance();

        // A listener that does nothing keeps the picker valid when the caller supplies none, so
        // the chosen time is just discarded.
        if (onTimeSetListener == null) {
            onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                }
            };
        }

        // Only the hour and minute of initialTime are used; the last argument selects the 24-hour
        // view.
        TimePickerDialog timePickerDialog = new TimePickerDialog(
                requireActivity(),
                onTimeSetListener,
                initialTime.get(Calendar.HOUR_OF_DAY),
                initialTime.get(Calendar.MINUTE),
                true);

        return timePickerDialog;
    }

    /**
     * Has effect only if called before onCreateDialog builds the picker.
     */
    public void setInitialTime(Calendar initialTime) {
        this.initialTime = initialTime;
    }

    public void setOnTimeSetListener(TimePickerDialog.OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }
}
