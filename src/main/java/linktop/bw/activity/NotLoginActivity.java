/*
 * Hosts the bottom-tab screen shown before login: five pages in a swipeable pager, with tab icons
 * and text highlighted for the chosen tab and a toolbar rebuilt for each tab. onCreate calls
 * setTabsVPager, which reads the "login_no_dev" intent extra and then picks the starting tab and
 * toolbar from it. On the square tab, the toolbar is picked from the current web URL of the shared
 * square fragment. A red message dot follows that URL and the pending-message flag set through
 * showSquareTabDot. Pressing back twice within two seconds closes every activity the application
 * tracks.
 */
package linktop.bw.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import linktop.bw.adapters.NotLoginTabsAdapter;
import linktop.bw.fragment.MoreFragment;
import linktop.bw.fragment.NotLoginWatchFragment;
import linktop.bw.fragment.SquareFragment;
import linktop.bw.uis.CustomViewPager;
import linktop.bw.uis.ToastUtil;

import utils.common.KeyBoardUtils;

public class NotLoginActivity extends BaseActivity implements View.OnClickListener{
	public static final int TAB_TRACK 	= 0;
	public static final int TAB_INTERAC = 1;
	public static final int TAB_SQUE  	= 2;
	public static final int TAB_STUDY 	= 3;
	public static final int TAB_MORE 	= 4;
	
	private CustomViewPager mTabs_viewPager;
	private ArrayList<Fragment> fragments 		= new ArrayList<Fragment>();
	/**
	 * Static, so every instance of this activity reuses the same square and more fragment objects,
	 * and the toolbar code always reads this square fragment's URL.
	 */
	private static final SquareFragment squareFragment = new SquareFragment();
	private static final MoreFragment moreFragment = new MoreFragment();
	/**
	 * Pressed (open) and normal (orig) icons, indexed by the TAB_* constants, so index 2 is the
	 * square tab.
	 */
	private int[] mImg_openArray = new int[]{R.drawable.icon_track_pre,R.drawable.icon_interactive_pre,R.drawable.icon_square_pre,R.drawable.icon_study_pre,R.drawable.icon_more_pre};
	private int[] mImg_origArray = new int[]{R.drawable.icon_track_nor,R.drawable.icon_interactive_nor,R.drawable.icon_square_nor,R.drawable.icon_study_nor,R.drawable.icon_more_nor};
	private View tab0,tab1,tab2,tab3,tab4;				//下方tab标签
	private ImageView iv_tab0,iv_tab1,iv_tab2,iv_tab3,iv_tab4;	//下方标签的图标
	private TextView tv_tab0,tv_tab1,tv_tab2,tv_tab3,tv_tab4;  //下方标签的文字
	public  String currentTitle;
	public  int currentTab = 0;
	private ImageView ivtab2Dot;
	/**
	 * Time in ms of the last back press. It starts at 0, so the first press always shows the exit
	 * toast.
	 */
	private long  firstTime;
	/**
	 * Set by showSquareTabDot and cleared when the tab dot is hidden. onTabChanged reads it to
	 * decide the message dot.
	 */
	private boolean hasNewSquareMsg;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.layout_mainactivity);
		BearApplication.getInstance().activities.add(this);
		findViewById(R.id._toolbar1).setVisibility(View.GONE);
		setTabsVPager();
		BearApplication.getInstance().initUmengUpdate();
	}
	
	@Override
	protected void setContentLayout(int resId) {
		super.setContentLayout(resId);
	}
	
	/**
	 * Holds the "login_no_dev" intent extra. When it equals that text, the activity starts on the
	 * square tab and the square toolbar gets message and user buttons.
	 */
	private  String extra;
	/**
	 * Order matters: extra must be read and the tab views found before initTabs attaches listeners
	 * and chooses the start tab from extra.
	 */
	private void setTabsVPager() {
		extra = getIntent().getStringExtra("login_no_dev");
		initTabsView();
		addFragments();
		mTabs_viewPager = (CustomViewPager) this.findViewById(R.id.tabs_viewPager);
		initTabs();
	}

	/**
	 * add fragments to adapter
	 */
	private void addFragments() {
		// Order must match TAB_*. Track, interactive and study all show a NotLoginWatchFragment,
		// and index 2 and 4 hold the static fragments.
		fragments.add(new NotLoginWatchFragment());
		fragments.add(new NotLoginWatchFragment());
		fragments.add(squareFragment);
		fragments.add(new NotLoginWatchFragment());
		fragments.add(moreFragment);
	}
	/**
	 * init tabs listener and select the starting tab
	 */
	private void initTabs() {
		tab0.setOnClickListener(new TabsListener(TAB_TRACK));
		tab1.setOnClickListener(new TabsListener(TAB_INTERAC));
		tab2.setOnClickListener(new TabsListener(TAB_SQUE));
		tab3.setOnClickListener(new TabsListener(TAB_STUDY));
		tab4.setOnClickListener(new TabsListener(TAB_MORE));
		
		// The adapter needs the filled fragments list and the pager, so addFragments and the pager
		// lookup must run first.
		NotLoginTabsAdapter tabsAdapter = new NotLoginTabsAdapter(this,mTabs_viewPager,fragments);
		mTabs_viewPager.setAdapter(tabsAdapter);
		if("login_no_dev".equals(extra)){
			// Without a device, the user starts on the square tab with the "add device" title.
			// Otherwise they start on the track tab with the "login" title.
			currentTab = TAB_SQUE;
			mTabs_viewPager.setCurrentItem(TAB_SQUE);
			currentTitle = "增加设备";
			initSQUEbar();
		}else{
			currentTab = TAB_TRACK;
			mTabs_viewPager.setCurrentItem(TAB_TRACK);
			currentTitle = "登录";
			initToobar();
		}
		// currentTab already equals the start tab, so changeTabIcon resets and then highlights the
		// same tab.
		changeTabIcon(currentTab);
	}

	/**
	 * init tabs view in the before mTabs_viewPager
	 */
	private void initTabsView() {
		iv_tab0 = (ImageView) findViewById(R.id.iv_tab0_icon);
		iv_tab1 = (ImageView) findViewById(R.id.iv_tab1_icon);
		iv_tab2 = (ImageView) findViewById(R.id.iv_tab2_icon);
		iv_tab3 = (ImageView) findViewById(R.id.iv_tab3_icon);
		iv_tab4 = (ImageView) findViewById(R.id.iv_tab4_icon);
		
		tv_tab0 = (TextView) findViewById(R.id.tv_tab0_name);
		tv_tab1 = (TextView) findViewById(R.id.tv_tab1_name);
		tv_tab2 = (TextView) findViewById(R.id.tv_tab2_name);
		tv_tab3 = (TextView) findViewById(R.id.tv_tab3_name);
		tv_tab4 = (TextView) findViewById(R.id.tv_tab4_name);
		
		tab0 = findViewById(R.id.tab0);
		tab1 = findViewById(R.id.tab1);
		tab2 = findViewById(R.id.tab2);
		tab3 = findViewById(R.id.tab3);
		tab4 = findViewById(R.id.tab4);
		ivtab2Dot = (ImageView) findViewById(R.id.iv_tab2_dot);
	}
	
	/**
	 * when current tab changed,this method will be invoked
	 * @param cindex
	 */
	public void onTabChanged(int cindex) {
		// Must run before currentTab is updated, because changeTabIcon un-highlights the tab still
		// stored in currentTab.
		changeTabIcon(cindex);
		currentTab = cindex;
		KeyBoardUtils.hideKeybord(this);
		// Swiping is turned back on at every tab change.
		mTabs_viewPager.setCanScroll(true);
		if(currentTab == TAB_SQUE){
			initSQUEbar();
			// The message dot appears only without a device, with a pending square message, and
			// when the square page sits on a home or task-list URL.
			if("login_no_dev".equals(extra) && hasNewSquareMsg){
				String url  = squareFragment.getCurrUrl();
				if(!("".equals(url)&&url==null) && url.contains("homePage") || url.contains("initHomePage") || url.equals("http://portal.example") || url.contains("taskList")){
					showMsgRedot();
				}else{
					hideMsgRedot();
				}
			}else{
				hideMsgRedot();
			}
		}else{
			initToobar();
		}
	}
	/**
	 * Lets initSQUEbar load the portal URL just once per activity instance. Later visits keep the
	 * page the user was on.
	 */
	private boolean isChangeWeb=true;
	
	private void initSQUEbar() {
		// On the first call the portal URL replaces the fragment's URL, so the toolbar is built
		// for the portal page instead.
		String currUrl = squareFragment.getCurrUrl();
		if(isChangeWeb){
			isChangeWeb = false;
			currUrl = "http://portal.example";
			squareFragment.changeWebViewUrl(currUrl);
		}
		changeSquareToolbar(currUrl);
	}
	
	
	/**
	 * init view pager TOOL bar
	 */
	public void initToobar() {
		// Sets toolbar slot -1 to empty text with no listener, slot 0 to the app name, and slot 1
		// to currentTitle, which finishes the activity when clicked.
		setToolbar(-1, 0, "", null);
		setToolbar(0, 0, getString(R.string.app_name), null);
		setToolbar(1, 0, currentTitle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// With presses at 0 ms and then 1500 ms, the second press exits. With 3000 ms between
			// them, the toast is shown again and the timer restarts.
			if(secondTime-firstTime>2000){
				ToastUtil.show(this, "再按一次退出邦邦熊");
				firstTime = secondTime;
				return true;
			}else{
				// Cancels every notification of the app before closing all tracked activities. A
				// failure here is ignored so the exit still happens.
				try {
					String ns = Context.NOTIFICATION_SERVICE;
					NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
					notificationManager.cancelAll();
				} catch (Exception e) {}
				BearApplication.getInstance().finishActivities();
			}
		// The back case falls through to here, so after exiting, the press still reaches
		// super.onKeyDown.
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
	}
	/**
	 * Jumps the pager straight to its tab with no scroll animation. The highlight and toolbar are
	 * not changed here.
	 */
	private class TabsListener implements View.OnClickListener{
		private int index ; 
		public TabsListener(int index) {
			this.index = index;
		}
		@Override
		public void onClick(View v) {
			mTabs_viewPager.setCurrentItem(index,false);
		}
	}
	
	
	private void changeTabIcon(int cindex) {
		// Un-highlights the old tab named by currentTab, then highlights cindex. An index outside
		// 0–4 matches no case, so that step does nothing.
		switch (currentTab) {
		case TAB_TRACK:
			iv_tab0.setImageDrawable(getResources().getDrawable(mImg_origArray[0]));
			tv_tab0.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
			break;
		case TAB_INTERAC:
			iv_tab1.setImageDrawable(getResources().getDrawable(mImg_origArray[1]));
			tv_tab1.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
			break;
		case TAB_SQUE:
			iv_tab2.setImageDrawable(getResources().getDrawable(mImg_origArray[2]));
			tv_tab2.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
			break;
		case TAB_STUDY:
			iv_tab3.setImageDrawable(getResources().getDrawable(mImg_origArray[3]));
			tv_tab3.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
			break;
		case TAB_MORE:
			iv_tab4.setImageDrawable(getResources().getDrawable(mImg_origArray[4]));
			tv_tab4.setTextColor(getResources().getColor(R.color.color_tab_text_nor));
			break;
		default:
			break;
		}
		switch (cindex) {
		case TAB_TRACK:
			iv_tab0.setImageDrawable(getResources().getDrawable(mImg_openArray[0]));
			tv_tab0.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
			break;
		case TAB_INTERAC:
			iv_tab1.setImageDrawable(getResources().getDrawable(mImg_openArray[1]));
			tv_tab1.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
			break;
		case TAB_SQUE:
			iv_tab2.setImageDrawable(getResources().getDrawable(mImg_openArray[2]));
			tv_tab2.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
			break;
		case TAB_STUDY:
			iv_tab3.setImageDrawable(getResources().getDrawable(mImg_openArray[3]));
			tv_tab3.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
			break;
		case TAB_MORE:
			iv_tab4.setImageDrawable(getResources().getDrawable(mImg_openArray[4]));
			tv_tab4.setTextColor(getResources().getColor(R.color.color_tab_text_pre));
			break;
		default:
			break;
		}
	}
	/**
	 * Null or empty URLs and home or task-list pages get the default square toolbar. Other pages
	 * are matched by case-sensitive substring checks in order, and the first match wins. For
	 * example, a URL holding both "my" and "workList" gets the mine title.
	 */
	public void changeSquareToolbar(String url) {
		if("".equals(url) || url==null || url.contains("homePage") || url.contains("initHomePage") || url.equals("http://home.example:7777/") || url.contains("taskList")){
			// Only the no-device mode gets message and user buttons. Otherwise the plain login
			// toolbar is shown, even on the square tab.
			if("login_no_dev".equals(extra)){
				initSqueToolBar(R.drawable.icon_message,"",getString(R.string.square),R.drawable.icon_user,
						squareFragment.toMessageURL(),squareFragment.toMyURL());
			}else{
				initToobar();
			}
		}else{
			if(url.contains("my")){
				initSqueToolBar(-11,"default",getString(R.string.mine),0,squareFragment.goBackURL(),null);
			}else if(url.contains("viewMyWork")){
				initSqueToolBar(-11,"default",getString(R.string.my_work),0,squareFragment.goBackURL(),null);
			}else if(url.contains("workList")){
				initSqueToolBar(-11,"default",getString(R.string.view_my_work),0,squareFragment.goBackURL(),null);
			}else if(url.contains("viewTask")){
				initSqueToolBar(-11,"default",getString(R.string.view_task),0,squareFragment.goBackURL(),null);
			}else if(url.contains("publicWork")){
				initSqueToolBar(-11,"default",getString(R.string.commit_work),0,squareFragment.goBackURL(),null);
			}else if(url.contains("message") || url.contains("systemMessage")){
				initSqueToolBar(-11,"default",getString(R.string.message_management),0,squareFragment.goHomePage(),null);
			}else if(url.contains("findTaskList")){
				initSqueToolBar(-11,"default", getString(R.string.square),0,squareFragment.goBackURL(),null);
			}else if(url.contains("viewWork")){
				initSqueToolBar(-11,"default", getString(R.string.square),R.drawable.icon_share,squareFragment.goBackURL(),squareFragment.toShareURL());
			}else{
				if("login_no_dev".equals(extra)){
					initSqueToolBar(R.drawable.icon_message,"",getString(R.string.square),R.drawable.icon_user,
							squareFragment.toMessageURL(),squareFragment.toMyURL());
				}else{
					initToobar();
				}
			}
		}
	}
	
	/**
	 * Fills toolbar slots -1, 0 and 1 in turn. The middle slot always gets text only and no
	 * listener, and the right slot gets an icon but no text.
	 */
	public void initSqueToolBar(int l,String lText,String m,int r,View.OnClickListener listener_L,View.OnClickListener listener_R) {
		setToolbar(-1, l, lText, listener_L);
		setToolbar(0, 0, m, null);
		setToolbar(1, r, "", listener_R);
	}
	
	/**
	 * A true value records the flag and shows the tab dot (0 is View.VISIBLE). A false value only
	 * records the flag and leaves the dot as it is.
	 */
	public void showSquareTabDot(boolean hasNewSquareMsg,int flag){
		this.hasNewSquareMsg = hasNewSquareMsg;
		if(hasNewSquareMsg){
			setSquareRedDot(0);
		}
	}
	
	/**
	 * Takes a View visibility constant. Hiding the tab dot also hides the message dot and clears
	 * the pending flag. Showing it shows the message dot only while the square tab is on a home or
	 * task-list URL.
	 */
	public void setSquareRedDot(int visible) {
		ivtab2Dot.setVisibility(visible);
		if(visible==View.GONE){
			hideMsgRedot();
			hasNewSquareMsg = false;
		}else{
			if(currentTab == 2){
				String url  = squareFragment.getCurrUrl();
				if(!("".equals(url)&&url==null) && url.contains("homePage") || url.contains("initHomePage") || url.equals("http://home.example:7777/") || url.contains("taskList")){
					showMsgRedot();
				}else{
					hideMsgRedot();
				}
			}else{
				hideMsgRedot();
			}
		}
	}
	
	public void onResume() {
	    super.onResume();
	    // Reports this screen's resume to the analytics agent, paired with onPause.
	    MobclickAgent.onResume(this);
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
    
}
