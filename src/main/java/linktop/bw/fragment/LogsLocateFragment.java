/*
 * Shows the current device's monitor log entries from the local database as a list grouped under
 * date headers, with multi-select deletion. initData reads rows newest first into templogInfoList
 * and inserts a header item (dateOnly 1) whenever the date changes. The adapter is handed that
 * list, and each change to it is followed by countDatanum and notifyDataSetChanged. Swipe refresh
 * reloads only outside editing mode, which showEditor switches along with the delete button.
 * DelInfo confirms and deletes the chosen rows, then delInfo prunes headers left without entries;
 * tapping an entry opens a map at its last GPS point.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.LogsLocateMapsActivity;
import linktop.bw.adapters.LogsLocateAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.PinnedSectionListView;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;
import utils.objects.AudioRec;
import utils.objects.LocBean;
import utils.objects.MonitorLogInfo;

@SuppressLint({ "HandlerLeak" })
public class LogsLocateFragment extends BaseFragment
		implements AdapterView.OnItemClickListener,LogsLocateAdapter.isAllcheckListen{
	private ScrollSwipeRefreshLayout swipLayout;
	private ImageView ivEmptyPrompt;
	private Button btn_del;
	// True while the delete checkboxes are shown; refresh is skipped while it is set.
	private boolean iseditor;
	// Mixes header items (dateOnly 1) and entry items; list positions match the list view's
	// positions.
	private ArrayList<MonitorLogInfo> templogInfoList = new ArrayList<MonitorLogInfo>();
	private PinnedSectionListView refreshListView;
	private LogsLocateAdapter adapter;
	
	// Passed to the adapter; its handleMessage does nothing beyond the base call.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_logs, container,false);
		// initData runs before initUI, so the list is already filled when the adapter and the
		// empty prompt are set up.
		initData();
		initUI(layout);
		return layout;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("logslocatefragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("logslocatefragment");
		 // Stops audio playback when the page leaves; adapter is created in initUI, so this relies
		 // on onCreateView having run.
		 if(adapter.isPlaying()){
			 adapter.releaseRecord();
		 }
	}
	
	
	private void initUI(View layout){
		refreshListView = (PinnedSectionListView) layout.findViewById(R.id.pinnedSectionListView);
		btn_del = (Button) layout.findViewById(R.id.btn_del);
		btn_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DelInfo();
			}
		});
		ivEmptyPrompt = (ImageView) layout.findViewById(R.id.iv_empty_prompt);
		ivEmptyPrompt.setImageResource(R.drawable.img_not_locate_logs);

		refreshListView.setTextFilterEnabled(true);
		refreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		swipLayout = (ScrollSwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
		swipLayout.setViewGroup(refreshListView);
		swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reload below is synchronous, so the spinner is cleared straight away.
				if (swipLayout.isRefreshing()) {
					swipLayout.setRefreshing(false);
				}
				// Skipped in edit mode, so a reload cannot reset the choice flags or shift
				// positions under the user's selection.
				if (!iseditor) {
					initData();				
					adapter.countDatanum();
					adapter.notifyDataSetChanged();
					ivEmptyPrompt.setVisibility(isEmpty() ? View.VISIBLE : View.GONE);
				}
			}
		});
		adapter = new LogsLocateAdapter(getActivity(),mHandler);
		adapter.setList(templogInfoList, false);
		adapter.setOnisAllcheck(this);
		refreshListView.setAdapter(adapter);
		refreshListView.setOnItemClickListener(this);
		
		if (templogInfoList.size() > 0) {
			ivEmptyPrompt.setVisibility(View.GONE);
		} else {
			ivEmptyPrompt.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// position indexes templogInfoList directly; taps on header items do nothing.
		MonitorLogInfo logInfo2=templogInfoList.get(position);
		if (logInfo2.getDateOnly()!=1) {
			if (logInfo2.getGpsList() == null || logInfo2.getGpsList().size() == 0) {
				ToastUtil.show(getActivity(), "没有地理位置信息");
			} else {
				ArrayList<LocBean> gpsList = logInfo2.getGpsList();
				Intent intent = new Intent(getActivity(), LogsLocateMapsActivity.class);
				// Passes the last parsed point, which is the last element of the stored gpsArray.
				intent.putExtra("GPS", gpsList.get(gpsList.size() - 1));
				startActivity(intent);
			}
		}
	}

	
	private void initData() {
		// index is only used in the log output.
		int index = 0;
		//读数据库数据
        Cursor cur = SQLiteDBHelper.getInstance(getActivity()).rawQuery(
				"select * from remote_monitor_msg_table where did = ? order by dateTime desc",
				new String[]{BearApplication.deviceId});
        LogUtils.e("cur",cur.getCount()+"");
        // Date of the last header added; it starts empty, so the first row always gets a header.
        String dateRecord="";
        // Cleared so that a reload replaces the list instead of appending to it.
        templogInfoList.clear();
		if (cur.getCount() > 0) {
			// 循环遍历Cursor
			if (cur.moveToFirst()) {
				do {
					index++;
					MonitorLogInfo monitorLogInfo=new MonitorLogInfo();
					// 拼装数据对象
					long datetime = cur.getLong(cur.getColumnIndex("dateTime"));
					int id = cur.getInt(cur.getColumnIndex("logid"));
					monitorLogInfo.setId(id);
					int token = cur.getInt(cur.getColumnIndex("tk"));
					monitorLogInfo.setTk(token);
					String address=cur.getString(cur.getColumnIndex("address"));
					String title=cur.getString(cur.getColumnIndex("title"));
					LogUtils.e("gpsArraystr  ",datetime+" "+address+" "+title+" "+index+"token "+token);
					 ArrayList<LocBean> list = new ArrayList<LocBean>();
					String gpsArraystr=cur.getString(cur.getColumnIndex("gpsArray"));
					// A null gpsArray leaves gpsList unset; a JSON error also leaves it unset,
					// discarding points parsed before the error.
					if(gpsArraystr!=null){
							JSONArray gpsArray;
							try {
								gpsArray = new JSONArray(gpsArraystr);
						        for(int i=0;i<gpsArray.length();i++){
						            JSONObject jsonObject=gpsArray.getJSONObject(i);
						            double latitudearray=jsonObject.getDouble("latitude");
						            double longitudearray=jsonObject.getDouble("longitude");
						            int from=jsonObject.getInt("from");
						            int range=jsonObject.getInt("range");
						            long timeStamp=jsonObject.getLong("timestamp");
						            // A row whose dateTime is 0 takes the first GPS point's
						            // timestamp, so it is dated and grouped by that fix.
						            if(datetime==0){
						            	datetime=timeStamp;
									}
						            LocBean gps = new LocBean();
						            gps.setLatitude(latitudearray);
									gps.setLongitude(longitudearray);
									gps.setFrom(from);
									gps.setRange(range);
									gps.setTimestamp(timeStamp);
									gps.setAddress(address);
									list.add(gps);
						        }
						        monitorLogInfo.setGpsList(list);
							} catch (JSONException e) {
								e.printStackTrace();
							}
					}
					// Computed after the fallback above, so a row that had dateTime 0 still gets a
					// real date and time.
					String date = ConvertUtil.convertToDate(datetime);
					String time = ConvertUtil.convertToTime(datetime);
					String currentCursorDate = ConvertUtil.convertToDate(datetime);
					// Rows arrive newest first, so same-date rows sit together: dates D1, D1, D2
					// give [header D1, row, row, header D2, row].
					if(!dateRecord.equals(currentCursorDate)){
						MonitorLogInfo monitorLogInfoDate = new MonitorLogInfo();
						dateRecord=currentCursorDate;
						monitorLogInfoDate.setDateOnly(1);
						monitorLogInfoDate.setDate(dateRecord);
						templogInfoList.add(monitorLogInfoDate);
					}
					monitorLogInfo.setT(title);
					
					String audioReceipt=cur.getString(cur.getColumnIndex("receipt"));
					String audioFile =cur.getString(cur.getColumnIndex("audioFile"));
					monitorLogInfo.setDate(date);
					monitorLogInfo.setTime(time);
					// Audio is attached only when both receipt and file are present, as a one-item
					// list.
					if(audioReceipt!=null&&audioFile!=null){
						List<AudioRec> listr=new ArrayList<AudioRec>();
						AudioRec audioRec = new AudioRec();
						audioRec.setPath(audioFile);
						audioRec.setReceipt(audioReceipt);
						listr.add(audioRec);
						monitorLogInfo.setAudioList(listr);
						
					}
					templogInfoList.add(monitorLogInfo);
				} while (cur.moveToNext());
			}
			 LogUtils.e("-----","templogInfoList: "+ templogInfoList.toString());	
		}
		
		cur.close();
		
	}
	private void DelInfo() {
		// Counts the chosen items; with none chosen only a toast is shown and no dialog opens.
		int isEmpty = 0;
		for (int i = 0; i < templogInfoList.size(); i++) {
			boolean choice = templogInfoList.get(i).isChoice();
			LogUtils.e("---a","choice: "+ choice);
			if (choice) {
				isEmpty++;
			}
		}
		LogUtils.e("---b","isEmpty: "+ isEmpty);
		if (isEmpty == 0) {
			ToastUtil.show(getActivity(), "没有可删除的数据！");
		} else {
			final BaseDialog baseDialog = new BaseDialog(getActivity());
			baseDialog.setTitle("删除提示");
			baseDialog.setMessage("您选择的信息删除后将无法恢复，确认删除吗？");
			baseDialog.setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 删除后不前进，下一个元素已移到当前位置
					for (int i = 0; i < templogInfoList.size();) {
						boolean choice = templogInfoList.get(i).isChoice();
							if (choice== true) {
									// The delete matches on this device and tk. Every row of this
									// device with that tk is removed, not just this logid.
									SQLiteDBHelper.getInstance(getActivity()).getWritableDatabase().execSQL("delete from remote_monitor_msg_table where did=? and tk=?;",
											new Object[]{BearApplication.deviceId, templogInfoList.get(i).getTk()});
									// The item is removed without advancing i, so the next item is
									// checked at the same index.
									templogInfoList.remove(templogInfoList.get(i));						
							}else {
								i++;
							}
						}
					    // Entries are gone by now; delInfo drops the headers left without entries
					    // before the adapter recounts.
					    delInfo();
					    adapter.countDatanum();
						adapter.notifyDataSetChanged();
						baseDialog.dismiss();
				}
			});
		}
	}
	
	private void delInfo() {
		// Looks at each triple ending at i: two headers followed by an entry drops the first
		// header, three headers drop the first two, and a trailing header is removed on each pass.
		// For example, [header, entry, header] becomes [header, entry].
		for (int i=2; i < templogInfoList.size(); i++) {
				if(templogInfoList.get(i-2).getDateOnly()==1&&templogInfoList.get(i-1).getDateOnly()==1&&templogInfoList.get(i).getDateOnly()!=1){
					templogInfoList.remove(templogInfoList.get(i-2));
				}
				if(templogInfoList.get(i-2).getDateOnly()==1&&templogInfoList.get(i-1).getDateOnly()==1&&templogInfoList.get(i).getDateOnly()==1){
					templogInfoList.remove(templogInfoList.get(i-2));
					templogInfoList.remove(templogInfoList.get(i-2));
				}
			    if(templogInfoList.get(templogInfoList.size()-1).getDateOnly()==1){
					templogInfoList.remove(templogInfoList.size()-1);	
				}
		}
		// A list of one item, or of exactly two headers, is cleared.
		if(templogInfoList.size()==1){
			templogInfoList.clear();
		}
		if(templogInfoList.size()==2&&templogInfoList.get(0).getDateOnly()==1&&templogInfoList.get(1).getDateOnly()==1){
			templogInfoList.clear();	
		}
		// When nothing is left, edit mode ends, the delete button hides and LogsActivity is told
		// to leave editing.
		if(isEmpty()){
			ivEmptyPrompt.setVisibility(View.VISIBLE);
			iseditor=false;
			btn_del.setVisibility(View.GONE);
			((LogsActivity)getActivity()).LocateEditor(false);
		}
	}
	public void showEditor(boolean isEditor) {
		// Switches the adapter's checkboxes and iseditor together, so refresh is blocked exactly
		// while deletion is possible.
		adapter.showDel(isEditor);
		adapter.notifyDataSetChanged();
		if (isEditor) {
			iseditor = true;
			btn_del.setVisibility(View.VISIBLE);
		} else {
			iseditor = false;
			btn_del.setVisibility(View.GONE);
		}
	}

	public boolean isEmpty() {
		// A null or empty list both count as empty.
		if (templogInfoList == null || templogInfoList.size() <= 0) {
			return true;
		}
		return false;
	}
	public void setAllcheck(boolean isAllchecked) {
		// Only entry items get the choice flag; headers are never selected or deleted by this.
		for (int i = 0; i < templogInfoList.size(); i++) {
			if(templogInfoList.get(i).getDateOnly()!=1){
				templogInfoList.get(i).setChoice(isAllchecked);
			}		
		}
		 adapter.setList(templogInfoList, isAllchecked); 
		 adapter.notifyDataSetChanged();
	}

	// Adapter callback forwarded to the host, which is cast to LogsActivity.
	@Override
	public void isAllcheck(boolean isAllcheck) {
		((LogsActivity)getActivity()).setLocNoAll(isAllcheck);
	}

}
