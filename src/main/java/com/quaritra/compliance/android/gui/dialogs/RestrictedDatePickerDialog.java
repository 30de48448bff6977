/*
 * Date picker fragment that opens at an initial date and can limit selection on one side of a
 * restriction date. The static show packs the initial date, restriction date and direction into
 * the arguments bundle. onAttach reads them back into fields, and onCreateDialog builds a
 * DatePickerDialog in the logged-in user's time zone, applying either a maximum or a minimum date.
 * The date-set listener is set directly on the instance, not stored in the arguments.
 */
package com.quaritra.compliance.android.gui.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quaritra.compliance.android.CmoApplication;

import java.io.Serializable;
import java.util.Calendar;

import timber.log.Timber;

public class RestrictedDatePickerDialog extends DialogFragment {

    public static final String RESTRICT_ABOVE_KEY = "restrict above key";
    public static final String INITIAL_DATE_KEY = "initial date key";
    public static final String RESTRICT_DATE_KEY = "restrict date key";
    public static final String TAG = RestrictedDatePickerDialog.class.getSimpleName();

    /**
     * No restriction: a null restrictDate makes onCreateDialog skip both bounds.
     */
    public static void show(FragmentManager fragmentManager, Calendar initialDate, DatePickerDialog.OnDateSetListener dateSetListener) {
        RestrictedDatePickerDialog.show(fragmentManager, initialDate, null, false, dateSetListener);
    }

    /**
     * Calendar is Serializable, so it fits in the arguments bundle; the listener does not and is
     * kept only as a field.
     */
    public static void show(FragmentManager fragmentManager, Calendar initialDate, Calendar restrictDate, boolean restrictAbove, DatePickerDialog.OnDateSetListener listener) {
        RestrictedDatePickerDialog dialog = new RestrictedDatePickerDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(INITIAL_DATE_KEY, initialDate);
        bundle.putSerializable(RESTRICT_DATE_KEY, restrictDate);
        bundle.putBoolean(RESTRICT_ABOVE_KEY, restrictAbove);
        dialog.setArguments(bundle);
        dialog.setListener(listener);
        dialog.show(fragmentManager, TAG);
    }

    private boolean restrictAbove;
    private Calendar restrictDate;
    private Calendar initialDate;
    private DatePickerDialog.OnDateSetListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read on attach so the fields are filled before onCreateDialog runs.
        getArgumentsFromBundle();
    }

    private void getArgumentsFromBundle() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            Timber.w("getArgumentsFromBundle: bundle is null");
            return;
        }
        Serializable initialDateSerializable = arguments.getSerializable(INITIAL_DATE_KEY);
        // Absent entries leave a field null; onCreateDialog reads initialDate without a check, so
        // callers must supply one.
        if (initialDateSerializable != null) {
            initialDate = (Calendar) initialDateSerializable;
        }
        Serializable restrictDateSerializable = arguments.getSerializable(RESTRICT_DATE_KEY);
        if (restrictDateSerializable != null) {
            restrictDate = (Calendar) restrictDateSerializable;
        }
        // A missing flag defaults to false, which means restrictDate becomes a minimum.
        restrictAbove = arguments.getBoolean(RESTRICT_ABOVE_KEY, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Switching the zone before the reads below makes year, month and day come out in the
        // user's zone rather than the device's.
        initialDate.setTimeZone(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
        DatePickerDialog dpd = new DatePickerDialog(
                requireActivity(),
                listener,
                initialDate.get(Calendar.YEAR),
                initialDate.get(Calendar.MONTH),
                initialDate.get(Calendar.DAY_OF_MONTH)
        );
        if (restrictDate != null) {
            DatePicker dp = dpd.getDatePicker();
            // restrictAbove true makes restrictDate the latest selectable day; false makes it the
            // earliest. With 10 March and true, later days are disabled.
            if (restrictAbove) {
                dp.setMaxDate(restrictDate.getTimeInMillis());
            } else {
                dp.setMinDate(restrictDate.getTimeInMillis());
            }
        }
        return dpd;
    }

    /**
     * Stored only on this instance, so it must be set again whenever a new instance is built.
     */
    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }
}
