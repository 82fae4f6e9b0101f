/*
 * Shows the message timeline for the device selected in BearApplication and sends new messages to
 * it as text or as recorded voice. Messages live in one sorted list of TimeLineBean, which is
 * shared by reference with the InteractiveAdapter, the database tasks and the server task. Results
 * from those tasks arrive at mHandler, and so do the fragment's own recording steps, so almost
 * every list change goes through its switch. Text goes through SendMsgTask or through phone SMS,
 * depending on the device. Voice is recorded while a button is held, limited by a countdown, then
 * uploaded with UpLoadFileTask. onAttach must run before the rest, because activity is cast to
 * MainActivity there. onCreateView builds the views, and onResume reloads from the database
 * whenever the device id changes.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.Chronometer.OnChronometerTickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kidproject.R;
import com.linktop.requestParam.FileEnum;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.activity.SubSquarePageActivity;
import linktop.bw.adapters.InteractiveAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.Config;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.NotifyUtils;
import utils.common.PidJudgeUtils;
import utils.common.SDCardUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.db.TimeLineDBManager;
import utils.db.TimeLineDbTask;
import utils.nets.SendMsgTask;
import utils.nets.TimeLineServerTaskNew;
import utils.nets.UpLoadFileTask;
import utils.nets.UpLoadFileTask.OnUploadFileListner;
import utils.objects.ProfileBean;
import utils.objects.TimeLineBean;

/**
 * 消息界面
 * 
 */

@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility","InflateParams" })
public class InteractiveFragment extends BaseFragment implements
		OnRefreshListener, OnClickListener,OnUploadFileListner {

	// Put under "tag" in each SMS bundle, so a send result can be matched to this screen.
	public static final String SMS_TAG = "InteractiveFragment";
	// The next three codes are posted to mHandler to start the recorder, stop it, and add the
	// finished clip to the list.
	public final int RECORD_START = 1000;
	public final int RECORD_STOP = 1001;
	public final int RECORD_SHOW = 1002;
	// These two codes lock and unlock swiping of MainActivity's pager while the record button is
	// held.
	public final int canScrollViewPager = -1000;
	public final int cannotScrollViewPager = -1001;
	private MainActivity activity;
	private RecyclerView rvInteractive;
	// Shared with the adapter and the database and server tasks. Several paths re-sort it by ts.
	private ArrayList<TimeLineBean> beanList = new ArrayList<TimeLineBean>();
	private InteractiveAdapter mAdapter;
	private ScrollSwipeRefreshLayout mSwipeRefreshLayout;
	private MediaRecorder mediaRecorder;
	private String currentDeviceId = "";
	private ImageView imageRecord;
	private ImageView animspeek;
	private Button btn_press;
	private EditText edit_input;
	private TimeLineServerTaskNew mTimeLineTask;
	private View showRecord2User;
	private View layout_showVoice;
	private View layout_giveup;
	private TextView text_up2gu;
	private AnimationDrawable animaDrawble;
	// Set only after the microphone probe passes; hideRecordView clears it.
	private boolean isRecordMode;
	// Stops a second start while the finger stays down. It is cleared on finger up, when the timer
	// runs out, or when startAudio fails.
	private boolean recIsStarted;
	// The last touch y value, so that record_Timer measures movement between successive events and
	// not from the first touch.
	private float mFlagAxi = 0;
	// Set by sliding up. record_stop reads it to decide between deleting the clip and uploading
	// it.
	private static boolean isGiveUp;
	private Chronometer timedown;
	// Seconds left in the current recording, counted down by chronometer ticks.
	private long timeLeftInS;
	private boolean canUseNewApi;
	private String fileAudioName;
	private File dir;
	private ImageView ivExpression;
	private LinearLayout layoutInput;
	private CheckBox cbWatch;
	// True when onResume finds a device id that differs from the last one it saw.
	private boolean needReadDb;
	private View layoutSend;
	private TextView sendText;
	private boolean showExPress;
	private EmotionFragment expFragment;
	// The last list size the screen scrolled for. Handler cases compare it with the real size to
	// decide whether to jump to the bottom.
	private int currentListSize = 0;
	// When true, the next onResume reloads from the database. refrshDataFromDB clears it.
	public static boolean needReFresh;
	// From the device profile, and 1 when there is none. Zero sends text by SMS.
	private int profCmd;
	private TimeLineDbTask mLineDbTask;
	private ProgressDialog mProgressDialog;
	private TimeLineBean recordBean;
	// A single worker thread that runs the microphone probe off the UI thread. onDestroy shuts it
	// down.
	private ExecutorService pool;
	private MediaRecorder mediaRecTest;
	private TextView wordsPromise;
	// The maximum input length: 18, or 32 for devices whose support level is 2 or 3 (see
	// onResume).
	private int textLimit = 18 ;
	// Moves the text to the top once there is any input, shows a "words left" line near the limit,
	// and cuts input back to textLimit.
	private TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;

		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {
			temp = s;
		}

		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		public void afterTextChanged(Editable s) {
			// The length is read from the sequence stored in beforeTextChanged.
			int tempLength = temp.length();
			if (tempLength != 0) {
				edit_input.setGravity(Gravity.TOP);
			} else {
				edit_input.setGravity(Gravity.CENTER_VERTICAL);
			}
			// The hint appears from textLimit - 8 characters. With a limit of 18 and 12 characters
			// it shows 18 - 12 = 6 left.
			if(tempLength >=textLimit -8){
				String lastWords = String.format(getActivity().getString(R.string.last_words) ,textLimit -tempLength );
				wordsPromise.setVisibility(View.VISIBLE);
				wordsPromise.setText(lastWords);
			}else{
				wordsPromise.setVisibility(View.GONE);
			}
			// With a limit of 18 and 20 characters, characters 18 to 20 are deleted, the text is
			// set again, and the cursor goes to 18.
			if (tempLength > textLimit) {
				
				try{
					ToastUtil.show(getActivity(), "输入的字数超过了限制");
					ToastUtil.reset();
				}catch(Exception e){
					
				}
				s.delete(textLimit, tempLength);
				edit_input.setText(s);
				edit_input.setSelection(textLimit);
			}
		}
	};
	public void dofailListen(){
		
	}
	@SuppressWarnings("deprecation")
	public void addRecordToList_tlb(Intent intent,boolean isBroadcast){
		// Builds an adapter on demand when the view is not created yet. It returns when no
		// activity is attached.
		if (mAdapter == null) {
			if (activity == null) {
				return;
			}
			mAdapter = new InteractiveAdapter(activity);
		}
		TimeLineBean message_bean = null;
		String pid_int = "";
		if(isBroadcast){
			message_bean = (TimeLineBean) intent.getSerializableExtra("data");
			pid_int = intent.getStringExtra("pid");
		}else{
			Bundle bundle = intent.getExtras();
			message_bean = (TimeLineBean) bundle.getSerializable("data");
			pid_int = bundle.getString("pid");
		}
		if(message_bean != null){
			boolean exist = false;
			int size = beanList.size();
			// The list is scanned newest first. A bean with a matching token is updated in place
			// and the method returns. Only when index 0 is reached without a match is a new bean
			// appended. An empty list gets one pass against an empty bean, so the new bean is added.
			for(int i = Math.max(size -1, 0);i>=0 ;i--){
				TimeLineBean timeLineBean = size == 0 ? new TimeLineBean() : beanList.get(i);
				String recordToken = timeLineBean.getToken();
				// A list bean with a null token never matches, so it can only take part through
				// the append branch.
				if ((recordToken==null ?false:recordToken.equals(message_bean.getToken()==null?null:message_bean.getToken()))){
					exist= true;
				}else{
					exist = false;
				}
				if(exist ){
					timeLineBean.setFn(message_bean.getFn());
					timeLineBean.setRef(message_bean.getRef());
					// A matched bean gets a fixed length of "10" and loses its progress state. The
					// database row is updated under the intent's pid.
					timeLineBean.setLen("10");
					timeLineBean.setBy(message_bean.getBy()+"");
					timeLineBean.setCmd(message_bean.getCmd());
					timeLineBean.setNeedProgress(false);
					TimeLineDBManager.getInstance(activity).updateDownloadRcordMessage( pid_int, timeLineBean);
					mAdapter.notifyItemChanged(i);
					return;
				}else if(i == 0){
					// The playing position is read before sorting and restored after setList, so
					// playback keeps its slot.
					int getcurrentPlayingPos = mAdapter.getcurrentPlayingPos();
					TimeLineBean bean = new TimeLineBean();
					bean.setFn(message_bean.getFn());
					bean.setBy(message_bean.getBy()+"");
					bean.setCmd(message_bean.getCmd());
					bean.setLen(message_bean.getLen());
					bean.setToken(message_bean.getToken());
					bean.setSendFailer(false);
					bean.setNeedProgress(false);
					String textMsg = TimeLineServerTaskNew.getTextMsg(message_bean.getCmd());
					bean.setText(textMsg);
					bean.setTs(Long.valueOf(message_bean.getTs()));
					beanList.add(bean);
					// currentListSize is incremented and not re-read from the list, and the scroll
					// target comes from that count.
					currentListSize = currentListSize+1;
					Collections.sort(beanList, new MyComparator());
					mAdapter.setcurrentPlayingPos(getcurrentPlayingPos);
					mAdapter.setList(beanList);
					rvInteractive.scrollToPosition(currentListSize - 1);
				}
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity. The handler later uses its pager and base fields.
		this.activity = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // A new executor is made for each view, to pair with the shutdown in onDestroy.
        pool = Executors.newSingleThreadExecutor();
		View contentView = inflater.inflate(R.layout.fragment_interactive,
				container, false);
		// Decides whether the touch handler reads y through getAxisValue or through getY.
		canUseNewApi = Build.VERSION.SDK_INT >= 11;
		llNoPushPrompt = (LinearLayout) contentView.findViewById(R.id.ll_no_push_prompt);
		mSwipeRefreshLayout = (ScrollSwipeRefreshLayout) contentView.findViewById(R.id.swipeRefresh_interactive);
		rvInteractive = (RecyclerView) contentView.findViewById(R.id.recycler_interactive);
		mSwipeRefreshLayout.setViewGroup(rvInteractive);
		initViewOfRecor(contentView);
		llNoPushPrompt.setOnClickListener(this);
		mSwipeRefreshLayout.setOnRefreshListener(this);
		timedown = (Chronometer) contentView.findViewById(R.id.timedown);
		LinearLayoutManager llm = new LinearLayoutManager(activity);
		// Stacking from the end keeps the newest messages, which sort last by ts, at the bottom.
		llm.setStackFromEnd(true);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rvInteractive.setLayoutManager(llm);
		rvInteractive.setItemAnimator(new DefaultItemAnimator());
		rvInteractive.setHasFixedSize(true);
		mAdapter = new InteractiveAdapter(activity);
		// Gives the adapter the fragment's handler, so that its messages share the switch below.
		mAdapter.setHandler(mHandler);
		rvInteractive.setAdapter(mAdapter);
		checkShowNoPushNotify(contentView);
		return contentView;
	}

	private LinearLayout llNoPushPrompt;
	private String accountString;

	// Reads the flag for this account under key account + "_no_push", true by default. The prompt
	// shows until "don't remind" writes false.
	private void checkShowNoPushNotify(View contentView) {
		accountString = SPUtils.getAccountString(activity, "_userI");
		boolean isShow = (Boolean) SPUtils.get(activity, accountString + "_no_push", true);
		if(isShow){
			llNoPushPrompt.setVisibility(View.VISIBLE);
			contentView.findViewById(R.id.tv_no_prompt).setOnClickListener(this);
		}else { 
			llNoPushPrompt.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		// With no device id selected, the user is sent to login and the other activities are
		// finished.
		super.onResume();
			MobclickAgent.onPageStart("interactivefragment");
		if (BearApplication.deviceId == null) {
			startActivity(new Intent(activity, SMSLoginActivity.class));
			BearApplication.getInstance().finishActivities();
		}else {
			String getDeviceId = BearApplication.deviceId;
			int deviceSupport = BearApplication.getInstance().getDeviceSupport(getDeviceId);
			// Devices with support level 0 or 1 are forced out of record mode even when the device
			// id did not change.
			if((deviceSupport ==0 || deviceSupport ==1 )&& isRecordMode){
				hideRecordView();
			}
			if (currentDeviceId.equals(getDeviceId)) {
				needReadDb = false;
			} else {
				needReadDb = true;
				currentDeviceId = getDeviceId;
				isAnhuiDevice = PidJudgeUtils.isAnHuiTel(currentDeviceId);
				if (edit_input != null) {
					Editable text = edit_input.getText();
					if (text != null) {
						text.clear();
					}
				}
				if ((isAnhuiDevice || PidJudgeUtils.isPT33(currentDeviceId))) {
					hideRecordView();
					textLimit = 18 ;
				}else{
					int support = BearApplication.getInstance().getDeviceSupport(currentDeviceId);
					if(support == 3 || support == 2 ){
						textLimit = 32 ;
					}else{
						hideRecordView();
						textLimit = 18 ;
					}
				}
				if(edit_input!=null){
					if(mTextWatcher!=null){
						// Removing before adding keeps the watcher from being registered twice on
						// the same field.
						edit_input.removeTextChangedListener(mTextWatcher);
						edit_input.addTextChangedListener(mTextWatcher);
					}
					edit_input.setHint(String.format(activity.getString(R.string.editext_hint),textLimit));
				}
			}
			ProfileBean currProfile = BearApplication.getInstance().getProfile(currentDeviceId);
			profCmd = 1;
			if(currProfile != null){
				profCmd = currProfile.getCmd();
			}
			// Reloads when the device changed or when a reload was requested through the static
			// flag.
			if (needReadDb || needReFresh) {
				refrshDataFromDB();
			}
		}

	}

	// Skipped while an earlier database read is still running. Otherwise it stops playback,
	// empties the list, and hands the same list to the adapter and to a new TimeLineDbTask with
	// the first-load flag true. Results come back through mHandler.
	public void refrshDataFromDB() {
		needReFresh= false;
		if (mLineDbTask == null ||!mLineDbTask.isReading()) {
			if (mAdapter != null && mAdapter.isPlaying()) {
				mAdapter.releaseRecord(true, false);
			}
			// Reset to 0 so that case 44 sees a size change and scrolls to the newest message
			// after loading.
			currentListSize = 0;// 将当前的list长度设置为0
			beanList.clear();
			if (mAdapter != null) {
				mAdapter.setDeviceId(currentDeviceId);
				mAdapter.setList(beanList);
				mLineDbTask = new TimeLineDbTask(activity, mHandler);
				mLineDbTask.setList(beanList, true);
				mLineDbTask.execute();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
			MobclickAgent.onPageEnd("interactivefragment");
		// Hides the keyboard and stops any clip that is playing, so nothing carries on while the
		// screen is hidden.
		if (edit_input.isShown()) {
			KeyBoardUtils.hideKeybord(activity);
		}
		if (mAdapter.isPlaying()) {
			mAdapter.releaseRecord(true, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the id makes the next onResume treat the device as new and read the database
		// again.
		currentDeviceId = "";
		if (pool != null) pool.shutdown();
	}

	private void initViewOfRecor(View view) {
		// The recording directory is created at startup, so the probe and startAudio can write
		// into it.
		dir = new File(Config.recordPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		layoutInput = (LinearLayout) view.findViewById(R.id.layout_input);
		edit_input = (EditText) view.findViewById(R.id.edit_input);
		imageRecord = (ImageView) view.findViewById(R.id.imageRecord);
		ivExpression = (ImageView) view.findViewById(R.id.iv_expression);
		cbWatch = (CheckBox) view.findViewById(R.id.cb_isWatch);
		layoutSend = view.findViewById(R.id.ll_layout_send);
		sendText = (TextView) view.findViewById(R.id.send_text);
		wordsPromise = (TextView) view.findViewById(R.id.tv_words_promise);
		btn_press = (Button) view.findViewById(R.id.btn_press);
		btn_press.setOnTouchListener(onTouchListener);
		showRecord2User = view.findViewById(R.id.showRecord2User);
		layout_showVoice = view.findViewById(R.id.layout_showVoice);
		layout_giveup = view.findViewById(R.id.layout_giveup);
		text_up2gu = (TextView) view.findViewById(R.id.text_up2gu);
		animspeek = (ImageView) view.findViewById(R.id.animspeek);
		// The emoji panel is a child fragment from the layout. It starts hidden, which matches
		// showExPress being false.
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		expFragment = (EmotionFragment) fm.findFragmentById(R.id.fragment_expression);
		expFragment.setFragment(this);
		ft.hide(expFragment);
		ft.commitAllowingStateLoss();
		sendText.setOnClickListener(this);
		ivExpression.setOnClickListener(this);
		imageRecord.setOnClickListener(this);
		cbWatch.setOnClickListener(this);
		edit_input.addTextChangedListener(mTextWatcher);
	}

	// Switches to text input. Does nothing before the views exist. The keyboard opens only when
	// the field already has non-blank text.
	private void hideRecordView() {
		if (imageRecord != null) {
			isRecordMode = false;
			imageRecord
					.setImageResource(R.drawable.icon_type_record_msg);
			btn_press.setVisibility(View.GONE);
			cbWatch.setVisibility(View.GONE);
			layoutInput.setVisibility(View.VISIBLE);
			layoutSend.setVisibility(View.VISIBLE);
			if(edit_input.getText().toString()!=null&&!"".equals(edit_input.getText().toString().trim())){
				KeyBoardUtils.showKeybord(activity);
			}
		}
	}

	// A fresh probe recorder is needed each time, because canRec releases it. The probe runs on
	// the pool thread.
	private void showRecordView() {
		mediaRecTest = new MediaRecorder();
		pool.execute(recTestRunnable);
		
	}
	// Runs on the worker thread. All dialog and view changes are posted to the UI thread. A failed
	// probe shows the permission warning; a passing one switches to hold-to-talk mode.
	private Runnable recTestRunnable = new Runnable() {

		@Override
		public void run() {
			showLoadIngWin();
			boolean canRec = canRec();
			if (!canRec) {
				hideLoadIngWin();
				showWarnningWin();
			} else {
				hideLoadIngWin();
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						isRecordMode = true;
						animspeek.setBackgroundResource(R.drawable.anim_speek);
						animaDrawble = (AnimationDrawable) animspeek
								.getBackground();
						imageRecord.setImageResource(R.drawable.icon_type_text_msg);
						KeyBoardUtils.hideKeybord(activity);
						layoutInput.setVisibility(View.GONE);
						layoutSend.setVisibility(View.GONE);
						btn_press.setVisibility(View.VISIBLE);
						hideEmotionView();
					}
				});
			}
		}
	};

	// Tests the microphone by preparing and starting an AMR recording to a test file. Any
	// exception in setup or start gives false. Failures in stop or delete are only logged. The
	// recorder is released in every case.
	private boolean canRec() {
		boolean canrec = true;
		String testPath = Config.recordPath+"test";
		try {
			mediaRecTest.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecTest.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecTest.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecTest.setOutputFile(testPath);
			mediaRecTest.prepare();
			mediaRecTest.start();
			try{
				mediaRecTest.stop();
			}catch(Exception e){
				LogUtils.e("fail to stop");
			}
			try{
				File file = new File(testPath);
				// deleteOnExit removes the test file only when the VM exits, not now.
				file.deleteOnExit();
			}catch(Exception e){
				LogUtils.e("fail to delete");
			}
		} catch (Exception e) {
			canrec = false;
			LogUtils.e("fail to start :"+e.toString());
		} finally {
			mediaRecTest.release();
		}
		return canrec;
	}

	private void showWarnningWin() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.recfailreson);
				builder.setPositiveButton(R.string.allright,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.show();
			}

		});
	}

	// A blocking dialog that cannot be cancelled by the user, shown while the probe runs.
	// hideLoadIngWin closes it.
	private void showLoadIngWin() {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mProgressDialog = new ProgressDialog(getActivity());
				mProgressDialog.setProgress(0);
				mProgressDialog.setProgress(1);
				mProgressDialog.setTitle("系统调用");
				mProgressDialog.setMessage("检测系统语音是否授权");
				mProgressDialog.setIndeterminate(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				
			}

		});
	}
	private void hideLoadIngWin(){
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mProgressDialog!=null&&mProgressDialog.isShowing()){
					mProgressDialog.cancel();
				}
			}
		});
		
	}

	// Finger down starts a recording when the SD card is available; finger up stops it. Returning
	// true consumes every event, so the button keeps getting move and up events.
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		@SuppressLint("NewApi")
		public boolean onTouch(View v, MotionEvent event) {

			if (v.getId() == R.id.btn_press) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					btn_press.setText("松开结束");
					btn_press
							.setBackgroundResource(R.drawable.bg_btn_record_press);

					if (!SDCardUtils.isSDCardEnable()) {
						ToastUtil.show(activity, R.string.nosdcard);
					} else {
						mHandler.sendEmptyMessage(cannotScrollViewPager);
						// A repeated down event while recording is ignored, so only one recorder
						// and timer run at a time.
						if (!recIsStarted) {
							recIsStarted = true;
							if (canUseNewApi) {
								record_start(event.getAxisValue(1));
							} else {
								record_start(event.getY());
							}
							isGiveUp = false;
							initTimer(10);// 设置最大录音时长为10s
							timedown.start();
						}
					}

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					btn_press.setText("按住说话");
					btn_press
							.setBackgroundResource(R.drawable.bg_btn_record_nomal);
					mHandler.sendEmptyMessage(canScrollViewPager);
					try{
						timedown.stop();
					}catch(Exception e){
						
					}
					record_stop();
					recIsStarted = false;
				}
				// Every event while recording feeds the slide check. On the down event itself the
				// y delta is zero, so nothing changes.
				if (recIsStarted) {
					record_Timer(event.getAxisValue(1));
				}
			} else {
				KeyBoardUtils.hideKeybord(activity);
			}
			return true;
		}
	};

	// Stores the starting y, shows the overlay, and posts RECORD_START. The recorder starts when
	// the handler runs, not inside the touch call.
	private void record_start(float value) {
		mFlagAxi = value;
		showRecord2User.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(RECORD_START);
		
	}

	// Posts RECORD_STOP before any RECORD_SHOW. The handler runs them in order, so the recorder
	// closes the file before showRecordList measures and uploads it.
	private void record_stop() {
		showRecord2User.setVisibility(View.GONE);
		mHandler.sendEmptyMessage(RECORD_STOP);
		
		if(isGiveUp){
			try{
				File file = new File(Config.recordPath+fileAudioName);
				file.delete();
			}catch(Exception e){
				
			}
		}else {
			// With a 10 second countdown, 8 or more left means about two seconds or less were
			// recorded. That clip is dropped with a toast.
			if (timeLeftInS >= 8) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						ToastUtil.show(getActivity(), R.string.giveuprecord);
						
					}
				});
				try{
					File file = new File(Config.recordPath+fileAudioName);
					file.delete();
				}catch(Exception e){
					
				}
			}else if (recIsStarted) {
				// Zero left means the countdown ran out. The user is told the clip is uploading.
				if(timeLeftInS == 0){
					ToastUtil.show(activity, "录音时间已到,正在上传");
				}
				mHandler.sendEmptyMessage(RECORD_SHOW);
			}
		}
		showRecordVoice();
		mFlagAxi = 0;

	}
	// Adds the finished clip as an outgoing voice message, marked failed and in progress until the
	// upload result arrives. It saves the clip to the database, then uploads it.
	private void showRecordList(){
		LogUtils.e("record_stop", "isGiveUp:" + isGiveUp);
		String username = SPUtils.getAccountString(activity,
				"_userI");
		String len = getRecordLen(activity, Config.recordPath + fileAudioName);
		recordBean = new TimeLineBean();
		recordBean.setBy(username);
		recordBean.setCmd("voice");
		String textMsg = TimeLineServerTaskNew.getTextMsg(recordBean.getCmd());
		recordBean.setText(textMsg);
		recordBean.setFn(fileAudioName);
		recordBean.setLen(len);
		recordBean.setTs(System.currentTimeMillis() / 1000);
		recordBean.setSendFailer(true);
		recordBean.setNeedProgress(true);
		beanList.add(recordBean);
		int currentListSize = beanList.size();
		this.currentListSize = beanList.size();
		mAdapter.notifyItemInserted(currentListSize - 1);
		rvInteractive.scrollToPosition(currentListSize - 1);
		TimeLineDBManager.getInstance(activity).insert(currentDeviceId,recordBean);
		sendRecordToWatch(fileAudioName);
	}
	// Does nothing when the clip file is missing. The listener captures this call's bean and puts
	// it back in recordBean before delegating, so a newer recording does not take the result.
	private void sendRecordToWatch(String fn){
		File file = new File(Config.recordPath + fn);
		if (file.exists()) {
			UpLoadFileTask upLoadFileTask = new UpLoadFileTask(activity, 0);
			upLoadFileTask.setPrifixPath(Config.recordPath);
			upLoadFileTask.setParams(BearApplication.deviceId, fn,"voice",FileEnum.SHAREDFILE,"4");
			final TimeLineBean bean = recordBean;
			upLoadFileTask.setOnUploadFileListner(new OnUploadFileListner() {
				@Override
				public void getUploadResult(int upState, String smsTk, String tk, String ref) {
					recordBean = bean;
					InteractiveFragment.this.getUploadResult(upState, smsTk, tk, ref);
				}
			});
			upLoadFileTask.execute();
		}
	}

	// Length in whole seconds plus one. For a duration of 3400 ms, 3400 / 1000 = 3 and the result
	// is "4". Returns an empty string when no player can be created.
	public static String getRecordLen(Context context, String filePath) {
		MediaPlayer mp = MediaPlayer.create(context, Uri.parse(filePath));
		String string = "";
		if (null != mp) {
			int duration = mp.getDuration() / 1000;
			string = String.valueOf(duration + 1);
			mp.release();
		}
		return string;
	}

	// The file is named from epoch seconds, so two recordings in the same second use the same
	// name. The animation starts only after the recorder starts.
	private void startAudio() {
		fileAudioName = "audio" + System.currentTimeMillis() / 1000;
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);// 设置输出文件的格式
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);// 设置音频的编码格式
			mediaRecorder.setOutputFile(Config.recordPath + fileAudioName);// 设置输出文件名
			try {
				mediaRecorder.prepare();
				mediaRecorder.start();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
			// Failures in prepare or start are printed and passed on to the outer catch, which
			// also covers errors in setting up the recorder.
			animaDrawble.start();
		}catch (Exception e) {
			if (mediaRecorder != null) {
				mediaRecorder.release();
				mediaRecorder = null;
			}
			// Clearing the flag lets the next press try again after a failed start.
			recIsStarted = false;
			ToastUtil.show(getActivity(), "打开麦克风失败，请确定给予录音权限");
		}
	}

	// Exceptions from stop are ignored, for example when stop follows start very quickly. The
	// recorder is still released and set to null.
	private void stopAudion() {
		if (mediaRecorder != null) {
			try{
				mediaRecorder.stop();
			}catch(Exception e){
			}
			mediaRecorder.release();
			mediaRecorder = null;
		}
		try{
			animaDrawble.stop();
		}catch(Exception e){
			
		}
	}

	// Compares y with the previous event. Moving up 10 or more turns give-up on, and moving down
	// 12 or more turns it off. For example, 300 to 285 gives -15 and give-up; 285 to 300 gives +15
	// and back to recording.
	private void record_Timer(float value) {
		float yMove = value - mFlagAxi;
		mFlagAxi = value;
		if (yMove <= -10) {
			isGiveUp = true;
			warnningGiveUp();
		} else if (yMove >= 12) {
			isGiveUp = false;
			showRecordVoice();
		}
	}

	private void warnningGiveUp() {
		layout_showVoice.setVisibility(View.GONE);
		layout_giveup.setVisibility(View.VISIBLE);
		text_up2gu.setText(R.string.warnningfinishrecord);
		text_up2gu.setBackgroundColor(Color.RED);
		text_up2gu.setTextColor(Color.WHITE);
	}

	private void showRecordVoice() {
		layout_showVoice.setVisibility(View.VISIBLE);
		layout_giveup.setVisibility(View.GONE);
		text_up2gu.setText(R.string.warnningmovefigure);
		// A fully transparent background, so the hint loses the red give-up look.
		text_up2gu.setBackgroundColor(Color.parseColor("#00ffffff"));
		text_up2gu.setTextColor(Color.WHITE);
	}

	/***
	 * 服务器刷新
	 */
	private boolean isRefreshServer;

	// Starts a server fetch. isRefreshServer makes handler case 10 keep the spinner for two more
	// seconds.
	public void refresh(View v) {
		isRefreshServer = true;
		mSwipeRefreshLayout.setRefreshing(true);
		mTimeLineTask = new TimeLineServerTaskNew(getActivity(), beanList,
				mHandler);
		mTimeLineTask.execute();
	}

	// Asks for confirmation, then stops playback and clears the database rows for the current
	// device. Handler cases -200 and -201 report the result.
	public void cleanList() {
		if (activity != null) {
			if (beanList.size() == 0) {
				ToastUtil.show(getActivity(), "没有可清除的消息");
			} else {
				final BaseDialog baseDialog = new BaseDialog(activity);
				baseDialog.setTitle(getString(R.string.comment));
				baseDialog.setMessage(getString(R.string.comment_detail_delete_all_message));
				baseDialog.setPositiveButton(getString(R.string.ok),
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (mAdapter.isPlaying()) {
									mAdapter.releaseRecord(true, false);
								}
								TimeLineDBManager.getInstance(getActivity()).clean(currentDeviceId,mHandler);
								baseDialog.dismiss();
							}
						});
				baseDialog.setNegativeButton(getString(R.string.cancel),
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								baseDialog.dismiss();
							}
						});
			}
		}
	}

	/*
	 * 下拉刷新
	 * 
	 * @see android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener#
	 * onRefresh()
	 */
	@Override
	public void onRefresh() {
		TimeLineDbTask lineDbTask = new TimeLineDbTask(getActivity(), mHandler);
		lineDbTask.setList(beanList, false);
		lineDbTask.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_no_push_prompt://点击，直达常见问题
			Intent intent = new Intent(activity, SubSquarePageActivity.class);
			intent.putExtra("title", getString(R.string.faq));
			intent.putExtra("pageUrl", "http://app.example/api/help/");
			activity.startActivity(intent);
			break;
		case R.id.tv_no_prompt://不再提醒
			final BaseDialog baseDialog = new BaseDialog(activity);
			baseDialog.setTitle(R.string.comment);
			baseDialog.setMessage("您也可以打开“更多——帮助”再次查看！");
			baseDialog.setNegativeButton(null);
			baseDialog.setPositiveButton(new OnClickListener() {
				@Override public void onClick(View v) {
					if(TextUtils.isEmpty(accountString))
						accountString = SPUtils.getAccountString(activity, "_userI");
					// Writes false under the same account key that checkShowNoPushNotify reads, so
					// the prompt stays hidden from then on.
					SPUtils.put(activity, accountString +  "_no_push", false );
					llNoPushPrompt.setVisibility(View.GONE);
					baseDialog.dismiss();
				}
			});
			break;
		case R.id.imageRecord:
			// Voice is offered only to devices that are neither of these two kinds and whose
			// support level is 2 or 3. Otherwise a toast says it is not supported.
			if(!PidJudgeUtils.isAnHuiTel(currentDeviceId)&&!PidJudgeUtils.isPT33(currentDeviceId)){
				int device = BearApplication.getInstance().getCurrentDeviceSupport();
				if(device==2||device==3){
					// Record mode is entered only from the text state. Any other state switches
					// back to text.
					if (!btn_press.isShown()&&edit_input.isShown()) {
						showRecordView();
					} else {
						hideRecordView();
					}
				}else{
					ToastUtil.show(getActivity(), "当前设备不支持语音功能");
				}
			}else{
				ToastUtil.show(getActivity(), "当前设备不支持语音功能");
			}
			break;
		case R.id.iv_expression:
			KeyBoardUtils.hideKeybord(activity);
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (expFragment == null) {
				expFragment = (EmotionFragment) fm
						.findFragmentById(R.id.fragment_expression);
				expFragment.setFragment(this);
			}
			// Toggles the emoji panel and its icon. showExPress holds the current state.
			if (showExPress) {
				showExPress = false;
				ivExpression
						.setImageResource(R.drawable.icon_expression_off);
				ft.hide(expFragment);
			} else {
				showExPress = true;
				ivExpression.setImageResource(
						R.drawable.icon_expression_on);
				ft.show(expFragment);
			}
			ft.commitAllowingStateLoss();
			break;
		case R.id.send_text:
			// Only one SMS can be pending. sendSmsResult clears the flag.
			if (isSendSms) {
				ToastUtil.show(getActivity(), "信息发送中,请稍后");
			} else {
				sendTextMsg();
			}
			break;
		default:
			break;
		}
	}

	// Blank or illegal text is rejected and left in the field. Devices of the Anhui kind, or a
	// profile cmd of 0, go through the SMS dialog, which clears the text only on confirm. All
	// others clear it at once and send through the server.
	private void sendTextMsg() {
		final Editable text = edit_input.getText();
		final String textmsg = text.toString().trim();
		if (textmsg.length() == 0) {
			ToastUtil.show(activity, "发送内容不能为空");
		} else {
			final boolean charIllegal = CheckUtil.isCharIllegal(textmsg);
			if (charIllegal) {
				ToastUtil.show(getActivity(), "输入的文字包含非法字符");
			} else {
				if (isAnhuiDevice||profCmd== 0) {
					sendMsgBySms(text, textmsg);
				} else {
					text.clear();
					sendMsgByServer(textmsg);
				}
			}
		}
	}

	private boolean isAnhuiDevice;


	// Adds the message only after the user confirms. It is marked failed and in progress with an
	// empty token until the SMS result arrives.
	private void sendMsgBySms(final Editable text, final String textmsg) {
		final BaseDialog dialog = new BaseDialog(getActivity());
		dialog.setTitle("提示");
		dialog.setMessage("卡卡兔将调用手机短信功能发送互动信息.");
		dialog.setPositiveButton("发送", new OnClickListener() {
			@Override
			public void onClick(View v) {
				text.clear();
				String account = SPUtils.getAccountString(getActivity(),"_userI");
				final TimeLineBean bean = new TimeLineBean();
				bean.setBy(account);
				bean.setText(textmsg);
				bean.setCmd("hello_lt");
				bean.setTs(System.currentTimeMillis() / 1000);
				bean.setSendFailer(true);
				bean.setNeedProgress(true);
				bean.setToken("");
				beanList.add(bean);
				int currentListSize = beanList.size();
				InteractiveFragment.this.currentListSize = beanList.size();
				mAdapter.notifyItemInserted(currentListSize - 1);
				rvInteractive.scrollToPosition(currentListSize - 1);
				String currentSimCode = BearApplication.simCode;
				LogUtils.e("currentSimCode", ""+ currentSimCode);
				TimeLineDBManager.getInstance(getActivity()).insert(
						currentDeviceId, bean);
				// The index of the bean just appended is passed on in the SMS bundle.
				// sendSmsResult finds the bean again by the device id, that index and the text.
				sendMessageBySms(textmsg, false, currentListSize - 1);
				dialog.dismiss();
			}
		});
		dialog.setNegativeButton(null);
	}

	// Appends the message in progress and saves it. SendMsgTask gets its list index, which the
	// handler's send cases use as arg1 to refresh that row.
	private void sendMsgByServer(String textmsg) {
		String account = SPUtils.getAccountString(getActivity(),
				"_userI");
		final TimeLineBean bean = new TimeLineBean();
		bean.setBy(account);
		bean.setText(textmsg);
		bean.setCmd("hello_lt");
		bean.setTs(System.currentTimeMillis() / 1000);
		bean.setSendFailer(true);
		bean.setNeedProgress(true);
		beanList.add(bean);
		int currentListSize = beanList.size();
		this.currentListSize = beanList.size();
		mAdapter.notifyItemInserted(currentListSize - 1);
		rvInteractive.scrollToPosition(currentListSize - 1);
		// 新增一条
		TimeLineDBManager.getInstance(getActivity()).insert(currentDeviceId, bean);
		final SendMsgTask sendMsgTask = new SendMsgTask(getActivity(), mHandler);
		sendMsgTask.setMessageBean(bean, currentListSize - 1);
		sendMsgTask.execute();
	}

	private boolean isSendSms;
	// Pending SMS beans, keyed by "pid:pos:text", so that a result can be mapped back to its bean.
	private HashMap<String, TimeLineBean> smsBeans = new HashMap<String, TimeLineBean>();

	private void sendMessageBySms(final String msg,boolean isReSend,int pos) {
		isSendSms = true;
		// The key is built from the bean's index at send time. For device P, index 4 and text "hi"
		// it is "P:4:hi".
		smsBeans.put(currentDeviceId + ":" + pos + ":" + msg, beanList.get(pos));
		String currentSimCode = BearApplication.simCode;
		Bundle bundle = new Bundle();
		bundle.putString("tag", SMS_TAG); 
		bundle.putString("pid", currentDeviceId);
		bundle.putBoolean("resend", isReSend);
		bundle.putString("msg", msg);
		bundle.putInt("pos", pos);
		LogUtils.e("sendMessageBySms", "msg:"+msg+" currentSimCode:"+currentSimCode);
		try {
			TelUtils.sendMsmToWatch(getActivity(), currentSimCode, msg,bundle);
		} catch (IllegalArgumentException e) {
			sendSmsResult(false, "", bundle);
		}
	}
	
	
	
	public static void savePushTk(Context  context ,String pid, String token) {
		SPUtils._SavePushToken(context, pid, token);
	}
	
	public static boolean isExistTk(Context  context ,String pid, String token) {
		boolean isExistTk = SPUtils.getToken(context, pid, token);
		return isExistTk;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive with no attached activity are dropped.
			if (activity!=null) {
				if (mAdapter == null) {
					mAdapter = new InteractiveAdapter(activity);
				}
				// The size before any change. -200 uses it as the removal range, and 71 uses it as
				// its loop bound.
				int size = beanList.size();
				TimeLineBean bean;
				switch (msg.what) {
				// Sorts and shows the list after a database read. msg.obj is a Boolean first-load
				// flag, and only a first load that changed the size scrolls to the newest message.
				case 44:
					if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
					Collections.sort(beanList, new MyComparator());
					mAdapter.setcurrentPosition(msg.arg1);
					mAdapter.setList(beanList);
					boolean firstGetDb = (Boolean) msg.obj;
					int listSize = beanList.size();
					if(firstGetDb&&currentListSize!=listSize){
						rvInteractive.scrollToPosition(listSize - 1);
					}
					currentListSize = listSize;
					break;
				// The database clear succeeded, so the list is emptied and the adapter is told
				// which range went.
				case -200:
					beanList.clear();
					mAdapter.notifyItemRangeRemoved(0, size);
					ToastUtil.show(activity, "清空成功");
					break;
				case -201:
					ToastUtil.show(activity, "清空失败,请重试");
					break;
				// For a server refresh the spinner stops two seconds later; for others it stops at
				// once.
				case 10:
					if (mSwipeRefreshLayout != null&& mSwipeRefreshLayout.isRefreshing()) {
						if(isRefreshServer){
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									mSwipeRefreshLayout.setRefreshing(false);
									isRefreshServer = false;
								}
							}, 2000);	
						}else{
							mSwipeRefreshLayout.setRefreshing(false);
						}
					}
					break;
				// Sorts and shows the list. When the newest message has an empty or null sender a
				// notification is raised, and the view scrolls only when the size changed.
				case 11:
					if (mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing()) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
					Collections.sort(beanList, new MyComparator());
					mAdapter.setList(beanList);
					int getListSize = beanList.size();
					if(getListSize>0){
						String by =beanList.get(getListSize-1).getBy();
						if( "".equals(by)||by == null){
							NotifyUtils.notify(activity);
						}
					}
					if(currentListSize!=getListSize){
						rvInteractive.scrollToPosition(getListSize - 1);
						currentListSize = getListSize;
					}
					break;
				case TimeLineDbTask.DB_LIST_EMPTY:
					if (mSwipeRefreshLayout != null&& mSwipeRefreshLayout.isRefreshing()) {
						mSwipeRefreshLayout.setRefreshing(false);
					}
					ToastUtil.show(getActivity(), "已经没有历史记录了");
					break;
				case SendMsgTask.SEND_FAILER:
				case SendMsgTask.SEND_SUCCESS:
					mAdapter.notifyItemChangeState(msg.arg1);
					break;
				case 70:
					LogUtils.e("DownLoadMultiFilesRunnable", "批量下载为空");
					break;
				// For each voice-type message with length "0", the length is measured from its
				// file and saved. Progress indicators are cleared on all of them.
				case 71:
					for (int i = 0; i < size; i++) {
						bean = beanList.get(i);
						String cmd = bean.getCmd();
						if("hello_record".equals(cmd) ||"sos_record".equals(cmd)||"voice".equals(cmd)||"record".equals(cmd)){
							String len = bean.getLen();
							if("0".equals(len)){
								len = getRecordLen(activity, Config.recordPath + bean.getFn());
								bean.setLen(len);
								TimeLineDBManager.getInstance(getActivity()).updateUploadRcordMessage(currentDeviceId, bean);
							}
							if(bean.isNeedProgress())
								bean.setNeedProgress(false);
						}
					}
					mAdapter.setList(beanList);
					break;
				case RECORD_START:
					startAudio();
					break;
				case RECORD_STOP:
					stopAudion();
					break;
				case RECORD_SHOW:
					showRecordList();
					break;
				// Resend text at position arg1. The route is chosen again from the current
				// profile, as in sendTextMsg.
				case -12:// 重发文字消息
					int pos = msg.arg1;
					bean = beanList.get(pos);
					ProfileBean currProfile = BearApplication.getInstance().getProfile(currentDeviceId);
					int profi_cmd = 1 ;
					if(currProfile!=null){
						profi_cmd = currProfile.getCmd();
					}
					if(PidJudgeUtils.isAnHuiTel(currentDeviceId)||profi_cmd==0){
						bean.setNeedProgress(true);
						mAdapter.notifyItemChanged(pos);
						sendMessageBySms(bean.getText().toString(),true ,pos);
					}else{
						SendMsgTask sendMsgTask = new SendMsgTask(getActivity(),mHandler);
						sendMsgTask.setMessageBean(bean, pos);
						sendMsgTask.execute();
					}
					break;
				// Resend voice at position arg1. It becomes recordBean so the upload result
				// applies to it.
				case -11:// 重发语音
					recordBean = beanList.get(msg.arg1);
					sendRecordToWatch(recordBean.getFn());
					break;
				case -10:
					if (getActivity() instanceof MainActivity) {
						((MainActivity) getActivity()).looping();
					}
					break;
				// Locks the pager and the left side while the record button is held; the next case
				// unlocks both.
				case cannotScrollViewPager:
					activity.mTabs_viewPager.setCanScroll(false);
					activity.base.setLeftCannotTouch();
					break;
				case canScrollViewPager:
					activity.mTabs_viewPager.setCanScroll(true);
					activity.base.setLeftCanTouch();
					break;
				default:
					break;
				}
			}
		}
	};

	// Returns the live list and not a copy, so changes show in the adapter's data.
	public ArrayList<TimeLineBean> getList() {
		return beanList;
	}

	public Handler getHandler() {
		return mHandler;
	}
	
	@Override
	public void getUploadResult(int upState, String smsTk, String tk,
			String ref) {
		// 200 means success. -1 reports a network failure, and any other code a busy server.
		// Either way the result is applied to recordBean, which the upload's listener has set back
		// to the bean it sent.
		if (upState == 200) {
			// On success the bean takes the upload's tokens and ref, the token is stored for this
			// device, and the database row is updated.
			LogUtils.wtf("smsTk:tk", (smsTk) + ":" + tk);
			recordBean.setToken(tk);
			recordBean.setSmsToken(smsTk);
			recordBean.setRef(ref);
			recordBean.setSendFailer(false);
			recordBean.setNeedProgress(false);
			savePushTk(this.activity, currentDeviceId, tk);
			TimeLineDBManager.getInstance(activity).updateUploadRcordMessage(currentDeviceId, recordBean);
		} else {
			recordBean.setSendFailer(true);
			recordBean.setNeedProgress(false);
			if(upState==-1){
				ToastUtil.show(activity, "发送失败，请检查网络连接");
			}else
				ToastUtil.show(activity, "网络繁忙，请稍后重试");
		}
		mAdapter.notifyDataSetChanged();
	}

	// Each tick above zero takes one second off. The first tick that finds zero stops the
	// chronometer and finishes the recording with give-up off, so record_stop takes the time-up
	// upload path.
	private void initTimer(long total_s) {
		timeLeftInS = total_s;
		timedown.setOnChronometerTickListener(new OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				
				if(timeLeftInS <= 0) {
					timedown.stop();
					isGiveUp = false;
					record_stop();
					recIsStarted = false;
				}else{
					timeLeftInS--;
					
				}
			}
		});
	}

	public EditText getInputText() {
		return edit_input;
	}
	/**
	 * 发送短信的结果
	 * @param sendSuccess
	 */
	public void sendSmsResult(boolean sendSuccess, String action, Bundle bundle){
		// The bean is looked up by the device id, position and text stored when the SMS was sent.
		// Its on-screen state only changes when the result belongs to the device shown now, but
		// the database row is always updated under the bundle's pid.
		int pos = bundle.getInt("pos");
		String pid = bundle.getString("pid");
		TimeLineBean bean = smsBeans.get(pid + ":" + pos + ":" + bundle.getString("msg"));
		// An unknown key, such as a result for a bean no longer tracked, returns before any
		// database update.
		if (bean == null) {
			return;
		}
		if (sendSuccess){
			if(currentDeviceId.equals(pid)){
				if("action_msm_send".equals(action)){
					isSendSms = false;
					LogUtils.wtf("sms_state", "**发送成功");
					ToastUtil.show(getActivity(), "信息发送成功");
					bean.setNeedProgress(false);
					bean.setSendFailer(false);
					mAdapter.notifyDataSetChanged();
				}
				if("action_msm_delivered".equals(action)){
					LogUtils.wtf("sms_state", "**已送达");
					bean.setIsRead(getString(R.string.had_reached));
					mAdapter.notifyDataSetChanged();
				}
			}
		}else {
			isSendSms = false;
			if(currentDeviceId.equals(pid)){
				ToastUtil.show(getActivity(), "信息发送失败");
				bean.setNeedProgress(false);
				bean.setSendFailer(true);
				mAdapter.notifyDataSetChanged();
			}
		}
		TimeLineDBManager.getInstance(activity).updateTextMessage(pid, bean);
	}
	// Marks the newest message whose SMS token equals the intent's token with the feedback text,
	// and stops there. A blank incoming token is ignored.
	public void updateMessageStatus(Intent intent){
		String smsToken = intent.getStringExtra("smsToken");
		String feedback = intent.getStringExtra("feedback");
		if("".equals(smsToken)||smsToken==null){
			return;
		}
		int size = beanList.size();
		for(int i = size-1;i>=0 ;i--){
			TimeLineBean timeLineBean = beanList.get(i);
			String smsTk = timeLineBean.getSmsToken();
			if(!("".equals(smsTk)||smsTk==null)&& smsTk.equals(smsToken)){
				timeLineBean.setIsRead(feedback);
				mAdapter.notifyDataSetChanged();
				return ;
			}
		}
	}

	// Sorts by ts, oldest first. It returns the sign of the long difference, so large gaps are not
	// cut down to int.
	class MyComparator implements Comparator<TimeLineBean> {
		public int compare(TimeLineBean p1, TimeLineBean p2) {// 实现接口中的方法
			long compareTo = p1.getTs()-p2.getTs();
			if(compareTo>0){
				return 1;
			}else if(compareTo <0){
				return -1;
			}else{
				return 0;
			}
		}
	}
	public void notifyListDataChange() {
		if(mAdapter!=null)
			mAdapter.notifyDataSetChanged();
	}
	public void stopPlayRecord(boolean stopAudio){
		if(mAdapter!=null)
			mAdapter.releaseRecord(stopAudio,false);
	}
	public boolean isRecordPlaying(){
		return mAdapter!=null?mAdapter.isPlaying():false;
	}

	// The image span covers only the first character of textCode, and the whole code is inserted
	// at the cursor. The watcher counts its characters against textLimit.
	public void insertEmotion(int emojRes, String textCode) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),emojRes);
		ImageSpan is = new ImageSpan(activity, bitmap);
		int selectionStart = edit_input.getSelectionStart();
        Editable editable = edit_input.getText();
		SpannableString spanString = new SpannableString(textCode);
		spanString.setSpan(is, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		editable.insert(selectionStart, spanString);
	}
	// Only acts when the panel is showing. It finds the child fragment again when the field was
	// cleared.
	public void hideEmotionView() {
		if(showExPress){
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (expFragment == null) {
				expFragment = (EmotionFragment) fm.findFragmentById(R.id.fragment_expression);
				expFragment.setFragment(this);
			}
			showExPress = false;
			ivExpression.setImageResource(R.drawable.icon_expression_off);
			ft.hide(expFragment);
			ft.commitAllowingStateLoss();
		}
		
	}

}
