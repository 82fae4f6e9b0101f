/*
 * Shows and edits the profile of one child device: head image, nickname, birthday, sex and grade.
 * initData fills the screen from the shared device map and a locally cached image, then starts a
 * background download of the remote image, whose result comes back through the handler. Each
 * editing dialog writes only into its TextView and sets isChangeInfo when the value differs;
 * nothing is sent until SaveDate. Saving may upload a new image first, and the handler then passes
 * its receipt on to uploadDevInfo; a success message refreshes the device list and closes the
 * screen. Users not bound to the device can only view.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.HeadImagePopWin;
import linktop.bw.uis.RoundImageView;
import linktop.bw.uis.ToastUtil;

import utils.common.BitmapUtil;
import utils.common.CheckUtil;
import utils.common.DevListUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.DownloadImageRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.UploadDevInfoRunnable;
import utils.nets.UploadImageRunnable;
import utils.objects.Device;

/**
 * @ClassName BabyInfoActivity
 * @Description 宝贝基本信息项：宝贝头像，昵称，生日，性别，年级
 */
@SuppressLint({"InflateParams", "SimpleDateFormat"})
public class BabyInfoActivity extends BaseActivity implements
		View.OnClickListener {
    public static final int CAMERA_AVA = 1;
    public static final int PHOTO_AVA = 2;
    public static final int COMPLETE_AVA = 3;

    private View viewAnchor;//底部弹出框的锚点控件
    private Button babyinfo_btn_save;//保存按钮
    private RoundImageView babyinfo_image_headimage;//头像控件
    private HeadImagePopWin headImagePopWin;


    // Current head image. It is set by the download case of the handler or by the picker in
    // onActivityResult, and it is the bitmap SaveDate uploads and the handler caches under
    // editorID.
    private Bitmap rcbBitmap;
    // Created only in SaveDate; uploadDevInfo refuses to send while it is still null.
    private Device.Builder builder;
    private BaseDialog baseDialog;

    private TextView babyinfo_tv_nickname;
    private TextView babyinfo_tv_birthday;
    private TextView babyinfo_tv_sex;
    private TextView babyinfo_tv_grade;
    private View babyinfo_nicknamelayout;
    private View babyinfo_birthdaylayout;
    private View babyinfo_gradelayout;
    private View babyinfo_sex_layout;
    private TextView textView;

    private String babybirthday;
    private String nameOfKid;
    private String babySex;
    private String babyGrade;

    // Image receipt sent with the device data. It starts as the stored receipt and is replaced by
    // the upload result, or by the preference value in SaveDate.
    private String receipt;
    private String qrCode;
    private String timeFormat;
    private String admin;
    // Id of the device being edited: the "editorID" intent extra, or the current device id when
    // the extra is absent or empty.
    private String editorID;

    // Stays false if initData returns early, so onClick then rejects every click.
    private boolean isBindDev;
    // True while the grade dialog shows free-text entry after "其他" was chosen, so the positive
    // button reads the EditText instead of the spinner value.
    private boolean isEdit = false;
    // Set on any successful activity result; it decides whether SaveDate goes through the image
    // upload first.
    private boolean isAVAchanged =false;
    // Marks unsaved edits; when set, both the toolbar back button and the back key ask before
    // leaving.
    private boolean isChangeInfo=false;

    // Shared device map keyed by device id, read once in initData.
    private HashMap<String, Device> deviceMap;
    private Device devInfo;

    // Receives background results on the UI thread, keyed by msg.what; 3 and 1 are the two success
    // steps of a save with a new image, and 4 and 2 are their failures.
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                //下载头像
                case 6:
                    // The bitmap arrives in the message bundle under "image"; null leaves the
                    // local or default image on screen.
                    rcbBitmap = msg.getData().getParcelable("image");
                    if (rcbBitmap != null) {
                        babyinfo_image_headimage.setImageBitmap(rcbBitmap);
                        BitmapUtil.saveBitmap(rcbBitmap, editorID);
                    }
                    break;
                //上传头像
                case 3:
                    LogUtils.e("---", "UPLOAD_IMG_HANDLER_SUC");
                    // msg.obj carries the new receipt, which must be set before uploadDevInfo
                    // builds the device; the uploaded bitmap is also cached locally under
                    // editorID.
                    receipt = (String) msg.obj;
                    BitmapUtil.saveBitmap(rcbBitmap, editorID);
                    uploadDevInfo();
                    break;
                case 4:
                    // Image upload failed, so the device data is not sent at all.
                    dismissProgressDialog();
                    ToastUtil.show(BabyInfoActivity.this, getString(R.string.baby_info_save_fail));
                    break;
                //保存设备
                case 1:
                    // The device list is refreshed for the current device, and the progress dialog
                    // is dismissed before the screen closes.
                    ToastUtil.show(BabyInfoActivity.this, getString(R.string.baby_info_save_succ));
                    DevListUtil.getInstance().refresh(BabyInfoActivity.this, BearApplication.deviceId);
                    dismissProgressDialog();
                    finish();
                    break;
                case 2:
                    // The screen stays open with the edits still shown, so the user can save
                    // again.
                    dismissProgressDialog();
                    ToastUtil.show(BabyInfoActivity.this, getString(R.string.baby_info_save_fail));
                    break;
            }
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_baby_info);

        // Asks for a device list refresh before initData reads the shared map.
        DevListUtil.getInstance().refresh(getApplicationContext(), false);

        // initUI must run before initData, which writes into the views it looks up.
        initUI();
        initTitleBar();
        initData();
    }

    //初始化标题栏
    private void initTitleBar() {
        // The navigation click mirrors the back key and asks before leaving only when something
        // was changed.
        this.setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if(isChangeInfo){
                   showExistDilog();
               }else{
                   finish();
               }
            }
        });
        this.setToolbar(0, 0, getString(R.string.baby_info), null);

    }

    //物理键的点击
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no changes the screen is finished here, and the event still goes on to the
        // superclass.
        if(keyCode== KeyEvent.KEYCODE_BACK){
           if(isChangeInfo){
               showExistDilog();
               // 让对话框决定是否退出
               return true;
           }else{
               finish();
           }
        }
        return super.onKeyDown(keyCode, event);
    }

    //初始化控件
    private void initUI() {
        babyinfo_image_headimage = (RoundImageView) findViewById(R.id.babyinfo_image_headimage);
        babyinfo_nicknamelayout = findViewById(R.id.babyinfo_nicknamelayout);
        babyinfo_tv_nickname = (TextView) findViewById(R.id.babyinfo_tv_nickname);
        textView= (TextView) findViewById(R.id.textView1);
        babyinfo_sex_layout = findViewById(R.id.babyinfo_sex_layout);
        babyinfo_tv_sex = (TextView) findViewById(R.id.babyinfo_tv_sex);
        babyinfo_birthdaylayout = findViewById(R.id.babyinfo_birthdaylayout);
        babyinfo_tv_birthday = (TextView) findViewById(R.id.babyinfo_tv_birthday);
        babyinfo_gradelayout = findViewById(R.id.babyinfo_gradelayout);
        babyinfo_tv_grade = (TextView) findViewById(R.id.babyinfo_tv_grade);
        babyinfo_btn_save = (Button) findViewById(R.id.babyinfo_btn_save);
        viewAnchor = findViewById(R.id.vAnchor);

        // Every editable row and the save button share onClick, which checks the bond first.
        babyinfo_image_headimage.setOnClickListener(this);
        babyinfo_nicknamelayout.setOnClickListener(this);
        babyinfo_sex_layout.setOnClickListener(this);
        babyinfo_birthdaylayout.setOnClickListener(this);
        babyinfo_gradelayout.setOnClickListener(this);
        babyinfo_btn_save.setOnClickListener(this);
    }
    private void initData() {
        String currentId= BearApplication.deviceId;
        editorID=this.getIntent().getStringExtra("editorID");
        // An empty extra is treated like a missing one.
        if(editorID==null||"".equals(editorID)){
            editorID=currentId;
        }
        LogUtils.e("---BabyInfo---", "editorID: " + editorID+", currentId: " + currentId);
        deviceMap = DevListUtil.getInstance().deviceMap;
        // Without a device map or ids, the screen keeps its layout defaults and isBindDev stays
        // false, so editing is blocked.
        if (deviceMap == null || deviceMap.size()==0 ||currentId==null||editorID==null) {
            return;
        }

        //根据当前设备,获取设备对象
        devInfo = deviceMap.get(editorID);
        nameOfKid = devInfo.getNameOfKid();
        admin = devInfo.getAdmin();
        qrCode = devInfo.getQrCode();
        timeFormat = devInfo.getTimeFormat();
        String birthday = devInfo.getBirthday();
        String grade = devInfo.getGrade();
        String sex = devInfo.getSex();
        receipt = devInfo.getReceipt();
        // The bond decides editing rights; for a device the user is not bound to, the save button
        // and textView1 are hidden.
        isBindDev=BearApplication.getInstance().isBindDev(devInfo.getDevice_id());
        // A missing sex, including the literal text "null" or an empty string, is shown as boy.
        if (sex == null||sex.equals("null")||sex.equals("")) sex = getString(R.string.boy);

        // Null fields fall back to placeholder strings; SaveDate later maps the "not set"
        // placeholder back to the stored value.
        babyinfo_tv_nickname.setText(nameOfKid == null ? getString(R.string.name_of_kid_default) : nameOfKid);
        babyinfo_tv_birthday.setText(birthday == null ? getString(R.string.not_set) : birthday);
        babyinfo_tv_sex.setText(sex == null ? getString(R.string.boy) : sex);
        babyinfo_tv_grade.setText(grade == null ? getString(R.string.not_set) : grade);
        if(!isBindDev){
            babyinfo_btn_save.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        }

        //获取本地图片
        Bitmap bitmap = BitmapUtil.getBitmapFromSdCard(editorID);
        LogUtils.e("---Baby_initData", "bitmap: " + bitmap);

        // The cached file for editorID is shown first, so the screen has an image while the remote
        // one downloads.
        if (bitmap == null) {
            babyinfo_image_headimage.setImageResource(R.drawable.icon_head_baby_default);
        } else {
            babyinfo_image_headimage.setImageBitmap(bitmap);
        }
         //获取远程头像
            DownloadImageRunnable downloadImg = new DownloadImageRunnable(getBaseContext(), handler, editorID);
            // The download uses the receipt stored with the device, and the handler's download
            // case replaces the local image with the result.
            downloadImg.setReceipt(deviceMap.get(editorID).getReceipt());
            LogUtils.e("+++","getReceipt： "+deviceMap.get(editorID).getReceipt());
            EventHandlingPoolUtils.newInstance().execute(downloadImg);

    }

    @Override
    public void onClick(View v) {

        // The guard comes before the switch, so a user who is not bound cannot even open the
        // dialogs.
        if(!isBindDev){
            ToastUtil.show(getBaseContext(),"您是宝贝的关注成员，无法修改宝贝信息");
            return;
        }

        switch (v.getId()) {
            case R.id.babyinfo_image_headimage:     //设备头像

                BabyHeadimageChoose();
                break;
            case R.id.babyinfo_nicknamelayout://昵称
                BabyNickName();
                break;
            case R.id.babyinfo_birthdaylayout://生日
                BabyBirthday();
                break;
            case R.id.babyinfo_sex_layout://性别
                BabySex();
                break;
            case R.id.babyinfo_gradelayout://年级
                BabyGrade();
                break;
            case R.id.babyinfo_btn_save://保存
                SaveDate();
                break;
            default:
                break;
        }
    }
    // Two paths reach uploadDevInfo: directly, or after an image upload whose success case 3 in
    // the handler calls it with the new receipt.
    private void SaveDate() {
        showProgressDialog(getString(R.string.saving), false);
        // Values are read from the TextViews, not the fields, so a save sends what is on screen;
        // the "not set" placeholder sends the stored value instead.
        babybirthday = babyinfo_tv_birthday.getText().toString();
        if (getString(R.string.not_set).equals(babybirthday)) babybirthday = devInfo.getBirthday();
        babyGrade = babyinfo_tv_grade.getText().toString();
        if (getString(R.string.not_set).equals(babyGrade)) babyGrade = devInfo.getGrade();
        nameOfKid = babyinfo_tv_nickname.getText().toString();
        babySex = babyinfo_tv_sex.getText().toString();

        // Keyed by editorID; it must exist before either path reaches uploadDevInfo.
        builder = new Device.Builder(this, editorID);
        if (isAVAchanged) {
            // An image change with no bitmap obtained falls back to the receipt saved in
            // preferences under "img_" plus editorID.
            if (rcbBitmap != null) {
                EventHandlingPoolUtils.newInstance().execute(new UploadImageRunnable(getApplicationContext(), rcbBitmap, handler));
            }else{
                receipt = SPUtils.getReceipt(this, "img_"+editorID);
                uploadDevInfo();
            }
        } else {
            uploadDevInfo();
        }
    }

    //年级
    @SuppressLint("InflateParams")
    private void BabyGrade() {
        // Each open builds a fresh dialog; the chosen grade reaches the TextView only through the
        // positive button.
        baseDialog = new BaseDialog(this);
        baseDialog.setTitle(getString(R.string.grade));
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_choose_grade, null);
        final Spinner baby_grade_edt = (Spinner) inflate.findViewById(R.id.baby_grade_edt);
        final EditText edit_babygrade_dialog = (EditText) inflate.findViewById(R.id.edit_babygrade_dialog);
        final String[] strGrade = new String[]{"未上学", "幼儿园小班", "幼儿园中班", "幼儿园大班", "学前班", "一年级", "二年级", "三年级", "其他"};

        ArrayAdapter<String> gradeAdapter = new ArrayAdapter<>(this, R.layout.layout_choose_grade_item, strGrade);
        baby_grade_edt.setAdapter(gradeAdapter);
        /**
         * 当前Grade选中显示
         */
        int length = strGrade.length;//Spinner选项卡填值中grade的长度
        // Index of the displayed grade in strGrade. A grade not in the list, such as custom text
        // or the placeholder, selects the first entry.
        int position = 0;
        /**
         * 从数组中找到当前的CurrentGrade
         */
        for (int i = 0; i < length; i++) {
            if (babyinfo_tv_grade.getText().toString()
                    .equals(strGrade[i])) {
                position = i;
            }
        }
        /**
         * 设置当前View的CurrentGrade
         */
        baby_grade_edt.setSelection(position);

        baby_grade_edt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                // isEdit is reset on each selection, so only "其他" switches to free text; after
                // that the spinner is hidden for the rest of this dialog.
                babyGrade = arg0.getItemAtPosition(arg2).toString();
                isEdit = false;
                if ("其他".equals(babyGrade)) {
                    edit_babygrade_dialog.setVisibility(View.VISIBLE);
                    baby_grade_edt.setVisibility(View.GONE);
                    isEdit = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
                // With no selection the first grade is used.
                babyGrade = strGrade[0];
                ;
            }
        });

        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    babyGrade = edit_babygrade_dialog.getText().toString();
                }
                // An empty grade, including empty free text, shows a toast and keeps the dialog
                // open.
                if (babyGrade != null && !("".equals(babyGrade))) {
                    // The change flag is set only when the grade differs from the one on screen.
                    if (!babyGrade.equals(babyinfo_tv_grade.getText().toString())) isChangeInfo = true;
                    babyinfo_tv_grade.setText(babyGrade);
                    baseDialog.dismiss();
                } else {
                    ToastUtil.show(BabyInfoActivity.this, getString(R.string.grade_empty));
                }
            }
        });

        edit_babygrade_dialog.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;
            private CharSequence temp;


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

                // Keeps the text object passed before the change, for the length check after it.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editStart = edit_babygrade_dialog.getSelectionStart();
                editEnd = edit_babygrade_dialog.getSelectionEnd();
                // Past six characters, the character just before the cursor is deleted again and a
                // toast is shown.
                if (temp.length() > 6) {
                    ToastUtil.show(BabyInfoActivity.this, getString(R.string.not_more_6));
                    ToastUtil.reset();
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    edit_babygrade_dialog.setText(s);
                    edit_babygrade_dialog.setSelection(tempSelection);
                }
            }
        });
        baseDialog.setCustomView(inflate);
    }

    private void BabyBirthday() {
        baseDialog = new BaseDialog(this);
        baseDialog.setTitle(R.string.baby_birthday);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_choose_birthday, null);
        // 获取当前日期
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        final int year = calendar.get(Calendar.YEAR);
        final int monthOfYear = calendar.get(Calendar.MONTH);
        final int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // Text shown when the dialog opens, compared on confirm to decide isChangeInfo.
        final String str = babyinfo_tv_birthday.getText().toString();

        DatePicker datePicker = (DatePicker) inflate
                .findViewById(R.id.baby_birthday_datePicker);
        // Read before init, so it holds the picker's date right after inflation, in year-month-day
        // form without zero padding; it is the latest birthday accepted.
        final String currentData = datePicker.getYear() + "-" + (datePicker.getMonth() + 1) + "-" + datePicker.getDayOfMonth();

        datePicker.init(year, monthOfYear, dayOfMonth,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero-based, and months before October get a leading zero:
                        // monthOfYear 2 gives "-03-" and 10 gives "-11-". The day is never padded.
                        if (monthOfYear >= 9) {
                            babybirthday = year + "-"
                                    + (monthOfYear + 1) + "-" + dayOfMonth;
                        } else {
                            babybirthday = year + "-" + 0
                                    + (monthOfYear + 1) + "-" + dayOfMonth;
                        }
                    }
                });
        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // babybirthday is a field, so it may still hold a value from an earlier dialog or
                // save, not only from this picker.
                if (babybirthday != null) {
                    // A birthday later than currentData makes the difference negative, so a toast
                    // is shown and the dialog stays open.
                    if(dateToTimestamp(currentData)-dateToTimestamp(babybirthday)<0){
                        ToastUtil.show(BabyInfoActivity.this, R.string.baby_birthday_pass);
                    }else {
                        babyinfo_tv_birthday.setText(babybirthday);
                        baseDialog.dismiss();
                    }
                } else {
                    // Nothing was picked and the field is empty, so today's date is used without
                    // padding.
                    babybirthday = year + "-"
                            + (monthOfYear + 1) + "-" + dayOfMonth;
                    babyinfo_tv_birthday.setText(babybirthday);
                    baseDialog.dismiss();
                }
                // The flag is compared against the text shown when the dialog opened.
                if(!str.equals(babybirthday)){
                    isChangeInfo=true;
                }
            }
        });
        baseDialog.setCustomView(inflate);
    }
    // Parses year-month-day into epoch milliseconds using the default time zone. Unpadded parts
    // such as a one-digit month also parse, while text that cannot be parsed returns 0.
    private long dateToTimestamp(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long l = 0;
        try {
            l =sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }
    // The change flag is set only when the tapped sex differs from the one shown when the window
    // opened.
    private void BabySex() {
        final String str=babyinfo_tv_sex.getText().toString();
        final BottomWindow bottomWindow= new BottomWindow(this);
        bottomWindow.setOneItem(getString(R.string.boy), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!str.equals(getString(R.string.boy))){
                    isChangeInfo=true;
                }
                babyinfo_tv_sex.setText(getString(R.string.boy));
                bottomWindow.dismiss();
            }
        });
        bottomWindow.setTwoItem(getString(R.string.girl),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!str.equals(getString(R.string.girl))){
                    isChangeInfo=true;
                }
                babyinfo_tv_sex.setText(getString(R.string.girl));
                bottomWindow.dismiss();
            }
        });
        // Shown at the bottom anchor view.
        bottomWindow.show(viewAnchor, 0);
    }

    //昵称对话框
    @SuppressLint("InflateParams")
    private void BabyNickName() {
        // Reuses the contact layout with the phone field hidden, prefilled with the current
        // nickname.
        baseDialog = new BaseDialog(this);
        baseDialog.setTitle(getString(R.string.baby_name));

        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_add_contact, null);

        final EditText etName = (EditText) inflate.findViewById(R.id.et_name);
        CheckUtil.insertLimit(etName,5);
        inflate.findViewById(R.id.et_tel_num).setVisibility(View.GONE);
        final String str=babyinfo_tv_nickname.getText().toString();
        etName.setText(str);

        baseDialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows a toast and keeps the dialog open; the change flag is set
                // only when the name differs from the original.
                if (etName.getText().toString().length()> 0) {
                    babyinfo_tv_nickname.setText(etName.getText().toString());
                    baseDialog.dismiss();
                    if(!str.equals(etName.getText().toString())){
                        isChangeInfo=true;
                    }
                } else {
                    ToastUtil.show(BabyInfoActivity.this, "昵称不能空");
                }
            }
        });
        baseDialog.setCustomView(inflate);
    }
    //初始化弹出框-拍照或从相册选择
    private void BabyHeadimageChoose() {
        // Kept in a field because onActivityResult hands the camera or album result back to this
        // popup.
        headImagePopWin = new HeadImagePopWin(this);
        headImagePopWin.setShowLocation(babyinfo_image_headimage);
        headImagePopWin.setShowView(babyinfo_image_headimage);
        headImagePopWin.setLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result marks both the image and the info as changed, even when no popup exists to
        // read a bitmap from.
        if (resultCode == RESULT_OK) {
            isAVAchanged = true;
            isChangeInfo =true;
            if (headImagePopWin != null) {
                headImagePopWin.onImageResult(requestCode, data);
                rcbBitmap = headImagePopWin.getBitmap();
                LogUtils.e("---onActivityResult", "rcbBitmap: " + rcbBitmap);
            }
        }
    }
    // Sends the values prepared by SaveDate together with the fields read in initData, with isBind
    // and modeType always 1; the handler's cases 1 and 2 report the outcome.
    protected void uploadDevInfo(){
        // A null builder means SaveDate has not run, so a network-error toast is shown and nothing
        // is sent.
        if(builder==null){
            ToastUtil.show(this,"网络异常，请稍后重试");
            return;
        }

        Device device = builder
                .admin(admin)
                .birthday(babybirthday)
                .grade(babyGrade)
                .isBind(1)
                .modeType(1)
                .nameOfKid(nameOfKid)
                .qrCode(qrCode)
                .receipt(receipt)
                .sex(babySex)
                .timeFormat(timeFormat)
                .build();

        LogUtils.e("---uploadDevInfo", "nameOfKid: " + nameOfKid + ", receipt: " + receipt);
        UploadDevInfoRunnable infoRunnable = new UploadDevInfoRunnable(getApplicationContext(), device, handler);
        EventHandlingPoolUtils.newInstance().execute(infoRunnable);
    }

    // Declining closes the screen without saving; saving runs SaveDate, and the screen closes only
    // when the save succeeds.
    private void showExistDilog() {
        final BaseDialog dialog = new BaseDialog(this);
        dialog.setTitle(R.string.comment);
        dialog.setMessage("您的宝贝信息已改变，是否保存？");
        dialog.setNegativeButton(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                BabyInfoActivity.this.finish();
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(getString(R.string.umeng_fb_contact_save), new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SaveDate();
                dialog.dismiss();
            }
        });

    }
    // Paired with the onPause call so the analytics library can track when this screen is visible.
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
