// Stand-in for Google Play services' CameraUpdate (maps): a camera move, either to a given
// position or to fit a box in the view.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    // Closest zoom: a box around a single point fits at any zoom, so it stops here.
    private static final float MAX_ZOOM = 21f;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position) {
        this(position, null, 0);
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this(null, bounds, padding);
    }

    private CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after the move, for a view of the given size in pixels. */
    CameraPosition apply(int width, int height) {
        if (position != null) {
            return position;
        }
        double north = MapView.worldY(bounds.northeast.latitude);
        double south = MapView.worldY(bounds.southwest.latitude);
        double west = MapView.worldX(bounds.southwest.longitude);
        double east = MapView.worldX(bounds.northeast.longitude);
        // Pixels per world width that fit the box, inside the padding, in both directions.
        double scale = Math.min((width - 2 * padding) / (east - west), (height - 2 * padding) / (south - north));
        float zoom = (float) Math.min(MAX_ZOOM, Math.log(scale / MapView.TILE_SIZE) / Math.log(2));
        LatLng centre = new LatLng(MapView.latitude((north + south) / 2),
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
        return new CameraPosition(centre, zoom, 0, 0);
    }
}
