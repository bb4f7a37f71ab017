// Stand-in for Google Play services' CameraPosition (maps): where the map looks.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    /** The point at the centre of the view. */
    public final LatLng target;
    /** The world is 256 * 2^zoom pixels wide. */
    public final float zoom;

    /** The stand-in map is drawn flat and north up, so tilt and bearing are not kept. */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        // Play services' CameraPosition also has public tilt and bearing fields, which this one
        // lacks.
        this.target = target;
        this.zoom = zoom;
    }
}
