package com.amap.api.maps.model;

import java.util.ArrayList;

/** Stand-in for AMap's marker options: the position is kept; the look is not, as nothing is drawn. */
public class MarkerOptions {
    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) { return this; }
    public MarkerOptions draggable(boolean draggable) { return this; }
    public MarkerOptions title(String title) { return this; }
    public MarkerOptions snippet(String snippet) { return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { return this; }
    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) { return this; }
    public MarkerOptions perspective(boolean perspective) { return this; }
    public MarkerOptions setFlat(boolean flat) { return this; }
}
