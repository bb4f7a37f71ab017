// Stand-in for Google Play services' LatLng (maps): a point on the earth in degrees.
package com.google.android.gms.maps.model;

public final class LatLng {

    // Read by the stand-in map to place markers and lines.
    public final double latitude;
    public final double longitude;

    /**
     * Stores both values as given, unlike Play services, which clamps latitude and wraps
     * longitude.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
