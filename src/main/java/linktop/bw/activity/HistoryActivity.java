/*
 * Loads the recorded location history for one day and shows it on an AMap map, then replays the
 * track by moving a single marker from point to point. The first onResume loads today's date, and
 * later dates come from the calendar picker. Each load goes through startShowDataPic, which
 * cancels earlier load jobs and schedules a DrawPointOrLine_test on a one-thread pool. That job is
 * handed Handler h, whose integer codes drive the progress dialog and start the replay, and
 * mDrawPoint, from which info windows later look up each marker's HolderMap. Info windows
 * reverse-geocode a marker's address once through GeoTask, and h ignores messages while the
 * activity is stopped.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.example.kidproject.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateChangedListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import linktop.bw.uis.ToastUtil;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.map.DrawPointOrLine_test;
import utils.map.HolderMap;
import utils.map.LatLngInterpolator;
import utils.map.MapUtil;
import utils.map.MarkerAnimation;

/**
 * Activity that acts as the map's info window adapter, the calendar's date listener and the info
 * window click listener, while MapActivity supplies the map, toolbar and geocoder.
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class HistoryActivity extends MapActivity implements AMap.InfoWindowAdapter, OnDateChangedListener, AMap.OnInfoWindowClickListener {
    private ProgressDialog dialog;
    private MaterialCalendarView calendarView;
    private AMap amap;
    // showMarker is the marker whose info window was last opened by a click, and GeoTask reopens
    // it. ainmmakerDraw is the moving replay marker, which gets an empty info window instead of
    // the detail view.
    private Marker showMarker,ainmmakerDraw;
    // Replaced with a new map at the start of every load job on the worker thread, then read on
    // the UI thread when an info window is built.
    private LinkedHashMap<Marker, HolderMap> mDrawPoint;
    private String mSelectDate;
    // calIsOpen tracks calendar visibility. sysSetting_drawLine is read once in onCreate and
    // passed to every load. historyIsstop gates h. isgeted makes the automatic load of today
    // happen only once.
    private boolean calIsOpen, sysSetting_drawLine, historyIsstop,isgeted;
    private ArrayList<LatLng> animLats;
    private TextView info_address,info_time,info_s_c,info_s_s;
    // Drawable id chosen by location source in showInfoWindow and set on s_f.
    private int r;
    private ImageView s_f;
    // One future per load request. The next startShowDataPic cancels and clears them, and error
    // codes -3 and -1 cancel them.
    private ArrayList<ScheduledFuture<?>> scheduledFutures=new ArrayList<ScheduledFuture<?>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setChildLayout(R.layout.layout_historty);
        sysSetting_drawLine = SPUtils.getHasLine(this);
        calendarView = (MaterialCalendarView) findViewById(R.id.calendarView);
        calendarView.setOnDateChangedListener(this);
        amap = getAmap();
        amap.setOnInfoWindowClickListener(this);
        setToolBar();
        initCal();
        // Left false so that the first onResume loads today's history.
        isgeted=false;
    }
    private void getCurrentDay() {
    	// Set before loading so that returning to the activity does not reload today over a date
    	// the user picked.
    	isgeted=true;
    	String date=ConvertUtil.newHistoryDate(System.currentTimeMillis());
    	 LogUtils.wtf("getCurrentDay", "date:"+date);
    	 startShowDataPic(date);
	}
	// Selects today and limits picking to the range from January 1 of the current year to October
	// 31 two years later. Only the date fields are changed by set, so the time of day carries
	// over. The calendar starts hidden.
	private void initCal() {
        Calendar instance = Calendar.getInstance();
        calendarView.setSelectedDate(instance.getTime());
        instance.set(instance.get(Calendar.YEAR), Calendar.JANUARY, 1);
        calendarView.setMinimumDate(instance.getTime());
        instance.set(instance.get(Calendar.YEAR) + 2, Calendar.OCTOBER, 31);
        calendarView.setMaximumDate(instance.getTime());
        hideCal();
    }
    private void hideCal() {
        calendarView.setVisibility(View.GONE);
        calIsOpen = false;
    }
    private void showCal() {
        calendarView.setVisibility(View.VISIBLE);
        calIsOpen = true;
    }
    public void setToolBar() {
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        // Sets the toolbar title.
        setToolbar(0,0,"历史轨迹",null);
        // The calendar icon toggles the picker and flips calIsOpen so that the flag matches the
        // new visibility.
        setToolbar(1, R.drawable.icon_calender, "" , new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (calIsOpen) {
                    calendarView.setVisibility(View.GONE);
                } else {
                    calendarView.setVisibility(View.VISIBLE);
                }
                calIsOpen = !calIsOpen ? true : false;
            }
        });
    }
    // While the calendar is open, a map tap only closes it. Otherwise the tap hides the info
    // window of the last clicked marker.
    @Override
    public void onMapClick(LatLng arg0) {
        if (calIsOpen) {
        	calendarView.setVisibility(View.GONE);
            calIsOpen = !calIsOpen;
        } else {
            if (showMarker != null){
                showMarker.hideInfoWindow();
            }
        }
    }
    @Override
    public boolean onMarkerClick(Marker arg0) {
        // Clicks on the replay marker are ignored. Other markers toggle their window, and
        // showMarker is updated only when a window is opened.
        if(arg0.equals(ainmmakerDraw)){
        }else{
            if(arg0.isInfoWindowShown()){
                arg0.hideInfoWindow();
            }else{
                arg0.showInfoWindow();
                showMarker=arg0;
            }
        }
        return false; // 返回true 将不会使Marker居中
    }
    @Override
    public void onInfoWindowClick(Marker arg0) {
        arg0.hideInfoWindow();
    }
    @Override
    public void onLocationChanged(AMapLocation arg0) {
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
    }
    @Override
    public void onDateChanged(MaterialCalendarView mcv, CalendarDay cd) {
        // Clears every map overlay, including the replay marker, before drawing the chosen day.
        if (showMarker != null) {
            showMarker.hideInfoWindow();
        }
        amap.clear();
        int day = cd.getDay();
        // The month from CalendarDay is zero-based, so it is shifted by one. Day and month are
        // zero-padded to build yyyy-MM-dd: the day index 2 with day 5 gives "03-05", while 12
        // stays "12".
        int month = cd.getMonth() + 1;
        int year = cd.getYear();
        String str_year = year + "";
        String str_day = "";
        String str_month = "";
        if (day < 10) {
            str_day = 0 + "" + day + "";
        } else {
            str_day = day + "";
        }
        if (month < 10) {
            str_month = 0 + "" + month + "";
        } else {
            str_month = month + "";
        }
        if (calIsOpen) {
            hideCal();
        }
        mSelectDate = str_year + "-" + str_month + "-" + str_day;
        startShowDataPic(mSelectDate);
    }
    // Reuses one dialog and creates it only when needed. Callers must call show(). hideDialog sets
    // it to null, so the next call creates a fresh dialog.
    private ProgressDialog showDialog(String contextStr) {
        if (dialog == null){
            dialog = new ProgressDialog(this);
        }
        dialog.setMessage("" + contextStr);
        return dialog;
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MapUtil.initPic_Marker(1);
        if(!isgeted){
          // Sets this activity as the adapter here so that the first load's markers use the custom
          // windows.
          getAmap().setInfoWindowAdapter(this);
          getCurrentDay();
        }
    }
	// Cancels every unfinished earlier load with interruption, then clears the list, so only the
	// newest request stays pending.
	private void startShowDataPic(String searchDate) {
        if(scheduledFutures!=null){
        	if(scheduledFutures.size()>0){
        		for(int i=0;i<scheduledFutures.size();i++){
        			if(!scheduledFutures.get(i).isDone()){
            			scheduledFutures.get(i).cancel(true);
            		}
        		}
        		scheduledFutures.clear();
        	}
        }
		// The Thread object is only used as a Runnable. The pool's single thread runs it after a
		// short delay, and it never starts as a thread of its own.
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				mDrawPoint = new LinkedHashMap<Marker, HolderMap>();
		        animLats = new ArrayList<LatLng>();
				DrawPointOrLine_test draw=new DrawPointOrLine_test(getBaseContext(),  searchDate, h, sysSetting_drawLine, getAmap(), mDrawPoint);
		       // Replay points come from the draw helper, and h code 50 later reads them on the UI
		       // thread.
		       animLats=draw.getAnimLats();
			}
		});
    	ScheduledFuture<?> schedule = scheduledThreadPool.schedule(thread, 100, TimeUnit.MICROSECONDS);
    	scheduledFutures.add(schedule);
	}
	@Override
    protected void onStart() {
        super.onStart();
        historyIsstop = false;
    }
	@Override
    protected void onStop() {
        super.onStop();
        historyIsstop = true;
    }
	@Override
    protected void onDestroy() {
        // Drops any queued replay step and delayed dialog dismissals, then interrupts a running
        // load.
        h.removeCallbacksAndMessages(null);
        scheduledThreadPool.shutdownNow();
        super.onDestroy();
    }
	// A single worker, so load jobs run one at a time in the order they were scheduled.
	private ScheduledExecutorService scheduledThreadPool = Executors.newScheduledThreadPool(1);
	@Override
    @SuppressLint("InflateParams")
	public View getInfoContents(Marker arg0) {
		View infoContent=null;
		if(ainmmakerDraw!=null){
			boolean b=ainmmakerDraw.equals(arg0);
			if(b){
				return infoContent;
			}
		}
		infoContent = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        initInfoWindow(infoContent,arg0);
		return infoContent;
	}
	@Override
	public View getInfoWindow(Marker arg0) {
		View s=null;
		if(ainmmakerDraw!=null){
			boolean b=ainmmakerDraw.equals(arg0);
			if(b){
				s = getLayoutInflater().inflate(R.layout.nullview, null);
			}
		}
		return s;
	}
	
	// Points the info_* fields at the newly inflated view and hides the signal row and dividers.
	// If the marker's address has not been looked up yet, it starts GeoTask and shows the stored
	// values meanwhile.
	private void initInfoWindow(View view, Marker arg0) {
		info_address = (TextView) view.findViewById(R.id.info_address);
		view.findViewById(R.id.signal).setVisibility(View.GONE);
		view.findViewById(R.id.view_line0).setVisibility(View.GONE);
		view.findViewById(R.id.view_line).setVisibility(View.GONE);
		info_time = (TextView) view.findViewById(R.id.info_time);
		info_s_c = (TextView) view.findViewById(R.id.info_s_c);
		info_s_s = (TextView) view.findViewById(R.id.info_s_s);
		s_f = (ImageView) view.findViewById(R.id.s_f);
		HolderMap holderMap = mDrawPoint.get(arg0);
		boolean search=holderMap.isSearch();
		if(!search){
			searchAddress(arg0);
		}
		showInfoWindow(holderMap);
	}
	// Time text: no times gives the fallback message, one time shows that time, and several show
	// the first and last joined by two spaces. The accuracy is capped, so a range of 800 is shown
	// as 500 and 120 as 120.
	private void showInfoWindow(HolderMap holderMap) {
		if(holderMap!=null){
			String address=holderMap.getAddress();
			int from = holderMap.getFrom();
			ArrayList<Long> times = holderMap.getTimes();
			String time;
			if (times == null || times.size() <= 1){
				if(times!=null&&times.size()==1){
					time =ConvertUtil.convertToT((times.get(0)));
				}else{
					time ="未查找到时间信息";
				}
			} else {
				String sTime = ConvertUtil.convertToT(times.get(0));
				String eTime = ConvertUtil.convertToT(times.get(times.size() - 1));
				time =sTime + "  " + eTime;
			}
			int range =holderMap.getRange();
			if (range>500){
				range = 500;
			}
			String locAccuracy = String.format(getString(R.string.loc_accuracy), range);
			info_s_s.setText(""+locAccuracy);
			// Source codes 1, 2 and 3 map to GPS, WiFi and mixed. Code 4 and any other value show
			// base station.
			switch (from) {
			case 1:
				info_s_c.setText("GPS定位");
				r = R.drawable.ic_marker_gps;
				break;
			case 2:
				info_s_c.setText("WIFI定位");
				r = R.drawable.ic_marker_wifi;
				break;
			case 3:
				info_s_c.setText("混合定位");
				r = R.drawable.ic_marker_mix;
				break;
			case 4:
				info_s_c.setText("基站定位");
				r = R.drawable.ic_marker_cdma;
				break;
			default:
				info_s_c.setText("基站定位");
				r = R.drawable.ic_marker_cdma;
				break;
			}
			s_f.setImageResource(r);
			info_time.setText(""+time);
			info_address.setText("" + address);
		}
	}
	private void searchAddress(Marker maker) {
    	HolderMap holderMap = mDrawPoint.get(maker);
		GeoTask task =new GeoTask(maker, holderMap);
        task.execute();
	}
	
	// Runs the blocking reverse geocode off the UI thread with a 50 meter radius and AMap
	// coordinates.
	class GeoTask extends AsyncTask<Void, Void, Void> {
		private Marker maker;
		private HolderMap loc;
				
		public GeoTask(Marker maker, HolderMap loc) {
			this.maker = maker;
			this.loc = loc;
		}
		@Override
		protected Void doInBackground(Void... arg0) {
			 LogUtils.wtf(".........search..........", "start");
			LatLonPoint latLonPoint = new LatLonPoint(maker.getPosition().latitude, maker.getPosition().longitude);
			int range=50;
			int from = 2;
			LogUtils.wtf(".........search..........", "----from:"+from+"------range:"+range);
			RegeocodeQuery rgq = new RegeocodeQuery(latLonPoint, range, "autonavi");
			try {
				RegeocodeAddress address = geocoderSearch.getFromLocation(rgq);
				if (address != null) {
					String formatAddress = address.getFormatAddress();
					// Only addresses longer than one character are kept. Marking the HolderMap as
					// searched stops later windows from querying again.
					if(formatAddress!=null&&formatAddress.length()>1){
						loc.setAddress(formatAddress);
						loc.setSearch(true);
						mDrawPoint.put(maker, loc);
						// If the user still has this marker's window open, it is reopened on the
						// UI thread so that getInfoContents rebuilds it with the new address.
						if(showMarker.equals(maker)){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (showMarker != null){
										if(showMarker.isInfoWindowShown()){
											showMarker.hideInfoWindow();
										}
									}
									showMarker.showInfoWindow();
								}
							});
						}
					}
					 LogUtils.wtf(".........search..........", "end");
				}
			} catch (AMapException e) {
				e.printStackTrace();
				 LogUtils.wtf(".........search..........", "error:"+e.getErrorCode());
			}
			return null;
		}
	}
// Created as a field on the UI thread, so messages from the load job are handled there. Negative
// codes are failures or empty results, and positive codes are progress steps. Code 50 means the
// points are ready.
private Handler h = new Handler() {
    public void handleMessage(Message msg) {
        if (historyIsstop)
            return;
        switch (msg.what) {
        case -3:
            showDialog("未知原因,请稍候再试").show();
            // Cancels the load futures but keeps them in the list, and the next load clears the
            // list.
            for(int i=0;i<scheduledFutures.size();i++){
            	scheduledFutures.get(i).cancel(true);
            }
            break;
        case -1:
            showDialog("网络不可用,请确认网络状态").show();
            for(int i=0;i<scheduledFutures.size();i++){
            	scheduledFutures.get(i).cancel(true);
            }
            break;
        case -51:
            showDialog("由于相关规定,数据已被清除").show();
            // The notice for these codes closes itself after one second.
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                }
            }, 1000);
            break;
        case -52:
            showDialog("当日无可用数据").show();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideDialog();
                }
            }, 1000);
            break;
        case 55:
            showDialog("正在读取本地数据库").show();
            break;
        case 56:
            showDialog("服务器数据下载中").show();
            break;
        case 52:
            showDialog("数据加载完成,准备绘图中").show();
            break;
        case 51:
            showDialog("查询数据中,请稍候").show();
            break;
        // Code 50 restarts the playback. The counter is reset and any queued step is removed
        // before a new moving marker is placed. Playback needs at least two points.
        case 50:
            hideDialog();
            count=0;
            h.removeCallbacks(animRun);
            if (ainmmakerDraw != null) {
                ainmmakerDraw = null;
            }
            if (animLats.size() > 1) {
                ainmmakerDraw = MapUtil.ainmmakerDraw(animLats.get(0), getAmap());
                // The first step targets index 0, where the marker already stands, so visible
                // movement begins on the next step three seconds later.
                h.postDelayed(animRun, 300);
            }
            break;
        case 54:
            showDialog("数据下载中...").show();
            break;
        // Neither the server nor local storage has the day, so the map is cleared and the calendar
        // opened to prompt another date.
        case -53:
            hideDialog();
            ToastUtil.show(getBaseContext(), "服务器与本地无当日数据");
            getAmap().clear();
            if (!calIsOpen) {
                showCal();
            }
            break;
        case 53:
            hideDialog();
            break;
        default:
            break;
        }
    }
    // Index of the next point the replay marker moves to. Code 50 resets it to zero.
    private int count = 0;
    // Each step pans and zooms to fit the marker's current position and the target, then animates
    // the marker there with the method that matches the API level: 11 to 13, above 13, or older.
    // It reposts itself every 3000 ms while count is below the last index. With four points, it
    // runs for counts 0 to 3 and stops after reaching index 3.
    private Runnable animRun = new Runnable() {
        @Override
        public void run() {
            if (animLats == null || animLats.size() < 0) {
                h.removeCallbacks(animRun);
            } else {
                if(count>animLats.size() - 1){
                    h.removeCallbacks(animRun);
                }else{
                  LatLng latLng = animLats.get(count);
                  int SDK_INT = Build.VERSION.SDK_INT;
                  if (SDK_INT == 11 || SDK_INT == 12 || SDK_INT == 13) {
                      MapUtil.zoomFilterToSpan(ainmmakerDraw.getPosition(), latLng, getAmap());
                      MarkerAnimation.animateMarkerToHC(ainmmakerDraw, latLng, new LatLngInterpolator.Linear());
                  } else if (SDK_INT > 13) {
                      MapUtil.zoomFilterToSpan(ainmmakerDraw.getPosition(), latLng, getAmap());
                      MarkerAnimation.animateMarkerToICS(ainmmakerDraw, latLng, new LatLngInterpolator.Linear());
                  } else {
                      MapUtil.zoomFilterToSpan(ainmmakerDraw.getPosition(), latLng, getAmap());
                      MarkerAnimation.animateMarkerToGB(ainmmakerDraw, latLng, new LatLngInterpolator.Linear());
                  }
                  if(count<animLats.size()-1){
                      count++;
                      h.postDelayed(this, 3000);
                  }
                }
            }
        }
    };
    // Dismisses the dialog if it is visible and drops it, so the next showDialog builds a new one.
    private void hideDialog() {
        if (dialog != null) {
            if (dialog.isShowing()){
               dialog.dismiss();
            }
            dialog = null;
        }
    }
};
}
