// Stand-in for Google Play services' Marker (maps). The stand-in MapView shows each marker as a
// child ImageView tagged with its Marker; the view's pivot is the image's anchor point, which the
// map places on the marker's position.
package com.google.android.gms.maps.model;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

public final class Marker {

    private final LatLng position;
    private final ImageView view;

    /** Called by the stand-in GoogleMap with the view it shows this marker in. */
    public Marker(MarkerOptions options, ImageView view) {
        this.position = options.position;
        this.view = view;
        // With no icon set this throws, unlike Play services, which shows its default marker.
        view.setImageBitmap(options.icon.toBitmap(view.getContext()));
        Drawable image = view.getDrawable();
        view.setPivotX(options.anchorU * image.getIntrinsicWidth());
        view.setPivotY(options.anchorV * image.getIntrinsicHeight());
        view.setTag(this);
    }

    /** Removes the marker from the map; removing it again does nothing. */
    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public LatLng getPosition() {
        return position;
    }
}
