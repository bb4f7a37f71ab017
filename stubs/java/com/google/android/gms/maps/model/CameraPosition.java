// Stand-in for Google Play services' CameraPosition (maps): where the map looks. The app reads
// the zoom as field b; the target is field a.
package com.google.android.gms.maps.model;

public final class CameraPosition {

    /** Target: the point at the centre of the view. */
    public final LatLng a;
    /** Zoom: the world is 256 * 2^zoom pixels wide. */
    public final float b;

    /** The stand-in map is drawn flat and north up, so tilt and bearing are not kept. */
    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.a = target;
        this.b = zoom;
    }
}
