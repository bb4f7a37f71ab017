/*
 * Holds one route's name, colour and ordered stop coordinates, and puts them on a GoogleMap as one
 * polyline plus one marker per stop. drawRoute and addMarkers create the map objects and keep
 * handles to them. clearRoute and removeMarkers take those objects off the map and null the
 * handles, so each pair can be run again. The selected flag is only stored here; BusMapController
 * sets it when it shows or clears a line.
 */
package com.alnoria.android.busmadrid.data.routes;

import com.alnoria.android.busmadrid.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * One route of a line: its stops in order, drawn as a polyline with a marker a stop.
 */
public class BusLine {

    /**
     * Colores de los recorridos de una linea, por su posicion.
     */
    public static final int[] COLORS = {0xFF1976D2, 0xFFD32F2F, 0xFF388E3C, 0xFFF57C00};

    private String name;
    private int color;
    /**
     * The constructor stores the caller's list reference as given. drawRoute and addMarkers both
     * walk it in list order, so that order is the order of the route.
     */
    private List<LatLng> stops;
    private boolean selected;
    /**
     * Null until drawRoute runs, and null again after clearRoute.
     */
    private Polyline polyline;
    /**
     * Null until addMarkers runs, and null again after removeMarkers; getMarkers exposes this
     * state as is.
     */
    private List<Marker> markers;

    public BusLine(String name, int color, List<LatLng> stops) {
        this.name = name;
        this.color = color;
        this.stops = stops;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void drawRoute(GoogleMap map) {
        // The points go in stop order, so the line follows the route. The returned handle is kept
        // so that clearRoute can remove this line later.
        polyline = map.addPolyline(new PolylineOptions()
                .add(stops.toArray(new LatLng[stops.size()]))
                .color(color)
                .width(8f));
    }

    public void clearRoute() {
        // The guard makes clearRoute a no-op before drawRoute has run or after an earlier clear.
        if (polyline != null) {
            polyline.remove();
            polyline = null;
        }
    }

    public void addMarkers(GoogleMap map) {
        // One descriptor is created once and shared by every marker of the route.
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_map);
        // Each call starts a new list holding only the markers added by this call.
        markers = new ArrayList<Marker>();
        for (LatLng latLng : stops) {
            markers.add(map.addMarker(new MarkerOptions().position(latLng).icon(icon)));
        }
    }

    public void removeMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
            // Nulling the list makes a second removeMarkers a no-op and lets getMarkers report
            // that no markers are shown.
            markers = null;
        }
    }

    /**
     * The markers on the map, null when there are none.
     */
    public List<Marker> getMarkers() {
        return markers;
    }
}
