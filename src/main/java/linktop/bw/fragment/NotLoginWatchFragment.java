/*
 * Shown when no watch is bound: offers add-watch, buy and FAQ buttons, and hosts an AdFragment in
 * a child container. Buy and FAQ open MoreSetActivity with MoreFragment's EXTRA_ codes, so that
 * settings screen shows the matching page. Add-watch only finishes the host activity.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.activity.MoreSetActivity;

public class NotLoginWatchFragment extends Fragment implements
		View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_not_login_watch,
				container, false);

		layout.findViewById(R.id.btn_add_watch).setOnClickListener(this);
		layout.findViewById(R.id.btn_buy).setOnClickListener(this);
		layout.findViewById(R.id.btn_FAQ).setOnClickListener(this);
		
		showADFragment();

		return layout;
	}

	private void showADFragment() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Each onCreateView commits a new AdFragment into ab_framelayout, replacing any fragment
		// already there.
		ft.replace(R.id.ab_framelayout, new AdFragment());
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(getActivity(), MoreSetActivity.class);
		switch (v.getId()) {
		case R.id.btn_add_watch:// 添加手表
			// Returns before startActivity, so finishing the host is the only effect of this
			// button.
			getActivity().finish();
			return;
		case R.id.btn_buy:// 购买手表
			intent.putExtra("extra", MoreFragment.EXTRA_BUYFAST);//购买手表界面
			break;
		case R.id.btn_FAQ:// 常见问题
			intent.putExtra("extra", MoreFragment.EXTRA_FAQ);
			break;
		// Any other id still reaches startActivity, with no "extra" set.
		default:
			break;
		}
		getActivity().startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("nologinwatchfragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("nologinwatchfragment");
	}
}
