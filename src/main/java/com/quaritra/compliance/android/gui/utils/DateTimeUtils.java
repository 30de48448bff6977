/*
 * Supplies Calendar values in the logged-in user's time zone: a fixed far-past date, a far-future
 * date and the current time, plus an end-of-day helper. The user's zone is looked up lazily from
 * the application's logged-in user and cached once found. Until a zone is available, calendars
 * keep the device default zone and the look-up is retried on later calls.
 */
package com.quaritra.compliance.android.gui.utils;

import com.quaritra.compliance.android.CmoApplication;
import com.quaritra.compliance.android.database.entities.User;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeUtils {

    /**
     * Cached after the first non-null result and never cleared in this class, so a zone change
     * after that point is not picked up.
     */
    private static TimeZone userTimeZone;
    /**
     * Records whether the two constant calendars have received the user zone; the getters retry
     * until they have.
     */
    private static Boolean isTimeZoneSet = false;

    private static final int YEARS_OFFSET = 100;
    private static final int DATESET = 1970;

    private static final Calendar FAR_PAST_DATE_CALENDAR = new GregorianCalendar(DATESET, Calendar.JANUARY, 1);
    /**
     * The year comes from the device clock when the class loads; a load in year Y gives December
     * 31 of Y + 100.
     */
    private static final Calendar FAR_FUTURE_DATE_CALENDAR = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR) + YEARS_OFFSET,
            Calendar.DECEMBER, 31);


    static {
        // At class load there may be no logged-in user yet; the constants then stay in the default
        // zone until a getter retries.
        setConstantsTimeZone();
    }

    private static void setCalendarTimeZone(Calendar calendar){
        if (getTimeZone() != null) {
            calendar.setTimeZone(getTimeZone());
        }
    }

    private static void setConstantsTimeZone(){
        if (getTimeZone() != null) {
            FAR_PAST_DATE_CALENDAR.setTimeZone(getTimeZone());
            FAR_FUTURE_DATE_CALENDAR.setTimeZone(getTimeZone());
            isTimeZoneSet = true;
        }
    }

    /**
     * Returns the cached zone, or else asks the application for the logged-in user. The result is
     * null when there is no application instance, no user, or the user has no zone.
     */
    private static TimeZone getTimeZone(){
        if (userTimeZone != null){
            return userTimeZone;
        }
        User user = null;
        CmoApplication application = CmoApplication.getInstance();
        if (application != null) {
            user = application.getLoggedInUser();
        }
        if (user != null) {
            userTimeZone = user.getTimeZone();
        }
        return userTimeZone;
    }

    public static Calendar getFarPastCalendarInstance() {
        if (!isTimeZoneSet){
            setConstantsTimeZone();
        }
        // Cloned so that callers can change the result without altering the shared constant.
        return (Calendar) FAR_PAST_DATE_CALENDAR.clone();
    }

    public static Calendar getFarFutureCalendarInstance() {
        if (!isTimeZoneSet){
            setConstantsTimeZone();
        }
        return (Calendar) FAR_FUTURE_DATE_CALENDAR.clone();
    }

    public static Calendar getCurrentTimeCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (getTimeZone() != null) {
            calendar.setTimeZone(getTimeZone());
        }
        return calendar;
    }

    /**
     * Uses a default-zone Calendar rather than the user's zone, so any time on a day becomes
     * 23:59:59.999 of that day in device local time.
     */
    public static Date getEndOfDayTime(Date date){
        Calendar toCalendar = Calendar.getInstance();
        toCalendar.setTime(date);
        toCalendar.set(Calendar.HOUR_OF_DAY, 23);
        toCalendar.set(Calendar.MINUTE, 59);
        toCalendar.set(Calendar.SECOND, 59);
        toCalendar.set(Calendar.MILLISECOND, 999);
        return toCalendar.getTime();
    }
}
