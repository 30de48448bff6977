package com.quaritra.compliance.android.utils;

import com.quaritra.compliance.android.gui.formatters.DateTimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;

import timber.log.Timber;

/**
 * Calendar helpers for dates and the stored date/time answer values.
 */
public final class Calendars {

    private Calendars() {
    }

    /**
     * Today at 00:00:00.000.
     */
    public static Calendar getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Parses a date answer value as DatePickerAnswerView writes it ("M/d/yy h:mm:ss a", user time
     * zone); null when the value cannot be parsed.
     */
    public static Calendar tryParseDate(String value) {
        return tryParse(value, DateTimeFormatter.getUserTZDateFormat(DateTimeFormatter.CUSTOM_12H_DATETIME_TEMPLATE_M_D_YY));
    }

    /**
     * Parses a time answer value as TimePickerAnswerView writes it ("h:mm a"); null when the
     * value cannot be parsed.
     */
    public static Calendar tryParseTime(String value) {
        return tryParse(value, DateTimeFormatter.getUTZDateFormat(DateTimeFormatter.CUSTOM_12H_TIME_TEMPLATE_H_MM_A));
    }

    private static Calendar tryParse(String value, DateFormat format) {
        try {
            Calendar calendar = Calendar.getInstance(format.getTimeZone());
            calendar.setTime(format.parse(value));
            return calendar;
        } catch (ParseException e) {
            Timber.w(e, "cannot parse %s", value);
            return null;
        }
    }
}
