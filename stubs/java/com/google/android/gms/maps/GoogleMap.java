// Stand-in for Google Play services' GoogleMap (maps): the map shown by a MapView. It keeps the
// camera, map type, my-location switch, UI settings, lines and info-window handlers; its markers
// are the MapView's ImageView children. Tapping a marker shows the adapter's info window by it,
// and tapping that window calls the info-window click listener.
package com.google.android.gms.maps;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface InfoWindowAdapter {

        /** The whole window for the marker, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {

        void onInfoWindowClick(Marker marker);
    }

    // Size assumed for bounds moves made before the view has been laid out.
    private static final int DEFAULT_SIZE_DP = 320;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;

    // Read by the MapView to draw the map.
    CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0, 0);
    int mapType = 1;
    final List<Polyline> polylines = new ArrayList<>();

    GoogleMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        // Play services throws IllegalStateException for a bounds move on a map not yet laid out;
        // here the 320 dp square is used instead.
        int fallback = Math.round(DEFAULT_SIZE_DP * view.getResources().getDisplayMetrics().density);
        camera = update.apply(view.getWidth() > 0 ? view.getWidth() : fallback,
                view.getHeight() > 0 ? view.getHeight() : fallback);
        view.place();
    }

    /** Map type: 1 normal, 2 satellite, 3 terrain, 4 hybrid. */
    public void setMapType(int type) {
        mapType = type;
        view.invalidate();
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Only kept here, with nothing drawn and no permission check, whereas Play services shows
        // the location layer and throws SecurityException without location permission.
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** My location: the last known location of the device, as the fused provider gives it. */
    public Location getMyLocation() {
        return LocationServices.FusedLocationApi.lastKnown(view.getContext());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView icon = new ImageView(view.getContext());
        Marker marker = new Marker(options, icon);
        // A tap only opens the info window here; by default, Play services also moves the camera
        // to the marker.
        icon.setOnClickListener(v -> showInfoWindow(marker, v));
        view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options, polylines, view);
        polylines.add(line);
        view.invalidate();
        return line;
    }

    /** Clears the map: every marker (and its info window) and every line. */
    public void clear() {
        polylines.clear();
        view.clear();
    }

    /** With no adapter a marker has no info window. */
    private void showInfoWindow(Marker marker, View markerView) {
        if (infoWindowAdapter == null) {
            return;
        }
        View window = infoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = infoWindowAdapter.getInfoContents(marker);
        }
        window.setOnClickListener(v -> {
            if (infoWindowClickListener != null) {
                infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        view.showInfoWindow(window, markerView);
    }
}
