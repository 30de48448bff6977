package com.quaritra.compliance.android.utils;

import android.location.Location;

/**
 * Projects GPS (WGS84) positions to Lambert 93 (EPSG:2154, RGF93 on the GRS80 ellipsoid,
 * Lambert conformal conic with two standard parallels). WGS84 and RGF93 differ by less than a
 * metre, so no datum shift is applied.
 */
public final class GpsToLambertConverter {

    private static final double A = 6378137.0;
    private static final double F = 1 / 298.257222101;
    private static final double E = Math.sqrt(2 * F - F * F);

    private static final double LAT_ORIGIN = Math.toRadians(46.5);
    private static final double LON_ORIGIN = Math.toRadians(3.0);
    private static final double LAT_1 = Math.toRadians(49.0);
    private static final double LAT_2 = Math.toRadians(44.0);
    private static final double FALSE_EASTING = 700000.0;
    private static final double FALSE_NORTHING = 6600000.0;

    private static final double N;
    private static final double AF;
    private static final double R0;

    static {
        double m1 = m(LAT_1);
        double m2 = m(LAT_2);
        double t1 = t(LAT_1);
        double t2 = t(LAT_2);
        N = (Math.log(m1) - Math.log(m2)) / (Math.log(t1) - Math.log(t2));
        AF = A * m1 / (N * Math.pow(t1, N));
        R0 = AF * Math.pow(t(LAT_ORIGIN), N);
    }

    private GpsToLambertConverter() {
    }

    /**
     * A copy of the location whose latitude holds the Lambert northing (Y) and whose longitude
     * holds the Lambert easting (X), both in metres.
     */
    public static Location ConverterToLambert(Location gps) {
        double lat = Math.toRadians(gps.getLatitude());
        double lon = Math.toRadians(gps.getLongitude());

        double r = AF * Math.pow(t(lat), N);
        double theta = N * (lon - LON_ORIGIN);
        double easting = FALSE_EASTING + r * Math.sin(theta);
        double northing = FALSE_NORTHING + R0 - r * Math.cos(theta);

        Location lambert = new Location(gps);
        lambert.setLatitude(northing);
        lambert.setLongitude(easting);
        return lambert;
    }

    private static double m(double lat) {
        double sin = Math.sin(lat);
        return Math.cos(lat) / Math.sqrt(1 - E * E * sin * sin);
    }

    private static double t(double lat) {
        double esin = E * Math.sin(lat);
        return Math.tan(Math.PI / 4 - lat / 2) / Math.pow((1 - esin) / (1 + esin), E / 2);
    }
}
