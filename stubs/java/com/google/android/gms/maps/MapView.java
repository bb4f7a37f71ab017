// Stand-in for Google Play services' MapView (maps): a FrameLayout holding one GoogleMap. It is
// drawn flat: a ground colour for the map type, the map's lines, and each marker as a child
// ImageView whose anchor (its pivot) sits on the marker's position. Positions are projected like
// Web Mercator: the world is 256 * 2^zoom pixels wide and the camera target is the view's centre.
// An open info window is another child, just above its marker.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

public class MapView extends FrameLayout {

    /** Width of the world in pixels at zoom 0. */
    static final int TILE_SIZE = 256;

    // Ground colour of each map type: 0 none, 1 normal, 2 satellite, 3 terrain, 4 hybrid.
    private static final int[] GROUND_COLORS = {Color.TRANSPARENT, 0xffece8e0, 0xff3c4b37, 0xffdce5cb, 0xff47553f};

    private final GoogleMap map = new GoogleMap(this);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View infoWindow;
    private View infoWindowMarker;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Longitude to x across the world: 0 at 180° W, 1 at 180° E. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude to y down the world (Mercator): 0.5 at the equator, growing southwards. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    /** The latitude at a worldY value. */
    static double latitude(double worldY) {
        return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - worldY) * 2 * Math.PI))) - 90;
    }

    // No state is kept across instances, and there is no engine to start, pause or free: the
    // lifecycle calls have nothing to do but forget a map not yet handed over when destroyed.

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Hands the map to the callback on the main thread. */
    public void getMapAsync(OnMapReadyCallback callback) {
        handler.post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        place();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(GROUND_COLORS[map.mapType]);
        for (Polyline line : map.polylines) {
            linePaint.setColor(line.color);
            linePaint.setStrokeWidth(line.width);
            for (int i = 1; i < line.points.size(); i++) {
                LatLng from = line.points.get(i - 1);
                LatLng to = line.points.get(i);
                canvas.drawLine(screenX(from), screenY(from), screenX(to), screenY(to), linePaint);
            }
        }
        super.dispatchDraw(canvas);
    }

    /** Removing a marker's view also closes its info window. */
    @Override
    public void removeView(View view) {
        super.removeView(view);
        if (view == infoWindowMarker) {
            super.removeView(infoWindow);
            infoWindow = null;
            infoWindowMarker = null;
        }
    }

    /** Places every marker on its position and the open info window over its marker. */
    void place() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getTag() instanceof Marker) {
                LatLng position = ((Marker) child.getTag()).getPosition();
                child.setTranslationX(screenX(position) - child.getPivotX());
                child.setTranslationY(screenY(position) - child.getPivotY());
            }
        }
        if (infoWindow != null) {
            // The window is centred on the marker's anchor x and rests on the icon's top edge, so
            // with an anchor off mid-width it leans aside. Play services places it by the
            // info-window anchor, which is top centre by default.
            infoWindow.setTranslationX(infoWindowMarker.getTranslationX() + infoWindowMarker.getPivotX() - infoWindow.getWidth() / 2f);
            infoWindow.setTranslationY(infoWindowMarker.getTranslationY() - infoWindow.getHeight());
        }
        invalidate();
    }

    /** Shows the window for the marker shown by markerView, closing any other one first. */
    void showInfoWindow(View window, View markerView) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        infoWindowMarker = markerView;
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** Removes every marker and the info window. */
    void clear() {
        removeAllViews();
        infoWindow = null;
        infoWindowMarker = null;
    }

    private double scale() {
        return TILE_SIZE * Math.pow(2, map.camera.zoom);
    }

    private float screenX(LatLng point) {
        // Longitudes are not wrapped: a point across the 180° meridian from the target lands
        // nearly a world width away, whereas Play services repeats the world sideways.
        return (float) (getWidth() / 2.0 + (worldX(point.longitude) - worldX(map.camera.target.longitude)) * scale());
    }

    private float screenY(LatLng point) {
        return (float) (getHeight() / 2.0 + (worldY(point.latitude) - worldY(map.camera.target.latitude)) * scale());
    }
}
