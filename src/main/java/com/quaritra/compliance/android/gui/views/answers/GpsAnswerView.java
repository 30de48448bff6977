/*
 * Fills a GPS answer from the device position. A button click creates a GpsLocationProvider for
 * the hosting activity and starts a poll that checks it once a second on the main thread. The
 * first successful fix is formatted, saved and published, and after 60 polls without a fix the
 * capture stops. stopCapture ends polling, stops the provider and re-enables the button; reset and
 * read-only also go through it. The static activeProvider lets the activity's permission results
 * reach whichever provider is waiting.
 */
package com.quaritra.compliance.android.gui.views.answers;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.quaritra.compliance.android.ApplicationSettings;
import com.quaritra.compliance.android.GpsLocationProvider;
import com.quaritra.compliance.android.R;
import com.quaritra.compliance.android.bundles.AuditBundle;
import com.quaritra.compliance.android.database.entities.AuditAnswerWrapper;
import com.quaritra.compliance.android.database.entities.AuditQuestion;
import com.quaritra.compliance.android.gui.dialogs.AlertDialogs;
import com.quaritra.compliance.android.utils.GpsToLambertConverter;

import java.util.Locale;

/**
 * Captures the current position into the answer as "latitude,longitude" (Lambert coordinates
 * when that setting is on). The button starts a GpsLocationProvider and the first fix it delivers
 * is stored; the provider's permission results (201 to 203) reach it through
 * onRequestPermissionsResult, which the hosting activity forwards.
 */
public class GpsAnswerView extends TextAndButtonAnswerView {

    /**
     * How often and how long to wait for a fix.
     */
    private static final long POLL_INTERVAL_MS = 1000L;
    /**
     * With polls 1000 ms apart, 60 polls give up about a minute after the click.
     */
    private static final int MAX_POLLS = 60;

    /**
     * The provider waiting for a fix, if any; permission results go to it.
     */
    private static GpsLocationProvider activeProvider;

    /**
     * Bound to the main looper, so the poll runs on the UI thread and can change the button.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GpsLocationProvider locationProvider;
    /**
     * Counts the polls without a fix since the last click.
     */
    private int polls;

    public GpsAnswerView(final Context context, final AuditAnswerWrapper answer, final AuditQuestion question,
                         final AuditBundle bundle) {
        super(context, answer, question, bundle);
    }

    /**
     * To be called from the hosting activity's onRequestPermissionsResult.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, and a result that arrives while no capture runs is
        // dropped.
        if (activeProvider != null && (requestCode == 201 || requestCode == 202 || requestCode == 203)) {
            activeProvider.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected String getAnswerText() {
        return formatAnswerText();
    }

    @Override
    protected String getButtonText() {
        return answer.isAnswered() ? answer.getAnswerValue() : context.getString(R.string.pickValue);
    }

    @Override
    protected void onButtonClicked() {
        // A click during a capture is ignored, and the button is also disabled for that time.
        if (locationProvider != null) {
            return;
        }
        button.setEnabled(false);
        polls = 0;
        // The cast requires the context to be an Activity. stopCapture is the provider's failure
        // callback, so a provider that cannot start re-enables the button.
        locationProvider = new GpsLocationProvider((Activity) context, this::stopCapture);
        // Static and shared by all GpsAnswerViews, so a newer capture in another view takes over
        // the permission results.
        activeProvider = locationProvider;
        handler.postDelayed(poll, POLL_INTERVAL_MS);
    }

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            // A poll still queued after stopCapture finds no provider and ends without posting
            // again.
            if (locationProvider == null) {
                return;
            }
            Location location = locationProvider.getLocation();
            if (locationProvider.isSuccess() && location != null) {
                // The value is built before stopCapture drops the provider, and the capture ends
                // before saving, so no later poll runs for this click.
                String value = format(location);
                stopCapture();
                saveValue(value);
                publishValue(value);
            } else if (++polls >= MAX_POLLS) {
                stopCapture();
            } else {
                handler.postDelayed(this, POLL_INTERVAL_MS);
            }
        }
    };

    private String format(Location location) {
        if (ApplicationSettings.getInstance(context).isUseLambertCoordinates()) {
            location = GpsToLambertConverter.ConverterToLambert(location);
        }
        // Locale.US keeps the decimal point a dot in any device locale, so the comma only
        // separates the two numbers. For example, 50.5 and 4.25 become "50.500000,4.250000".
        return String.format(Locale.US, "%.6f,%.6f", location.getLatitude(), location.getLongitude());
    }

    /**
     * Also the provider's "cannot start" callback.
     */
    private void stopCapture() {
        // With no capture running, only the button is re-enabled.
        handler.removeCallbacks(poll);
        if (locationProvider != null) {
            locationProvider.stop();
            // The static is cleared only while it still points at this view's provider, so another
            // view's newer capture keeps getting its results.
            if (activeProvider == locationProvider) {
                activeProvider = null;
            }
            locationProvider = null;
        }
        button.setEnabled(true);
    }

    @Override
    public void resetValue() {
        stopCapture();
        // Null clears the stored answer, and the prompt is shown in its place.
        saveValue(null);
        publishValue(context.getString(R.string.pickValue));
    }

    @Override
    public void applyReadOnly() {
        stopCapture();
        // This must follow stopCapture, which re-enables the button.
        button.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        new AlertDialogs().confirmationDialog(context.getResources().getString(R.string.syncScreenInfo),
                answer.guidanceInfo, context);
    }
}
