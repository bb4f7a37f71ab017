// Stand-in for Google Play services' Polyline (maps): a line on the map, drawn by the stand-in
// MapView while it is in the map's list of lines.
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

    // Read by the stand-in MapView to draw the line.
    public final List<LatLng> points;
    public final int color;
    public final float width;

    private final List<Polyline> drawn;
    private final View map;

    /** Called by the stand-in GoogleMap, which keeps the drawn lines and redraws its view. */
    public Polyline(PolylineOptions options, List<Polyline> drawn, View map) {
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.drawn = drawn;
        this.map = map;
    }

    public void remove() {
        drawn.remove(this);
        map.invalidate();
    }
}
