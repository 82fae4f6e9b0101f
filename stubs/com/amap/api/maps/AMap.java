package com.amap.api.maps;

import android.location.Location;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the AMap map controller. It keeps the camera, the markers, the location source and
 * the info window adapter it is given; nothing is drawn, so nothing is touched and the click
 * listeners are never called.
 */
public class AMap {
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<Marker>();
    /**
     * The starting camera has no target, so getCameraPosition().target stays null until a camera
     * update sets one; a real AMap map always reports a centre.
     */
    private CameraPosition camera = new CameraPosition(null, 10, 0, 0);
    private InfoWindowAdapter infoWindowAdapter;
    private LocationSource locationSource;

    public UiSettings getUiSettings() { return uiSettings; }
    public CameraPosition getCameraPosition() { return camera; }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera);
    }

    /**
     * The change is applied at once, as in moveCamera, where AMap would move the camera over a
     * short animation.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        return new Circle();
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline();
    }

    public void clear() {
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        markers.clear();
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** Read by Marker.showInfoWindow to build the window's view. */
    public InfoWindowAdapter getInfoWindowAdapter() { return infoWindowAdapter; }

    public void setOnMapClickListener(OnMapClickListener listener) {}
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {}
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {}

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    /** Enabling the location layer activates the source; its fixes would only move the drawn dot. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource == null) {
            return;
        }
        if (enabled) {
            locationSource.activate(new LocationSource.OnLocationChangedListener() {
                @Override
                public void onLocationChanged(Location location) {}

            });
        } else {
            locationSource.deactivate();
        }
    }

    public void setMyLocationType(int type) {}
    public void setMyLocationStyle(MyLocationStyle style) {}

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
