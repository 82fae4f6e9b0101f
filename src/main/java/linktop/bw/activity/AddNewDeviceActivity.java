/*
 * Adds a device by QR scan or by an entered pid and akey, chosen through a radio group that swaps
 * two fragments. Either input reaches startBind, which shows a non-cancelable progress dialog and
 * runs CheckIOTAsync, whose listener then asks for a SIM code, binds, offers the already-bound
 * dialog, or polls every 20 seconds for the device. Success comes from the listener, the poll, or
 * a bind_success broadcast matching devicesId; bindSuccess then saves the device locally and to
 * the server and opens SetRelationActivity. Fields such as progressDialog, devicesId, simCode,
 * scanQrCode, pid and akey carry state between these steps.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;
import com.zxing.activity.CaptureActivity;

import java.io.UnsupportedEncodingException;

import linktop.bw.fragment.AddByIDFragment;
import linktop.bw.fragment.AddByQRCodeFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.DevListUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.DeviceDBManager;
import utils.interfaces.OnAddNewDeviceResultListener;
import utils.interfaces.OnBindListener;
import utils.nets.BindDeviceAsync;
import utils.nets.BindDeviceByPidAsync;
import utils.nets.CheckIOTAsync;
import utils.nets.HttpUtils;
import utils.nets.UploadWatchSimCodeAsync;
import utils.objects.Device;

public class AddNewDeviceActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, OnBindListener {
    private static final int REQUEST_CODE_SCAN_QR = 0;
    private static final int LOOP_TIME = 1000 * 20;
    private static final int MAX_BIND_COUND = 10;
    private EditText mEtPhone;
    /**
     * Set only from a successful scan result; bindSuccess stores it in the Device and the
     * already-bound dialog forwards it, so it stays null on the id path unless a scan happened
     * earlier in this activity.
     */
    private String scanQrCode = null;
    private String pid;
    private String akey;
    private String intentType;
    /**
     * Filled either from the CheckIOTAsync result (types 1 and 3) or from the SIM-code dialog, and
     * copied to BearApplication.simCode on success.
     */
    String simCode;
    /**
     * Id of the device being bound, set by the listener's onBindSuccess or onBinding; broadcasts
     * and poll replies are matched against it.
     */
    protected String devicesId;
    /**
     * Set at the start of bindSuccess so that later poll replies in BindResultListener stop
     * acting.
     */
    boolean isBindSuc;
    ProgressDialog progressDialog;
    /**
     * Holds the delayed BindCheckRunnable polls, which onDestroy clears.
     */
    Handler handler = new Handler();
    /**
     * Broadcast path to success; only a devid equal to devicesId counts, see bindSuccess(String).
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String devid = intent.getStringExtra("devid");
            bindSuccess(devid);
        }
    };
    OnAddNewDeviceResultListener resultListener = new DeviceResultListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BearApplication.getInstance().activities.add(this);
        setContentLayout(R.layout.activity_add_new_device);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.kidproject.bind_success");
        // Unregistered in onDestroy, so a matching broadcast is heard only while the activity
        // exists.
        registerReceiver(receiver, filter);

        // initIntent must run before initToolBar, since the toolbar reads intentType to choose the
        // back and skip behaviour.
        initIntent();
        initView();
        initToolBar();
        // 初始界面为扫描二维码
        reFragment(new AddByQRCodeFragment());
    }

    /**
     * 获取Intent传来的参数
     */

    private void initIntent() {
        intentType = getIntent().getStringExtra("type");

    }

    /**
     * 初始化TitleBar，并判断是否从LoadingActivity进入，如果是则添加跳过按钮
     */
    private void initToolBar() {
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            // When opened from LoadingActivity (intentType equals that class's simple name) the
            // back arrow goes to SMS login; otherwise it just closes this screen.
            @Override
            public void onClick(View v) {
                if (LoadingActivity.class.getSimpleName().equals(intentType)) {
                    startSMSLoginAty();
                } else {
                    finish();
                }
            }
        });
        setToolbar(0, 0, getString(R.string.add_dev), null);
        // The skip button exists only on the LoadingActivity path and opens NotLoginActivity
        // without finishing this one.
        if (LoadingActivity.class.getSimpleName().equals(intentType)) {
            setToolbar(1, 0, "跳过", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(AddNewDeviceActivity.this, NotLoginActivity.class);
                    intent.putExtra("login_no_dev", "login_no_dev");
                    startActivity(intent);
                }
            });
        }
    }

    private void initView() {
        RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        mRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Replaces whatever sits in R.id.container, so one add-method fragment is shown at a time;
     * commit applies the change asynchronously.
     */
    private void reFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the LoadingActivity path back also opens SMS login; the event still goes to super
            // afterwards.
            if (LoadingActivity.class.getSimpleName().equals(intentType)) {
                startSMSLoginAty();
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    private void startSMSLoginAty() {
        startActivity(new Intent(this, SMSLoginActivity.class));
        finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // radio0 builds a new QR fragment and radio1 a new id fragment; other ids change nothing.
        switch (checkedId) {
            case R.id.radio0:
                AddByQRCodeFragment newFragment = new AddByQRCodeFragment();
                reFragment(newFragment);
                break;

            case R.id.radio1:
                AddByIDFragment newFragment2 = new AddByIDFragment();
                reFragment(newFragment2);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(receiver);
            // Clearing the handler stops queued BindCheckRunnable polls from running after the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBindByQRcode() {
        // The scan result comes back in onActivityResult under REQUEST_CODE_SCAN_QR.
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN_QR);
    }

    @Override
    public void onBindByID(String pid, String akey) {
        LogUtils.e("onBindByID");
        // qrCode is passed as null, which later makes bindDevices choose BindDeviceByPidAsync.
        startBind(null, pid, akey);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan does nothing; otherwise the scanned text is kept in scanQrCode for
        // bindSuccess and the already-bound dialog.
        if (requestCode == REQUEST_CODE_SCAN_QR && resultCode == RESULT_OK) {
            scanQrCode = data.getStringExtra("result");
            startBind(scanQrCode, null, null);
        }
    }

    /**
     * Callers pass either a qrCode with null pid and akey, or a null qrCode with pid and akey. The
     * dialog is handed to every later async step and stays up until a result branch cancels it.
     */
    private void startBind(String qrCode, String pid, String akey) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.waiting));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new CheckIOTAsync(this, qrCode, pid, akey, progressDialog, resultListener).execute();
    }

    public void bindSuccess(String devid) {
        // Null ids and ids other than devicesId are ignored, so a broadcast for another device
        // leaves the flow waiting.
        if (devid != null && devid.equals(devicesId)) {
            bindSuccess();
        }
    }

    /**
     * Work runs on a new thread in this order: setAwardInfo with zeros, a Device built with the
     * saved account as admin, stored in DeviceDBManager, the packed device file synced to the
     * server, then global state updated and SetRelationActivity opened with noback; only the toast
     * and dialog cancel are posted to the UI thread.
     */
    final void bindSuccess() {
        System.out.println("onBindSuccess");
        isBindSuc = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpUtils.newInstance(getApplicationContext()).setAwardInfo(devicesId, 0.0F, 0.0F, "");

                String account = SPUtils.getAccountString(AddNewDeviceActivity.this, "_userI");
                Device.Builder builder = new Device.Builder(AddNewDeviceActivity.this, devicesId);
                Device device = builder.admin(account).qrCode(scanQrCode).build();

                LogUtils.e("---AddByQRCode---", "simCode: " + simCode + ", account" + account + ", scanQrCode"
                        + scanQrCode);
                DeviceDBManager dbManager = DeviceDBManager.getInstance(AddNewDeviceActivity.this);
                dbManager.setDev(device);
                String dev_data;
                try {
                    // If the UTF-8 conversion threw, the toast, navigation and finish would all be
                    // skipped; Java requires UTF-8 support, so this catch is not reached in
                    // practice.
                    dev_data = dbManager.packDeviceFile();
                    CSSResult<Integer, Boolean> resp;
                    resp = HttpUtils.newInstance(AddNewDeviceActivity.this).syncToServer(device.getDevice_id(),
                            device.getDevice_id(), device.getDevice_id(), dev_data.getBytes("UTF-8"), 1);

                    LogUtils.e("---AddByQRCode---", "syncToServer: " + String.valueOf(resp.getResp()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(AddNewDeviceActivity.this, R.string.bind_suc);

                            if (progressDialog != null) {
                                progressDialog.cancel();
                            }
                        }
                    });

                    // Global current device, SIM code and device map are updated before
                    // SetRelationActivity starts.
                    BearApplication.getInstance().setCurrentDevice(devicesId);
                    BearApplication.simCode = simCode;
                    DevListUtil.getInstance().deviceMap.put(devicesId, device);

                    Intent intent = new Intent(AddNewDeviceActivity.this, SetRelationActivity.class);
                    intent.putExtra("devid", devicesId);
                    intent.putExtra("typeIntent", "noback");
                    startActivity(intent);

                    finish();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    final void bindDevices(String qrCode, String pid, String akey) {
        // Remembers pid and akey for showHasBeenBindDlg, then binds by QR code when one is
        // present, otherwise by pid and akey; both tasks report to resultListener.
        this.pid = pid;
        this.akey = akey;
        if (qrCode != null) {
            new BindDeviceAsync(this, qrCode, progressDialog, resultListener).execute();
        } else {
            new BindDeviceByPidAsync(this, pid, akey, progressDialog, resultListener).execute();
        }

    }

    final void showUploadSimCodeDlg(final String qrCode, final String pid, final String akey) {
        // Builds the SIM-code dialog around a freshly inflated EditText; confirm trims the input,
        // uploads it with UploadWatchSimCodeAsync and the listener's onUploadWatchNumSuc continues
        // with bindDevices. An empty entry is sent as an empty string.
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(getString(R.string.set_simcode));
        View view = initCustomView();
        baseDialog.setCustomView(view);
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideKeybord(AddNewDeviceActivity.this);
                simCode = mEtPhone.getText().toString().trim();
                new UploadWatchSimCodeAsync(AddNewDeviceActivity.this, simCode, qrCode, pid, akey, progressDialog, resultListener)
                        .execute();
                baseDialog.dismiss();
            }
        });
    }

    @SuppressLint("InflateParams")
    private View initCustomView() {
        // Inflated without a parent, hence the lint suppression; mEtPhone is what the confirm
        // handler reads.
        View view = getLayoutInflater().inflate(R.layout.layout_edittext, null);
        mEtPhone = (EditText) view.findViewById(R.id.editText1);
        return view;
    }

    /**
     * Confirming opens InputVerifyCodeActivity with the stored scanQrCode, pid and akey, whichever
     * of them this flow has set.
     */
    final void showHasBeenBindDlg() {
        final BaseDialog baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.add_dev);
        baseDialog.setMessage(R.string.msg_follow_dev);
        baseDialog.setNegativeButton(null);
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 启动输入验证码界面
                Intent intent = new Intent(AddNewDeviceActivity.this, InputVerifyCodeActivity.class);
                intent.putExtra("qrcode", scanQrCode);
                intent.putExtra("pid", pid);
                intent.putExtra("akey", akey);
                startActivity(intent);
                baseDialog.dismiss();
            }
        });
    }
}
