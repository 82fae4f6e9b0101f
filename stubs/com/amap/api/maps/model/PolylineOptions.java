package com.amap.api.maps.model;

/** Stand-in for AMap's polyline options: only drawn, and nothing is drawn. */
public class PolylineOptions {
    public PolylineOptions add(LatLng... points) { return this; }
    public PolylineOptions addAll(Iterable<LatLng> points) { return this; }
    public PolylineOptions visible(boolean visible) { return this; }
    public PolylineOptions geodesic(boolean geodesic) { return this; }
    public PolylineOptions color(int color) { return this; }
    public PolylineOptions width(float width) { return this; }
}
