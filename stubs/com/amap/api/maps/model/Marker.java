package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

/**
 * Stand-in for an AMap marker: its position and whether its info window is open. Opening the
 * window builds its view through the map's InfoWindowAdapter, as the map would; it is not drawn.
 */
public class Marker {
    private final AMap map;
    private LatLng position;
    private boolean infoWindowShown;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public void showInfoWindow() {
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() { return infoWindowShown; }

    public void destroy() {
        hideInfoWindow();
    }
}
