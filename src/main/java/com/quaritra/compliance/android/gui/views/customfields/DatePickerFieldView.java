/*
 * Custom field view that shows a date, a time or both as text, and edits the value through
 * platform date and time picker dialogs. A single calendar in the logged-in user's time zone is
 * shared by the parsed saved value, both picker callbacks and the displayed text. Depending on the
 * field's isShowDate and isShowTime flags, a click opens the time picker, or the date picker,
 * which chains to the time picker when both are shown.
 */
package com.quaritra.compliance.android.gui.views.customfields;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.database.entities.CustomFieldItem;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.utils.DataBundle;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import timber.log.Timber;

public class DatePickerFieldView extends CustomFieldView implements View.OnClickListener {

    private static final String TAG = DatePickerFieldView.class.getSimpleName();
    private TextView textView;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Both picker callbacks update this calendar and updateText formats it, so it always holds the
     * value last loaded or picked.
     */
    private Calendar calendar = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
    private DatePickerDialog.OnDateSetListener onDateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
        calendar.set(year, monthOfYear, dayOfMonth);
        if (customField.isShowDate && customField.isShowTime) {
            timePickerDialog.show();
        } else {
            // The stored value always uses the full "dd MMM yyyy HH:mm" pattern, even for a
            // date-only field; only updateText shortens what is shown.
            DateFormat format = DateTimeFormatter.getUTZDateFormat("dd MMM yyyy HH:mm");
            setCustomFieldValue(format.format(calendar.getTime()));
            updateText();
        }
    };

    private TimePickerDialog.OnTimeSetListener onTimeSetListener = (view, hours, minutes) -> {
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        DateFormat format = DateTimeFormatter.getUTZDateFormat("dd MMM yyyy HH:mm");
        setCustomFieldValue(format.format(calendar.getTime()));
        updateText();
    };

    public DatePickerFieldView(CustomFieldItem customFieldItem, DataBundle bundle, View root) {
        super(customFieldItem, bundle, root);
    }

    @Override
    protected View getView(@NonNull Context context) {
        // The text view is built once. A saved value that fails to parse is logged, and the view
        // is left without text rather than showing the pickDate prompt.
        if (textView == null) {
            textView = new TextView(context);
            String value = getSavedValue();
            if (value != null) {
                DateFormat format = DateTimeFormatter.getUTZDateFormat("dd MMM yyyy HH:mm");
                try {
                    Date date = format.parse(value);
                    calendar.setTime(date);
                    updateText();
                } catch (ParseException e) {
                    Timber.tag(TAG).w("unable to parse the Date value = %s", value);
                }
            } else {
                textView.setText(R.string.pickDate);
            }
        }

        int weight = context.getResources().getInteger(R.integer.form_row_value_weight);
        setLayoutParams(textView, weight, context);

        // Both dialogs are recreated on every getView call, starting from the calendar's current
        // value.
        datePickerDialog = new DatePickerDialog(context, onDateSetListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        timePickerDialog = new TimePickerDialog(context, onTimeSetListener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
        textView.setOnClickListener(this);
        return textView;
    }

    private void updateText() {
        // Display patterns follow the flags. Time-only uses "H:mm", so nine hours five minutes
        // shows as 9:05. With neither flag set, the text is left unchanged.
        if (customField.isShowDate && customField.isShowTime) {
            DateFormat format = DateTimeFormatter.getUTZDateFormat("dd MMM yyyy HH:mm");
            textView.setText(format.format(calendar.getTime()));
        } else if (customField.isShowDate) {
            DateFormat format = DateTimeFormatter.getUTZDateFormat("dd MMM yyyy");
            textView.setText(format.format(calendar.getTime()));
        } else if (customField.isShowTime) {
            DateFormat format = DateTimeFormatter.getUTZDateFormat("H:mm");
            textView.setText(format.format(calendar.getTime()));
        }

    }

    @Override
    public void onClick(View v) {
        // A disabled field ignores clicks. A time-only field opens the time picker; every other
        // combination, including neither flag, opens the date picker.
        if(enabled) {
            if (customField.isShowTime && !customField.isShowDate) {
                timePickerDialog.show();
            } else {
                datePickerDialog.show();
            }
        }
    }
}
