/*
 * Drawing and camera operations on an AMap map: markers, polylines, info windows built for a
 * LocBean location, and camera moves to a point at a float zoom level.
 */
package utils.interfaces;

import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.ArrayList;

import linktop.bw.activity.MapActivity;

import utils.objects.LocBean;

/**
 * 地图通用接口
 */
public interface AMapOperationInterface {
	Marker drawPoint(AMap aMap, LatLng myLatlng, int icon, boolean needshow);

	Polyline drawLine(AMap aMap, ArrayList<LatLng> myLatlngs);

	boolean isInfoWindowShow(AMap aMap, Marker marker);

	View showInfoWindow(MapActivity context, AMap aMap, int layout, Marker marker, LocBean locBean);

	void animateCamera(AMap aMap, LatLng myLatlng, float zoom);
}
