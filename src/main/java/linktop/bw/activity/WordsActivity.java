/*
 * Shows a swipeable pager of study cards, one WordsFragment per StudyBean passed in the launching
 * Intent, opening on the card at the passed position. While building the pages, getData queues a
 * download for each card whose image file is not yet in the words image folder, and clears the
 * static showImage flag while that download runs. When the downloader sends message 71 to
 * mHandler, the flag is set again and every fragment is told to show its image. Page selection
 * stops the animations of all fragments, while a "refresh_or_stop_record" broadcast stops only the
 * visible card's animation.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.example.kidproject.R;
import com.linktop.requestParam.DownloadParam;
import com.linktop.requestParam.FileEnum;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import linktop.bw.adapters.PagersAdapter;
import linktop.bw.fragment.WordsFragment;
import linktop.bw.uis.ViewPagerTransformer;

import utils.common.Config;
import utils.nets.DownLoadMultiFilesRunnable;
import utils.objects.StudyBean;

/**
 * The lint warning is suppressed because mHandler is an anonymous Handler subclass holding this
 * activity; its pending messages are removed in onDestroy.
 */
@SuppressLint("HandlerLeak")
public class WordsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ArrayList<Fragment> fragmentList;
	private PagersAdapter mAdapter;
	private ViewPager mViewPager;
	/**
	 * Static, so the value is shared across instances: false from the moment an image download
	 * starts until message 71 arrives.
	 */
	public static boolean showImage = true;
	/**
	 * Index of the card to open and animate; -1 when the Intent has no "position", in which case
	 * no fragment gets showAnim and ViewPager clamps setCurrentItem(-1) to the first page.
	 */
	private int position;
	private ArrayList<StudyBean> beanList;
	private BroadcastReceiver mReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_words);
		initTitleBar();
		// Must run before the adapter is built, because it creates and fills fragmentList.
		getData();
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		FragmentManager fm = getSupportFragmentManager();
		mAdapter = new PagersAdapter(fragmentList, fm);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setPageTransformer(true,
				new ViewPagerTransformer().getRotateDownPageTransformer());
		// Keeps two pages on each side of the current one alive, so neighbouring cards are not
		// rebuilt on every swipe.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPageMargin(20);
		mViewPager.setCurrentItem(position);
		mViewPager.setOnPageChangeListener(this);
		addBroadCastReceiver();
	}
	
	private void addBroadCastReceiver() {
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if("refresh_or_stop_record".equals(action)) {
					int currentItem = mViewPager.getCurrentItem();
					// The cast holds because getData only ever adds WordsFragment pages; only the
					// visible card's animation is stopped here.
					WordsFragment fragment = (WordsFragment) fragmentList.get(currentItem);
					fragment.stopAnim();
				}
			}
		};
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_or_stop_record");
		// Registered for the activity's lifetime and unregistered in onDestroy.
		registerReceiver(mReceiver, filter);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initTitleBar() {
		setToolbar(-1, -11, "default", getDefualtClickListener(this));
		setToolbar(0,0, getString(R.string.study_with_kid), null);
	}

	private void getData() {
		Intent intent = getIntent();
		position = intent.getIntExtra("position", -1);
		beanList = intent.getParcelableArrayListExtra("list");
		fragmentList = new ArrayList<Fragment>();
		
		List<DownloadParam> imgParamList = new ArrayList<DownloadParam>();
		HashMap<String, DownloadParam> imgRefMap = new HashMap<String, DownloadParam>();
				
		int size = beanList.size();
		for (int i = 0; i < size; i++) {
			StudyBean bean = beanList.get(i);
			boolean showAnim = false;
			// Only the card at the start position begins with its animation running.
			if(i == position) {
				showAnim = true;
			}
			WordsFragment fragment = new WordsFragment(bean, showAnim);
			fragmentList.add(fragment);
			
			/*下载图片文件*/
			String orgFn = bean.getOrg_fn();
			String orgRef = bean.getOrg_ref();
			String path = Config.WORDS_IMAGE_PATH + orgFn;
			File file = new File(path);
			// Files already on disk are skipped, so reopening the screen only downloads images
			// that are still missing.
			if(!file.exists()) {
				DownloadParam param = new DownloadParam();
				param.fn = orgFn;
				param.r = orgRef;
				param.share = FileEnum.SHAREDFILE;
				param.deviId = BearApplication.deviceId;
				param.devType = "pt30";
				param.src = "0";
				imgParamList.add(param);
				// Keyed by ref: two beans with the same ref both stay in the list, but the map
				// keeps only the later param.
				imgRefMap.put(param.r, param);
			}
		}
		
		if(imgParamList.size() != 0) {
			// Cleared before the download starts, so it is already false while the fragments are
			// still being laid out.
			showImage = false;
			// A new cached pool is created on each call; the runnable reports back through
			// mHandler on the main thread.
			ExecutorService pool = Executors.newCachedThreadPool();
			DownLoadMultiFilesRunnable multiImageFilesRunnable = new DownLoadMultiFilesRunnable(this, mHandler);
			multiImageFilesRunnable.setPrifixPath(Config.WORDS_IMAGE_PATH);
			multiImageFilesRunnable.setParamsList(imgParamList);
			multiImageFilesRunnable.setRefMap(imgRefMap);
			pool.execute(multiImageFilesRunnable);
		}
	}
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 71:
				// Restored first, then every fragment, including off-screen ones, is asked to show
				// its now-downloaded image.
				showImage = true;
				for (int i = 0; i < fragmentList.size(); i++) {
					WordsFragment fragment = (WordsFragment) fragmentList.get(i);
					fragment.showImage();
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageLoader.getInstance().clearMemoryCache();
		// Drops any queued message 71 so the handler does not touch fragments after the activity
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		if(mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
	}
	
	private void stopFragmentAnim() {
		int size = fragmentList.size();
		for (int i = 0; i < size; i++) {
			WordsFragment fragment = (WordsFragment) fragmentList.get(i);
			fragment.stopAnim();
		}
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
	@Override
	public void onPageSelected(int position) {
		// Stops every fragment's animation, not just the one being left.
		stopFragmentAnim();
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Umeng analytics page tracking, paired with the onPause call.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
