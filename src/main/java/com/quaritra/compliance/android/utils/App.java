package com.quaritra.compliance.android.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Application state queries.
 */
public final class App {

    private App() {
    }

    /**
     * True when no process of this app runs in the foreground, i.e. none of its activities is
     * shown to the user.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            for (String activePackage : process.pkgList) {
                if (activePackage.equals(packageName)) {
                    return false;
                }
            }
        }
        return true;
    }
}
