package com.quaritra.compliance.android;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.MediaType;

/**
 * Constants shared by the app.
 */
public final class Constants {
    /**
     * Date formats of the server, tried for parsing in this order: DateFormat.parse accepts a
     * matching prefix, so the longer date-and-time patterns with a zone come first and the
     * date-only ones last. The instances are shared.
     */
    public static final SimpleDateFormat ISO_FULL_DATE_FORMAT_TZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
    /**
     * Also the format of the dates sent to the server; DatabaseModel sets it to UTC.
     */
    public static final SimpleDateFormat ISO_FULL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    public static final SimpleDateFormat ISO_DATE_FORMAT_TZ = new SimpleDateFormat("yyyy-MM-ddXXX", Locale.US);
    public static final SimpleDateFormat ISO_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /** Device description sent with the sync parameters. */
    public static final String DEVICE_INFO = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;

    /** Preference key of the "don't show again" box before a manual sync. */
    public static final String dontShowAgain = "dontShowAgain";

    public static final MediaType MEDIATYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /** Ids of the "all" (-2) and "none" (-1) entries of the group and auditee type pickers. */
    private static final long ALL_ID = -2L;
    private static final long NONE_ID = -1L;
    /** The "all auditees" entry of the auditee pickers. */
    private static final String ALL_AUDITEES_ID = "7743cf90-dd11-4be9-b915-41cc047bc062";
    /** The "no auditee selected" placeholder of the new-audit screen. */
    private static final String NO_AUDITEE_ID = "238976ce-684e-486d-afe8-2075d6ee9366";

    private Constants() {
    }

    /**
     * Null for the pseudo entries "all" and "none", the id itself otherwise.
     */
    public static Long getSpecialValue(long id) {
        return id == ALL_ID || id == NONE_ID ? null : id;
    }

    /**
     * Null for the pseudo auditees "all" and "none", the id itself otherwise.
     */
    public static String getSpecialValue(String id) {
        return ALL_AUDITEES_ID.equals(id) || NO_AUDITEE_ID.equals(id) ? null : id;
    }
}
