/*
 * Shows a list of study words for the current device and lets the user push a chosen subset to the
 * watch. On creation it reads ten saved word ids from SharedPreferences and hands them to a
 * database task. If the database reports empty, a network task fetches a new group instead. Every
 * task reports back through the single mHandler. The handler refreshes the adapter, closes the
 * progress dialog, saves the new ids and starts downloading any missing image and sound files. All
 * of these share beanList. The push button first enters edit mode and, on the second click, sends
 * the chosen ids.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.kidproject.R;
import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.FileEnum;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.WordsActivity;
import linktop.bw.adapters.StudyAdapter;
import linktop.bw.uis.ToastUtil;

import utils.common.Config;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.db.StudyDbTask;
import utils.nets.DownLoadMultiFilesRunnable;
import utils.nets.PushWordsTask;
import utils.nets.StudyNetTask;
import utils.objects.StudyBean;
import utils.viewholders.BaseViewHolder;

/**
 * 单词学习碎片
 */
@SuppressLint("HandlerLeak")
public class StudyFragment extends BaseFragment implements View.OnClickListener, BaseViewHolder.RecyclerItemClickListener {

	private CheckBox cbAllChoice; // 全选功能
	private TextView tvChangeGroup; // 换一组
	private Button btnEditPush;// 按钮控件
	private RecyclerView rvLearning; // 列表学习控件
	private StudyAdapter mAdapter; // 列表适配器
	/**
	 * Points at the "wordsInfo_<deviceId>" preferences file, which holds the saved wordId_N keys
	 * and the pushed_<id> flags; it is assigned by readIds or saveWordIds.
	 */
	private SharedPreferences sp; // sp工具
	private MainActivity mainAc;// MainActivity的上下文对象
	private ProgressDialog mProgressDialog; // 网络请求等待时等待动画
	/**
	 * Shared list passed to the database, network and push flows and to the adapter through
	 * setList; initData clears it before each load.
	 */
	private ArrayList<StudyBean> beanList = new ArrayList<StudyBean>(); // 存放学习数据的集合

	private View layout;// 布局
	/**
	 * Copied from BearApplication in initData; used for the preferences file name, the push
	 * support check and every download request.
	 */
	private String deviceId;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("studyfragment");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MainActivity; mainAc is needed by readIds, tab checks for the dialog
		// and the download and push tasks.
		mainAc = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 初始化一个View
		layout = inflater.inflate(R.layout.fragment_study, container,false);
		// initUi must run before initData, because initData attaches the adapter to rvLearning.
		initUi(layout);
		initData();
		return layout;
	}

	/**
	 * 初始化UI
	 * 
	 * @param layout
	 *            父碎片布局
	 */
	private void initUi(View layout) {
		cbAllChoice = (CheckBox) layout.findViewById(R.id.cb_allChoice);
		btnEditPush = (Button) layout.findViewById(R.id.btn_push);
		tvChangeGroup = (TextView) layout.findViewById(R.id.tv_change_group);
		rvLearning = (RecyclerView) layout.findViewById(R.id.recycler_learning);
		LinearLayoutManager llm = new LinearLayoutManager(getActivity());  
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rvLearning.setLayoutManager(llm);
		rvLearning.setItemAnimator(new DefaultItemAnimator());
		rvLearning.setHasFixedSize(true);
		btnEditPush.setOnClickListener(this);
		cbAllChoice.setOnClickListener(this);
		tvChangeGroup.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {
		// Read before readIds, since the preferences file name depends on the device id.
		deviceId = BearApplication.deviceId;
		beanList.clear();
		// readIds returns null only when mainAc is null; then no load starts and no adapter is
		// set.
		int[] ids = readIds();
		if (ids != null) {
			// Ids that were never saved arrive as -1; the task answers with DB_EMPTY or
			// DB_FINISH_LOAD through mHandler.
			StudyDbTask mTask = new StudyDbTask(getActivity(), ids, beanList, mHandler);
			mTask.execute();
			// The adapter starts without data; the handler gives it beanList once a task reports
			// back.
			mAdapter = new StudyAdapter(this);
			mAdapter.setOnItemClickListener(this);
			rvLearning.setAdapter(mAdapter);
		}
	}


	/**
	 * 异步下载过程中出现的UI交互
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has lost its activity are dropped.
			if (getActivity() != null) {
				switch (msg.what) {
				// No cached words, so a new group is fetched from the network; its result comes
				// back as STATE_OK or STATE_FAILER.
				case StudyDbTask.DB_EMPTY: // 重新从服务器获取单词列表
					showProgressDialog(getActivity().getString(R.string.getting_words_list));
					StudyNetTask mTask = new StudyNetTask(getActivity(), beanList, mHandler);
					mTask.setRoll("group");
					mTask.execute();
					break;
				// Words came from the saved ids, so they are shown and their files downloaded
				// without saving the ids again.
				case StudyDbTask.DB_FINISH_LOAD: // 收到网络数据，开始下载
					mAdapter.setList(beanList,false);
					downLoadMultiFiles();
					break;
				case PushWordsTask.PUSH_FAILER: // 推送单词失败
					ToastUtil.show(getActivity(), R.string.push_failred);
					dismissProgressDialog();
					break;
				case PushWordsTask.PUSH_SUCCESS: // 推送单词成功
					ToastUtil.show(getActivity(), R.string.push_success);
					dismissProgressDialog();
					// Each chosen word gets a pushed_<id> flag committed to preferences, and only
					// its row is redrawn.
					int size = beanList.size();
					for (int i = 0; i < size; i++) {
						StudyBean bean = beanList.get(i);
						if (bean.isChoice()) {
							SharedPreferences.Editor edit = sp.edit();
							edit.putBoolean("pushed_" + bean.getId(), true);
							edit.commit();
							mAdapter.notifyItemChanged(i);
						}
					}
					// Must run after the loop, because hideEdit clears every bean's choice flag
					// that the loop reads.
					hideEdit(); //推送成功之后隐藏编辑面板
					break;
				case StudyNetTask.STATE_FAILER: // 获取数据失败
					ToastUtil.show(getActivity(), R.string.try_again_to_get_words_list);
					dismissProgressDialog();
					// The list is still handed to the adapter, so whatever beanList holds after
					// the failure is shown.
					mAdapter.setList(beanList, false);
					break;
				case DownLoadMultiFilesRunnable.MULTIFILES_DOWNLOADED: // 下载图片或者是图片加载成功，刷新数据UI
					mAdapter.notifyDataSetChanged();
					break;
				case StudyNetTask.STATE_OK: // 数据库操作完毕，进行图片加载
					dismissProgressDialog();
					// Cached bitmaps of the old group are dropped before the new list is set.
					// saveWordIds then stores the new ids, so the next initData can load them from
					// the database.
					mAdapter.cleanBimapMap();
					mAdapter.setList(beanList, false);
					downLoadMultiFiles();
					saveWordIds();
					break;
				default:
					break;
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_change_group:
			// 更改学习页面图片组
			mAdapter.stopPlaying(true);
			showProgressDialog(getString(R.string.getting_words_list));
			StudyNetTask mTask = new StudyNetTask(getActivity(),beanList,mHandler);
			mTask.setRoll("group");
			mTask.execute();
			break;
		case R.id.cb_allChoice:
			// 全选按钮的切换
			boolean isChecked = cbAllChoice.isChecked();
			int listSize = beanList.size();
			// Copies the checkbox state onto every bean, then redraws the list from beanList.
			for (int i = 0; i < listSize; i++)beanList.get(i).setChoice(isChecked);
			mAdapter.setList(beanList, true);
			break;
		case R.id.btn_push:
			if(PidJudgeUtils.isAnHuiTel(deviceId) || PidJudgeUtils.isPT33(deviceId)){
				//设备不能支持推送单词
				ToastUtil.show(getActivity(), R.string.device_cannot_support_push_words);
				return;
			}
			
			// 只有支持类型为 2 或 3 的设备可以推送单词
			int support = BearApplication.getInstance().getCurrentDeviceSupport();
			// A device whose support value is, for example, 1 gets the toast and nothing is
			// pushed.
			if(support != 2 && support != 3){
				//设备不能支持推送单词
				ToastUtil.show(getActivity(), R.string.device_cannot_support_push_words);
				return;
			}

			//将按钮上的文字进行切换
			String btnText = btnEditPush.getText().toString();
			String okStr = getString(R.string.ok);
			
			if (btnText.equals(okStr)) {
				// 向手表推送单词
				pushWordsToWatch();
			} else {
				// 进入编辑模式，展示全选功能。
				btnEditPush.setText(okStr);
				mAdapter.editStatus(true);
				showEdit();
				MainActivity activity = (MainActivity) getActivity();
				activity.initStudyToolbarPushEdit();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 展示下载对话框
	 */
	private void showProgressDialog(String message) {
		// The dialog is only shown while MainActivity's currentTab is 3; any earlier dialog is
		// cancelled first, so at most one is open.
		if (getActivity() != null && mainAc != null && mainAc.currentTab==3) {
			if (mProgressDialog != null)
				mProgressDialog.cancel();
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setMessage(message);
			mProgressDialog.show();
		}
	}

	/**
	 * 销毁等待下载小球
	 */
	private void dismissProgressDialog() {
		if (mainAc != null) {
			// Dismisses under the same tab condition used when showing.
			if (mainAc != null && mainAc.currentTab==3 && mProgressDialog!= null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
		}
	}

	/**
	 * 下载图片和声音文件
	 */
	private void downLoadMultiFiles() {
		int size = beanList.size();
		// A fresh pool is made per call; shutdown at the end lets submitted runnables finish but
		// accepts no more.
		ExecutorService pool = Executors.newCachedThreadPool();
		
		List<DownloadParam> imgParamList = new ArrayList<DownloadParam>();
		HashMap<String, DownloadParam> imgRefMap = new HashMap<String, DownloadParam>();

		List<DownloadParam> soundParamList = new ArrayList<DownloadParam>();
		HashMap<String, DownloadParam> soundRefMap = new HashMap<String, DownloadParam>();
		
		for (int i = 0; i < size; i++) {
			StudyBean bean = beanList.get(i);
			String thumbRef = bean.getThumb_ref();
			String thumbFn = bean.getThumb_fn();
			
			String soundRef = bean.getSound_ref();
			String soundFn = bean.getSound_fn();
			
			
			
			// Files already on disk are skipped, so only missing images and sounds are requested.
			File fileThumb = new File(Config.WORDS_IMAGE_PATH + thumbFn);
			File fileSound = new File(Config.WORDS_SOUND_PATH + soundFn);
			
			if (!fileThumb.exists()) {
				DownloadParam param = new DownloadParam();
				param.fn = thumbFn;
				param.r = thumbRef;
				param.share = FileEnum.SHAREDFILE;
				param.deviId = deviceId;
				param.devType = "pt30";
				param.src = "0";
				imgParamList.add(param);
				// The map is keyed by ref, so two beans with the same ref keep one map entry while
				// both stay in the list.
				imgRefMap.put(thumbRef, param);
			}
			
			if (!fileSound.exists()) {
				DownloadParam param = new DownloadParam();
				param.fn = soundFn;
				param.r = soundRef;
				param.share = FileEnum.SHAREDFILE;
				param.deviId = deviceId;
				param.devType = "pt30";
				param.src = "0";
				soundParamList.add(param);
				soundRefMap.put(soundRef, param);
			}
		}
		
		// A runnable is submitted only when something is missing; the handler redraws the list on
		// MULTIFILES_DOWNLOADED.
		if (imgParamList.size() != 0) {
			DownLoadMultiFilesRunnable multiImageFilesRunnable = new DownLoadMultiFilesRunnable(mainAc, mHandler);
			multiImageFilesRunnable.setPrifixPath(Config.WORDS_IMAGE_PATH);
			multiImageFilesRunnable.setParamsList(imgParamList);
			multiImageFilesRunnable.setRefMap(imgRefMap);
			pool.execute(multiImageFilesRunnable);
		}

		if (soundParamList.size() != 0) {
			DownLoadMultiFilesRunnable multiSoundFilesRunnable = new DownLoadMultiFilesRunnable(mainAc, mHandler);
			multiSoundFilesRunnable.setPrifixPath(Config.WORDS_SOUND_PATH);
			multiSoundFilesRunnable.setParamsList(soundParamList);
			multiSoundFilesRunnable.setRefMap(soundRefMap);
			pool.execute(multiSoundFilesRunnable);
		}
		pool.shutdown();
	}

	/**
	 * 推送单词数据到手表
	 */
	private void pushWordsToWatch() {
		int size = beanList.size();
		
		StringBuffer buffer = new StringBuffer();
		// 拼接好多个id
		for (int i = 0; i < size; i++) {
			StudyBean bean = beanList.get(i);
			// Builds "id," per chosen bean, e.g. chosen ids 5 and 9 give "5,9,".
			if (bean.isChoice())
				buffer.append(bean.getId()).append(",");
		}

		String wordIds = buffer.toString();
		int length = wordIds.length();
		// An empty string means no bean was chosen.
		if (length == 0) {
			// 没有任何一个单词的选择，不予推送
			ToastUtil.show(mainAc, R.string.unchoice_any_words);
		} else {
			// 交给异步工具类处理
			String subWordIds = wordIds.substring(0, length - 1);
			LogUtils.e("words:", "" + subWordIds);
			showProgressDialog(getString(R.string.pushing_words));
			PushWordsTask wordsTask = new PushWordsTask(mainAc, mHandler);
			wordsTask.setIds(subWordIds);
			wordsTask.execute();
		}
	}

	/**
	 * 展示全选
	 */
	public void showEdit() {
		showAlphaAnim(cbAllChoice);
		hideAlphaAnim(tvChangeGroup);
		mAdapter.editStatus(true);
	}

	/**
	 * 隐藏编辑
	 */
	public void hideEdit() {
		// Leaves edit mode fully: clears every choice and the checkbox and restores the button
		// text, so the next click on the button enters edit mode again.
		hideAlphaAnim(cbAllChoice);
		showAlphaAnim(tvChangeGroup);
		mAdapter.editStatus(false);
		int size = beanList.size();
		for (int i = 0; i < size; i++) {
			StudyBean bean = beanList.get(i);
			bean.setChoice(false);
		}
		cbAllChoice.setChecked(false);
		btnEditPush.setText(R.string.push_words_to_watch);
	}

	/**
	 * 进入单词学习页
	 * 
	 * @param postion 被点击的单词位置
	 */
	@Override
	public void onItemClick(View view, int postion) {
		// In edit mode a tap only changes selection; otherwise playback stops and WordsActivity
		// opens with the whole list and the tapped position.
		if (!mAdapter.isEdit()) {
			mAdapter.stopPlaying(true);
			Intent intent = new Intent(mainAc, WordsActivity.class);
			intent.putParcelableArrayListExtra("list", beanList);
			intent.putExtra("position", postion);
			mainAc.startActivity(intent);
		}
	}

	/**
	 * 获取当前是否是全选的状态
	 * 
	 * @return 返回 true 则被选
	 */
	public boolean isAllChoice() {
		return cbAllChoice.isChecked();
	}

	/**
	 * 设置成否选中全选
	 * 
	 * @param isAllChoice
	 */
	public void setAllChoice(boolean isAllChoice) {
		cbAllChoice.setChecked(isAllChoice);
	}

	/**
	 * 展示动画UI
	 * 
	 * @param view
	 */
	private void showAlphaAnim(View view) {
		// Grows the view from zero to full size around its centre over 300 ms; it becomes visible
		// at once.
		ScaleAnimation sa = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(300);
		view.startAnimation(sa);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏动画UI
	 * 
	 * @param view
	 */
	private void hideAlphaAnim(View view) {
		// Shrinks the view toward its centre over 300 ms while setting it to GONE.
		ScaleAnimation sa = new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa.setDuration(300);
		view.startAnimation(sa);
		view.setVisibility(View.GONE);
	}
	
	
	/**
	 * 从sp中读取10个单词id
	 */
	private int[] readIds(){
		if(mainAc!=null){
			// Mode 0 is MODE_PRIVATE; the file is per device, so each watch keeps its own word
			// group.
			sp = mainAc.getSharedPreferences("wordsInfo_" + deviceId, 0);
			int[] wordIds = new int[10];
			for (int i = 0; i < 10; i++) {
				// Always returns ten entries; keys never saved read as -1.
				wordIds[i] = sp.getInt("wordId_"+i, -1);
			}
			
			return wordIds;
		}else{
			return null;
		}
	}
	
	/**
	 * 保存单词id到sp中
	 */
	private void saveWordIds(){
		int size = beanList.size();
		// An empty list leaves the previously saved ids in place. One key is written per bean, but
		// readIds reads back only keys 0 to 9.
		if(size!=0){
			if(sp==null){
				sp = mainAc.getSharedPreferences("wordsInfo_" + deviceId, 0);
			}
			SharedPreferences.Editor edit = sp.edit();
			for (int i = 0; i < size; i++) {
				edit.putInt("wordId_"+i, beanList.get(i).getId());
			}
			edit.commit();
		}
	}
	
	
	/**
	 * 判断当前学习界面中的 编辑按钮是否被点击了 点击了：true 无：false
	 */
	public boolean isEditStatus() {
		// Reports false until the adapter exists.
		if(mAdapter!=null)return mAdapter.isEdit();
		else return false;
	}

	/**
	 * 停止播放录音
	 */
	public void stopPlayRecord() {
		// Does nothing before the adapter exists.
		if (mAdapter != null)mAdapter.stopPlaying(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("studyfragment");
	}
}
