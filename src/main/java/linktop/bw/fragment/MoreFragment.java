/*
 * Builds the "more" menu as a vertical RecyclerView from the more_set string array and routes each
 * tapped position. Position 0 without login goes to SMS login and finishes the other activities
 * through BearApplication. Position 3 tries to launch an external app and offers a download dialog
 * when that fails, and position 6 opens a help page. Every other position opens MoreSetActivity
 * with the position as "extra". The login flag is read once in onAttach, and the MainActivity
 * reference lets the electronic fence item clear its unread dot.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.activity.SubSquarePageActivity;
import linktop.bw.adapters.MoreRecyclerAdapter;
import linktop.bw.uis.BaseDialog;

import utils.common.NetUtils;
import utils.common.SPUtils;
import utils.viewholders.BaseViewHolder;

/**
 * 更多
 */
public class MoreFragment extends BaseFragment implements BaseViewHolder.RecyclerItemClickListener{
	/**账号与安全**/
	public static final int EXTRA_ACCANDSEC = 0;
	/**电子围栏**/
	public static final int EXTRA_PAGER = 1;
	/**立即购买**/
	public static final int EXTRA_BUYFAST = 2;
	/**艾卡星**/
	public static final int EXTRA_CARDS = 3;
	/**关于**/
	public static final int EXTRA_ABOUT = 4;
	/**意见反馈**/
	public static final int EXTRA_FEEDBACK = 5;
	/**常见问题**/
	public static final int EXTRA_FAQ = 6;
	/**
	 * Read only in onAttach, so a login made while this fragment stays attached is not seen here.
	 */
	private boolean isLogin;
	/**
	 * Null when the host is not MainActivity; the fence unread-dot handling is then skipped.
	 */
	private MainActivity mainAc;
	private MoreRecyclerAdapter mAdapter;

	@Override
	public void onAttach(Activity activity) {
		//尝试获取Activity
		if (activity instanceof MainActivity) {
			mainAc = (MainActivity) activity;
		}
		// Defaults to false when the preference key is missing.
		isLogin = (Boolean) SPUtils.get(activity, "isNewLogin", false);
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View moremain = inflater.inflate(R.layout.fragment_more, container, false);
		initView(moremain);
		return moremain;
	}

	private void initView(View moremain) {
		RecyclerView mRecyclerView = (RecyclerView)moremain.findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		// Item positions follow the array order, and onItemClick compares them with the EXTRA_
		// constants, so the two must stay aligned.
		mAdapter = new MoreRecyclerAdapter(getActivity().getResources().getStringArray(R.array.more_set));
		mAdapter.setOnItemClickListerner(this);
		mRecyclerView.setAdapter(mAdapter);
	}
	
	@Override
	public void onItemClick(View view, int position) {
		// 跳转更多详情
		if (position == 0 && !isLogin) {
			startActivity(new Intent(getActivity(), SMSLoginActivity.class));
			BearApplication.getInstance().finishActivities();
		} else if (position == 3) {
			initCards();
		} else if (position == 6) {
			Intent intent = new Intent(getActivity(), SubSquarePageActivity.class);
			intent.putExtra("title", getString(R.string.faq));
			intent.putExtra("pageUrl", "http://help.example/api/help/");
			getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(), MoreSetActivity.class);
			intent.putExtra("extra", position);//设置页
			if (position == EXTRA_ACCANDSEC || position == EXTRA_ABOUT) {//账号与安全和关于可获取结果
				// Started from the activity with request code 0, so the result reaches the
				// activity's onActivityResult rather than this fragment.
				getActivity().startActivityForResult(intent, 0);
			} else {
				//电子围栏
				if(mainAc != null && position == EXTRA_PAGER){
					// The dot is hidden in the adapter and the activity records it as read before
					// the page opens.
					mAdapter.hidePagerNotify();
					mainAc.setHasReadPage();		
				}
				getActivity().startActivity(intent);
			}
		}
	}
	
	private void initCards() {
		// Targets another app's activity explicitly; if that app is not installed, startActivity
		// throws and the catch offers the download dialog.
		ComponentName componetName = new ComponentName(
				"com.Fairland.dwy",
				"com.unity3d.player.UnityPlayerNativeActivity");
		try {
			Intent intent = new Intent();
			intent.setComponent(componetName);
			startActivity(intent);
		} catch (Exception e) {
			showDownloadDialog();
		}

	}

	private void showDownloadDialog() {
		final BaseDialog dialog = new BaseDialog(getActivity());
		dialog.setTitle("下载提示");
		dialog.setMessage("您需要下载“AR奇幻乐园”才能使用该功能！");
		dialog.setNegativeButton( null);
		dialog.setPositiveButton("点击下载", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = "http://www.app.example/appDownload/fairyland.apk";
				// Opens the APK download link in a browser, then closes the dialog.
				NetUtils.openWebByBrowser(getActivity(), url);
				dialog.dismiss();
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("morefragment");
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("morefragment");
	}
	
	/**显示电子围栏红点**/
	public void showNewPagerNotify() {
		// Requires mAdapter, so it must be called only after onCreateView.
		mAdapter.showNewPagerNotify();
	}
	
}
