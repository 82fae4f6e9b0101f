/*
 * Hosts the app's main screen: a five-page pager (live track, interactive messages, square, study,
 * more) driven by a bottom tab bar, a drag-out left menu showing the selected device, and a
 * toolbar whose three slots are rebuilt through the `base` helper whenever the tab, device or
 * square page changes. Launch and notification intents go through onIntent, and receiver
 * broadcasts go to detalAction, which routes each push action to the fragment that owns it. A
 * CmdTimer runs LocTimers every ten minutes, and its results land in `handler`, which updates the
 * track fragment and closes the progress dialog. While the interactive tab is shown, looping()
 * polls the timeline on that fragment's handler every 30 s until the activity pauses, the tab
 * changes or a recording plays. The flags currentTab, isLooping, isActivityPause and hasGetGpsLoc
 * are shared by these paths, and onCreate must build `base` and the views before any toolbar or
 * tab call runs.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;
import com.umeng.analytics.MobclickAgent;
import com.zxing.view.MessageWindow;
import com.zxing.view.ModifySimCodeWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import linktop.bw.adapters.TabsAdapter;
import linktop.bw.broadcast.MainReceiver;
import linktop.bw.broadcast.NetWorkConnectionStateReceiver;
import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.broadcast.TimeTickReceiver;
import linktop.bw.controller.PushCb;
import linktop.bw.fragment.InteractiveFragment;
import linktop.bw.fragment.MoreFragment;
import linktop.bw.fragment.RealTimeTrackFragment;
import linktop.bw.fragment.SquareFragment;
import linktop.bw.fragment.StudyFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.CustomViewPager;
import linktop.bw.uis.DevicePopupWindow;
import linktop.bw.uis.GuiderWindow;
import linktop.bw.uis.RoundImageView;
import linktop.bw.uis.ToastUtil;
import linktop.utils.ui.dragview.DragLayout;

import telteza.object.loc.LocTimers;

import utils.common.BitmapUtil;
import utils.common.ConvertUtil;
import utils.common.DevListUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.SPUtils;
import utils.common.SimCodeUtil;
import utils.interfaces.OnDevInfoDownLoadLitener;
import utils.nets.DownloadImageRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.TimeLineServerTaskNew;
import utils.objects.CmdTimer;
import utils.objects.Device;
import utils.objects.LocBean;
import utils.objects.ProfileBean;
import utils.objects.PushMsgBRObject;
import utils.objects.TimeLineBean;

/**
 * Besides its own lifecycle, the class acts as click listener for the left-menu rows, as the
 * device-picker callback (changeCurrentPid), as the device-info download callback
 * (downLoadDevInfoDone) and as the SMS send-result callback (sendSmsResult).
 */
@SuppressLint("InflateParams")
public class MainActivity extends AppCompatActivity implements
        OnClickListener, DevicePopupWindow.getCurrentPid, OnDevInfoDownLoadLitener,
        SmsResultReceiver.OnSmsResult {
    public static final int ADDDEV = 7;
    public static final int AWARD = 2;
    public static final int CONTACTS = 6;
    public static final int DEVINFO = 0;
    public static final int DEVMANAG = 8;
    public static final int FENCE = 1;
    public static final int LOGS = 4;
    public static final int PEDOMETER = 3;
    public static final int SETTING = 5;
    /**
     * Message.what codes handled by `handler`; detalAction posts the literal -78, which is the
     * same value as addRec.
     */
    private final int getLoc = -77;
    private final int addRec = -78;
    /**
     * 实时定位
     **/
    private RealTimeTrackFragment rlTimeFragment = new RealTimeTrackFragment();
    /**
     * 互动留言
     **/
    private InteractiveFragment interactiveFragment = new InteractiveFragment();
    /**
     * 邦邦广场
     **/
    private SquareFragment squareFragment = new SquareFragment();
    /**
     * 在线学习
     **/
    private StudyFragment studyFragment = new StudyFragment();
    /**
     * 更多设置
     **/
    private MoreFragment moreFragment = new MoreFragment();
    /**
     * Passed to KeyBoardUtils together with the root layout and the interactive fragment when the
     * soft keyboard moves the input view.
     */
    private View viewTabBar;

    /**
     * Tab indexes double as positions in `fragments` and in both icon arrays, so all three orders
     * must stay in step with addFragments.
     */
    public static final int TAB_TRACK = 0;
    public static final int TAB_INTERAC = 1;
    public static final int TAB_SQUE = 2;
    public static final int TAB_STUDY = 3;
    public static final int TAB_MORE = 4;
    /**
     * Selected-state icons indexed by tab constant; mImg_origArray below holds the normal-state
     * icons in the same order.
     */
    private int[] mImg_openArray = {R.drawable.icon_track_pre,
            R.drawable.icon_interactive_pre, R.drawable.icon_square_pre,
            R.drawable.icon_study_pre, R.drawable.icon_more_pre};
    private int[] mImg_origArray = {R.drawable.icon_track_nor,
            R.drawable.icon_interactive_nor, R.drawable.icon_square_nor,
            R.drawable.icon_study_nor, R.drawable.icon_more_nor};
    /**
     * Filled by addFragments in tab order and handed to TabsAdapter; initStudyToolbarPushEdit
     * casts fragments.get(currentTab) to StudyFragment, so index 3 must remain the study page.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    public CustomViewPager mTabs_viewPager;
    /**
     * Assigned only in onTabChanged; changeTabIcon reads it as the previous tab before
     * onTabChanged overwrites it.
     */
    public int currentTab = 0;
    private View tab0, tab1, tab2, tab3, tab4;
    private ImageView iv_tab0, iv_tab1, iv_tab2, iv_tab3, iv_tab4;
    private ImageView ivtab1Dot, ivtab2Dot;
    private TextView tv_tab0, tv_tab1, tv_tab2, tv_tab3, tv_tab4;
    private TabsAdapter mTabsAdapter;
    private DragLayout myDL;
    /**
     * Borrowed from the interactive fragment in initTabs; removeCallbacksAndMessages(null) on it
     * cancels the pending poll runnable along with anything else queued there.
     */
    private Handler mHandler;
    private ArrayList<TimeLineBean> mList;
    /**
     * Guards looping() so only one poll chain runs at a time; clearing it makes the running chain
     * stop at its next tick.
     */
    private boolean isLooping;
    /**
     * Delay in ms between timeline polls after the first one, which runs 2000 ms after looping()
     * starts.
     */
    private static int loopTime = 30000;
    private TimeLineServerTaskNew mTimeLineTask;
    private TextView tv_baby_name, tv_baby_deviceid;
    private RoundImageView iv_baby_head;
    private CheckBox cb_baby_gender;
    private TextView tv_vip;
    private MainReceiver mainReceiver;
    private NetWorkConnectionStateReceiver mWorkConnectionStateReceiver;
    private SmsResultReceiver mSmsResultReceiver;
    /**
     * Toolbar helper created with new rather than started as an activity; onCreate gives it this
     * activity as mContext and the toolbar view before any setToolbar call.
     */
    public LQMBaseActivity base;
    public GeocodeSearch geocodeSearch;
    /**
     * Copy of BearApplication.deviceId taken in setLeftDevInfo; neededStopAnim compares an
     * incoming pid against it.
     */
    private String currentId;
    private GuiderWindow mGuiderWindow;
    /**
     * Set by changeMainInfo and cleared the next time the study tab opens, so study data reloads
     * once per device change.
     */
    private boolean isPidChanged;
    /**
     * Read from preferences in checkshowGuidePage and changed by result codes 654 and 531; while
     * true, the first location fetch shows no progress dialog.
     */
    public boolean isNeedShowGuidePager;
    private ProgressDialog mProgressDialog;
    /**
     * Square message flag written by showSquareTabDot(…, 0) and cleared when setSquareRedDot hides
     * the dot; onTabChanged checks it to decide the toolbar dot.
     */
    private boolean hasNewSquareMsg;
    private boolean hasNewPage;
    /**
     * True from onPause until onStart, onResume or a switch to the interactive tab; it blocks
     * showProgressDialog and stopRecord and stops the poll chain.
     */
    private boolean isActivityPause;
    /**
     * True from onCreate until the first location-related message reaches `handler`;
     * setInternetConnectState skips its reconnect refresh while it is true.
     */
    private boolean isFirstGetLoc;
    /**
     * Reused for every tab-click analytics event; only the "type" key is written, so each call
     * overwrites the previous value.
     */
    private Map<String, String> clickMap;

    public MainActivity() {
        super();
    }

    /**
     * Lazily creates the geocoder once; it runs before getGpsLoc because LocTimers receives
     * geocodeSearch when it is built.
     */
    private void initGeoSearch() {
        if (geocodeSearch == null)
            geocodeSearch = new GeocodeSearch(this);
    }

    public void doFailListen() {
        interactiveFragment.dofailListen();
    }

    /**
     * Central dispatcher for push actions. isBroadcast is true when a receiver delivers the intent
     * (extras read with getSerializableExtra) and false when a notification intent arrives (extras
     * read through getExtras). isCreat is true only for the intent that launched the activity.
     * Notification paths first refresh the track toolbar for the current device.
     */
    public void detalAction(Intent intent, String action, boolean isBroadcast, boolean isCreat) {
        if (!isBroadcast)
            changeTabandTittle();
        // Recording push: off the interactive tab a broadcast shows a popup with the red dot,
        // while a notification moves to the interactive tab; the message list reloads from the
        // database unless the activity is just being created.
        if (action.equals("recordMessage")) {
            // isNeededStopAnim clears its flag as it reads, so only the first check after onIntent
            // can return true.
            if (isNeededStopAnim() && rlTimeFragment != null) {
                rlTimeFragment.hide();
                RealTimeTrackFragment.isStartCmd = false;
            }
            if (currentTab != TAB_INTERAC) {
                ivtab1Dot.setVisibility(View.VISIBLE);
                if (isBroadcast)
                    showMsg(intent, isBroadcast);
                else {
                    mTabsAdapter.setOntabNeedChangeIterFrag(!isCreat);
                    changeCurrentTab(TAB_INTERAC);
                    initInteractiveToolBar(BearApplication.deviceId);
                }
            }
            NotifyUtils.notify(getBaseContext());
            if (!isCreat)
                interactiveFragment.refrshDataFromDB();
        } else if (action.equals("remote_monitor")) {
            // 远程监听无需处理
        } else if (action.equals("action_msg_feedback")) {
            // Expects a "pid" extra; the status update and dot apply only when it matches the
            // device shown in the left menu.
            String pid = intent.getStringExtra("pid");
            if (pid.equals(currentId)) {
                if (currentTab != TAB_INTERAC) {
                    ivtab1Dot.setVisibility(View.VISIBLE);
                    NotifyUtils.notify(getBaseContext());
                }
                interactiveFragment.updateMessageStatus(intent);
            }
        } else if (action.equals("locMessage")) {
            // 定位数据回传
            if (isNeededStopAnim() && rlTimeFragment != null) {
                rlTimeFragment.hide();
                RealTimeTrackFragment.isStartCmd = false;
            }
            // The same "data" extra is read two ways because broadcast and notification intents
            // are unpacked differently above.
            LocBean locbean;
            if (isBroadcast)
                locbean = (LocBean) intent.getSerializableExtra("data");
            else
                locbean = (LocBean) intent.getExtras().getSerializable("data");
            String cmd = locbean.getCmd();
            if (rlTimeFragment != null) {
                // Tells the 1500 ms check in getGpsLoc that a location already arrived, so it
                // skips the progress dialog.
                hasGetGpsLoc = true;
                rlTimeFragment.setmInitLocBean(locbean);
                if (rlTimeFragment.isResumed()) {
                    rlTimeFragment.resetView(locbean);
                    dismissProgressDialog();
                }
            }
            // Per location command: record_loc needs nothing more, normal_loc always ends the
            // track fragment's command state, and urgent_loc ends it only when a notification
            // launched the activity.
            if ("record_loc".equals(cmd)) {

            } else if ("normal_loc".equals(cmd)) {
                if (rlTimeFragment != null) {
                    rlTimeFragment.hide();
                    RealTimeTrackFragment.isStartCmd = false;
                }
            } else if ("urgent_loc".equals(cmd)) {
                if (rlTimeFragment != null && isCreat && !isBroadcast) {
                    rlTimeFragment.hide();
                    RealTimeTrackFragment.isStartCmd = false;
                }

            }
        } else if (action.equals("listenerMsg")) {
            // 监听数据回传
            if (isNeededStopAnim() && rlTimeFragment != null) {
                rlTimeFragment.hide();
                RealTimeTrackFragment.isStartCmd = false;
            }
            // Unlike the other actions, a listen result ends the track fragment's command state
            // whether or not the device changed.
            if (rlTimeFragment != null) {
                rlTimeFragment.hide();
                RealTimeTrackFragment.isStartCmd = false;
            }
            if (!isBroadcast) {
                mTabsAdapter.setOntabNeedChangeIterFrag(!isCreat);
                changeCurrentTab(TAB_INTERAC);// 如果是后台进来，切换到Tab1;否则在当前tab
            } else {
                // Broadcast path: the timeline entry is posted to `handler` as addRec so the track
                // fragment's reflashREC runs on the main thread.
                TimeLineBean tlb = (TimeLineBean) intent.getSerializableExtra("data");
                if (tlb != null) {
                    Message msg = new Message();
                    msg.what = -78;
                    msg.obj = tlb;
                    handler.sendMessage(msg);
                }

            }
            interactiveFragment.addRecordToList_tlb(intent, isBroadcast);

        } else if (action.equals("systemMsg")) {
            if (isBroadcast) {
                NotifyUtils.notify(getBaseContext());
                showSys3user(intent, isBroadcast);
            } else {
                Bundle extras = intent.getExtras();
                LocBean locbean = (LocBean) extras.getSerializable("data");
                String title = extras.getString("title");
                String des = extras.getString("des");
                String msg = des;
                Intent intent2 = new Intent(MainActivity.this, LogsSysMapsActivity.class);
                intent2.putExtra("lat", locbean.getLatitude());
                intent2.putExtra("lng", locbean.getLongitude());
                intent2.putExtra("radius", locbean.getRange());
                intent2.putExtra("from", locbean.getFrom());
                intent2.putExtra("time", locbean.getTimestamp());
                intent2.putExtra("title", title);
                intent2.putExtra("message", msg);
                startActivity(intent2);
            }
        } else if ("refresh_or_stop_record".equals(action)) {
            // 关闭可能出现的冲突
            stopRecord(false);
        }

    }

    /**
     * Builds a style-1 message window whose look button carries the location data; the isBroadcast
     * argument is not read.
     */
    private void showSys3user(Intent intent, boolean isBroadcast) {
        LocBean locbean = (LocBean) intent.getSerializableExtra("data");
        String title = intent.getStringExtra("title");
        String des = intent.getStringExtra("des");
        String msg = des;
        MessageWindow window = new MessageWindow(MainActivity.this);
        window.setWindowStyle(1);
        window.setLookClickListenner(locbean.getLatitude(),
                locbean.getLongitude(), locbean.getRange(),
                locbean.getTimestamp(), title, msg, locbean.from);
        // A timestamp of 0 falls back to the current time; currentTimeMillis is divided by 1000
        // because convertToTime receives seconds here, e.g. 5000 ms becomes 5.
        long ts = locbean.getTimestamp();
        String time;
        if ("".equals(ts) || ts == 0) {
            time = ConvertUtil.convertToTime(System.currentTimeMillis() / 1000);
        } else {
            time = ConvertUtil.convertToTime(ts);
        }
        window.showMessageWindow(title, time, msg);
    }

    /**
     * 个推打开
     **/
    private void showMsg(Intent intent, boolean isBroadcast) {
        // Popup for a recording push: hello_record and sos_record get their own text, with the SOS
        // style added for the latter, and any other cmd leaves the message empty. The window
        // receives the file name, token and interactive-tab dot for playback.
        PushMsgBRObject msgdata;
        if (isBroadcast)
            msgdata = (PushMsgBRObject) intent.getSerializableExtra("data");
        else
            msgdata = (PushMsgBRObject) intent.getExtras().getSerializable(
                    "data");
        String cmd = msgdata.getCmd();
        String pid = msgdata.getPid();
        // Looks up the kid's name for the pushed pid so the text names the right child even when
        // another device is selected.
        String name = BearApplication.getInstance().getNameOfkid(pid);
        MessageWindow window = new MessageWindow(MainActivity.this);
        long ts = msgdata.getTs();
        String time, message = "";
        String title = "录音提醒";
        window.setWindowStyle(0);
        if ("".equals(ts) || ts == 0) {
            time = ConvertUtil.convertToTime(System.currentTimeMillis() / 1000);
        } else {
            time = ConvertUtil.convertToTime(ts);
        }
        if ("hello_record".equals(cmd)) {
            message = "您的" + name + "发来一段最新录音。";
        } else if ("sos_record".equals(cmd)) {
            message = "您的" + name + "发来紧急求救录音。";
            window.showSOS();
        }
        window.setRecordListenner(msgdata.getFn(), msgdata.getToken(),
                ivtab1Dot);
        window.showMessageWindow(title, time, message);
    }

    /**
     * Does not call super, so nothing is written to outState and savedInstanceState in onCreate
     * brings back no view or fragment state from this activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // `base` must exist and receive its context and toolbar before initTabs, which calls
        // initTrackToolBar and so base.setToolbar.
        base = new LQMBaseActivity();
        setContentView(R.layout.layout_main);
        clickMap = new HashMap<String, String>();
        base.mContext = this;
        Toolbar _toolbar = (Toolbar) findViewById(R.id._toolbar1);
        base.findAndRegisterView(_toolbar);
        initGeoSearch();

        // Registered with the application so that a confirmed back press can finish every listed
        // activity through finishActivities.
        BearApplication.getInstance().activities.add(this);
        // 软键盘
        View viewMain = findViewById(R.id.ll_main);
        SimCodeUtil.instance().modifyApplicationSimCode();
        initMenu();
        initLeftMenuDevInfoView();
        setTabsVPager(savedInstanceState);
        viewTabBar = findViewById(R.id.view_tab_bar);
        KeyBoardUtils.changeInputViewPosition(viewMain, viewTabBar,
                interactiveFragment);
        // The device list utility calls downLoadDevInfoDone when fresh device data arrives;
        // setLeftDevInfo then fills the menu from whatever data is cached.
        DevListUtil.getInstance().setOnDownDevInfoDoneLitener(this);
        setLeftDevInfo("onCreate");
        // Must run before getGpsLoc below, which reads isNeedShowGuidePager to decide whether the
        // first fetch may show a progress dialog.
        checkshowGuidePage();
        isFirstGetLoc = true;
        checkDevList();
        // First location fetch after 1000 ms, with a progress dialog only if the guide is not
        // going to appear.
        getGpsLoc(1000, !isNeedShowGuidePager);
        initReciever();
        // Handles the launching intent last, once tabs, receivers and the location timer exist, so
        // detalAction can switch tabs and reach fragments.
        onIntent(getIntent(), true);
        BearApplication.getInstance().initUmengUpdate();
    }

    /**
     * Registers three receivers and initialises the time-tick singleton; unregisterReceivers
     * undoes all of them in onDestroy. Because it unregisters TimeTickReceiver.newInstance(), that
     * call must return the same receiver that init registered here.
     */
    private void initReciever() {
        mainReceiver = new MainReceiver(this);
        IntentFilter filter = mainReceiver.getIntentFilter();
        registerReceiver(mainReceiver, filter);

        mSmsResultReceiver = new SmsResultReceiver();
        filter = mSmsResultReceiver.getIntentFilter();
        mSmsResultReceiver.setOnSendSmsResultListener(this);
        registerReceiver(mSmsResultReceiver, filter);
        mWorkConnectionStateReceiver = new NetWorkConnectionStateReceiver(this);
        registerReceiver(mWorkConnectionStateReceiver,
                mWorkConnectionStateReceiver.getIntentFilter());
        TimeTickReceiver.newInstance().init(this);
    }

    /**
     * The drag listener callbacks are empty, so opening or closing the menu only moves the layout;
     * every row click goes to onClick.
     */
    private void initMenu() {
        myDL = (DragLayout) findViewById(R.id.myDrag);
        myDL.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {
            }

            @Override
            public void onDrag(float percent) {
            }

            @Override
            public void onClose() {
            }
        });
        // leftMenu
        findViewById(R.id.menu_1).setOnClickListener(this);
        findViewById(R.id.menu_2).setOnClickListener(this);
        findViewById(R.id.menu_3).setOnClickListener(this);
        findViewById(R.id.menu_4).setOnClickListener(this);
        findViewById(R.id.menu_5).setOnClickListener(this);
        findViewById(R.id.menu_6).setOnClickListener(this);
        findViewById(R.id.bottomMenu_A).setOnClickListener(this);
        findViewById(R.id.bottomMenu_B).setOnClickListener(this);
    }

    /**
     * Triggers a device list refresh only when no pid is cached yet.
     */
    private void checkDevList() {
        boolean isEmpty = DevListUtil.getInstance().pidList.isEmpty();
        if (isEmpty) {
            DevListUtil.getInstance().refresh(getBaseContext(), true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initGeoSearch();
        onIntent(intent, false);
    }

    /**
     * Reads the notify, isForeground and pid extras. neededStopAnim runs first, comparing pid with
     * the device held before any switch. A foreground intent with an empty pid returns early,
     * skipping notify handling. Otherwise a foreground intent selects that device and refreshes
     * the menu and interactive toolbar. For notify intents the device changes only when pid is
     * present and differs, and detalAction then runs as a non-broadcast.
     */
    private void onIntent(Intent intent, boolean isCreat) {
        boolean booleanExtra = intent.getBooleanExtra("notify", false);
        boolean isForeground = intent
                .getBooleanExtra("isForeground", false);
        String pid = intent.getStringExtra("pid");
        neededStopAnim(pid);
        if (isForeground) {
            if (TextUtils.isEmpty(pid))
                return;
            BearApplication.getInstance().setCurrentDevice(pid);
            setLeftDevInfo("onIntent");
            initInteractiveToolBar(pid);
        }
        if (booleanExtra) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(pid) || BearApplication.deviceId.equals(pid)) {

            } else {
                BearApplication.getInstance().setCurrentDevice(pid);
            }
            detalAction(intent, action, false, isCreat);
        }
    }

    /**
     * Set by neededStopAnim and cleared by isNeededStopAnim on its first read.
     */
    private boolean needstopAnimOfRlt = false;

    /**
     * Worked cases: currentId "A" with pid "B" gives true, pid "A" gives false, and a null pid
     * gives true, because "A".equals(null) is false; with no currentId the result is always true.
     */
    private void neededStopAnim(String pid) {
        if (currentId != null) {
            if (!currentId.equals(pid))
                needstopAnimOfRlt = true;
            else
                needstopAnimOfRlt = false;
        } else
            needstopAnimOfRlt = true;
    }

    private boolean isNeededStopAnim() {
        boolean _b = needstopAnimOfRlt;
        needstopAnimOfRlt = false;
        return _b;
    }

    /**
     * The QR icon opens device details directly, while the header row goes through onClick and
     * returns a result.
     */
    private void initLeftMenuDevInfoView() {
        findViewById(R.id.menuheader).setOnClickListener(this);
        tv_baby_name = (TextView) findViewById(R.id.tv_baby_name);
        tv_vip = (TextView) findViewById(R.id.tv_vip);
        tv_baby_deviceid = (TextView) findViewById(R.id.tv_baby_deviceid);
        cb_baby_gender = (CheckBox) findViewById(R.id.cb_baby_gender);
        iv_baby_head = (RoundImageView) findViewById(R.id.iv_baby_head);
        findViewById(R.id.iv_qrcode).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getBaseContext(),
                                DeviceInfosActivity.class));
                    }
                });
    }

    /**
     * `from` is only logged. currentId is updated even when the device is missing from the map,
     * but the views change only when an entry exists.
     */
    private void setLeftDevInfo(String from) {
        LogUtils.e("setLeftDevInfo", "from:" + from);
        currentId = BearApplication.deviceId;
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
        if (deviceMap.get(currentId) != null) {
            String nameOfKid = deviceMap.get(currentId).getNameOfKid();
            String sex = deviceMap.get(currentId).getSex();
            String receipt = deviceMap.get(currentId).getReceipt();
            tv_baby_name.setText(nameOfKid == null ? getString(R.string.name_of_kid_default) : nameOfKid);
            tv_baby_deviceid.setText(String.format(
                    getString(R.string.baby_device_id), currentId));
            // Gender is stored as text and compared with the localized girl string, so a checked
            // box means girl.
            if (sex != null && sex.equals(getString(R.string.girl))) {
                cb_baby_gender.setChecked(true);
            } else
                cb_baby_gender.setChecked(false);
            // The SD-card copy is shown at once, and setImage then starts a download that may
            // replace it; a null receipt is passed as an empty string.
            Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(currentId);
            setImage(bitmap, receipt == null ? "" : receipt);
            setDeviceVip(currentId);
        }
    }

    /**
     * The VIP label changes only when a profile exists: vip 1 shows it and any other value hides
     * it, while a missing profile leaves the label as it was.
     */
    private void setDeviceVip(String pid) {
        if (tv_vip != null) {
            ProfileBean profile = BearApplication.getInstance().getProfile(pid);
            if (profile != null) {
                if (profile.getVip() == 1) {
                    tv_vip.setVisibility(View.VISIBLE);
                } else
                    tv_vip.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shows the cached or default head at once, then runs DownloadImageRunnable on the shared pool
     * with `handler` and currentId; case 6 of `handler` saves and shows an image message that
     * carries "image" and "deviceId".
     */
    private void setImage(Bitmap bitmap, String receipt) {
        LogUtils.e("---Main", "setImage: " + bitmap);
        if (bitmap != null) {
            iv_baby_head.setImageBitmap(bitmap);
        } else {
            iv_baby_head.setImageResource(R.drawable.icon_head_baby_default);
        }
        DownloadImageRunnable downloadImg = new DownloadImageRunnable(
                getBaseContext(), handler, currentId);
        downloadImg.setReceipt(receipt);
        EventHandlingPoolUtils.newInstance().execute(downloadImg);
    }

    /**
     * Order matters: views, then the fragment list, then the pager, because initTabs needs all
     * three; savedInstanceState is not read.
     */
    private void setTabsVPager(Bundle savedInstanceState) {
        initTabsView();
        addFragments();
        mTabs_viewPager = (CustomViewPager) findViewById(R.id.tabs_viewPager);
        initTabs();
    }

    private void initTabsView() {
        tab0 = findViewById(R.id.tab0);
        tab1 = findViewById(R.id.tab1);
        tab2 = findViewById(R.id.tab2);
        tab3 = findViewById(R.id.tab3);
        tab4 = findViewById(R.id.tab4);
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
        ivtab1Dot = (ImageView) findViewById(R.id.iv_tab1_dot);
        ivtab2Dot = (ImageView) findViewById(R.id.iv_tab2_dot);
    }

    /**
     * Adds the fragments in TAB_TRACK..TAB_MORE order; TabsAdapter pages, the icon arrays and the
     * fragments.get(currentTab) cast all rely on this order.
     */
    private void addFragments() {
        fragments.add(rlTimeFragment);
        fragments.add(interactiveFragment);
        fragments.add(squareFragment);
        fragments.add(studyFragment);
        fragments.add(moreFragment);
    }

    /**
     * Each tab view gets a TabsListener for its index. The adapter is built on the pager and
     * fragment list, and the pager opens on the track tab. The interactive fragment's handler and
     * list are kept for polling.
     */
    private void initTabs() {
        tab0.setOnClickListener(new TabsListener(TAB_TRACK));
        tab1.setOnClickListener(new TabsListener(TAB_INTERAC));
        tab2.setOnClickListener(new TabsListener(TAB_SQUE));
        tab3.setOnClickListener(new TabsListener(TAB_STUDY));
        tab4.setOnClickListener(new TabsListener(TAB_MORE));
        mTabsAdapter = new TabsAdapter(this, mTabs_viewPager, fragments);
        // Margin in pixels between pages.
        mTabs_viewPager.setPageMargin(12);
        mTabs_viewPager.setAdapter(mTabsAdapter);
        changeCurrentTab(TAB_TRACK);//默认是TAB_TRACK
        initTrackToolBar(BearApplication.deviceId);
        if (mHandler == null) {
            mHandler = interactiveFragment.getHandler();
        }
        mList = interactiveFragment.getList();
        // A limit of 5 covers the four pages beside any current page, so no fragment of the five
        // is dropped while tabs change.
        mTabs_viewPager.setOffscreenPageLimit(5);
    }

    /**
     * 刷新实时追踪页的标题栏
     */
    private void changeTabandTittle() {
        this.initTrackToolBar(BearApplication.deviceId);
    }

    /**
     * Tab clicks jump without animation and mark the adapter so the interactive page refreshes;
     * swiping is off on the track tab and on for every other tab.
     */
    private class TabsListener implements OnClickListener {
        private int index;

        public TabsListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            mTabsAdapter.setOntabNeedChangeIterFrag(true);
            mTabs_viewPager.setCurrentItem(index, false);
            switch (index) {
                case TAB_TRACK:
                    mTabs_viewPager.setCanScroll(false);
                    break;

                default:
                    mTabs_viewPager.setCanScroll(true);
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActivityPause = false;
    }

    /**
     * Restarts polling only when the interactive tab is shown; mHandler may still be null if the
     * fragment returned none in initTabs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        isActivityPause = false;
        if (mHandler != null) {
            if (currentTab == TAB_INTERAC)
                looping();
            if (interactiveFragment != null)
                interactiveFragment.notifyListDataChange();
        }

    }

    /**
     * Set when a location arrives, cleared again by the delayed check in getGpsLoc.
     */
    private boolean hasGetGpsLoc;

    /**
     * Cancels any running schedule, ignoring failures, then runs LocTimers after delayMillis and
     * every 600 * 1000 = 600000 ms (ten minutes). After 1500 ms, if no location arrived, the track
     * tab is shown and needProgress is set, a progress dialog appears; if one did arrive the flag
     * is reset. Example: delay 1000 fetches at 1 s and checks at 1.5 s.
     */
    private void getGpsLoc(int delayMillis, final boolean needProgress) {
        try {
            CmdTimer.getInstanse().cancel();
        } catch (Exception e) {

        }
        LocTimers locTimers = new LocTimers(this, handler, BearApplication.deviceId,
                geocodeSearch);
        CmdTimer.getInstanse().schedule(locTimers, delayMillis, 600 * 1000);
        if (handler == null)
            return;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (hasGetGpsLoc) {
                    hasGetGpsLoc = false;
                } else {
                    if (currentTab == 0 && needProgress)
                        showProgressDialog("获取手表位置中...",false);
                }
            }
        }, 1500);
    }

    /**
     * Time in ms of the last back press that showed the exit toast.
     */
    private long firstTime;

    /**
     * Priority: an open guide swallows every key, an open drawer closes, and study edit mode
     * exits, each returning before super so the back key does not finish the activity. A second
     * back press within 2000 ms clears notifications and finishes all activities. Example: presses
     * at 0 and 1500 ms exit; presses at 0 and 2500 ms show the toast again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mGuiderWindow != null && mGuiderWindow.isShowing())
            return false;
        if (myDL.isOpen()) {
            myDL.close();
            return false;
        } else if (currentTab == TAB_STUDY && studyFragment.isEditStatus()) {
            studyFragment.hideEdit();
            initStudyToolbarDefault();
            return false;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                long secondTime = System.currentTimeMillis();
                if (secondTime - firstTime > 2000) {
                    ToastUtil.show(this, "再按一次退出邦邦熊");
                    firstTime = secondTime;
                    return true;
                }
                try {
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancelAll();
                } catch (Exception e) {
                }
                BearApplication.getInstance().finishActivities();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps left-menu IDs to target activities. Baby info, contacts and device management start
     * with request code 0, and onActivityResult reacts to their result codes. Add-device receives
     * a "type" extra holding "MainActivity".
     */
    @Override
    public void onClick(View v) {
        Class<?> cls = null;
        boolean startResult = false;
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.menuheader: // 宝贝详细信息
                cls = BabyInfoActivity.class;
                startResult = true;
                break;

            case R.id.menu_1: // 电子围栏
                cls = GeofenceListActivity.class;
                break;
            case R.id.menu_2: // 获得勋章
                cls = AwardActivity.class;
                break;
            case R.id.menu_3: // 计步器
                cls = PedometerActivity.class;
                break;
            case R.id.menu_4: // 日志记录
                cls = LogsActivity.class;
                break;
            case R.id.menu_5: // 会员信息
                cls = MemberActivity.class;
                break;
            case R.id.menu_6: // 亲情号码
                cls = ContactsActivity.class;
                startResult = true;
                break;
            case R.id.bottomMenu_A: // 添加设备
                cls = AddNewDeviceActivity.class;
                intent.putExtra("type", MainActivity.class.getSimpleName());
                break;
            case R.id.bottomMenu_B: // 设备管理
                cls = DevManageActivity.class;
                startResult = true;
                break;
            default:
                break;
        }
        if (cls != null) {
            if (startResult) {
                intent.setClass(this, cls);
                startActivityForResult(intent, 0);
            } else {
                intent.setClass(this, cls);
                startActivity(intent);
            }
        }

    }

    public void openItemsMenu() {
        myDL.open();
    }

    public void closeItemsMenu(){
        myDL.close();
    }

    /**
     * 切换TabIcon
     *
     * @param cindex 当前要切换得tab
     */
    private void changeTabIcon(int cindex) {
        // 还原之前tab的图标
        switch (currentTab) {
            // currentTab still holds the tab being left, because onTabChanged calls this before
            // assigning the new index, so this switch restores that tab's normal icon and text
            // colour.
            case TAB_TRACK:
                iv_tab0.setImageDrawable(getResources().getDrawable(
                        mImg_origArray[0]));
                tv_tab0.setTextColor(getResources().getColor(
                        R.color.color_tab_text_nor));
                break;
            case TAB_INTERAC:
                iv_tab1.setImageDrawable(getResources().getDrawable(
                        mImg_origArray[1]));
                tv_tab1.setTextColor(getResources().getColor(
                        R.color.color_tab_text_nor));
                break;
            case TAB_SQUE:
                iv_tab2.setImageDrawable(getResources().getDrawable(
                        mImg_origArray[2]));
                tv_tab2.setTextColor(getResources().getColor(
                        R.color.color_tab_text_nor));
                break;
            case TAB_STUDY:
                iv_tab3.setImageDrawable(getResources().getDrawable(
                        mImg_origArray[3]));
                tv_tab3.setTextColor(getResources().getColor(
                        R.color.color_tab_text_nor));
                break;
            case TAB_MORE:
                iv_tab4.setImageDrawable(getResources().getDrawable(
                        mImg_origArray[4]));
                tv_tab4.setTextColor(getResources().getColor(
                        R.color.color_tab_text_nor));
                break;
            default:
                break;
        }
        // Highlights the new tab; an index outside 0..4 highlights nothing.
        switch (cindex) {
            case TAB_TRACK:
                iv_tab0.setImageDrawable(getResources().getDrawable(
                        mImg_openArray[0]));
                tv_tab0.setTextColor(getResources().getColor(
                        R.color.color_tab_text_pre));
                break;
            case TAB_INTERAC:
                iv_tab1.setImageDrawable(getResources().getDrawable(
                        mImg_openArray[1]));
                tv_tab1.setTextColor(getResources().getColor(
                        R.color.color_tab_text_pre));
                break;
            case TAB_SQUE:
                iv_tab2.setImageDrawable(getResources().getDrawable(
                        mImg_openArray[2]));
                tv_tab2.setTextColor(getResources().getColor(
                        R.color.color_tab_text_pre));
                break;
            case TAB_STUDY:
                iv_tab3.setImageDrawable(getResources().getDrawable(
                        mImg_openArray[3]));
                tv_tab3.setTextColor(getResources().getColor(
                        R.color.color_tab_text_pre));
                break;
            case TAB_MORE:
                iv_tab4.setImageDrawable(getResources().getDrawable(
                        mImg_openArray[4]));
                tv_tab4.setTextColor(getResources().getColor(
                        R.color.color_tab_text_pre));
                break;
            default:
                break;
        }
        // Selecting a tab clears its own red dot, and only tabs 1 and 2 have one.
        hideTabRedDot(cindex);
    }

    /**
     * tab切换
     *
     * @param index      点击按钮得Tab
     * @param isSetCanVP 切换到互动tab时是否需要刷新互动页
     */
    public void onTabChanged(int index, boolean isSetCanVP) {
        // Logs an analytics event with the tab name, then updates icons before currentTab changes
        // so changeTabIcon can still see the old tab.
        String tabName = getTabName(index);
        clickMap.put("type", tabName);
        MobclickAgent.onEvent(getBaseContext(), "MainAcTabClick", clickMap);
        changeTabIcon(index);
        currentTab = index;
        KeyBoardUtils.hideKeybord(MainActivity.this);
        // Scrolling is enabled here and switched off again only for the track tab.
        mTabs_viewPager.setCanScroll(true);
        // Every tab except interactive cancels polling by clearing the shared handler and
        // isLooping; each tab rebuilds its own toolbar.
        if (currentTab == TAB_TRACK) {
            initTrackToolBar(BearApplication.deviceId);
            isLooping = false;
            mHandler.removeCallbacksAndMessages(null);
            mTabs_viewPager.setCanScroll(false);// Tab0实时跟踪,不允许向左滑动切换到Tab1
        } else if (currentTab == TAB_INTERAC) {
            initInteractiveToolBar(BearApplication.deviceId);
            isActivityPause = false;
            if (isSetCanVP)
                interactiveFragment.onResume();
            looping();
        } else if (currentTab == TAB_SQUE) {
            final String url = squareFragment.getCurrUrl();
            changeSquareToolbar(url);
            mHandler.removeCallbacksAndMessages(null);
            isLooping = false;
            squareFragment.hideRefresh();
            squareFragment.scrollTop();// 回本顶部
        } else if (currentTab == TAB_STUDY) {
            boolean isEdit = studyFragment.isEditStatus();
            if (isEdit)
                initStudyToolbarPushEdit();
            else
                initStudyToolbarDefault();
            mHandler.removeCallbacksAndMessages(null);
            isLooping = false;
            if (isPidChanged) {
                studyFragment.initData();
                isPidChanged = false;
            }
            checkStreamVolume();
        } else if (currentTab == TAB_MORE) {
            initMoreToolBar();
            mHandler.removeCallbacksAndMessages(null);
            isLooping = false;
        }
        // The toolbar message dot shows only when there is a new square message and the square
        // page is on a home or task-list URL; every other case hides it.
        if (hasNewSquareMsg && currentTab == TAB_SQUE) {
            String url = squareFragment.getCurrUrl();
            if (!"".equals(url) && url != null) {// 防止空指针
                if (url.contains("homePage") || url.contains("initHomePage")
                        || url.equals("http://square.example")
                        || url.contains("taskList")) {
                    base.showMsgRedot();
                } else
                    base.hideMsgRedot();
            } else
                base.hideMsgRedot();
        } else
            base.hideMsgRedot();
        // Any tab change stops playback in all three fragments, passing true to the interactive
        // one.
        stopRecord(true);
        // Leaving the study tab also leaves its edit mode.
        if (studyFragment != null && currentTab != TAB_STUDY) {
            boolean isEditStatus = studyFragment.isEditStatus();
            if (isEditStatus) {
                studyFragment.hideEdit();
            }
        }
    }

    /**
     * Maps 0..4 to analytics labels; any other index yields "tab".
     */
    private String getTabName(int index) {
        String tabName = "tab";
        switch (index) {
            case 0:
                tabName = "Tab_Track";
                break;
            case 1:
                tabName = "Tab_Interac";
                break;
            case 2:
                tabName = "Tab_Sque";
                break;
            case 3:
                tabName = "Tab_Study";
                break;
            case 4:
                tabName = "Tab_More";
                break;
            default:
                break;
        }
        return tabName;
    }

    /**
     * Does nothing while paused.
     */
    private void stopRecord(boolean stopInteracRecord) {
        if (!isActivityPause) {
            rlTimeFragment.stopPlayRecord();
            interactiveFragment.stopPlayRecord(stopInteracRecord);
            studyFragment.stopPlayRecord();
        }
    }

    /**
     * 实时追踪tab0的标题栏
     */
    private void initTrackToolBar(String pid) {
        // The title is the kid's name, the default kid name when that is empty, or the generic
        // track title when pid is "" or unknown. The left slot opens the drawer, the centre opens
        // the device picker under base.viewToolAnchor, and the right opens history.
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
        String centerTitle = getString(R.string.baby_track);
        if (!"".equals(pid)) {
            Device device = deviceMap.get(pid);
            if (device != null) {
                String nameOfKid = device.getNameOfKid();
                if ("".equals(nameOfKid) || nameOfKid == null)
                    nameOfKid = getString(R.string.name_of_kid_default);
                centerTitle = nameOfKid;
            }
        }
        base.setToolbar(-1, 0, "菜单", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                openItemsMenu();
            }
        }, this);
        base.setToolbar(0, R.drawable.icon_device_list,
                centerTitle, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showChangeDevicePopWindow(base.viewToolAnchor);

                    }
                }, this);
        base.setToolbar(1, 0, getString(R.string.track),
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MainActivity.this,
                                HistoryActivity.class));
                    }
                }, this);

    }

    /**
     * 互动留言tab的标题栏
     */
    private void initInteractiveToolBar(String pid) {
        // Same title rules as the track toolbar. The drawer button waits 400 ms when the keyboard
        // is up so it can hide first, and the right button clears the message list.
        HashMap<String, Device> deviceMap = DevListUtil.getInstance().deviceMap;
        String centerTitle = getString(R.string.interactive);
        if (!"".equals(pid)) {
            Device device = deviceMap.get(pid);
            if (device != null) {
                String nameOfKid = device.getNameOfKid();
                if ("".equals(nameOfKid) || nameOfKid == null)
                    nameOfKid = getString(R.string.name_of_kid_default);
                centerTitle = nameOfKid;
            }
        }
        base.setToolbar(-1, 0, "菜单", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                int delayMillis = 0;
                if (KeyBoardUtils.isKeyBoardShow) {
                    delayMillis = 400;
                }
                KeyBoardUtils.hideKeybord(MainActivity.this);
                myDL.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        openItemsMenu();
                    }
                }, delayMillis);
            }
        }, this);

        base.setToolbar(0, R.drawable.icon_device_list,
                centerTitle, new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showChangeDevicePopWindow(base.viewToolAnchor);
                    }
                }, this);
        base.setToolbar(1, 0, "清空", new OnClickListener() {

            @Override
            public void onClick(View v) {
                interactiveFragment.cleanList();
            }
        }, this);
    }

    /**
     * tab2 邦邦广场页面 消息中心 个人中心 分享
     */
    public void initSqueToolBar(int l, String lText, String m, int r,
                                OnClickListener listener_L, OnClickListener listener_R) {
        // Slots -1, 0 and 1 are left, centre and right; the centre has no listener and the right
        // button never has text.
        base.setToolbar(-1, l, lText, listener_L, this);
        base.setToolbar(0, 0, m, null, this);
        base.setToolbar(1, r, "", listener_R, this);
    }

    /**
     * Study default: only a centre title, with empty side slots without listeners.
     */
    private void initStudyToolbarDefault() {
        base.setToolbar(-1, 0, "", null, this);
        base.setToolbar(0, 0, getString(R.string.study), null,
                this);
        base.setToolbar(1, 0, "", null, this);
    }

    /**
     * The left button leaves edit mode. Its cast of fragments.get(currentTab) to StudyFragment
     * holds only while currentTab is TAB_STUDY.
     */
    public void initStudyToolbarPushEdit() {
        base.setToolbar(-1, -11, "default", new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                StudyFragment fragment = (StudyFragment) fragments
                        .get(currentTab);
                fragment.hideEdit();
                initStudyToolbarDefault();
            }
        }, this);
        base.setToolbar(0, 0, getString(R.string.study), null,
                this);
        base.setToolbar(1, 0, "", null, this);
    }

    /**
     * Only the centre title is set.
     */
    private void initMoreToolBar() {
        base.setToolbar(-1, 0, "", null, this);
        base.setToolbar(0, 0, getString(R.string.more), null,
                this);
        base.setToolbar(1, 0, "", null, this);
    }

    /**
     * 定时轮询互动留言列表
     */
    public void looping() {
        // One chain at a time: later calls return while isLooping is true.
        if (isLooping)
            return;
        LogUtils.wtf("looping*****", "isLooping start");
        isLooping = true;
        // Ticks at 2 s, then every loopTime, e.g. 2 s, 32 s, 62 s. Each tick stops the chain if
        // the activity paused (also clearing the pause flag), if isLooping was cleared, or if a
        // recording is playing. Otherwise it runs a new timeline task on the shared list and
        // reposts itself.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isActivityPause) {
                    LogUtils.e("***********looping",
                            "looping stop, activity pause|");
                    isActivityPause = false;
                    isLooping = false;
                    return;
                }
                if (!isLooping) {
                    LogUtils.e("***********looping", "looping stop");
                    return;
                }
                // 获取当前是否在播放录音
                if (interactiveFragment.isRecordPlaying()) {
                    LogUtils.e("***********looping", "looping stop, isPlaying");
                    isLooping = false;
                    return;
                }
                LogUtils.e("looping***********", "looping one time");
                mTimeLineTask = new TimeLineServerTaskNew(
                        getApplicationContext(), mList, mHandler);
                mTimeLineTask.execute();// 刷新列表
                mHandler.postDelayed(this, loopTime);
            }
        }, 2000);

    }

    /* 切换设备显示设备列表 */
    private void showChangeDevicePopWindow(View v) {
        // Built on the cached pid list and device map; a choice comes back through
        // changeCurrentPid.
        DevicePopupWindow window = new DevicePopupWindow(this,
                DevListUtil.getInstance().pidList, DevListUtil.getInstance().deviceMap);
        window.setOnGetCurrentPid(this);
        window.windowShow(v);
    }

    /**
     * onStop cancelled the location timer, so it restarts here without a progress dialog; the
     * message list reloads only when the fragment's static flag asks for it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getGpsLoc(1000, false);
        if (InteractiveFragment.needReFresh)
            interactiveFragment.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The poll chain notices this flag at its next tick and stops.
        isActivityPause = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops location polling while the activity is not visible; onRestart schedules it again.
        CmdTimer.getInstanse().cancel();
    }

    @Override
    protected void onDestroy() {
        // Cancels the timer and the latest timeline task, sends a "window_close" broadcast,
        // unregisters receivers, stops location, closes the guide and dismisses the progress
        // dialog.
        super.onDestroy();
        CmdTimer.getInstanse().cancel();
        Intent intent = new Intent("window_close");
        sendBroadcast(intent);
        if (mTimeLineTask != null)
            mTimeLineTask.cancel(true);
        unregisterReceivers();
        if (rlTimeFragment != null) {
            rlTimeFragment.stopLocation();
        }
        if (mGuiderWindow != null && mGuiderWindow.isShowing())
            mGuiderWindow.cancel();
        dismissProgressDialog();
    }

    /**
     * Null checks cover receivers that were never created; the time-tick receiver is unregistered
     * without a check.
     */
    private void unregisterReceivers() {
        if (mainReceiver != null)
            unregisterReceiver(mainReceiver);
        if (mSmsResultReceiver != null)
            unregisterReceiver(mSmsResultReceiver);
        if (mWorkConnectionStateReceiver != null)
            unregisterReceiver(mWorkConnectionStateReceiver);
        unregisterReceiver(TimeTickReceiver.newInstance());
    }

    /**
     * 切换宝贝
     */
    @Override
    public void changeCurrentPid(String pid) {
        // A switch is refused while the watch runs a command. Choosing the current device does
        // nothing; otherwise the device is set, the screen refreshes and a location fetch runs
        // after 10 ms with a progress dialog.
        if (RealTimeTrackFragment.isStartCmd()) {
            ToastUtil.show(MainActivity.this, "手表正在执行命令,请稍候切换");
            return;
        } else if (!BearApplication.deviceId.equals(pid)) { // 点击弹出框切换
            BearApplication.getInstance().setCurrentDevice(pid);
            changeMainInfo(pid);
            getGpsLoc(10, true);
        }
    }

    /**
     * On the interactive tab, polling is cleared and started again, because looping() returns
     * early while isLooping is set. The track fragment always drops its markers and restarts
     * location, the menu is refreshed, and the study tab is flagged to reload.
     */
    private void changeMainInfo(String pid) {
        if (currentTab == TAB_INTERAC) {
            initInteractiveToolBar(pid);
            interactiveFragment.onResume();
            mHandler.removeCallbacksAndMessages(null);
            isLooping = false;
            looping();
        }
        if (currentTab == TAB_TRACK)
            initTrackToolBar(pid);
        if (rlTimeFragment != null) {
            rlTimeFragment.cleanMarker();
            rlTimeFragment.stopLocation();
            rlTimeFragment.initLoaction(false);
            rlTimeFragment.initCallButton();
        }
        setLeftDevInfo("changeCurrentPid");
        isPidChanged = true;
    }

    /**
     * Reacts to resultCode only, never requestCode. 20 refreshes device info, 654 returns to track
     * and shows the guide after 100 ms, 530 updates square counts by work ID, 531 turns the guide
     * off, 533 reloads the square, and 733 resets the square account and page and refreshes the
     * message list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 20) {
            setLeftDevInfo("onActivityResult");
            changeMainInfo(BearApplication.deviceId);
        } else if (resultCode == 654) {
            changeCurrentTab(TAB_TRACK);//默认是TAB_TRACK
            isNeedShowGuidePager = true;
            startGuide(100);
        } else if (resultCode == 530) {
            if (data != null) {
                String updateWorkIdG = data.getStringExtra("updateWork_good");
                String updateWorkIdC = data.getStringExtra("updateWork_comm");
                // Each work ID is applied only when present and non-empty, so either count can be
                // updated alone.
                if (!"".equals(updateWorkIdG) && updateWorkIdG != null) {
                    squareFragment.updateGoodNumByWorkId(updateWorkIdG);
                }
                if (!"".equals(updateWorkIdC) && updateWorkIdC != null) {
                    squareFragment.updateCommentNumByWorkId(updateWorkIdC);
                }
            }
        } else if (resultCode == 531) {
            isNeedShowGuidePager = false;
            changeCurrentTab(TAB_TRACK);
        } else if (resultCode == 533) {
            if (squareFragment != null) {
                squareFragment.reload();
            }
        } else if (resultCode == 733) {
            if (squareFragment != null) {
                String currUrl = squareFragment.getCurrUrl();
                squareFragment.setAcc();
                currUrl = "http://square.example";
                squareFragment.changeWebViewUrl(currUrl);
            }
            if (interactiveFragment != null) {
                interactiveFragment.notifyListDataChange();
            }
        }
    }

    /**
     * The first matching substring wins, so the order of these checks is part of the behaviour; a
     * URL containing both "my" and "viewWork", for example, gets the Mine title. Home-like URLs,
     * unmatched URLs and empty or null URLs all get the message and user buttons.
     */
    public void changeSquareToolbar(final String url) {
        if (!"".equals(url) && url != null) {
            if (url.contains("homePage") || url.contains("initHomePage") || url.equals("http://square.example") || url.contains("taskList")) {// qq邦邦广场首页
                initSqueToolBar(
                        R.drawable.icon_message,
                        "",
                        getString(R.string.square),
                        R.drawable.icon_user,
                        squareFragment.toMessageURL(),
                        squareFragment.toMyURL());
            } else if (url.contains("my")) {// qq邦邦广场"我的"
                initSqueToolBar(-11, "default", getString(R.string.mine), 0,
                        squareFragment.goBackURL(),
                        null);
            } else if (url.contains("viewMyWork")) {// qq邦邦广场"我的作品"
                initSqueToolBar(-11, "default", getString(R.string.my_work), 0,
                        squareFragment.goBackURL(),
                        null);
            } else if (url.contains("workList")) {// qq邦邦广场"参与评论的"
                initSqueToolBar(-11, "default", getString(R.string.view_my_work), 0,
                        squareFragment.goBackURL(),
                        null);
            } else if (url.contains("viewTask")) {// qq邦邦广场"查看任务"
                initSqueToolBar(-11, "default", getString(R.string.view_task), 0,
                        squareFragment.goBackURL(),
                        null);
            } else if (url.contains("publicWork")) {// qq邦邦广场"上传作品"
                initSqueToolBar(-11, "default", getString(R.string.commit_work), 0,
                        squareFragment.goBackURL(),
                        null);
            } else if (url.contains("message") || url.contains("systemMessage")) {// qq邦邦广场"消息中心"
                initSqueToolBar(-11, "default", getString(R.string.message_management), 0,
                        squareFragment.goHomePage(),
                        null);
            } else if (url.contains("findTaskList")) {// qq邦邦广场"邦邦任务"
                initSqueToolBar(-11, "default", getString(R.string.square), 0,
                        squareFragment.goBackURL(),
                        null);
            } else if (url.contains("viewWork")) {// qq邦邦广场"作品详情页面"
                initSqueToolBar(-11, "default", getString(R.string.square), R.drawable.icon_share,
                        squareFragment.goBackURL(),
                        squareFragment.toShareURL());
            } else {
                initSqueToolBar(
                        R.drawable.icon_message,
                        "",
                        getString(R.string.square),
                        R.drawable.icon_user,
                        squareFragment.toMessageURL(),
                        squareFragment.toMyURL());
            }
        } else {
            initSqueToolBar(
                    R.drawable.icon_message,
                    "",
                    getString(R.string.square),
                    R.drawable.icon_user,
                    squareFragment.toMessageURL(),
                    squareFragment.toMyURL());
        }
        // Reapplies the square message flag, so the tab dot reappears after the toolbar rebuild if
        // a message is pending.
        showSquareTabDot(hasNewSquareMsg, 0);
    }

    /**
     * 加载新数据回调
     */
    @Override
    public void downLoadDevInfoDone() {
        // Posted to the UI thread because it updates views; the toolbar changes only for the track
        // and interactive tabs, whose titles show the kid's name.
        LogUtils.e("MainaATY", "downLoadDevInfoDone");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                setLeftDevInfo("downLoadDevInfoDone");
                if (currentTab == TAB_INTERAC) {
                    initInteractiveToolBar(BearApplication.deviceId);
                }
                if (currentTab == TAB_TRACK) {
                    initTrackToolBar(BearApplication.deviceId);
                }
            }
        });
    }

    /**
     * 定时查询数据任务处理
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        // Dispatches on msg.what for location, timeline and image messages.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by detalAction for listen results.
                case addRec:
                    TimeLineBean tlbean = (TimeLineBean) msg.obj;
                    if (rlTimeFragment != null)
                        rlTimeFragment.reflashREC(tlbean);
                    break;
                // getLoc has no break: after updating the track fragment, and showing the SIM
                // window for a new_sim_loc command, it falls through to the -13/-12/-1 handling
                // below.
                case getLoc:
                    LocBean mRightLoc = (LocBean) msg.obj;
                    rlTimeFragment.setmInitLocBean(mRightLoc);
                    if (rlTimeFragment.isResumed()) {
                        rlTimeFragment.resetView(mRightLoc);
                    }
                    if (PushCb.new_sim_loc.getName().equals(mRightLoc.cmd)) {
                        ModifySimCodeWindow.getInstance(MainActivity.this, BearApplication.deviceId).showMessageWindow();
                    }
                    // 继续执行下面获取到定位后的处理
                case -13:
                case -12:
                case -1:
                    // Marks that a location arrived, ends first-fetch mode so reconnects refresh,
                    // and closes the progress dialog.
                    hasGetGpsLoc = true;
                    isFirstGetLoc=false;
                    dismissProgressDialog();
                    break;
                // Saves the downloaded head under the message's deviceId before showing it; a null
                // bitmap leaves the view as it is.
                case 6:// 从服务器获取的头像图片
                    Bitmap bitmap = (Bitmap) msg.getData()
                            .getParcelable("image");
                    if (bitmap != null) {
                        if (bitmap != null) {
                            String deviceId = msg.getData().getString("deviceId");
                            BitmapUtil.saveBitmap(bitmap, deviceId);
                            iv_baby_head.setImageBitmap(bitmap);
                        } else {
                            Bitmap locabitmap = BitmapUtil.getBitmapFromSdCard(currentId);
                            if (locabitmap == null)
                                iv_baby_head.setImageResource(R.drawable.icon_head_baby_default);
                            else
                                iv_baby_head.setImageBitmap(locabitmap);
                        }

                    }
                    break;
                // Any other code just closes the progress dialog.
                default:
                    dismissProgressDialog();
                    break;
            }
        }

    };

    /**
     * Reads the music stream volume and builds a notice dialog with a single dismiss button when
     * the volume is 0.
     */
    private void checkStreamVolume() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume == 0) {
            BaseDialog dialog = new BaseDialog(this);
            dialog.setTitle(R.string.comment);
            dialog.setMessage(R.string.stream_volume_comment);
            dialog.setNegativeButton("我知道了", null);
            dialog.hidePositiveButton();
        }
    }

    /**
     * Only the interactive and square tabs have dots; other indexes are ignored.
     */
    public void showTabRedDot(int tabIndex) {
        if (tabIndex == TAB_INTERAC)
            ivtab1Dot.setVisibility(View.VISIBLE);
        if (tabIndex == TAB_SQUE)
            ivtab2Dot.setVisibility(View.VISIBLE);
    }

    private void hideTabRedDot(int tabIndex) {
        if (tabIndex == TAB_INTERAC)// 隐藏
            ivtab1Dot.setVisibility(View.GONE);
        if (tabIndex == TAB_SQUE)
            ivtab2Dot.setVisibility(View.GONE);
    }

    /**
     * Routes an SMS result to the fragment named by the bundle's "tag"; the bundle must be
     * non-null, and other tags are dropped.
     */
    @Override
    public void sendSmsResult(boolean sendSuccess, String action, Bundle bundle) {
        String tag = bundle.getString("tag");
        LogUtils.e("MainActivity - tag：" + tag, "sendSuccess =" + sendSuccess + "  action=" + action + "  bundle=" + bundle);
        if ("RealTimeTrackFragment".equals(tag)) {
            rlTimeFragment.sendSmsResult(sendSuccess, action, bundle);
        }
        if ("InteractiveFragment".equals(tag)) {

            interactiveFragment.sendSmsResult(sendSuccess, action, bundle);
        }
    }

    /**
     * flag 0 records the square message state and shows its dot, while flag 1 records a new page
     * and tells the More fragment. A false value only updates the flag without hiding anything.
     */
    public void showSquareTabDot(boolean hasMsg, int flag) {
        if (flag == 0) {
            hasNewSquareMsg = hasMsg;
            if (hasNewSquareMsg)
                setSquareRedDot(0);
        } else if (flag == 1) {
            hasNewPage = hasMsg;
            if (hasNewPage) {
                moreFragment.showNewPagerNotify();
            }
        }
    }

    /**
     * visible is a View visibility constant such as View.VISIBLE (0) or View.GONE. GONE also hides
     * the toolbar dot and clears hasNewSquareMsg; otherwise the toolbar dot follows the same
     * square home URL test as onTabChanged.
     */
    public void setSquareRedDot(int visible) {
        ivtab2Dot.setVisibility(visible);
        if (visible == View.GONE) {
            base.hideMsgRedot();
            hasNewSquareMsg = false;
        } else if (currentTab == TAB_SQUE) {
            String url = squareFragment.getCurrUrl();
            if (!"".equals(url) && url != null) {// 防止空指针
                if (url.contains("homePage") || url.contains("initHomePage")
                        || url.equals("http://square.example")
                        || url.contains("taskList")) {
                    base.showMsgRedot();
                } else
                    base.hideMsgRedot();
            } else
                base.hideMsgRedot();
        } else
            base.hideMsgRedot();
    }

    /**
     * Jumps without animation, then passes currentTab as it stands after setCurrentItem returns to
     * changeTabIcon.
     */
    public void changeCurrentTab(int tab) {
        mTabs_viewPager.setCurrentItem(tab, false);

        changeTabIcon(currentTab);
    }

    /**
     * The flag is stored per account under "guide_" plus MiscUtil.getNumber's result (e.g.
     * "guide_123" for 123) and defaults to true, so a new account sees the guide 1500 ms after
     * launch.
     */
    private void checkshowGuidePage() {
        String acc = SPUtils.getAccountString(this,
                "_userI");
        String accNum = MiscUtil.getNumber(acc);
        isNeedShowGuidePager = (boolean) SPUtils.get(this, "guide_" + accNum, true);
        startGuide(1500);
    }

    /**
     * Schedules the guide on `handler` only while isNeedShowGuidePager is true.
     */
    private void startGuide(int delayMillis) {
        if (isNeedShowGuidePager){
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showGuideWindow();
                }
            }, delayMillis);
        }
    }

    /**
     * Creates a new guide only when none is showing, so repeated calls do not stack windows.
     */
    private void showGuideWindow() {
        if (mGuiderWindow == null || !mGuiderWindow.isShowing()) {
            mGuiderWindow = new GuiderWindow(this, 0);
            mGuiderWindow.show().startGuide();
        }
    }

    /**
     * Expects the guide window to exist, since it is cancelled before the square opens the user's
     * page.
     */
    public void guideToMyUrl() {
        mGuiderWindow.cancel();
        squareFragment.toMy(true);
    }

    /**
     * Skipped while paused; a single dialog is reused, and its message is updated even when it is
     * already showing.
     */
    private void showProgressDialog(String message, boolean CanceledOnTouchOutside) {
        if (!isActivityPause) {
            if (mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(this);
            }
            mProgressDialog.setCanceledOnTouchOutside(CanceledOnTouchOutside);
            mProgressDialog.setMessage(message);
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    public void squareScrollToTop() {
        if (squareFragment != null) {
            squareFragment.scrollTop();
        }
    }

    public void setHasReadPage() {
        hasNewPage = false;
    }

    /**
     * Forwards the connection state. On reconnect after the first location, it restarts track
     * location, refreshes the device list, fetches a location at once with a progress dialog and
     * reloads the square.
     */
    public void setInternetConnectState(boolean isConnected) {
        if (rlTimeFragment != null) {
            rlTimeFragment.setInternetConnectState(isConnected);
        }
        if (isConnected && !isFirstGetLoc) {
            rlTimeFragment.initLoaction(false);
            DevListUtil.getInstance().refresh(getBaseContext(), false);
            getGpsLoc(0, true);
            if (squareFragment != null) {
                squareFragment.reload();
            }
        }
    }
}
