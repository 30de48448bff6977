/*
 * Wraps the platform DatePickerDialog in a DialogFragment. The date it opens on and the listener
 * to call on selection are set with setters before the dialog is created.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG = "date_picker_dialog";

    private Calendar initialDate;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    public DatePickerDialogFragment() {
        initialDate = null;
        dateSetListener = null;
    }

    public void setInitialDate(Calendar initialDate) {
        this.initialDate = initialDate;
    }

    public void setDateSetListener(DatePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // When no start date was given, the picker opens on the current date, and that value is
        // stored for later calls.
        if (initialDate == null) {
            initialDate = Calendar.getInstance();
        }
        // Calendar.MONTH is zero-based, which matches the month argument DatePickerDialog expects,
        // so the value is passed as is.
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), dateSetListener, initialDate.get(java.util
        .Calendar.YEAR), initialDate.get(java.util.Calendar.MONTH), initialDate.get(java.util.Calendar
        .DAY_OF_MONTH));
        return dialog;
    }

}
