package com.amap.api.maps.model;

/** Stand-in for AMap's circle options: only drawn, and nothing is drawn. */
public class CircleOptions {
    public CircleOptions center(LatLng center) { return this; }
    public CircleOptions radius(double radius) { return this; }
    public CircleOptions strokeColor(int color) { return this; }
    public CircleOptions fillColor(int color) { return this; }
    public CircleOptions strokeWidth(float width) { return this; }
}
