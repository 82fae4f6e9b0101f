/*
 * Shows stored system push messages in a pinned-section list, with pull-to-refresh and an edit
 * mode for deleting several messages at once. Loading runs through LogsSysMesTask, which reports
 * back by posting to mHandler; the handler stores the result in the list field and gives it to the
 * adapter. While editing, the hosting LogsActivity drives showEditor and setAllcheck. The delete
 * button removes checked rows from pushmsg_table and from list, then delInfo prunes date header
 * rows that no longer have messages. Item clicks, deletion and select-all all index into list, so
 * it must keep the adapter's row order.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.DatabaseUtils;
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

import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.LogsSysMapsActivity;
import linktop.bw.adapters.LogsSysMessAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.PinnedSectionListView;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;
import utils.db.SQLiteDBHelper;
import utils.nets.LogsSysMesTask;
import utils.objects.PushMessage;

/**系统信息**/
@SuppressLint("HandlerLeak")
public class LogsSysMessFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener, LogsSysMessAdapter.isAllcheckListen{
	
	private PinnedSectionListView refreshListView;
	private LogsSysMessAdapter mAdapter;
	private Button btn_del;//删除按钮
	private ArrayList<PushMessage> list = new ArrayList<PushMessage>();//消息list
	private ImageView ivEmptyPrompt;
	private View layout;
	private ScrollSwipeRefreshLayout swipLayout;
	private boolean iseditor;//是否在编辑状态
	
	/**首次启动或刷新加载数据**/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		 // The adapter is created after initData starts the task; it must exist before mHandler
		 // handles a load result, which calls mAdapter.setList.
		 layout = inflater.inflate(R.layout.fragment_logs, container, false);
		 initUI(); 
		 initData();
		 mAdapter = new LogsSysMessAdapter(getActivity());
		 mAdapter.setOnisAllcheck(this);
		 return layout;
	}
	
	/***
	 * 获取UI对象
	 */
	private void initUI() {
		refreshListView = (PinnedSectionListView) 
				layout.findViewById(R.id.pinnedSectionListView);
		refreshListView.setOnItemClickListener(this);
		ivEmptyPrompt = (ImageView)
				layout.findViewById(R.id.iv_empty_prompt);
		ivEmptyPrompt.setImageResource(R.drawable.img_not_system_logs);
		btn_del = (Button) layout.findViewById(R.id.btn_del);
		btn_del.setOnClickListener(this);
			
		//这项设置可以使整个list中搜索而不是只搜索可视化部分
		refreshListView.setTextFilterEnabled(true);
		//设置listView的点击模式
		refreshListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		//下拉刷新控件
		swipLayout = 
				(ScrollSwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);
		swipLayout.setViewGroup(refreshListView);
		swipLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// The refresh spinner is cleared at once, so the reload below does not keep it
				// showing.
				if(swipLayout.isRefreshing()){
					swipLayout.setRefreshing(false);
				}
				//非编辑模式才可下拉刷新
				if(!iseditor){
					initData();
				}
			}
		});
		
	}

	/**
	 * 读取推送消息list
	 */
	private void initData() {
		// Each call starts a new task bound to mHandler, so results come back as messages rather
		// than return values.
		LogsSysMesTask mtask = new LogsSysMesTask(getActivity(), mHandler);
		mtask.execute();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what picks the outcome: 13 carries an ArrayList<PushMessage> in msg.obj, and 12
			// means nothing to show.
			switch (msg.what) {
			case 13://数据读取完毕
				ivEmptyPrompt.setVisibility(View.GONE);
				// The field is replaced so that later item clicks, deletion and select-all index
				// the freshly loaded rows.
				list = (ArrayList<PushMessage>) msg.obj;
				LogUtils.e("LogsSysMessFt", "DATA_FINISH_LOAD: "+list.size());
				ArrayList<PushMessage> list = (ArrayList<PushMessage>) msg.obj;
				LogUtils.e("", "DATA_FINISH_LOAD: "+list.size());
				if(list.size()>0){
					ivEmptyPrompt.setVisibility(View.GONE);
				}else{
					ivEmptyPrompt.setVisibility(View.VISIBLE);
				}
					// A fresh load passes false to setList, while setAllcheck passes the
					// select-all state.
					mAdapter.setList(list,false);
					refreshListView.setAdapter(mAdapter);
				break;
			case 12://没有消息
				LogUtils.e("LogsSysMessFt", "DATA_EMPTY");
				ivEmptyPrompt.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	/**设置是否在编辑模式*/
	public void showEditor(boolean isEditor){
		// The adapter is updated first so rows redraw with or without their check controls;
		// iseditor then gates pull-to-refresh.
		mAdapter.showDel(isEditor);
		mAdapter.notifyDataSetChanged();
		if(isEditor){
			iseditor = true;
			btn_del.setVisibility(View.VISIBLE);
		}else{
			iseditor = false;
			btn_del.setVisibility(View.GONE);
		}
	}
	/**判断list是否空*/
	public boolean isEmpty() {
		// Both null and zero size count as empty; delInfo uses this to leave edit mode after the
		// last row goes.
		if(list == null || list.size()<=0){
			return true;
		}else{
			return false;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
				DelInfo();//删除
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Counts checked rows first; with none it only shows a toast, otherwise it asks for
	 * confirmation before deleting anything.
	 */
	private void DelInfo(){
		//判断是否有勾选的item
		int isEmpty = 0;
		for (int i = 0; i < list.size(); i++) {
			boolean choice = list.get(i).isChoice();
			LogUtils.e("---a", "choice: "+choice);
			if(choice){
				isEmpty++;
			}
		}
		LogUtils.e("---b", "isEmpty: "+isEmpty);
		if(isEmpty==0){
			ToastUtil.show(getActivity(), "没有可删除的数据！");
		}else{
			//询问
			final BaseDialog baseDialog = new BaseDialog(getActivity());
			baseDialog.setTitle("删除提示");
			baseDialog.setMessage("您选择的信息删除后将无法恢复，确认删除吗？");
			baseDialog.setPositiveButton( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// i advances only when the current row is kept, because a removal shifts the
					// next row into slot i. For example, with checked rows at 3 and 4, removing 3
					// moves the old 4 into slot 3, which is tested next.
					int i = 0;
					while(i<list.size()){
						//删除点击到的所有item
						boolean choice = list.get(i).isChoice();
						if(choice){
							//从数据库中删除
							SQLiteDBHelper.getInstance(getActivity()).execSQL("delete from pushmsg_table where dateTime = "
									+DatabaseUtils.sqlEscapeString(String.valueOf(list.get(i).getDateTime()))+";");
							list.remove(list.get(i));
							LogUtils.e("---", "---");
						}else{
							i++;
						}
					}
					// After the removals, delInfo drops headers left without messages; the adapter
					// then recounts dates and redraws.
					delInfo();
					mAdapter.countDatanum();//重新计算总日期个数
					mAdapter.notifyDataSetChanged();
					baseDialog.dismiss();
				}
			});
		}
	}

	/**
	 * Scans each window of three rows: two adjacent date rows mean the first has no messages under
	 * it. Trace [dateA, dateB, msg1] at i=2: the first test removes dateA, leaving [dateB, msg1].
	 * The later tests short-circuit on msg1, and the loop ends. A trailing date row is also
	 * dropped on each pass.
	 */
	private void delInfo() {
		for (int i = 2; i <list.size(); i++) {
			LogUtils.e("---", "i: "+i+"type: "+list.get(i).getType());
			if (list.get(i-2).getType().equals("date")&&list.get(i-1).getType().equals("date")&&
					!list.get(i).getType().equals("date")) {
				list.remove(list.get(i-2));
			}
			if (list.get(i-2).getType().equals("date")&&list.get(i-1).getType().equals("date")&&
					list.get(i).getType().equals("date")) {
				list.remove(list.get(i-2));
				list.remove(list.get(i-2));
			}
			if (list.get(list.size()-1).getType().equals("date")) {
				list.remove(list.size()-1);
			}
		}
		// A list left with a single row is cleared outright.
		if(list.size()==1){
			list.clear();
		}
		// Two date rows with nothing else under them are also cleared.
		if(list.size()==2&&list.get(0).getType().equals("date")&&
				list.get(1).getType().equals("date")){
			LogUtils.e("---", "---x");
			list.clear();
		}
		//是否删完所有的数据
		if(isEmpty()){
			// Leaving edit mode also tells LogsActivity through SysMessEditor(false), so the
			// host's editor state follows.
			iseditor = false;
			ivEmptyPrompt.setVisibility(View.VISIBLE);
			btn_del.setVisibility(View.GONE);
			((LogsActivity)getActivity()).SysMessEditor(false);
		}
	}
	
	/**设置全选，全不选**/
	public void setAllcheck(boolean isAllchecked) {
		//更改choice状态bool值
		for(int i = 0;i<list.size();i++){
			// Date header rows keep their choice flag; only message rows are checked or unchecked.
			if(!list.get(i).getType().equals("date")){
				list.get(i).setChoice(isAllchecked);
			}
		}
		mAdapter.setList(list,isAllchecked);
		mAdapter.notifyDataSetChanged();
	}
	/**全选的判断回调**/
	@Override
	public void isAllcheck(boolean isAllcheck) {
		((LogsActivity)getActivity()).setNoAll(isAllcheck);
	}

	/**item监听**/
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
		// position indexes list directly. Only message rows whose title has no "(" open the map
		// screen, and their location, range and text are passed as extras.
		PushMessage pushMessage = list.get(position);
		if(pushMessage!=null 
				&&!pushMessage.getTitle().contains("(")
				&& !pushMessage.getType().equals("date")){
			Intent intent = new Intent();
			intent.setClass(getActivity(), LogsSysMapsActivity.class);
			intent.putExtra("lat", pushMessage.getLatitude());
			intent.putExtra("lng", pushMessage.getLongitude());
			intent.putExtra("radius", pushMessage.getRange());
			intent.putExtra("time", pushMessage.getDateTime());
			intent.putExtra("title", pushMessage.getTitle());
			intent.putExtra("message", pushMessage.getMessage());
			intent.putExtra("from", pushMessage.getFrom());
			startActivity(intent);
		}
	}
	/**友盟统计**/
	@Override
	public void onResume() {
		super.onResume();
		// Analytics page tracking: start on resume, paired with end on pause.
		MobclickAgent.onPageStart("logssysmessfragment");
	}
	@Override
		public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("logssysmessfragment");
	}
}
