/*
 * Lets the user pick a time of day and shows it on the button beside the answer text. A button
 * press opens a TimePickerDialog seeded with the current time in the logged-in user's time zone.
 * The listener then rebuilds the time field from the chosen hour and minute, saves it as 12-hour
 * text and refreshes the button label. The time field is the shared state: it starts from the
 * stored answer, each pick replaces it, resetValue clears it, and getButtonText formats it.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.app.TimePickerDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;
import com.quaritra.compliance.android.utils.Calendars;
import com.google.common.base.Strings;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Displays a time picker
 */
public class TimePickerAnswerView extends TextAndButtonAnswerView {

    /**
     * Year, month and day are zeroed so only hour and minute matter. The stored string is always
     * 12-hour whatever the display setting; for example, picking 14:05 saves 2:05 PM in an English
     * locale.
     */
    private final TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute) {
            time = new GregorianCalendar();
            time.set(0, 0, 0, hourOfDay, minute);

            final String timeToString = DateTimeFormatter.getUTZDateFormat("h:mm a")
                    .format(time.getTime());

            //save the time
            saveValue(timeToString);
            //publish it
            publishValue();
        }
    };

    /**
     * Runs after the superclass constructor returns, parsing the saved answer, and stays null
     * while the question is unanswered.
     */
    private Calendar time = getAnswerValueCalendar();

    public TimePickerAnswerView(final Context context, final AuditAnswerWrapper answer,
            final AuditQuestion question, final AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    @Override
    protected String getButtonText() {
        // An empty stored value shows the pick prompt whatever time holds.
        if (Strings.isNullOrEmpty(answer.getAnswerValue())) {
            return context.getResources().getString(R.string.pickTime);
        }
        //check advanced settings for show 24 Hour Or 12 Hour
        if (answer.advancedSettings != null) {
            // An advancedSettings of "1", with spaces trimmed, switches the label to 24-hour, so
            // 14:05 shows as 14:05 rather than 2:05 PM. A null time yields an empty label in
            // either mode.
            if (answer.advancedSettings.trim().equals("1")) {
                return time != null ? DateTimeFormatter.getUTZDateFormat("H:mm").
                        format(time.getTime()) : "";
            }
        }
        return time != null ? DateTimeFormatter.getUTZDateFormat("h:mm a").format(time.getTime())
                : "";
    }

    @Override
    protected String getAnswerText() {
        return formatAnswerText();
    }

    @Override
    public void resetValue() {
        // Clears both the in-memory time and the stored value, so a later getButtonText falls back
        // to the prompt.
        time = null;
        answer.setAnswerValue("");
        button.setText(R.string.pickTime);
    }

    @Override
    protected void onButtonClicked() {
        // Only hour and minute are taken from this calendar. The dialog's 24-hour mode follows the
        // device setting, not advancedSettings.
        time = new GregorianCalendar(CmoApplication.getInstance().getLoggedInUser().getTimeZone());
        time.setTimeInMillis(Calendar.getInstance().getTimeInMillis());

        //create time picker and show the dialog
        final TimePickerDialog dialog = new TimePickerDialog(context, listener, time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(context));
        dialog.show();
    }

    /**
     * Obtains a {@link Calendar} from the current answer value
     *
     * @return a {@link Calendar}
     */
    private Calendar getAnswerValueCalendar() {
        return answer.isAnswered() ? Calendars.tryParseTime(answer.getAnswerValue()) : null;
    }

    /**
     * Publishes the current time on button text
     */
    private void publishValue() {
        publishValue(getButtonText());
    }

    @Override
    public void onClick(View v) {
        // Handles clicks on the info icon that the parent class adds when guidance exists, showing
        // the guidance text in a dialog.
        new AlertDialogs()
                .confirmationDialog(context.getResources().getString(R.string.syncScreenInfo),
                        answer.guidanceInfo, context);
    }
}
