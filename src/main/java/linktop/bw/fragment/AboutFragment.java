/*
 * Backs the About screen: it shows the app version and the watch firmware version, and routes taps
 * on fixed links and list rows to outside actions. initData first shows the firmware string cached
 * in SPUtils for the current device. It then starts a GetDeviceVersionTask, whose onGetVersion
 * callback refreshes both the label and that cache. getUploadResult reports an upload outcome and
 * deletes the local normal_Log file on status 200, but only while exists() finds that file.
 */
package linktop.bw.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SpanlishActivity;
import linktop.bw.adapters.AboutRecyclerAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.AppInfos;
import utils.common.LogUtils;
import utils.common.NetUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.nets.GetDeviceVersionTask;
import utils.nets.UpLoadFileTask;
import utils.viewholders.BaseViewHolder;

public class AboutFragment extends BaseFragment implements View.OnClickListener,
		BaseViewHolder.RecyclerItemClickListener, GetDeviceVersionTask.OnGetVersion,
		UpLoadFileTask.OnUploadFileListner {

	public static final String TAG = "aboutFragment";

	/**
	 * Set once in initView; initData and onGetVersion write to it later, so initView must run
	 * first.
	 */
	private TextView mAppVersion;
	private TextView mDeviceVersion;
	/**
	 * Only cancelled in getUploadResult, and only when non-null.
	 */
	private ProgressDialog progressDialog;

	private static final String SERVICE_PHONE = "400 0000 000";

	// QQ群的参数
	private static final String QQ_GROUP_URI = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3DYOUR_QQ_GROUP_KEY";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passing false leaves attaching the view to the fragment framework.
		View inflate = inflater.inflate(R.layout.fragment_about, container,
				false);
		initView(inflate);
		initData();
		return inflate;
	}

	/**
	 * 初始化View
	 * 
	 * @param inflate
	 */
	private void initView(View inflate) {
		mAppVersion = (TextView) inflate.findViewById(R.id.app_version);
		mDeviceVersion = (TextView) inflate.findViewById(R.id.device_version);
		inflate.findViewById(R.id.website).setOnClickListener(this);
		inflate.findViewById(R.id.cus_service).setOnClickListener(this);
		inflate.findViewById(R.id.weibo).setOnClickListener(this);

		RecyclerView mRecyclerView = (RecyclerView) inflate
				.findViewById(R.id.recyclerView);

		// The list size comes from a fixed string array, so the RecyclerView need not re-measure
		// itself when items change.
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		AboutRecyclerAdapter mAdapter = new AboutRecyclerAdapter();
		// The order of R.array.about must match the position cases in onItemClick.
		String[] datas = getActivity().getResources().getStringArray(
				R.array.about);
		mAdapter.setData(datas);
		mAdapter.setOnItemClickListerner(this);
		mRecyclerView.setAdapter(mAdapter);
	}

	/**
	 * 设置数据
	 */
	private void initData() {
		AppInfos appInfos = new AppInfos(getActivity(), null);
		Object[] version = appInfos.getAppInfo();
		// The version name is read from index 2 of the array that getAppInfo returns.
		String versionName = (String) version[2];
		mAppVersion.setText("v " + versionName);

		String currentPid = BearApplication.deviceId;
		// With no device selected, the firmware label keeps its layout text and no request is
		// sent.
		if ("".equals(currentPid) || currentPid == null) {
			return;
		}
		// Shows the last firmware string stored for this device at once, before the network reply
		// arrives.
		mDeviceVersion.setText(SPUtils.getDevVersion(getActivity(), currentPid));
		GetDeviceVersionTask getDeviceVersionTask = new GetDeviceVersionTask(
				getActivity(), currentPid);
		getDeviceVersionTask.setOnGetVersionListener(this);
		getDeviceVersionTask.execute(new Void[0]);

	}

	@Override
	public void onClick(View v) {
		// Each catch turns a failure to open the browser or dialer into a toast instead of a
		// crash.
		switch (v.getId()) {
		case R.id.website: // 网址
			try {
				NetUtils.openWebByBrowser(getActivity(),
						"http://www.company.example/");
			} catch (Exception e) {
				ToastUtil.show(getActivity(), R.string.open_web_browser_error);
			}
			break;
		case R.id.cus_service: // 客服
			final BaseDialog baseDialog = new BaseDialog(getActivity());
			baseDialog.setTitle(R.string.comment);
			baseDialog.setMessage("确定要拨打客服电话吗？");
			baseDialog.setPositiveButton(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						TelUtils.callToWatch(getActivity(), SERVICE_PHONE);
					} catch (Exception e) {
						ToastUtil.show(getActivity(), "拨打电话失败");
					}
					// The dialog is dismissed whether or not the call succeeds.
					baseDialog.dismiss();
				}
			});
			baseDialog.setNegativeButton(null);
			break;
		case R.id.weibo: // 微博
			try {
				NetUtils.openWebByBrowser(getActivity(),
						"http://weibo.example/official");
			} catch (Exception e) {
				ToastUtil.show(getActivity(), R.string.open_web_browser_error);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(View view, int postion) {

		switch (postion) {
		case 0: // APP商店
			try {
				String appPackageName = getActivity().getPackageName(); // 包名
				String url = "market://details?id=" + appPackageName;
				NetUtils.openWebByBrowser(getActivity(), url);
			} catch (Exception e) {
				// If the market link cannot be opened, the code falls back to Umeng's update flow.
				UmengUpdateAgent.forceUpdate(getActivity());
			}

			break;
		case 1:
			Intent intent = new Intent();
			intent.setClass(getActivity(), SpanlishActivity.class);
			// The extra tells SpanlishActivity which screen opened it.
			intent.putExtra("from", "aboutFragment");
			getActivity().startActivity(intent);
			break;
		case 2: // 操作向导
			// The guide can only be opened when MoreSetActivity hosts this fragment; in any other
			// host the tap does nothing.
			if (getActivity() != null && getActivity() instanceof MoreSetActivity) {
				MoreSetActivity act = (MoreSetActivity) getActivity();
				act.openGuider();
			}
			break;
		case 3:
			boolean isJoin = joinQQGroup();
			if (!isJoin) {
				ToastUtil.show(getActivity(), "您的手机未安装QQ或版本不支持");
			}
			break;
		default:
			break;
		}

	}

	// 得到版本
	@Override
	public void onGetVersion(String qscVersion, String wifiVersion) {
		// The task can finish after the fragment has been detached, and getActivity() would then
		// be null.
		if (getActivity() != null) {
			String versionInfo = "固件版本 " + qscVersion + "/" + wifiVersion;
			mDeviceVersion.setText(versionInfo);
			// This stores the string that initData shows first on the next visit, keyed by the
			// same deviceId.
			SPUtils.setDevVersion(getActivity(), BearApplication.deviceId,
					versionInfo);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the onPageEnd call in onPause so that Umeng can pair the two.
		MobclickAgent.onPageStart("aboutfragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("aboutfragment");
	}

	/**
	 * 发起手Q客户端申请加群
	 * 
	 * @return 返回true表示呼起手Q成功，返回false表示呼起失败
	 */
	public boolean joinQQGroup() {

		Intent intent = new Intent();
		intent.setData(Uri.parse(QQ_GROUP_URI));
		// Permits the launch when the context is not an activity task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Starting the intent throws when no installed app handles the URI, and the caller
			// then gets false.
			startActivity(intent);
			return true;
		} catch (Exception e) {
			// 未安装手Q或安装的版本不支持
			return false;
		}
	}

	@Override
	public void getUploadResult(int status, String smsTk, String tk, String ref) {
		LogUtils.e("---", "ref: " + ref);
		// When the log file is missing, no toast is shown and the progress dialog is left open.
		if(exists()){
			if (status == 200) {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				ToastUtil.show(getActivity(), "数据上传成功");
				// This path must stay the same as the one built in exists(), or the wrong file
				// would be deleted.
				String filePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ File.separator + "BBBcrash";
				String path = filePath + "/" + "normal_Log";
				File file = new File(path);
				// Deleting the log after a successful upload stops the same data from being sent
				// again.
				file.delete();
			} else {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
				ToastUtil.show(getActivity(), "数据上传失败");
			}
		}
	}

	/**
	 * 判断文件是否存在
	 */
	public boolean exists(){
		String filePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + File.separator + "BBBcrash";
		String path = filePath + "/" + "normal_Log";
		File file = new File(path);
		// A directory with this name does not count as the log file.
		if (file != null && file.exists() && !file.isDirectory()) {
			return true;
		}
		return false;
	}
	
}
