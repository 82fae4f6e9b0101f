/*
 * Shows a scan button and hands each click to the host activity through OnBindListener, which
 * onAttach requires the host to implement. onResume and onPause mark the start and end of this
 * page for Umeng analytics page tracking.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import utils.interfaces.OnBindListener;

/**
 * 扫描二维码添加设备：按钮交给宿主 Activity 启动扫描，扫描结果也回到宿主
 */
public class AddByQRCodeFragment extends BaseFragment implements View.OnClickListener {
	private OnBindListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that lacks the interface fails when the fragment is attached, not later on
			// the first click.
			mListener = (OnBindListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnBindListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_by_qrcode, container, false);
		view.findViewById(R.id.btn_scan).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// The scan and the handling of its result are both left to the host.
		mListener.onBindByQRcode();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("addbyqrcodefragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("addbyqrcodefragment");
	}
}
