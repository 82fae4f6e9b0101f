package com.amap.api.maps.model;

/** Stand-in for the look of AMap's "my location" dot; nothing is drawn. */
public class MyLocationStyle {
    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) { return this; }
    public MyLocationStyle radiusFillColor(int color) { return this; }
    public MyLocationStyle strokeColor(int color) { return this; }
}
