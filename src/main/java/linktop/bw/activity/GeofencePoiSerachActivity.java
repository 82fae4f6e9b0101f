/*
 * Lets the user type a place name, geocodes it with the AMap GeocodeSearch on a background thread,
 * and lists the formatted addresses. showResult runs on the UI thread and fills two parallel
 * lists, addresses and the adapter, in the same order. Because of that order, a tapped list
 * position indexes the matching GeocodeAddress. Picking a row returns that address's latitude and
 * longitude and closes the activity.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.example.kidproject.R;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.uis.ToastUtil;
import utils.common.KeyBoardUtils;

/**
 * 按地名搜索地址：点选一项后以结果码 0 和 "lat"/"lng" 返回电子围栏设置页
 */
public class GeofencePoiSerachActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private EditText etName;
	private ArrayAdapter<String> adapter;
	/**
	 * Kept index-aligned with the adapter's rows; onItemClick relies on this to map a list
	 * position to a point.
	 */
	private final List<GeocodeAddress> addresses = new ArrayList<GeocodeAddress>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_geofence_poi_search);
		setToolbar(-1, -11, "default", getDefualtClickListener(this));
		setToolbar(0, 0, getString(R.string.search_addr), null);

		etName = (EditText) findViewById(R.id.et_search_name);
		findViewById(R.id.btn_search).setOnClickListener(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.lv_search_result);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		final String name = etName.getText().toString().trim();
		// Blank or all-space input does nothing, so no progress dialog is left showing.
		if (name.length() == 0) {
			return;
		}
		KeyBoardUtils.hideKeybord(this);
		showProgressDialog(getString(R.string.waiting), false);
		// 地名搜索会阻塞，放到后台线程
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Stays null when the search throws AMapException, and showResult reports null as
				// a network problem rather than as no results.
				List<GeocodeAddress> found = null;
				try {
					found = new GeocodeSearch(GeofencePoiSerachActivity.this).getFromLocationName(new GeocodeQuery(name, ""));
				} catch (AMapException e) {
				}
				// Copied into a final local so the inner Runnable can capture it.
				final List<GeocodeAddress> result = found;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showResult(result);
					}
				});
			}
		}).start();
	}

	private void showResult(List<GeocodeAddress> result) {
		dismissProgressDialog();
		// Both lists are cleared before any early return, so a failed search also empties the
		// previous results.
		addresses.clear();
		adapter.clear();
		if (result == null) {
			ToastUtil.show(this, R.string.check_net);
			return;
		}
		// An empty result shows a notice; the loop below then adds nothing.
		if (result.isEmpty()) {
			ToastUtil.show(this, R.string.no_search_result);
		}
		for (GeocodeAddress address : result) {
			addresses.add(address);
			adapter.add(address.getFormatAddress());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position comes from the list view, whose rows match addresses index for index.
		LatLonPoint point = addresses.get(position).getLatLonPoint();
		Intent data = new Intent();
		data.putExtra("lat", point.getLatitude());
		data.putExtra("lng", point.getLongitude());
		// GeofenceMapSetActivity 只认结果码 0
		setResult(0, data);
		finish();
	}
}
