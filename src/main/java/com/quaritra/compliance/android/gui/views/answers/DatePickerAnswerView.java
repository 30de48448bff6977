/*
 * Lets the user pick a calendar date for an answer and stores it as midnight of that day in the
 * logged-in user's time zone. date holds the current choice: it is loaded from the stored answer
 * at construction and is null when there is none. The button opens a DatePickerDialog seeded from
 * it, and the dialog callback rebuilds date, saves the formatted string and relabels the button.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.database.entities.User;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.utils.Calendars;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class DatePickerAnswerView extends TextAndButtonAnswerView {
    private final DatePickerDialog.OnDateSetListener callBack = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            date = new GregorianCalendar();
            User user = CmoApplication.getInstance().getLoggedInUser();
            date.setTimeZone(user.getTimeZone());
            date.set(year, month, dayOfMonth, 0, 0, 0);
            // The stored form uses this long pattern, while the button shows the shorter dd MMM
            // yyyy form from getButtonText.
            String dateS = DateTimeFormatter.getUserTZDateFormat("M/d/yy h:mm:ss a").format(date.getTime());
            saveValue(dateS);
            publishValue();
        }
    };

    private Calendar date;

    public DatePickerAnswerView(Context context, AuditAnswerWrapper answer, AuditQuestion question, AuditBundle bundle) {
        super(context, answer, question, bundle);
        // Null when the answer has no stored value; otherwise whatever Calendars.tryParseDate
        // returns for it.
        date = getAnswerValueCalendar();
        button.setText(R.string.pickDate);
    }

    public void resetValue() {
        date = null;
        // Writes the answer directly instead of through saveValue, so no listener is notified and
        // no section is recolored here.
        answer.setAnswerValue("");
        button.setText(R.string.pickDate);
    }

    @Override
    protected void onButtonClicked() {
        // With no date yet, the dialog opens on the current day in the user's time zone.
        if (date == null) {
            date = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
            date.setTimeInMillis(Calendar.getInstance().getTimeInMillis());
        }

        DatePickerDialog dialog = new DatePickerDialog(context, callBack, date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH));
        dialog.show();
    }

    private Calendar getAnswerValueCalendar() {
        return answer.isAnswered() ? Calendars.tryParseDate(answer.getAnswerValue()) : null;
    }

    private void publishValue() {
        publishValue(getButtonText());
    }

    protected String getButtonText() {
        if (date == null) {
            return context.getResources().getString(R.string.pickDate);
        } else {
            return DateTimeFormatter.getUserTZDateFormat("dd MMM yyyy").format(date.getTime());
        }
    }

    protected String getAnswerText() {
        return formatAnswerText();
    }

    @Override
    public void setDefaultValue() {
        // Starts from the current instant; switching to the user's time zone before zeroing the
        // time fields makes the result midnight of today as seen in that zone. This default is not
        // gated on the question or section being editable.
        date = new GregorianCalendar();
        User user = CmoApplication.getInstance().getLoggedInUser();
        date.setTimeZone(user.getTimeZone());
        date.set(Calendar.HOUR_OF_DAY, 0);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        String dateS = DateTimeFormatter.getUserTZDateFormat("M/d/yy h:mm:ss a").format(date.getTime());
        saveValue(dateS);
        publishValue();
    }

    @Override
    public void onClick(View view) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo), answer.guidanceInfo, context);
    }
}
