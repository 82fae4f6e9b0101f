/*
 * Shows a top-of-screen overlay asking for a new SIM phone number for one device, uploads it, and
 * on success writes the number to the device and profile stores. One instance is kept in a static
 * field and reused while shown; otherwise getInstance builds a new one, which loads the device's
 * QR code from the database and starts a background download when it is empty. The download
 * callback fills qrCode, which the OK button needs before it can upload. The upload result returns
 * through resultListener, whose success method closes the window and updates stored data.
 */
package com.zxing.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kidproject.R;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.ToastUtil;

import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.db.DeviceDBManager;
import utils.db.ProfileDBManager;
import utils.interfaces.OnAddNewDeviceResultListener;
import utils.nets.DownloadQRCodeRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.UploadWatchSimCodeAsync;
import utils.objects.ProfileBean;

@SuppressLint({"ClickableViewAccessibility","InflateParams"})
public class ModifySimCodeWindow implements DownloadQRCodeRunnable.onGetDownLoadQRCode{
    private final static String TAG = "ModifySimCodeWindow";
    // Static, so it tracks whichever instance is shown and decides in getInstance whether to reuse
    // it.
    public static boolean isShown = false;
    private Context mContextApp = null;
    private Context mContext = null;
    private String devid = null;
    private ProgressDialog progressDialog;
    private View mView = null;
    private View viewMessage;
    private WindowManager mWindowManager = null;
    private WindowManager.LayoutParams params;

    private EditText mETNewPhone;
    private String newSimNum;

    private String qrCode;
    private static ModifySimCodeWindow instance = null;

    // Only the upload-success method acts; the other callbacks are left empty.
    private OnAddNewDeviceResultListener resultListener = new OnAddNewDeviceResultListener() {
        @Override
        public void onIotResult(int resultCode, String simCode, String qrCode, String pid, String aKey) {
        }

        @Override
        public void onBindSuccess(String devid) {
        }

        @Override
        public void onBinding(String devid) {
        }

        @Override
        public void onHasBeenBind(String devid) {
        }

        @Override
        public void onUploadWatchNumSuc(String devid,String imsi,String tell) {
            // Dismisses the progress dialog created by the OK button before closing the window.
            ToastUtil.show(mContext,R.string.upload_watch_num_suc);
            if(progressDialog!=null){
                progressDialog.dismiss();
            }
            hidePopupWindow();
            // The new number goes to the device row's sim_code and to both tel and tid of the
            // cached profile; the global simCode changes only when this device is the current one.
            ContentValues cv=new ContentValues();
            cv.put("sim_code", newSimNum);
            DeviceDBManager deviceDBManager=new DeviceDBManager(mContext);
            deviceDBManager.update(cv, "devID=?", new String[]{ModifySimCodeWindow.this.devid});
            ProfileBean pf= BearApplication.getInstance().getProfile(ModifySimCodeWindow.this.devid);
            if(pf!=null){
                pf.setTel(newSimNum);
                pf.setTid(newSimNum);
                ProfileDBManager.getInstance(mContext).updateDB(pf);
            }
            if(ModifySimCodeWindow.this.devid.equals(BearApplication.deviceId)){
                BearApplication.simCode = newSimNum;
            }
        }
    };
    
    private ModifySimCodeWindow(Context context, String devid){
        mContextApp = context.getApplicationContext();
        mContext = context;
        this.devid = devid;
        mWindowManager = (WindowManager)mContextApp.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // Unlike the message window, focus is allowed, so the EditText can receive typing; the
        // flags also dismiss the keyguard and turn the screen on.
        params.flags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        String kid_name = BearApplication.getInstance().getNameOfkid(mContext, devid);
        // A default kid name is replaced with an empty string before it is formatted into the
        // message.
        if(mContext.getString(R.string.name_of_kid_default).equals(kid_name)){
            kid_name = "";
        }
        qrCode = new DeviceDBManager(mContext).getDeviceQRcode(mContext, devid);
        // Calling this in the constructor starts any needed download early, before the user
        // reaches the OK button.
        checkQrcode();
        mView = setUpView(kid_name);
    }

    // While a window is shown the existing instance is returned whatever devid is passed;
    // otherwise a fresh one replaces it.
    public static ModifySimCodeWindow getInstance(Context context, String devid){
        if(instance == null || !isShown)
            instance = new ModifySimCodeWindow(context, devid);
        return instance;
    }

    // Returns true only when a QR code is present. Otherwise it queues a DownloadQRCodeRunnable on
    // the pool and returns false, so each false call starts another download.
    private boolean checkQrcode() {
        boolean checkRs = true;
        if (qrCode == null || "".equals(qrCode)) {
            DownloadQRCodeRunnable runnable = new DownloadQRCodeRunnable(mContext, devid);
            runnable.setOnGetDownLoadQRCode(this);
            EventHandlingPoolUtils.newInstance().execute(runnable);
            checkRs = false;
        }
        return checkRs;
    }


    public void showMessageWindow() {
        if(isShown) {
            LogUtils.i(TAG, "return cause already shown");
            return;
        }
        isShown = true;
        LogUtils.i(TAG, "showPopupWindow");
        mWindowManager.addView(mView, params);
        viewMessage.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_open);
        viewMessage.startAnimation(animation);
        LogUtils.i(TAG, "add view");
    }

    public void hidePopupWindow() {
        // The keyboard is hidden before the view is removed so it does not stay on screen.
        if(KeyBoardUtils.isKeyBoardShow){
            KeyBoardUtils.hideKeybord(mContext, mETNewPhone);
        }
        LogUtils.i(TAG, "hide " + isShown + ", " + mView);
        if(isShown && null != mView) {
            LogUtils.i(TAG, "hidePopupWindow");
            Animation animation = AnimationUtils.loadAnimation(mContextApp, R.anim.anim_popup_close);
            viewMessage.startAnimation(animation);
            viewMessage.postDelayed(new Runnable() {
                public void run() {
                    viewMessage.setVisibility(View.GONE);
                    try {
                        mWindowManager.removeView(mView);
                    } catch(Exception e) {
                    }
                    isShown = false;
                }
            }, 200);
        }
    }
    private View setUpView(String kid_name) {
        LogUtils.i(TAG, "setUp view");
        View view = LayoutInflater.from(mContextApp).inflate(R.layout.layout_change_sim_window, null);
        viewMessage = view.findViewById(R.id.message_window);
        mETNewPhone = (EditText) view.findViewById(R.id.editText1);
        TextView mNewSimMsg = (TextView) view.findViewById(R.id.textView1);
        String s = String.format(mContext.getString(R.string.sim_change_msg), kid_name);
        mNewSimMsg.setText(s);
        View tvClose = view.findViewById(R.id.btn_nag);
        View tvOK = view.findViewById(R.id.btn_pos);
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePopupWindow();
            }
        });
        
        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(KeyBoardUtils.isKeyBoardShow){
            		KeyBoardUtils.hideKeybord((Activity)mContext);
            	}
            	// The input is trimmed, then must be non-empty and exactly eleven characters
            	// starting with "1": "1" followed by ten digits passes, while ten characters or a
            	// leading "2" shows input_not_11phone.
            	newSimNum=mETNewPhone.getText().toString().trim();
            	if(newSimNum==null || "".equals(newSimNum)){
            		ToastUtil.show(mContext, R.string.phone_empty);
            	}
            	else if(newSimNum.length()!=11 || !newSimNum.startsWith("1")){
            		ToastUtil.show(mContext, R.string.input_not_11phone);
            	}
            	else{
            		// The progress dialog cannot be cancelled and is handed to the upload task;
            		// the success callback dismisses it.
            		if(checkQrcode()){
            			progressDialog = new ProgressDialog(mContext);
            			progressDialog.setMessage(mContext.getString(R.string.uploading_number));
            			progressDialog.setCancelable(false);
            			progressDialog.show();
            			new UploadWatchSimCodeAsync(mContext, mETNewPhone.getText().toString().trim(), qrCode, null, null, progressDialog, resultListener).execute();
            		}
            		else{
            			ToastUtil.show(mContext,R.string.get_qr_code_fail);
            		}
            	}
            }
        });
        return view;
    }

	@Override
	public void getDownLoadQRCode(int flag, String StringCode) {
		// The code is stored whatever the flag, and a later OK tap reads it through checkQrcode.
		qrCode = StringCode;
	}
}
