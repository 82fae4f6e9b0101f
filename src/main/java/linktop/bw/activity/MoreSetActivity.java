/*
 * Hosts one of several settings pages in a single container, choosing the fragment and title from
 * the int extra EXTRA. The toolbar back button and the hardware keys are routed to the fragment.
 * The account page asks whether to save unsaved changes, and web pages handle back themselves.
 * Other public methods let fragments finish this activity with result codes the caller reads.
 */
package linktop.bw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.fragment.AboutFragment;
import linktop.bw.fragment.AccAndSecFragment;
import linktop.bw.fragment.FeedBackFragment;
import linktop.bw.fragment.PagerFragment;
import linktop.bw.uis.BaseDialog;

public class MoreSetActivity extends BaseActivity {
	private Fragment fragment;
	private FragmentManager fm;

	/**
	 * Result code set by finishAndUpdateMainAct so the caller reloads its data.
	 */
	public static final int UPDATE_INTERAC_SQUAR = 733;
	/**
	 * Result code set by openGuider.
	 */
	public static final int OPEN_GUIDER = 654;// 打开引导页

	/**
	 * Value of EXTRA that loads the page named by WEB_URL, titled by WEB_TITLE.
	 */
	public static final int EXTRA_OTHER_WEB = -1;// 自定义一个url
	public static final String WEB_URL= "web_url";// 加载url参数传递的key
	public static final String WEB_TITLE= "web_title";// 加载标题参数传递的key
	public static final String EXTRA = "extra";//传递的key
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_more_set);
		Intent intent = getIntent();
		// Missing extra gives 0. Value 3 and unknown values hit default and keep the account
		// fragment and title set just below.
		int fragmentType = intent.getIntExtra(EXTRA, 0);

		//默认为0，帐号与安全
		fragment = new AccAndSecFragment();
		String titleName = getString(R.string.accAndSecurity);
		switch (fragmentType) {
		case 0:// 帐号与安全
			titleName = getString(R.string.accAndSecurity);
			fragment = new AccAndSecFragment();
			break;
		case 1:// 圈子页面
			titleName = getString(R.string.pager);
			fragment = new PagerFragment("http://kidwatch.example/api/materialList", true);
			break;
		case 2:// 购买手表
			titleName = getString(R.string.buyFast);
			fragment = new PagerFragment("http://wap.koudaitong.com/v2/home/1fu4hszcc?ps=320", true);
			break;
		case 4:// 关于我们
			titleName = getString(R.string.about);
			fragment = new AboutFragment();
			break;
		case 5:// 意见反馈
			titleName = getString(R.string.feed_back);
			fragment = new FeedBackFragment();
			break;
		case 6://帮助中心
			titleName = getString(R.string.faq);
			String url = "http://kidwatch.example/api/help/";
			fragment = new PagerFragment(url, false);
			break;
		case -1://使用传进的url加载webview
			//传入一个webTitle和url
			titleName=intent.getStringExtra(WEB_TITLE);
			String webUrl = intent.getStringExtra(WEB_URL);
			fragment = new PagerFragment(webUrl, true);
			break;
		default:
			break;
		}
		if (fragment != null) {
			reContent(fragment);
		}
		initToolBar(titleName,fragmentType);
	}

	private void initToolBar(String titleName,int fragmentType) {
		OnClickListener clickListener;
		// Only type 0 gets the unsaved-changes check. Type 3 or unknown types also hold an
		// AccAndSecFragment but get the default listener.
		if (fragmentType == 0) {
			clickListener=getAccAndSecBackListener();
		} else {
			if (fragment != null
					&& fragment instanceof PagerFragment) {
				clickListener = getPagerGoBackListener();
			} else {
				
					clickListener =getDefualtClickListener(this);
			}
		}
		
		setToolbar(-1, -11, "default",clickListener );
		setToolbar(0, 0, titleName, null);
	}

	private OnClickListener getPagerGoBackListener() {

		OnClickListener clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back on a web page is delegated to the fragment instead of closing the activity.
				if (fragment instanceof PagerFragment) {
					 ((PagerFragment) fragment).goBack();
				}
			}
		};
		return clickListener;
	}

	private OnClickListener getAccAndSecBackListener() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fragment instanceof AccAndSecFragment) {
					AccAndSecFragment accAndSecFragment = (AccAndSecFragment) fragment;
					boolean changeInfo = accAndSecFragment.getChangeInfo();
					if (changeInfo) {
						showExistDilog();
					} else {
						finish();
					}
				} else {
					finish();
				}
			}
		};
		return listener;
	}

	private void reContent(Fragment fragment) {
		fm = getSupportFragmentManager();
		// replace keeps a single fragment in the container.
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.commit();
	}

	/**
	 * Returning false without calling super skips the activity's default key handling. Any key,
	 * not only back, is passed to a PagerFragment.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (fragment != null && fragment instanceof AccAndSecFragment) {
			AccAndSecFragment accAndSecFragment = (AccAndSecFragment) fragment;
			boolean changeInfo = accAndSecFragment.getChangeInfo();
			if (changeInfo) {
				showExistDilog();
				return false;
			}
		} else if (fragment != null && fragment instanceof PagerFragment) {
			((PagerFragment) fragment).onKeyDown(keyCode, event);
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Negative button discards changes and closes; positive asks the fragment to save and does not
	 * finish here.
	 */
	private void showExistDilog() {
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle(R.string.comment);
		dialog.setMessage("您的帐号信息已改变，是否保存？");
		dialog.setNegativeButton(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getString(R.string.umeng_fb_contact_save),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						((AccAndSecFragment) fragment).saveAccountInfo();
						dialog.dismiss();
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the hosted fragment receives results for requests it started.
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	public void onResume() {
		super.onResume();
		// Analytics session start, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void finishActivity() {
		finish();
	}

	// 打开引导页
	public void openGuider() {
		// The result must be set before finish so the caller receives it.
		setResult(OPEN_GUIDER);
		finish();
	}

	// 退出该Activity，回到MainActivity，并将标志送回去，以便重新加载全部数据
	public void finishAndUpdateMainAct() {
		setResult(UPDATE_INTERAC_SQUAR);
		finish();
	}
}
