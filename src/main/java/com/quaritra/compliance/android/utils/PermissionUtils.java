package com.quaritra.compliance.android.utils;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.quaritra.compliance.android.gui.activities.AttachmentsActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the attachments screen. When every permission of the current set is
 * granted, {@link #checkAndRequestPermission(int)} goes straight on with
 * {@link AttachmentsActivity#handlePermissionGranted(int)}; otherwise the missing ones are
 * requested and the activity's onRequestPermissionsResult handles refusals.
 */
public class PermissionUtils {

    private final AttachmentsActivity activity;
    private String[] permissions;

    public PermissionUtils(AttachmentsActivity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * Whether the device has the feature, e.g. {@link PackageManager#FEATURE_CAMERA}.
     */
    public boolean hasFeature(String feature) {
        return activity.getPackageManager().hasSystemFeature(feature);
    }

    /**
     * Replaces the set of permissions the next request checks.
     */
    public void updatePermissionsArrays(String[] permissions) {
        this.permissions = permissions;
    }

    public void checkAndRequestPermission(int requestCode) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            activity.handlePermissionGranted(requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * Explains a refusal. With {@code goToSettings} (permanently denied) the positive button opens
     * the app's settings screen; otherwise it asks for the permissions again.
     */
    public void showGoToAppSettingsDialog(String message, final int requestCode, final boolean goToSettings) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (goToSettings) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    } else {
                        checkAndRequestPermission(requestCode);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
