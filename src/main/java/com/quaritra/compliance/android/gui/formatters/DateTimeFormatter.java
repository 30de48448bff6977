/*
 * Gathers date and time pattern strings and DateFormat instances fixed to the US locale, plus
 * factories that pin a format to UTC, the device default zone or the logged-in user's zone. The
 * user's zone is looked up from the application once and kept in a static field, which
 * getDateMediumFormatInUserTZ and getUserTZDateFormat both read. getUTCDateFromDefault chains two
 * of these formats to move a date-time string from the device zone to UTC.
 */
package com.quaritra.compliance.android.gui.formatters;

import com.quaritra.compliance.android.CmoApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class DateTimeFormatter {

    public static final String UTC_TIMEZONE_ID = "UTC";
    private static final String TAG = DateTimeFormatter.class.getSimpleName();
    /**
     * Null until getTimeZone first runs; after that it holds the logged-in user's zone for every
     * later call.
     */
    private static TimeZone timeZone = null;
    //Long & short formats do not use any custom template and therefore constants are not required for them.
    public final static DateFormat DATE_LONG_FORMAT = DateFormat.getDateInstance(SimpleDateFormat.LONG, Locale.US);
    /**
     * Private because getDateMediumFormatInUserTZ sets its zone before handing it out.
     */
    private final static DateFormat DATE_MEDIUM_FORMAT = DateFormat.getDateInstance(SimpleDateFormat.MEDIUM, Locale.US);
    public final static DateFormat DATETIME_LONG_SHORT_FORMAT = DateFormat.getDateTimeInstance(SimpleDateFormat.LONG, SimpleDateFormat.SHORT, Locale.US);
    public final static DateFormat TIME_SHORT_FORMAT = DateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.US);

    public final static String CUSTOM_DATE_TEMPLATE_DDMMMYYYY = "ddMMMyyyy";
    public final static String CUSTOM_DATE_TEMPLATE_DD_MMM_YYYY = "dd MMM yyyy";
    /**
     * These static DateFormat instances are shared mutable objects, and SimpleDateFormat is not
     * thread-safe, so using them at the same time from several threads needs outside
     * synchronisation.
     */
    public final static DateFormat CUSTOM_DATE_FORMAT = new SimpleDateFormat(CUSTOM_DATE_TEMPLATE_DD_MMM_YYYY, Locale.US);

    public final static String CUSTOM_DATE_TEMPLATE_YYYY_MM_DD = "yyyy-MM-dd";
    public final static String CUSTOM_DATE_TEMPLATE_MMM_DD_YYYY = "MMM dd, yyyy";

    public final static String CUSTOM_12H_TIME_TEMPLATE_H_MM_A = "h:mm a";
    public final static String CUSTOM_12H_TIME_TEMPLATE_H_M_A = "h:m a";
    public final static String CUSTOM_HOUR_IN_DAY_TEMPLATE_K_M = "k:m";
    public final static String CUSTOM_24H_TIME_TEMPLATE_H_MM = "H:mm";

    public final static DateFormat CUSTOM_24H_TIME_FORMAT = new SimpleDateFormat(CUSTOM_24H_TIME_TEMPLATE_H_MM, Locale.US);
    public final static DateFormat CUSTOM_12H_TIME_FORMAT = new SimpleDateFormat(CUSTOM_12H_TIME_TEMPLATE_H_MM_A, Locale.US);

    public final static String CUSTOM_24H_DATETIME_TEMPLATE_DD_MMM_YYYY = "dd MMM yyyy HH:mm";

    public final static String CUSTOM_24H_DATETIME_TEMPLATE_M_D_YY = "M/d/yy HH:mm";
    public final static String CUSTOM_12H_DATETIME_TEMPLATE_M_D_YY = "M/d/yy h:mm:ss a";
    public static final String CUSTOM_DATE_FORMAT_FOR_GENERAL_LOG = "E MMM dd yyyy 'at' hh:mm:ss:SSS aaa";
    public final static DateFormat CUSTOM_DATETIME_FORMAT = new SimpleDateFormat(CUSTOM_12H_DATETIME_TEMPLATE_M_D_YY, Locale.US);

    public final static String CUSTOM_DATE_FORMAT_FOR_LOG_FILE = "dd_MMM_yyyy_h_mm_a";
    public final static DateFormat CUSTOM_DATETIME_FORMAT_FOR_LOG_FILE = new SimpleDateFormat(CUSTOM_DATE_FORMAT_FOR_LOG_FILE, Locale.US);

    public static DateFormat getDateMediumFormatInUserTZ() {
        // Changes the shared instance, so anyone holding it sees the user's zone after this call.
        DATE_MEDIUM_FORMAT.setTimeZone(getTimeZone());
        return DATE_MEDIUM_FORMAT;
    }

    public static DateFormat getUTZDateFormat(final String template) {
        // No zone is set, so the format uses the JVM default zone.
        return new SimpleDateFormat(template, Locale.US);
    }

    public static DateFormat getUserTZDateFormat(final String template) {
        final DateFormat dateFormat = new SimpleDateFormat(template, Locale.US);
        dateFormat.setTimeZone(getTimeZone());
        return dateFormat;
    }

    private static DateFormat getUserDefaultDateFormat(final String template) {
        final DateFormat dateFormat = new SimpleDateFormat(template, Locale.US);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat;
    }

    public static DateFormat getUTCDateFormat(final String template) {
        final DateFormat dateFormat = new SimpleDateFormat(template, Locale.US);
        final TimeZone utctz = TimeZone.getTimeZone(UTC_TIMEZONE_ID);
        dateFormat.setTimeZone(utctz);
        return dateFormat;
    }

    /*
     * Converts a given Date-String from user's default TimeZone to UTC timezone
     */
    public static String getUTCDateFromDefault(final String createdAt) {
        final DateFormat defsdf;
        final SimpleDateFormat utcsdf;
        final Date date;
        String formatteddate = null;
        if (createdAt != null) {
            try {
                // Parsing in the device zone and then formatting in UTC with the same pattern
                // moves the clock value. With a device zone two hours ahead of UTC, an input
                // ending 14:30 comes back ending 12:30, and the date changes too when the shift
                // crosses midnight.
                defsdf = getUserDefaultDateFormat(CUSTOM_24H_DATETIME_TEMPLATE_DD_MMM_YYYY);
                date = defsdf.parse(createdAt);
                utcsdf = new SimpleDateFormat(CUSTOM_24H_DATETIME_TEMPLATE_DD_MMM_YYYY, Locale.US);
                utcsdf.setTimeZone(TimeZone.getTimeZone(UTC_TIMEZONE_ID));
                formatteddate = utcsdf.format(date);
            } catch (final ParseException e) {
                Timber.tag(TAG).w("unable to parse the Date value = %s", createdAt);
            }
        }
        // Null when the input is null or does not match the pattern; a parse failure is only
        // logged.
        return formatteddate;
    }

    /**
     * @return the user's timezone.
     */
    private static TimeZone getTimeZone() {
        if (timeZone == null) {
            // Taken from the logged-in user on first use only.
            timeZone = CmoApplication.getInstance().getLoggedInUser().getTimeZone();
        }
        return timeZone;
    }
}
