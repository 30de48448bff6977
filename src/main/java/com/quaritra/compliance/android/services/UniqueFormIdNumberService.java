/*
 * Returns the current local time of day as seconds since midnight.
 */
package com.quaritra.compliance.android.services;

import java.util.Calendar;

public class UniqueFormIdNumberService {

    public static long getUniqueId(){
        Calendar calendar = Calendar.getInstance();
        // The result ranges from 0 to 86399. For example, at 14:05:09 it is 14*3600 + 5*60 + 9 =
        // 50709, and it depends only on the time of day, not the date.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 * 60 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }
}
