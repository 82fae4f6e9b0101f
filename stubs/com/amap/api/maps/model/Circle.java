package com.amap.api.maps.model;

/** Stand-in for an AMap circle: it is only drawn, and nothing is drawn. */
public class Circle {
    public void setCenter(LatLng center) {}
    public void setRadius(double radius) {}
    public void setVisible(boolean visible) {}
    public void remove() {}
}
