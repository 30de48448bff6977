package com.quaritra.compliance.android.utils;

import java.util.concurrent.TimeUnit;

/**
 * Display text of the auto-sync intervals, which are stored as milliseconds in strings.
 */
public final class TimeConversion {

    private TimeConversion() {
    }

    /**
     * "2 h 30 min", "45 min" or "1 h" for the interval; empty text when no interval is set.
     */
    public static String convertToHrsMin(String millis) {
        if (millis == null || millis.isEmpty()) {
            return "";
        }
        long totalMinutes = TimeUnit.MILLISECONDS.toMinutes(Long.parseLong(millis));
        long hours = totalMinutes / 60;
        long minutes = totalMinutes % 60;
        if (hours == 0) {
            return minutes + " min";
        }
        if (minutes == 0) {
            return hours + " h";
        }
        return hours + " h " + minutes + " min";
    }
}
