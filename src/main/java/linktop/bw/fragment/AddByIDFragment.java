/*
 * Collects a watch's device ID and key and hands them to the host activity for binding. onAttach
 * requires the activity to implement OnBindListener and fails with ClassCastException otherwise.
 * The Next button validates both fields, and only when both hold exactly 8 characters does it call
 * onBindByID. A help link toggles an info panel. Analytics page tracking is paired across onResume
 * and onPause, and the keyboard is hidden on pause.
 */
package linktop.bw.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.interfaces.OnBindListener;

/**
 * 根据DevID添加设备
 */
public class AddByIDFragment extends BaseFragment implements View.OnClickListener {
	private EditText mEtDevID;
	private Button btnNext;
	private TextInputLayout tilDevID;
	private TextInputLayout tilAkey;
	private EditText mEtAkey;
	private OnBindListener mListener;
	private View addByIDHelpInfo;
	private boolean isHelpShow;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (OnBindListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onItemClickListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_by_id, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		tilDevID = (TextInputLayout) view.findViewById(R.id.et_devid);
		tilAkey = (TextInputLayout) view.findViewById(R.id.et_akey);

		mEtDevID = tilDevID.getEditText();
		mEtAkey = tilAkey.getEditText();

		view.findViewById(R.id.add_by_id_help).setOnClickListener(this);
		addByIDHelpInfo = view.findViewById(R.id.add_by_id_help_info);
		btnNext = (Button) view.findViewById(R.id.next);
		btnNext.setOnClickListener(this);

		// 输入限制
		CheckUtil.insertLimit(mEtDevID, 8);
		CheckUtil.insertLimit(mEtAkey, 8);

		CheckUtil.setOnInputLayoutHintChange(tilDevID, mEtDevID, getString(R.string.devid));
		CheckUtil.setOnInputLayoutHintChange(tilAkey, mEtAkey, getString(R.string.akey));

	}

	@Override
	public void onPause() {
		super.onPause();
		KeyBoardUtils.hideKeybord(getActivity());
		MobclickAgent.onPageEnd("addbyidfragment");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_by_id_help) {
			// isHelpShow mirrors the panel's visibility. Hiding uses INVISIBLE, so the panel keeps
			// its layout space.
			if (isHelpShow) {
				isHelpShow = false;
				addByIDHelpInfo.setVisibility(View.INVISIBLE);
			} else {
				isHelpShow = true;
				addByIDHelpInfo.setVisibility(View.VISIBLE);
			}
		} else if (v.getId() == R.id.next) {
			bind();
		}
	}

	/**
	 * 绑定手表
	 */
	private void bind() {
		String strDevID = mEtDevID.getText().toString();
		String strAkey = mEtAkey.getText().toString();

		// Only one error is set per tap, because the key is checked only after the ID passes. For
		// example, a 7-character ID marks the ID field and leaves the key unchecked.
		if (strDevID.length() != 8) {
			tilDevID.setError(getString(R.string.insert_device_id_please));
			tilDevID.setErrorEnabled(true);
		} else if (strAkey.length() != 8) {
			tilAkey.setError(getString(R.string.insert_akey_please));
			tilAkey.setErrorEnabled(true);
		} else {
			mListener.onBindByID(strDevID, strAkey);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("addbyidfragment");
	}
}
