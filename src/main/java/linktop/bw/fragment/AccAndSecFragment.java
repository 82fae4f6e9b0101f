/*
 * Shows and edits the signed-in account's profile (nickname, gender, email, head image) as a
 * RecyclerView list, and handles sign-out. On creation it fills the list from the local user
 * database and the head image cached on storage. It then fetches the server copy through
 * AccountInfoTask, stores it locally and downloads the head image, which reports back to mHandler.
 * Row clicks change only the shared userInfo and the adapter; nothing is sent until the host calls
 * saveAccountInfo, which uploads a held head image first and then the profile fields.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.example.kidproject.R;
import com.linktop.API.CSSApi;
import com.linktop.oauth.MiscUtil;
import com.linktop.requestParam.FileEnum;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SMSFogortActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.adapters.AccAndSecRecyclerAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.BottomWindow;
import linktop.bw.uis.HeadImagePopWin;
import linktop.bw.uis.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.BitmapUtil;
import utils.common.CheckUtil;
import utils.common.Config;
import utils.common.DevListUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.db.UserInfoManager;
import utils.interfaces.OnResultListener;
import utils.interfaces.onGetInfoWithCssResultListenner;
import utils.nets.AccountInfoTask;
import utils.nets.DownloadFileRunnable;
import utils.nets.EventHandlingPoolUtils;
import utils.nets.HttpUtils;
import utils.nets.PushManage;
import utils.nets.UpLoadFileTask;
import utils.objects.CssDocumentObject;
import utils.objects.UserInfo;
import utils.viewholders.BaseViewHolder;

/**
 * Also serves as the adapter's row-click listener and the head-image upload callback.
 */
@SuppressLint({ "InflateParams", "RtlHardcoded", "HandlerLeak" })
public class AccAndSecFragment extends BaseFragment implements View.OnClickListener, BaseViewHolder.RecyclerItemClickListener, UpLoadFileTask.OnUploadFileListner {

	// Anchor view below which the gender BottomWindow is shown.
	private View viewAnchor;
	// Created by changeHeadImg; onActivityResult uses it without a null check, so an image result
	// relies on the picker having been opened from here.
	private HeadImagePopWin headImagePopWin;

	// Row titles from R.array.acc_and_sec, also used as dialog titles with index postion-1, so row
	// 1 gets title 0 and row 3 gets title 2.
	private String[] listArrays;
	// Edit text of the dialog body that initView(int, String) built last; the dialog's positive
	// button reads whichever one this holds.
	private EditText edText;
	
	// Working copy that the dialogs and gender picker edit in memory; it reaches the database only
	// after a download or a successful upload.
	private UserInfo userInfo = new UserInfo();
	// Head image currently shown; when non-null, saveAccountInfo uploads it, and onDestroy
	// recycles it.
	private Bitmap headIconBitmap = null;
	// Null unless the host is MoreSetActivity; changeGender does nothing without it.
	private MoreSetActivity moreSetActivity;
	// Non-cancelable progress shown by saveAccountInfo and cancelled on upload failure or when the
	// profile upload returns.
	private ProgressDialog progressDialog;
	
	private AccAndSecRecyclerAdapter mAdapter;
	
	public AccAndSecFragment() {
		changeInfo = false;
	}

	@Override
	public void onAttach(Activity activity) {
		// Keeps the host only when it is MoreSetActivity, which the gender window and the save
		// success path use.
		if(activity instanceof MoreSetActivity){
			this.moreSetActivity = (MoreSetActivity) activity;
		}
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Loaded before initView and initData because initData passes these titles to the adapter.
		listArrays = getResources().getStringArray(R.array.acc_and_sec);
		View view = inflater.inflate(R.layout.fragment_acc_and_sec, container,
				false);
		
		initView(view);
		// Must follow initView, since initData fills mAdapter.
		initData();
		return view;
	}

	private void initView(View view) {
		viewAnchor = view.findViewById(R.id.view_anchor);
		view.findViewById(R.id.btn_signout).setOnClickListener(this);
		RecyclerView mRecyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
		mRecyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		mRecyclerView.setLayoutManager(layoutManager);
		
		mAdapter = new AccAndSecRecyclerAdapter(this);
		mAdapter.setOnItemClickListerner(this);
		mRecyclerView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	// Shows cached data at once, then asks the server. This call passes false where the upload
	// passes true, and only its downResult callback does any work.
	private void initData() {
		userInfo = getUserInfo();
		String account = userInfo.getPhone();
		headIconBitmap = BitmapUtil.getBitmapFromSdCard(account);
		String[] values = userInfo.getStringArray();
		mAdapter.setData(true, listArrays, values);
		if(headIconBitmap != null){
			mAdapter.setHeadImageBitmap(headIconBitmap);
		}
		String name = null;
		String sex = null;
		String email = null;
		String icon_r = null;
		String icon_i = null;
		String accNumber = null;
		String gender = null;
		String accNumber0 = null;
		String accNumber1 = null;
		String gender0 = null;
		
		name = userInfo.getName();
		sex = userInfo.getGender();
		email = userInfo.geteMail();
		icon_r = userInfo.getHeadImgFile();
		// Eleven slots in a fixed order: account, name, email, gender, head image file, then six
		// left null.
		String[] properties = new String[11];
		properties[0] = account;
		properties[1] = name;
		properties[2] = email;
		properties[3] = sex;
		properties[4] = icon_r;
		properties[5] = icon_i;
		properties[6] = accNumber;
		properties[7] = gender;
		properties[8] = accNumber0;
		properties[9] = accNumber1;
		properties[10] = gender0;
		
		byte[] BAproperties = CssDocumentObject.newInstance().getBytearray(true, properties);
		
		AccountInfoTask accountInfoTask = new AccountInfoTask(false, true, account, BAproperties, getActivity(), null, userInfo, new onGetInfoWithCssResultListenner() {
			
			@Override
			public void upResult(boolean issus) {
				
			}
			
			@Override
			public void downResult(Context context, byte[] result, UserInfo userInfo) {
				
				   String json = null;
					try {
						// A null reply leaves the cached values on screen.
						if(result == null){
							return;
						}
						json = new String(result);
						JSONObject jsonObj;
					     jsonObj = new JSONObject(json);
					     LogUtils.wtf("jsonObj", jsonObj+"");
					                    
					                    // Missing keys give empty strings from optString, which
					                    // then overwrite the cached fields.
					                    String accName = jsonObj.optString("accName");
					                    String userSex = jsonObj.optString("gender");
					                    String userEmail = jsonObj.optString("email");
					                    String icon_r = jsonObj.optString("img_r");
					                    
					                    userInfo.setName(accName);
					                    userInfo.setGender(userSex);
					                    userInfo.seteMail(userEmail);
					                    userInfo.setHeadImgFile(icon_r);
					                    LogUtils.e("downResult", "downResult:"+  userInfo.toString());
					                    // Writes the server values to the local database before
					                    // the list is refreshed.
					                    setUserInfo();
					                    mAdapter.setData(false, listArrays, userInfo.getStringArray());
					                    String headImgPath = userInfo.getHeadImgFile();
					                    // Only a non-empty path starts a download on the pool
					                    // thread; its result comes back through mHandler.
					                    if(!"".equals(headImgPath) && headImgPath != null){
					                    	  DownloadFileRunnable downloadFileRunnable = new DownloadFileRunnable(getActivity(), mHandler);
									          downloadFileRunnable.setParams(BearApplication.deviceId, userInfo.getPhone(), headImgPath, "0", FileEnum.PRIVATEFILE);
									          downloadFileRunnable.setPrifixPath(Config.imagePath);
									          EventHandlingPoolUtils.newInstance().execute(downloadFileRunnable);
					                    }
					                    
					} catch (JSONException e) {
					   
					    e.printStackTrace();
					}
			}
		});
		accountInfoTask.execute();
	}
	
	// Offers the two entries of R.array.gender; picking one updates userInfo and the list but
	// saves nothing.
	private void changeGender(View view) {
		if(moreSetActivity != null){
			final String[] genderArray = getResources().getStringArray(R.array.gender);
			final BottomWindow bottomWindow = new BottomWindow(moreSetActivity);
			bottomWindow.setOneItem(genderArray[0], new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					userInfo.setGender(genderArray[0]);
					mAdapter.setData(false, listArrays, userInfo.getStringArray());
					mAdapter.notifyDataSetChanged();
					bottomWindow.dismiss();
				}
			});
			bottomWindow.setTwoItem(genderArray[1], new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					userInfo.setGender(genderArray[1]);
					mAdapter.setData(false, listArrays, userInfo.getStringArray());
					mAdapter.notifyDataSetChanged();
					bottomWindow.dismiss();
				}
			});
			bottomWindow.show(viewAnchor, 0);
		}
	}
	
	// postion is 0 for the nickname and 2 for the email (rows 1 and 3 minus one); account
	// pre-fills the field when non-null.
	private void showChangeInfoDialog(final int postion, String account) {
		final BaseDialog baseDialog = new BaseDialog(getActivity());
		baseDialog.setTitle(listArrays[postion]);
		baseDialog.setCustomView(initView(postion, account));
		baseDialog.setNegativeButton(null);
		baseDialog.setPositiveButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String account = edText.getText() + "";
				// Empty input keeps the dialog open and shows a toast.
				if(edText.getText().length() == 0){
					ToastUtil.show(getActivity(), "输入信息不能为空");
				}else{
					if(postion == 0){
						userInfo.setName(account);
					}else if(postion == 2){
						// An invalid email returns before dismiss, so the dialog stays open for
						// correction.
						boolean email = CheckUtil.isEmail(account);
						if(!email){
							ToastUtil.show(getActivity(), "输入邮箱地址格式错误");
							return;
						}
						userInfo.seteMail(account);
					}
					KeyBoardUtils.hideKeybord(getActivity());  
					mAdapter.setData(false, listArrays, userInfo.getStringArray());
					mAdapter.notifyDataSetChanged();
					baseDialog.dismiss();
				}
			}
		});
	}
	
	// Builds the dialog body and rebinds edText to it: pos 2 gets an email keyboard and hint, any
	// other pos a nickname field limited to 16 by CheckUtil.insertLimit.
	private View initView(int pos, String str) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_edittext, null);
		edText = (EditText) view.findViewById(R.id.editText1);
		if(str != null){
			edText.setText(str);
		}
		if(pos == 2){
			edText.setHint("请输入电子邮箱");
			edText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		}else{
			edText.setHint("请输入昵称");
			CheckUtil.insertLimit(edText, 16);
		}
		return view;
	}
	
	// Looks up the profile stored under the saved account key and falls back to an empty UserInfo.
	// The phone is set from MiscUtil.getNumber of that key in every case, even when a row exists.
	private UserInfo getUserInfo(){
		
		String account = SPUtils.getAccountString(getActivity(), "_userI");
		UserInfoManager userInfoManager = new UserInfoManager.Builder(getActivity()).build();
		UserInfo userInfo = userInfoManager.queryUserInfo(account);
		
		if(userInfo == null){
			userInfo = new UserInfo();
		}
		String phoneNumber = MiscUtil.getNumber(account);
		userInfo.setPhone(phoneNumber);
		return userInfo;
		
	}
	
	// Writes userInfo under the saved account key, updating an existing row or inserting a new
	// one; the getActivity check skips this when a callback arrives after the fragment is
	// detached.
	private void setUserInfo(){
		if(getActivity() != null) {
			String account = SPUtils.getAccountString(getActivity(), "_userI");
			boolean infoExist = new UserInfoManager.Builder(getActivity()).build().isUserInfoExist(account);
			UserInfoManager setUserInfo = new UserInfoManager.Builder(getActivity()).build().setUserInfo(userInfo);
			if(infoExist){
				setUserInfo.update(account);
			}else{
				setUserInfo.insert(account);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_head) {
			 changeHeadImg();
		}
		if(v.getId() == R.id.btn_signout){
			signout();
		}
	}
	
	// When push is bound, sign-out waits for unbinding: 200 exits, -1 shows a network message, and
	// any other code shows a failure and stays signed in.
	private void signout(){
		boolean isBind = SPUtils.getBindPushBoolean(getActivity());
		if(isBind){
			PushManage pushManage = new PushManage();
			pushManage.executeUnBindPush(getActivity(), new OnResultListener() {
				@Override
				public void onResult(int resultCode, String body) {
					if(resultCode == 200){
						exit();
					}else if(resultCode == -1){
						ToastUtil.show(getActivity(), R.string.check_net);
					}else if(resultCode != 200){
						ToastUtil.show(getActivity(), R.string.signout_fail);
					}
				}
			});
		}else{
			exit();
		}
	}
	
	// Clears the API cache and client, the push flag, isNewLogin and the device list, and opens
	// the login screen. It then empties deviceId and closes this and all tracked activities.
	private void exit(){
		
		CSSApi.clearCache(getActivity());
		HttpUtils.newInstance(getActivity()).nullCssApi();
		SPUtils.setBindPushBoolean(getActivity(), false);
		SPUtils.put(getActivity(), "isNewLogin", false);
		DevListUtil.getInstance().clear();
		startActivity(new Intent(getActivity(), SMSLoginActivity.class));
		BearApplication.deviceId = "";
		getActivity().finish();
		BearApplication.getInstance().finishActivities();
	}
	
	// The popup is placed at the adapter's head image view; the picked image comes back through
	// onActivityResult.
	private void changeHeadImg() {
		headImagePopWin = new HeadImagePopWin(getActivity());
		headImagePopWin.setShowLocation(mAdapter.getHeadImg());
		headImagePopWin.setLayout();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e("AccAndSecFragment", "onActivityResult:" + resultCode);
		// A cancelled pick keeps the current image; a picked one replaces headIconBitmap and sets
		// changeInfo.
		if (resultCode == Activity.RESULT_OK) {
			headImagePopWin.setShowView(mAdapter.getHeadImg());
		    headImagePopWin.onImageResult(requestCode ,data);
			headIconBitmap = headImagePopWin.getBitmap();
			mAdapter.setHeadImageBitmap(headIconBitmap);
			changeInfo = true;
		}
	}
	@Override
	public void onItemClick(View view, int postion) {
		changeInfo(postion, view);
	}
	
	// Row 0 is the head image, 1 nickname, 2 gender, 3 email, and 5 the SMS password reset; row 4
	// and any other position do nothing.
	private void changeInfo(int postion, View view){
		switch (postion) {
		case 0:
			changeHeadImg();
			break;
		case 1:
		case 3: 
			showChangeInfoDialog(postion-1, null);
			break;
		case 2:
			changeGender(view);
			break;
		case 5:
            Intent clocksetIntent = new Intent(getActivity(), SMSFogortActivity.class);
			
            // The phone part is the account key before the first '@'; splitting an empty key
            // yields one empty string, which stops here.
            String userphone = SPUtils.getAccountString(getActivity(), "_userI").split("@")[0];
            if(userphone.equals("")){
            	return;
            }
            clocksetIntent.putExtra("number", userphone);
            startActivity(clocksetIntent);
			break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Frees the bitmap's pixels; it must not be drawn after this.
		if(headIconBitmap != null){
			headIconBitmap.recycle();
			headIconBitmap = null;
		}
	}
	
	// Called by the host to save. A held head bitmap, including one loaded from storage at start,
	// is uploaded first and the profile follows in getUploadResult; without one the profile is
	// sent at once.
	public void saveAccountInfo(){
		// Cancels a dialog left from an earlier call before replacing it.
		if(progressDialog != null){
		  progressDialog.cancel();
		}
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getActivity().getString(R.string.waiting));
		progressDialog.setCancelable(false);
		progressDialog.show();
		if(headIconBitmap != null){
			String headImgPath = userInfo.getPhone();
			UpLoadFileTask uploadFileTask = new UpLoadFileTask(getActivity(), 1);
			uploadFileTask.setBitmap(headIconBitmap);
			uploadFileTask.setParams(BearApplication.deviceId, headImgPath, "img", FileEnum.PRIVATEFILE, "0");
			uploadFileTask.setOnUploadFileListner(this);
			uploadFileTask.execute();
		}else{
			uplaodAccounInfo();
		}
	}
	
	@Override
	public void getUploadResult(int statusCode, String serviceToken, String dfsToken, String filePath) {
		// Only 200 continues; the returned path becomes the head image file sent with the profile.
		if(statusCode == 200){
			userInfo.setHeadImgFile(filePath);
			uplaodAccounInfo();
		}else{
			if(progressDialog != null){
				progressDialog.cancel();
			}
			ToastUtil.show(getActivity(), "数据上传失败");
		}
	}
	  // Saves the held bitmap to storage under the phone number, then sends the profile with
	  // AccountInfoTask, first argument true.
	  private void uplaodAccounInfo(){
			final String account = userInfo.getPhone();
			if(headIconBitmap != null){
				BitmapUtil.saveBitmap(headIconBitmap, account);
			}
			String name = null;
			String sex = null;
			String email = null;
			String icon_r = null;
			String icon_i = null;
			String accNumber = null;
			String gender = null;
			String accNumber0 = null;
			String accNumber1 = null;
			String gender0 = null;
			
			name = userInfo.getName();
			sex = userInfo.getGender();
			email = userInfo.geteMail();
			icon_r = userInfo.getHeadImgFile();
			String sender = SPUtils.getAccountString(getActivity(), "_userI");
			String[] properties = new String[11];
			// Unlike initData, slot 0 holds the full saved account key, not the phone number.
			properties[0] = sender;
			properties[1] = name;
			properties[2] = email;
			properties[3] = sex;
			properties[4] = icon_r;
			properties[5] = icon_i;
			properties[6] = accNumber;
			properties[7] = gender;
			properties[8] = accNumber0;
			properties[9] = accNumber1;
			properties[10] = gender0;
			
			byte[] BAproperties = CssDocumentObject.newInstance().getBytearray(true, properties);
			AccountInfoTask accountInfoTask = new AccountInfoTask(true, true, account, BAproperties, getActivity(), BearApplication.deviceId, userInfo, 
					new onGetInfoWithCssResultListenner() {
						
						@Override
						public void upResult(boolean isSus) {
							// The dialog closes on either outcome; success stores the profile
							// locally and lets MoreSetActivity finish.
							if(progressDialog != null && progressDialog.isShowing()){
								progressDialog.cancel();
							}
							if(isSus){
								setUserInfo();
								moreSetActivity.finishAndUpdateMainAct();
							}else{
								ToastUtil.show(getActivity(), "上传失败");
							}
						}
						
						@Override
						public void downResult(Context context, byte[] result, UserInfo userInfo) {
							
						}
					});
			accountInfoTask.execute();
		}
	  
	    @Override
	    public void onResume(){
			super.onResume();
			MobclickAgent.onPageStart("accandsecfragment");
		}
	    @Override
		public void onPause(){
			super.onPause();
			MobclickAgent.onPageEnd("accandsecfragment"); 
		}
	  
	  // Set true after a head image is picked and false after a downloaded one arrives; the host
	  // reads and sets it.
	  private boolean changeInfo = false;
	  
	  public void setChangeInfo(boolean changeInfo){
		  this.changeInfo = changeInfo;
	  }
	  
	  public boolean getChangeInfo(){
		  return changeInfo;
	  }
	  
	  // Bound to the looper of the thread that creates the fragment, so download results are
	  // handled there.
	  private Handler mHandler = new Handler(){ 
	        public void handleMessage(Message msg){
	                //如果要处理复杂的逻辑，最好在另外一个线程执行，这里只处理简单的逻辑 
	        	switch(msg.what){
	        	// Message 6 carries a bitmap under "image"; it replaces the held head image, is
	        	// shown, saved to storage and clears changeInfo.
	        	case 6:
	        		Bundle bundle = msg.getData();
					final Bitmap headImg = bundle.getParcelable("image");
					 if(headImg != null){
						 headIconBitmap = headImg;
							LogUtils.wtf("handleMessage -headIconBitmap", ""+ headIconBitmap);
							// The bitmap taken from the message is recycled 300 ms after it is
							// posted, unless it is still the held head image.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									if(!headImg.isRecycled() && headImg != headIconBitmap){
										headImg.recycle();
									}
								}
							}, 300);
							mAdapter.setHeadImageBitmap(headIconBitmap);
							BitmapUtil.saveBitmap(headIconBitmap, userInfo.getPhone());
							changeInfo = false;
				        }
	        		break;
	        	case 60:
		              // Message 60 with arg1 equal to 1 reloads the image from storage;
		              // headIconBitmap is replaced even when the load returns null, but the
		              // adapter only gets a non-null one.
		              if(msg.arg1 == 1){
		            	  Bitmap bitmap = null;
		            	  String account = userInfo.getPhone();
		  				bitmap = BitmapUtil.getBitmapFromSdCard(account);
		  				headIconBitmap = bitmap;
		                  if(bitmap != null){
		                	  mAdapter.setHeadImageBitmap(headIconBitmap);
		                  }
		              }
	        		break;
	        	}
	        	
	        } 
	 };
}
