/*
 * Shows one location record, read as a serialized LocBean from the "GPS" extra, as a marker on the
 * map inherited from MapActivity. A custom info window gives the record's source, accuracy, time
 * and address. onIntent reads the record, corrects source-1 coordinates, places the marker and
 * centres the camera at zoom 16. It runs on every onStart and again from onNewIntent. The info
 * window is built by getInfoContents from the same locbean field.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import utils.common.ConvertUtil;
import utils.common.GpsCorrect;
import utils.objects.LocBean;

/**
 * 定位详情地图页面
 * 
 */
@SuppressLint("InflateParams")
public class LogsLocateMapsActivity extends MapActivity implements AMap.InfoWindowAdapter {

	/**
	 * Record from the current intent; null when the extra is missing, in which case onIntent draws
	 * nothing and the info window stays blank.
	 */
	private LocBean locbean;
	private GpsCorrect gpsChange;

	private TextView infoAddress;

	private int markerIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar();
	}

	private void initToolbar() {
      	setToolbar(-1, -11,"default", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        setToolbar(0, 0, "定位信息",null);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that the next onStart, which rereads getIntent(), shows this
		// record and not the old one.
		setIntent(intent);
		onIntent(intent);
	}

	private void onIntent(Intent intent) {
		locbean = (LocBean) intent.getSerializableExtra("GPS");
		if(locbean != null) {
			if(gpsChange==null) {
				gpsChange = new GpsCorrect();
			}

			double lat = locbean.latitude;
			double lon = locbean.longitude;
			int from = locbean.getFrom();
			// GPS fixes need correcting before they are shown on the map
			if(from==1) {
				lat = gpsChange.transform(locbean.latitude, locbean.longitude)[0];
				lon = gpsChange.transform(locbean.latitude, locbean.longitude)[1];
			}
			
			MarkerOptions markerOp = new MarkerOptions();
			markerOp.anchor(0.5f,0.5f);
			markerOp.draggable(true);
			// Registers this activity as the info window adapter before the marker is added and
			// its window shown.
			getAmap().setInfoWindowAdapter(this);
			
			LatLng latLng = new LatLng(lat, lon);
			markerOp.position(latLng);
			int icon = 0;
			// Picks the marker icon for source codes 1 to 4; any other value leaves icon at 0.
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
	        default:
	            break;
	        }
			markerOp.icon(BitmapDescriptorFactory.fromResource(icon));
			
			markerOp.title("");
			markerOp.snippet("");

			Marker marker = getAmap().addMarker(markerOp);
			marker.showInfoWindow();
			
			//将地图的中心移动到固定地点
            getAmap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		onIntent(getIntent());
	}

	@Override
	public void onResume() {
		super.onResume();

		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onMapClick(LatLng latLng) {
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		
	}
	

	@Override
	public View getInfoWindow(Marker marker) {
		return null;
	}
	
	@Override
	public View getInfoContents(Marker marker) {
		
		View infowindow = getLayoutInflater().inflate(
				R.layout.custom_info_window, null);

		infowindow.findViewById(R.id.signal).setVisibility(View.GONE);

		TextView info_time = (TextView)infowindow.findViewById(R.id.info_time);
		TextView info_s_c = (TextView) infowindow.findViewById(R.id.info_s_c);
		TextView info_s_s = (TextView)infowindow.findViewById(R.id.info_s_s);
		ImageView s_f = (ImageView)infowindow.findViewById(R.id.s_f);
		infoAddress = (TextView)infowindow.findViewById(R.id.info_address);
		
		if(locbean != null) {
			// Accuracy shown is half the stored range, rounded down to whole tens: a range of 237
			// gives (int)118.5 = 118, then 118 / 10 * 10 = 110. Source 1 overrides this with 10
			// and source 4 with 500.
			int range = (int) (locbean.range *0.5)  / 10 * 10;
			switch (locbean.from) {
		    case 1:
		    	range = 10;
		        info_s_c.setText(R.string.gps_loc);
		        // markerIcon keeps its previous value for unknown sources, which is 0 before any
		        // known source has been shown.
		        markerIcon = R.drawable.ic_marker_gps;
		        break;
		    case 2:
		    	info_s_c.setText(R.string.wifi_loc);
		        markerIcon = R.drawable.ic_marker_wifi;
		        break;
		    case 3:
		    	info_s_c.setText(R.string.mix_loc);
		    	markerIcon = R.drawable.ic_marker_mix;
		        break;
		    case 4:
		    	range = 500;
		    	info_s_c.setText(R.string.cdma_loc);
		    	markerIcon = R.drawable.ic_marker_cdma;
		    	break;
		    default:
		        break;
		    }
			String locAccuracy = String.format(getString(R.string.loc_accuracy), range);
			info_s_s.setText(locAccuracy);
			s_f.setImageResource(markerIcon);
			s_f.setClickable(false);
			
			info_time.setText(""+ConvertUtil.convertToT(locbean.getTimestamp()));
			infoAddress.setText(locbean.address);
		}

		return infowindow;
	}

}
