package com.quaritra.compliance.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import timber.log.Timber;

/**
 * Acquires the device location from the GPS provider for a new audit. It starts at once, asking
 * for the location permission first when needed; when it cannot start (permission refused, GPS
 * off) the init listener is called.
 */
public class GpsLocationProvider {
    /** Request code of the location permission request. */
    private static final int REQUEST_LOCATION_PERMISSION = 201;
    /** Request codes the activity forwards to {@link #onRequestPermissionResult}. */
    private static final int REQUEST_FINE_LOCATION_PERMISSION = 202;
    private static final int REQUEST_COARSE_LOCATION_PERMISSION = 203;

    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    private static final long MIN_TIME_MS = 1000;
    private static final float MIN_DISTANCE_M = 0;

    public interface OnGpsLocationProviderInitListener {
        /** The provider could not start. */
        void onInitFailed();
    }

    private final Activity activity;
    private final OnGpsLocationProviderInitListener listener;
    private final LocationManager locationManager;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location newLocation) {
            location = newLocation;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private volatile Location location;
    private boolean success;

    public GpsLocationProvider(Activity activity, OnGpsLocationProviderInitListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (hasPermission()) {
            start();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * True once location updates are being received.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * The last known location; null while there is none.
     */
    public Location getLocation() {
        return location;
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
        success = false;
    }

    /**
     * Result of the permission request made by this provider.
     */
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_LOCATION_PERMISSION
                && requestCode != REQUEST_FINE_LOCATION_PERMISSION
                && requestCode != REQUEST_COARSE_LOCATION_PERMISSION) {
            return;
        }
        if (hasPermission()) {
            start();
        } else {
            Timber.i("location permission refused");
            listener.onInitFailed();
        }
    }

    private boolean hasPermission() {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private void start() {
        if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Timber.i("GPS is not available");
            listener.onInitFailed();
            return;
        }
        location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MS, MIN_DISTANCE_M, locationListener);
        success = true;
    }
}
