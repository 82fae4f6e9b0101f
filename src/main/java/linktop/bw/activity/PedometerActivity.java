/*
 * Shows a child's step count, rank and a line chart of daily step history. onCreate starts a
 * PedometerDbTask. Its callback either asks the server for the last seven days (when the DB is
 * empty) or shows the stored data first and asks only for the days still needed. Both the DB and
 * the server callbacks fill totDatesList and totPedometerMap, and onGetInfoFinish sorts them,
 * trims them to 90 days and redraws the chart. The share button opens a ShareWindow, which a back
 * press closes before the activity itself.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import linktop.bw.uis.LineChart;
import linktop.bw.uis.ReboundHorizontalScrollView;
import linktop.bw.uis.ShareWindow;
import linktop.bw.uis.ToastUtil;

import utils.common.ConvertUtil;
import utils.common.LogUtils;
import utils.common.ShareUtil;
import utils.common.TextSpanUtls;
import utils.db.PedometerDBManager;
import utils.db.PedometerDbTask;
import utils.nets.PedometerTask;
import utils.objects.Pedometer;

public class PedometerActivity extends BaseActivity implements PedometerTask.OnServerInfos,View.OnClickListener ,PedometerDbTask.GetPedometerDbResult{

	private LineChart mLineChart;
	private PedometerTask mPedometerTask;
	private TextView tvRank,tvStpes;
	/**
	 * Dates in chart order, with their records keyed by date in the map. upDateChart looks up each
	 * listed date in the map, so both must hold the same dates.
	 */
	private ArrayList<String> totDatesList = new ArrayList<String>();
	private HashMap<String, Pedometer> totPedometerMap = new HashMap<String, Pedometer>();
	private ShareUtil mShareUtil;
	private ShareWindow mShareWindow;
	private View anchor;
	private ReboundHorizontalScrollView hScroll;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_pedometer);
		initToolbar();
		if(mShareUtil == null ){
			mShareUtil = ShareUtil.getInstance(this);
		}
		tvStpes = (TextView) findViewById(R.id.tv_steps);
		tvRank = (TextView) findViewById(R.id.tv_rank_result);
		findViewById(R.id.btn_share).setOnClickListener(this);
		hScroll = (ReboundHorizontalScrollView) findViewById(R.id.hScrollView);
		mLineChart   = (LineChart) findViewById(R.id.line_chart);
		anchor = findViewById(R.id.anchor);
		SpannableStringBuilder rankSpanStr = getRankSpanStr(0);
		tvRank.setText(rankSpanStr);
		mLineChart.setDrawDotLine(true);
		mLineChart.setShowPopup(1);
		
		PedometerDbTask pedometerDbTask = new PedometerDbTask(this);
		pedometerDbTask.setOnGetPedometerDbResult(this);
		pedometerDbTask.execute();
	}
	
	private SpannableStringBuilder getRankSpanStr(int rank) {
		// A rank of 35 puts "35%" into the message, and getSpanString gives the "35" text its own
		// style.
		String rankStr = String.format(getString(R.string.your_baby_have_beated),rank+"%");
		SpannableStringBuilder spanString = TextSpanUtls.getSpanString(rankStr,String.valueOf(rank), 1, 20);//突出显示排名数字
		return spanString;
	}

	private void initToolbar() {
		setToolbar(-1, -11,"default", getDefualtClickListener(this));
		setToolbar(0, 0, getString(R.string.pedometer), null);
	}

	@Override
	public void onGetStatus(int status) {
		LogUtils.e("getStatus", status+"");
		if(status!=200){
			ToastUtil.show(getBaseContext(), R.string.check_net);
		}
	}

	@Override
	public void onUpdateHistoryInfo(boolean isNew,String date, Pedometer p) {
		// Only new dates are added to the list. The map entry is always overwritten, so a repeated
		// date updates its steps without a second chart point.
		if(isNew){
			totDatesList.add(date);
		}
		totPedometerMap.put(date, p);
	}

	@Override
	public void onGetTodayInfo(int state,Pedometer todayPedometer) {
		LogUtils.e("getResults", todayPedometer.toString());
		String msg = "";
		// States 1 and 2 only choose a toast. Any other state refreshes the step and rank text.
		switch (state) {
			case 1:
				msg = getString(R.string.date_ill);
				break;
			case 2:
				msg = getString(R.string.device_unbind);
				break;
			default:
				upDateUI(todayPedometer);
				break;
		}
		String today = todayPedometer.getDate();
		// Today's record is stored even when the state was an error, as long as its date is not
		// empty.
		if(!"".equals(today)){
			totPedometerMap.put(today, todayPedometer);
			if(!totDatesList.contains(today)){
				totDatesList.add(today);
			}
		}
		if(!"".equals(msg)){
			ToastUtil.show(getBaseContext(), msg);
		}
	}

	@Override
	public void onGetInfoFinish() {
		// Sorts by plain string order, then keeps the last 90. With 95 dates, the 5 first in that
		// order are removed from both the list and the map.
		Collections.sort(totDatesList, new MyComparator());
		final int size = totDatesList.size();
		if(size>90){
			int deletIndex = size - 90;
			for(int i=0;i<deletIndex;i++){
				String date = totDatesList.get(0);
				totPedometerMap.remove(date);
				totDatesList.remove(date);
			}
		}
		upDateChart();
	}

	@Override
	public void onClick(View v) {
		View view = findViewById(R.id.view_padometer);
    	mShareWindow = new ShareWindow(this, mShareUtil, view);
    	mShareWindow.show(anchor);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean canExit = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// A back press while the share window is open only closes it and skips
			// super.onKeyDown, so the activity stays open.
			if(mShareWindow != null && mShareWindow.isShowing()){
				mShareWindow.dismiss();
				canExit = false;
			}
			break;
		default:
			break;
		}
		if(!canExit){
			return false;
		}
		return super.onKeyDown(keyCode, event);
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
	public void onGetEmptyDbResult() {
		ArrayList<String> the7DatesList = get7DatesList();
		updatePedometerFromServer(the7DatesList);
	}

	@Override
	public void onGetDbResult(ArrayList<Pedometer> result,int size) {
		Pedometer todayPedometer = null;
		// Takes the last row as today's record for the text views, so rows are expected with today
		// last.
		for(int i=0;i<size;i++){
			Pedometer pedometer = result.get(i);
			if(i==size-1){
				todayPedometer = pedometer;
			}
			String date = pedometer.getDate();
			totDatesList.add(date);
			totPedometerMap.put(date, pedometer);
		}
		upDateUI(todayPedometer);
		upDateChart();
		ArrayList<String> the7DatesList = get7DatesList();
		// Starts at 1, so today (index 0) is always re-fetched. Each date the DB check reports as
		// 1 is dropped. Resetting i to 0 restarts the scan at index 1, so dates that shift down
		// after a removal are still checked.
		for(int i=1;i<the7DatesList.size();i++){
			String checkDate = the7DatesList.get(i);
			int checkSqlDate = PedometerDBManager.getInstance(this).checkSqlDate(BearApplication.deviceId, checkDate);
			if(checkSqlDate ==  1){
				the7DatesList.remove(checkDate);
				i=0;// 循环递增后从下标1重新检查
			}
		}
		updatePedometerFromServer(the7DatesList);
	}

	/**
	 *  更新服务器上前7天的计步数据
	 * @param the7DatesList
	 */
	private void updatePedometerFromServer(ArrayList<String> the7DatesList) {
		mPedometerTask = new PedometerTask(this,the7DatesList);// 获取宝贝计步近7天的历史纪录
		mPedometerTask.setOnGetServerInfos(this);
		mPedometerTask.execute();
	}

	/**
	 * Chart labels drop the first five characters, so a yyyy-MM-dd date becomes MM-dd. Any date of
	 * five characters or fewer is kept whole and triggers the duplicate-label check.
	 */
	private void upDateChart() {
		if(!totPedometerMap.isEmpty()){
			ArrayList<String> bottomTextList = new ArrayList<String>();
			ArrayList<Integer> infoList = new ArrayList<Integer>();
			boolean needCheak = false;
			final int size = totDatesList.size();
			for(int i=0; i<size; i++){
				String getDate = totDatesList.get(i);
				Pedometer babySteps = totPedometerMap.get(getDate);
				String date = babySteps.getDate();
				int steps = babySteps.getSteps();
				String subDate = date;
				if(date.length()>5){
					subDate = date.substring(5, date.length());
				}else{
					needCheak = true;
				}
				bottomTextList.add(subDate);
				infoList.add(steps);
			}
			if(needCheak){
				boolean isRemove = false;
				int i_remove = -1;
				int bottomTextListSize = bottomTextList.size();
				for(int i=0;i<bottomTextListSize;i++){
					for(int j=i+1;j<bottomTextListSize;j++){
						String date_i = bottomTextList.get(i);
						String date_j = bottomTextList.get(j);
						// When two labels match, the earlier entry is removed from both lists and
						// its record is deleted from the DB if the map holds it. The same index is
						// then checked again against the shifted list.
						if(date_i.equals(date_j)){
							bottomTextList.remove(i);
							infoList.remove(i);
							bottomTextListSize--;
							isRemove = true;
							i_remove = i;
							if(totPedometerMap.containsKey(date_i)){
								PedometerDBManager.getInstance(this).delete(BearApplication.deviceId, totPedometerMap.get(date_i));
							}
						}
					}
					if(isRemove){
						i = i_remove - 1;// 循环递增后重新检查同一下标
						isRemove = false;
					}
				}
			}
			ArrayList<ArrayList<Integer>> infoLists = new ArrayList<ArrayList<Integer>>();
			infoLists.add(infoList);
			mLineChart.setBottomTextList(bottomTextList);
			mLineChart.setDataList(infoLists,hScroll);
		}
	}

	private void upDateUI(Pedometer p) {
		int steps = p.getSteps();
		int rank = p.getRank();
		tvStpes.setText(String.valueOf(steps));
		SpannableStringBuilder rankSpanStr = getRankSpanStr(rank);
		tvRank.setText(rankSpanStr);
	}

	/**
	 * 取前7天的日期list
	 * @return
	 */
	private ArrayList<String> get7DatesList() {
		ArrayList<String> the7Dates = new ArrayList<String>();
		long timeMillis = 0;
		// Index 0 is the current time, and each later entry goes back 86,400,000 ms, giving today
		// and the six days before it, newest first.
		for(int i=0; i<7; i++){
			if(i==0){
				timeMillis = System.currentTimeMillis();
			}else{
				timeMillis -= 24*3600*1000;
			}
			String date = ConvertUtil.convertToHistory(timeMillis);
			the7Dates.add(date);
		} 
		return the7Dates;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Turns String.compareTo into -1, 0 or 1, which keeps the same order as natural string
	 * ordering.
	 */
	class MyComparator implements Comparator<String>{
		@Override
		public int compare(String o1, String o2) {
			int compareTo = o1.compareTo(o2);
		    if(compareTo > 0){
		        return 1; 
		    }else if (compareTo < 0) {
		        return -1;
		    }else{
		        return 0;
		    }
		}
	}
}
