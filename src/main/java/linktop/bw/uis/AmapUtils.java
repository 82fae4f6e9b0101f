/*
 * Implements the shared map operations on AMap: it adds fixed-icon markers and draws green
 * geodesic polylines. The remaining interface methods return fixed or bare results. showInfoWindow
 * inflates the given layout and returns it without filling it from locBean.
 */
package linktop.bw.uis;

import android.graphics.Color;
import android.view.View;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;

import linktop.bw.activity.MapActivity;

import utils.interfaces.AMapOperationInterface;
import utils.objects.LocBean;

/**
 * 地图通用接口实现类
 */

public class AmapUtils implements AMapOperationInterface
{
	@Override
	public Marker drawPoint(AMap aMap, LatLng myLatlng, int icon, boolean needshow)
	{
		// Title and snippet both hold the LatLng's string form. Markers can't be dragged.
		return aMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(icon)).position(myLatlng).title("" + myLatlng).draggable(false).snippet("" + myLatlng));
	}

	@Override
	public Polyline drawLine(AMap aMap, ArrayList<LatLng> myLatlngs)
	{
		// geodesic(true) makes each segment follow the Earth's curve rather than a straight screen
		// line. Color and width come from the two protected getters, so a subclass can restyle
		// lines by overriding them.
		return aMap.addPolyline(new PolylineOptions().visible(true).geodesic(true).addAll(myLatlngs).color(getWalkColor()).width(getBuslineWidth()));
	}

	// 行走颜色
	protected int getWalkColor()
	{
		return Color.parseColor("#6db74d");
	}

	// 线宽
	protected float getBuslineWidth()
	{
		// Width is in screen pixels.
		return 10f;
	}

	@Override
	public boolean isInfoWindowShow(AMap aMap, Marker marker)
	{

		return false;
	}

	@Override
	public View showInfoWindow(MapActivity context, AMap aMap, int layout, Marker marker, LocBean locBean)
	{
		View infoContent = context.getLayoutInflater().inflate(layout, null);

		return infoContent;
	}

	@Override
	public void animateCamera(AMap aMap, LatLng myLatlng, float zoom)
	{
		
	}

}
