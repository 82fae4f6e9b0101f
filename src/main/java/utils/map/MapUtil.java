/*
 * Static helpers for an AMap map: markers whose icon follows a source code from 1 to 4, polylines
 * that join successive markers, camera moves, a haversine distance, red text drawn on a bitmap,
 * and a marker stepped along a track. State lives in static fields shared by every caller.
 * mLastLatlng links addMarkerAndLineToMap calls into one line and is cleared by addMarkersToMap or
 * by the last point of a run. icons must be filled by initPic_Marker before the animated-marker
 * methods run, and c, stored by init, is used by getBitDes. Several methods sleep on the calling
 * thread.
 */
package utils.map;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.example.kidproject.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import utils.common.LogUtils;

public class MapUtil {
	private static MapUtil util = new MapUtil();
	private static Context c;
	private MapUtil() {
	}

	/**
	 * Besides returning the shared instance, this only stores the context that getBitDes uses.
	 */
	public static MapUtil init(Context c) {
		MapUtil.c = c;
		return util;
	}

	/**
	 * 获取当前地图级别
	 */
	public static float getMapZoom(AMap aMap) {
		return aMap.getCameraPosition().zoom;
	}

	protected static int getWalkColor() {
		return Color.parseColor("#6db74d");
	}

	protected static int getCarColor() {
		return Color.parseColor("#00ff00");
	}

	protected static float getBuslineWidth() {
		return 10.f;
	}

	/**
	 * 第一点到第二点的距离换算
	 * 
	 * @param lat1
	 * @param lat2
	 * @param lon1
	 * @param lon2
	 * @return
	 */
	public static int getDistatce(double lat1, double lat2, double lon1, double lon2) {
		// Haversine formula on a sphere of radius 6371 km; the argument order is lat1, lat2, lon1,
		// lon2. Example: 1 degree of latitude at equal longitude gives an angle of about 0.0174533
		// rad, which is about 111.1949 km and is returned as 111194 m after truncation.
		double R = 6371; // 地球半径
		double dLat = (lat2 - lat1) * Math.PI / 180;
		double dLon = (lon2 - lon1) * Math.PI / 180;
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.PI * lat1 / 180) * Math.cos(Math.PI * lat2 / 180) * Math.sin(dLon / 2)
						* Math.sin(dLon / 2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		double d = R * c;
		return (int) (d * 1000); // 米
	}

	/**
	 * @param latLng1
	 * @param from
	 * @param aMap
	 * @param mContext
	 * @param address
	 */
	public static Marker addMarkersToMap(LatLng latLng1, int from, AMap aMap, Context mContext, String address) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.position(latLng1);

		markerOption.draggable(false);
		markerOption.title(address + latLng1);
		// Clearing the shared last point makes the next addMarkerAndLineToMap call start a new
		// line instead of joining an earlier point.
		mLastLatlng = null;
		// 给Marker设置图标
		int icon = 0;
		// Codes 1 to 4 choose the gps, wifi, mix and cdma icons. Any other value leaves icon at 0.
		switch (from) {
		case 1:
			icon = R.drawable.point_gps;

			break;
		case 2:
			icon = R.drawable.point_wifi;

			break;
		case 3:
			icon = R.drawable.point_mix;

			break;
		case 4:
			icon = R.drawable.point_cdma;

			break;
		}
		markerOption.icon(BitmapDescriptorFactory.fromResource(icon));

		Marker addMarker = aMap.addMarker(markerOption);
		return addMarker;

	}

	public static void initPic_Marker(int i) {
		// Rebuilds the shared frame list from the six walkman drawables, clearing old entries so
		// repeated calls don't grow it.
		if (icons == null) {
			icons = new ArrayList<BitmapDescriptor>();
		} else {
			icons.clear();
		}
		for (int j = 0; j < walkman.length; j++) {
			icons.add(BitmapDescriptorFactory.fromResource(walkman[j]));
		}
	}

	/**
	 * @param latLng1
	 * @param from
	 * @param aMap
	 * @param islast
	 *            是否为最后一个点
	 * @param mContext
	 * @param i
	 */
	public static Marker addMarkerAndLineToMap(LatLng latLng1, int from, AMap aMap, boolean islast, Context mContext, int i) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.perspective(true).position(latLng1).draggable(false).title(String.valueOf(i) + latLng1)
				.setFlat(true).snippet(String.valueOf(i) + latLng1);

		// 给Marker设置图标
		int icon = 0;
		switch (from) {
		case 1:
			icon = R.drawable.point_gps;
			break;
		case 2:
			icon = R.drawable.point_wifi;
			break;
		case 3:
			icon = R.drawable.point_mix;
			break;
		case 4:
			icon = R.drawable.point_cdma;

			break;
		}
		markerOption.icon(BitmapDescriptorFactory.fromResource(icon));
		/* ------两点画线------ */
		if (mLastLatlng == null) {
			CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(latLng1, 18f);
			aMap.animateCamera(changeLatLng);
		} else {
			aMap.addPolyline(new PolylineOptions().visible(true).geodesic(true).add(mLastLatlng, latLng1)
					.color(getWalkColor()).width(getBuslineWidth()));
		}
		/* ----画点---- */

		Marker addMarker = aMap.addMarker(markerOption);

		// Remembers this point for the next call. islast clears it so the next run doesn't connect
		// to this point.
		mLastLatlng = latLng1;
		if (islast) {
			mLastLatlng = null;
		}
		return addMarker;

	}

	/**
	 * 过滤点： 根据传入的经纬度坐标，计算比例尺
	 * 
	 */
	public static float zoomFilterToSpan(LatLng l1, LatLng l2, AMap aMap) {

		// Without a map this returns 14. Otherwise it fits both points with 200 of padding and
		// returns the zoom read straight after the animation starts.
		if (aMap == null) {
			return 14.f;
		}
		// 将传入的两个点放入地图可视区域

		CameraUpdate newLatLngBounds = CameraUpdateFactory.newLatLngBounds(getLatLngFiletrBounds(l1, l2, aMap), 200);
		aMap.animateCamera(newLatLngBounds);

		return getMapZoom(aMap);

	}

	/**
	 * 过滤点与点的连线角度-----
	 * 
	 * @param l2
	 */
	public static LatLngBounds getLatLngFiletrBounds(LatLng l1, LatLng l2, AMap aMap) {
		// Turns the camera to bearing 180 and blocks the calling thread for 200 ms. The bounds
		// depend only on l1 and l2.
		CameraUpdate changeBearing = CameraUpdateFactory.changeBearing(180F);
		aMap.animateCamera(changeBearing);
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		LatLngBounds.Builder b = LatLngBounds.builder();
		b.include(l1);
		b.include(l2);

		return b.build();
	}

	/**
	 *
	 * @param f
	 * @param latLng1
	 */
	public static void animateCameraNO(LatLng latLng1, float f, AMap aMap) {
		CameraUpdate changeLatLng = CameraUpdateFactory.newLatLngZoom(latLng1, f);
		aMap.animateCamera(changeLatLng);
	}

	/**
	 * 在Bitmap上添加文字
	 * 
	 * @param text
	 * @param
	 * @return
	 */
	public static Bitmap drawText2Bitmap(final String text, int imgResourceId,Context mContext) {

		Bitmap bitmapResult = null;

		try {
			// Get image from resources
			Resources resources = mContext.getResources();
			// Text size scales with density: 20 × density pixels, so 40 px at density 2.
			float scale = resources.getDisplayMetrics().density;
			LogUtils.wtf("Bitmap", "scale:" + scale);
			Bitmap bitmap = BitmapFactory.decodeResource(resources, imgResourceId);
			Bitmap.Config bitmapConfig = bitmap.getConfig();
			// set default bitmap config if none
			if (bitmapConfig == null) {
				bitmapConfig = Bitmap.Config.ARGB_8888;
			}

			// resource bitmaps are imutable,
			// so we need to convert it to mutable one
			bitmapResult = bitmap.copy(bitmapConfig, true);

			Canvas canvas = new Canvas(bitmapResult);

			// new antialised Paint
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
			// text color
			paint.setColor(Color.parseColor("#ff0000"));
			// text size
			paint.setTextSize((int) (20 * scale));

			// draw text to the Canvas
			Rect bounds = new Rect();
			paint.getTextBounds(text, 0, text.length(), bounds);
			// Example: a 100 × 100 bitmap with 40 × 20 text bounds gives x = 15 and y = 40, and
			// the baseline is drawn at y - width/4 = 15.
			int x = (bitmap.getWidth() - bounds.width()) / 4;
			int y = (bitmap.getHeight() + bounds.height()) / 3;

			canvas.drawText(text, x, y - bitmapResult.getWidth() / 4, paint);

		} catch (Exception e) {
			// Any failure, such as a resource that can't be decoded, returns null.
			return null;
		}

		return bitmapResult;
	}

	/**
	 * 根据原始gps点，画轨迹
	 *
	 * @param list_gps
	 */
	public static void markerSourse(ArrayList<LatLng> list_gps, AMap aMap) {
		ArrayList<LatLng> drawGps = null;

		// Each consecutive pair becomes start, midpoint and end, and makerDraw animates them. A
		// list with fewer than two points draws nothing. Interior points are shown twice.
		for (int i = 1; i < list_gps.size(); i++) {
			if (drawGps == null) {
				drawGps = new ArrayList<LatLng>();
			} else {
				drawGps.clear();
			}
			LatLng latlng_start = list_gps.get(i - 1);
			LatLng latlng_end = list_gps.get(i);
			LatLng latlng_middle = getMiddleP(latlng_start, latlng_end);
			drawGps.add(latlng_start);
			drawGps.add(latlng_middle);
			drawGps.add(latlng_end);
			makerDraw(drawGps, aMap);

		}

	}

	private static ArrayList<BitmapDescriptor> icons;
	private static int[] walkman = { R.drawable.zl1, R.drawable.zl2, R.drawable.zl3, R.drawable.zl4,
			R.drawable.zl5, R.drawable.zl6 };
	private static Marker bgMarker;

	/**
	 * Needs initPic_Marker to have filled icons first. Also animates the camera to the point at
	 * zoom 17.
	 */
	public static Marker ainmmakerDraw(LatLng drawGps, AMap aMap) {

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.icons(icons);
		markerOptions.position(drawGps).title("");
		markerOptions.snippet("");
		animateCameraNO(drawGps, 17F, aMap);

		return aMap.addMarker(markerOptions);
	}

	private static void makerDraw(ArrayList<LatLng> drawGps, AMap aMap) {

		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.icons(icons);
		markerOptions.setFlat(true);
		// Shows one marker at a time by destroying the previous one first, and sleeps 500 ms per
		// position. Through markerSourse, n points take (n - 1) × 3 × 0.5 s, so 4 points take 4.5
		// s.
		for (int i = 0; i < drawGps.size(); i++) {
			if (bgMarker != null) {
				bgMarker.destroy();
			}
			markerOptions.position(drawGps.get(i)).title("轨迹");
			bgMarker = aMap.addMarker(markerOptions);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}

	private static LatLng getMiddleP(LatLng latlng_start, LatLng latlng_end) {

		double latitude_s = latlng_start.latitude;
		double longitude_s = latlng_start.longitude;

		double latitude_e = latlng_end.latitude;
		double longitude_e = latlng_end.longitude;

		// A plain average of the coordinates: (30, 120) and (31, 121) give (30.5, 120.5).
		double lat_m = (latitude_s + latitude_e) / 2;
		double lng_m = (longitude_s + longitude_e) / 2;

		return new LatLng(lat_m, lng_m);

	}

	protected static BitmapDescriptor getStartBitmapDescriptor() {
		return getBitDes(startBit, "amap_start.png");

	}

	protected static BitmapDescriptor getEndBitmapDescriptor() {
		return getBitDes(endBit, "amap_end.png");
	}

	private static BitmapDescriptor getBitDes(Bitmap bitmap, String fileName) {
		// The asset manager is fetched lazily from the context stored by init, so init must run
		// before the first descriptor is built.
		if (am == null) {
			am = c.getResources().getAssets();
		}
		InputStream openBitMap;
		try {
			openBitMap = am.open(fileName);

			bitmap = BitmapFactory.decodeStream(openBitMap);
			bitmap = AMapServicesUtil.zoomBitmap(bitmap, 1.0f);
			openBitMap.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {

		}

		return BitmapDescriptorFactory.fromBitmap(bitmap);

	}

	private static Bitmap startBit;
	private static Bitmap endBit;

	private static AssetManager am;

	/**
	 * Previous point of the current line. null means the next addMarkerAndLineToMap call starts a
	 * new line.
	 */
	private static LatLng mLastLatlng;

	
}
