/*
 * Opens a date-picker dialog when a button is clicked, starting at the date held in initialDate
 * and optionally bounded by restrictDate. When the user confirms, the inner callback writes the
 * chosen year, month and day into that same Calendar object, then notifies the caller's listener
 * with the button and the updated Calendar. Because the Calendar is changed in place, the next
 * click reopens at the last chosen date.
 */
package com.quaritra.compliance.android.gui.listeners;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerClickListener implements View.OnClickListener {
    private final Context context;
    private final Button picker;
    /**
     * Shared with the caller and mutated on each selection, so the caller's own Calendar reflects
     * the pick.
     */
    private final Calendar initialDate;
    private final Calendar restrictDate;
    /**
     * True makes restrictDate the latest selectable date and false makes it the earliest; ignored
     * when restrictDate is null.
     */
    private final boolean restrictAbove;
    private final OnDateSetListener listener;

    public DatePickerClickListener(Context context, Button picker, Calendar initialDate, Calendar restrictDate, boolean restrictAbove, OnDateSetListener listener) {
        this.context = context;
        this.picker = picker;
        this.initialDate = initialDate;
        this.restrictDate = restrictDate;
        this.restrictAbove = restrictAbove;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Calendar.MONTH is zero-based, which is the same convention DatePickerDialog uses, so no
        // offset is needed.
        final DatePickerDialog dialog = new DatePickerDialog(context, new OnDateSet(), initialDate.get(Calendar.YEAR), initialDate.get(Calendar.MONTH), initialDate.get(Calendar.DAY_OF_MONTH));
        if (restrictDate != null) {
            DatePicker datePicker = dialog.getDatePicker();
            if (restrictAbove) {
                datePicker.setMaxDate(restrictDate.getTimeInMillis());
            } else {
                datePicker.setMinDate(restrictDate.getTimeInMillis());
            }
        }
        dialog.show();
    }

    private class OnDateSet implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            initialDate.set(Calendar.YEAR, year);
            initialDate.set(Calendar.MONTH, month);
            initialDate.set(Calendar.DAY_OF_MONTH, day);
            if (listener != null) {
                listener.onDateSet(picker, initialDate);
            }
        }
    }

    public interface OnDateSetListener {
        void onDateSet(Button picker, Calendar date);
    }
}
