package com.quaritra.compliance.android.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import timber.log.Timber;

/**
 * Timber tree that logs to logcat and appends every line (time, level, tag, message with the
 * stack trace Timber adds) to a log file in the app's external files directory, so the file can
 * be attached to a feedback e-mail.
 */
public class FileLoggingTree extends Timber.DebugTree {

    private static final String LOG_FILE_NAME = "cmo_log.txt";
    private static String logFilePath;

    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /**
     * Planted by the application; the log file goes to the external files directory when there
     * is one, to the internal files directory otherwise.
     */
    public FileLoggingTree(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        File logDir = new File(dir, "logs");
        logDir.mkdirs();
        logFilePath = new File(logDir, LOG_FILE_NAME).getPath();
    }

    /**
     * Path of the log file written by the planted tree.
     */
    public static String getLogFilePath() {
        return logFilePath;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        super.log(priority, tag, message, t);
        synchronized (FileLoggingTree.class) {
            try (PrintWriter writer = new PrintWriter(new FileWriter(logFilePath, true))) {
                writer.println(timeFormat.format(new Date()) + " " + getLevel(priority) + "/" + tag + ": " + message);
            } catch (IOException e) {
                Log.e(FileLoggingTree.class.getSimpleName(), "cannot write log file " + logFilePath, e);
            }
        }
    }

    private static String getLevel(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            default:
                return "A";
        }
    }
}
