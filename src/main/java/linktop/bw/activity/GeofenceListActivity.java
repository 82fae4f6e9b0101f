/*
 * Lists the current device's geofences in a pull-to-refresh list and reloads them from the server
 * every time the screen resumes. When the download does not return 200, it falls back to the copy
 * in the local database. Tapping a row opens the map screen in show mode for that geofence, and a
 * long press builds a delete confirmation. geoDataList is shared by the adapter, the click
 * handlers and the add button; each download replaces it and hands the new list to the adapter. A
 * successful delete removes the fence on the server, in the local table and in the list.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.example.kidproject.R;

import java.util.ArrayList;

import linktop.bw.adapters.GeofenceRecyclerAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.db.Geofence;
import utils.interfaces.OnGetGeoResultListener;
import utils.interfaces.OnResultListener;
import utils.nets.DeleteGeofenceAsync;
import utils.nets.DownloadGeofenceAsync;
import utils.objects.GeofenceBean;
import utils.viewholders.BaseViewHolder;

/***
 * 说明:围栏列表页面
 */
public class GeofenceListActivity extends BaseActivity implements View.OnClickListener {

	// 围栏数据列表
	private ArrayList<GeofenceBean> geoDataList = new ArrayList<>();
	private ScrollSwipeRefreshLayout refreshLayout;
	private GeofenceRecyclerAdapter mAdapter;
	/**
	 * Set when a download answers. The one-second timer in getDataFromSrv reads it to decide
	 * whether the spinner is still needed.
	 */
	private boolean isGetResult;
	/**
	 * Shown whenever the list is empty after a load or a delete.
	 */
	private ImageView imgEmptyHint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_geofence_list);
		initToolBar();
		initView();
	}

	// 初始化标题栏
	private void initToolBar() {
		setToolbar(-1, -11, "default", getDefualtClickListener(this));
		setToolbar(0, 0, getString(R.string.geofence), null);
	}

	// 获取本地数据
	private ArrayList<GeofenceBean> getGeofenceDataFromDB() {
		// Reads the cached fences for the current device id; getDataFromSrv replaces a null result
		// with an empty list.
		return new Geofence.Builder(this).build().queryGeofenceList(BearApplication.deviceId);
	}

	private void initView() {
		// 刷新
		refreshLayout = (ScrollSwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDataFromSrv();
			}
		});
		// 添加围栏
		findViewById(R.id.btn_addgeofence).setOnClickListener(this);
		// 列表
		RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		imgEmptyHint = (ImageView) findViewById(R.id.img_empty_hint);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mAdapter = new GeofenceRecyclerAdapter();
		// geoDataList is reassigned rather than refilled after each download, so the adapter is
		// given the new list object each time.
		mAdapter.setData(geoDataList);
		// 点击事件监听
		mAdapter.setOnItemClickListerner(new BaseViewHolder.RecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int postion) {
				// The position indexes geoDataList, which matches the adapter's data because both
				// are set together.
				GeofenceBean geofenceBean = geoDataList.get(postion);
				Intent intent = new Intent(GeofenceListActivity.this, GeofenceMapSetActivity.class);
				intent.putExtra(GeofenceMapSetActivity.EXTRA_TYPE_GEOFENCE,
						GeofenceMapSetActivity.TYPE_GEOFENCE_SHOW);
				intent.putExtra(GeofenceMapSetActivity.EXTRA_GEOFENCEBEAN, geofenceBean);
				startActivity(intent);

			}
		});
		// 长按事件监听
		mAdapter.setOnItemLongClickListerner(new BaseViewHolder.RecyclerItemLongClickListener() {

			@Override
			public void onItemLongClick(View view, int position) {
				showDelPpw(position, view);
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, not only on create, so fences added or edited on the map screen
		// appear when the user comes back.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				getDataFromSrv();
			}
		}, 500);
	}

	// 获取围栏数据
	private void getDataFromSrv() {
		// Example: if the answer comes at 300 ms, the timer at 1000 ms finds the flag set and only
		// clears it. If the answer comes at 2 s, the spinner appears at 1 s and onResult hides it.
		isGetResult = false;
		if (refreshLayout != null) {
			// 延时缓冲
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isGetResult) {
						isGetResult = false;
					} else {
						refreshLayout.setRefreshing(true);
					}
				}
			}, 1000);
		}
		new DownloadGeofenceAsync(this, new OnGetGeoResultListener() {

			@Override
			public void onResult(int resultCode, ArrayList<GeofenceBean> dataList) {
				// Hides the spinner whether the user's pull or the delay timer started it.
				if (refreshLayout != null && refreshLayout.isRefreshing()) {
					refreshLayout.setRefreshing(false);
				}
				isGetResult = true;
				// Any other code, including no network, shows the last cached fences instead.
				if (resultCode == 200) {
					geoDataList = dataList;
				} else {
					geoDataList = getGeofenceDataFromDB();
				}
				// A null result is treated as an empty list; the adapter is always handed the
				// new list.
				if (geoDataList == null) {
					geoDataList = new ArrayList<>();
				}
				if (geoDataList.size() == 0) {
					imgEmptyHint.setVisibility(View.VISIBLE);
				} else {
					imgEmptyHint.setVisibility(View.GONE);
				}
				mAdapter.setData(geoDataList);
				mAdapter.notifyDataSetChanged();

			}
		}).execute();
	}

	// 删除围栏弹窗
	private void showDelPpw(final int longClickPos, View view) {

		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.comment);

		dialog.setMessage(R.string.delete_hint);
		dialog.setNegativeButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The position was captured when the dialog was built; the bean is read only when
				// the user confirms.
				deleteGeo(longClickPos, geoDataList.get(longClickPos));
				dialog.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addgeofence:// 添加围栏
			// A device may list at most five fences, so a sixth add is refused. A null list counts
			// as not full.
			if (geoDataList != null && geoDataList.size() >= 5) {
				ToastUtil.show(this, R.string.max_geofence);
				return;
			}
			Intent intent = new Intent(this, GeofenceMapSetActivity.class);
			// Add mode passes no bean; the map screen finds the device position itself.
			intent.putExtra(GeofenceMapSetActivity.EXTRA_TYPE_GEOFENCE, GeofenceMapSetActivity.TYPE_GEOFENCE_ADD);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	// 删除围栏
	private void deleteGeo(final int position, final GeofenceBean geofenceBean) {
		// Deletes by the server's geofence id. The list position is carried along so the row can
		// be removed on success.
		new DeleteGeofenceAsync(this, geofenceBean.getGeofenceID(), new OnResultListener() {

			@Override
			public void onResult(int resultCode, String body) {
				switch (resultCode) {
				case 200:// 成功
					deleteGeoSuccess(position, geofenceBean.getGeofenceID());
					break;
				// -1 means no network; any other code is formatted into the failure text.
				case -1:// 无网络
					ToastUtil.show(GeofenceListActivity.this, R.string.check_net);
					break;
				default:
					ToastUtil.show(GeofenceListActivity.this,
							String.format(getString(R.string.del_fail), resultCode));
					break;
				}

			}
		}).execute();
	}

	// 删除围栏成功时本地数据也要删除
	private void deleteGeoSuccess(int position, int geofenceID) {
		ToastUtil.show(this, R.string.del_suc);
		// Also removes the row from the local table, so a later fallback to the database does not
		// bring the fence back.
		new Geofence.Builder(this).build().delete("id_device=? and geofenceid=?",
				new String[] { BearApplication.deviceId, String.valueOf(geofenceID) });
		// Removes by the index captured at the long press, then redraws the whole list.
		geoDataList.remove(position);
		mAdapter.notifyDataSetChanged();
		// 显示空提示
		if (geoDataList.size() == 0) {
			imgEmptyHint.setVisibility(View.VISIBLE);
		} else {
			imgEmptyHint.setVisibility(View.GONE);
		}
	}
}
