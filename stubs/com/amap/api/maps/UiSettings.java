package com.amap.api.maps;

/** Stand-in for AMap's map controls: nothing is drawn, so the switches change nothing. */
public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {}
    public void setMyLocationButtonEnabled(boolean enabled) {}
}
