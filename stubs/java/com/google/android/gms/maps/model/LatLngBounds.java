// Stand-in for Google Play services' LatLngBounds (maps): the smallest latitude/longitude box
// around the points given to its Builder. The app's points all lie around Madrid, so the box
// never crosses the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

    // Read by CameraUpdateFactory's bounds update to fit the box in the view.
    public final LatLng southwest;
    public final LatLng northeast;

    private LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static final class Builder {

        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            // Plain minimum and maximum longitude, unlike Play services, which may span the 180th
            // meridian instead.
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        /** Builds the box spanning every included point; there is no box around no point at all. */
        public LatLngBounds build() {
            if (south > north) {
                throw new IllegalStateException("No point included in the bounds");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
