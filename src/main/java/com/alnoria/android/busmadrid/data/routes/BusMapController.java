/*
 * Collects the routes to show and draws each one as soon as both the route and the map exist,
 * whichever arrives first. addLine draws at once when a map is already set, and setMap draws every
 * line queued before it. clearLines undoes the drawing, while release only drops the references.
 */
package com.alnoria.android.busmadrid.data.routes;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the routes shown on the route map and draws them once the map is there.
 */
public class BusMapController {

    private GoogleMap map;
    private List<BusLine> lines = new ArrayList<BusLine>();

    public void setMap(GoogleMap map) {
        this.map = map;
        // Passing null detaches the map without drawing anything; queued lines stay for the next
        // map.
        if (map != null) {
            for (BusLine line : lines) {
                show(line);
            }
        }
    }

    public void addLine(BusLine line) {
        lines.add(line);
        if (map != null) {
            show(line);
        }
    }

    /**
     * Draws the route before its markers, then marks the line as selected.
     */
    private void show(BusLine line) {
        line.drawRoute(map);
        line.addMarkers(map);
        line.setSelected(true);
    }

    /**
     * Quita del mapa lo dibujado y olvida las lineas.
     */
    public void clearLines() {
        for (BusLine line : lines) {
            line.removeMarkers();
            line.clearRoute();
            line.setSelected(false);
        }
        lines.clear();
    }

    public void release() {
        // The lines are forgotten without removing their polylines or markers from the map.
        lines.clear();
        map = null;
    }
}
