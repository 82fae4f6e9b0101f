/*
 * Hosts the square screen: a web view driven through a SquareController, which is handed this
 * fragment and whose public methods supply photos, account data, share content and sub-page
 * navigation. onCreateView builds the views, wires the page and progress clients and loads either
 * the previously shown URL or the square home address. The controller stays null until then, so
 * the forwarding methods check for it. Camera or gallery photos return through onActivityResult
 * and reach the controller as bytes, while setAcc sends profile JSON, avatar bytes and the app
 * version code. The isError flag is shared between the web client callbacks and the navigation
 * helpers: an error shows the error image and blocks toolbar updates until a reload or navigation
 * clears it.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import linktop.bw.activity.MainActivity;
import linktop.bw.activity.NotLoginActivity;
import linktop.bw.activity.SubSquarePageActivity;
import linktop.bw.controller.SquareController;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ShareWindow;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.AppInfos;
import utils.common.Config;
import utils.common.LogUtils;
import utils.common.PathUtils;
import utils.common.SPUtils;
import utils.common.ShareUtil;
import utils.common.UserHeadIconUtils;
import utils.db.UserInfoManager;
import utils.nets.EventHandlingPoolUtils;
import utils.objects.UserInfo;

/**
 * Implements the pull-to-refresh listener itself, so a swipe gesture ends up in onRefresh and
 * reload.
 */
@SuppressLint("InflateParams")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SquareFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
	private WebView mWebView;
	private ProgressBar mProgressWeb;
	private AppCompatActivity activity;
	private SquareController squareFragmentController;
	private ShareUtil mShareUtil;
	private ScrollSwipeRefreshLayout swipeSquare;
	
	/**
	 * Set by onReceivedError and cleared only by reload and the navigation helpers, so one failed
	 * load keeps suppressing toolbar updates in onPageFinished until then.
	 */
	private boolean isError = false;
	private ImageView ivErrorImg; // 加载错误时的图片
	private View squremain = null;
	private View mAnchor;
	/**
	 * Fixed camera output target; capturePhoto passes it as EXTRA_OUTPUT, so request code 1 reads
	 * the image from disk rather than from the result intent.
	 */
	private Uri fromFile = Uri.fromFile(new File(Config.imageTempPath, "temp.jpg"));
	private UserInfo mUserInfo;
	/**
	 * Kept on the fragment instance rather than the view, so a re-created view can reload the page
	 * that was last shown.
	 */
	private String url;

	@Override
	public void onAttach(Activity activity) {
		// The cast requires the host to be an AppCompatActivity; any other host throws
		// ClassCastException here.
		this.activity = (AppCompatActivity) activity;
		super.onAttach(activity);
	}

	public AppCompatActivity getAttachActivity() {
		return activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		//广场的界面
		squremain = inflater.inflate( R.layout.fragment_squre, null );
		ButterKnife.inject(this, squremain);
		swipeSquare = (ScrollSwipeRefreshLayout) squremain.findViewById( R.id.swipeRefresh_square );

		mWebView = (WebView) squremain.findViewById( R.id.webView );
		mProgressWeb = (ProgressBar) squremain.findViewById( R.id.progressWeb );
		ivErrorImg = (ImageView) squremain.findViewById( R.id.iv_error_img );
		mAnchor = squremain.findViewById( R.id.view_anchor);

		swipeSquare.setViewGroup(mWebView);
		swipeSquare.setOnRefreshListener(this);

		mWebView.requestFocus();
		// On first creation url is null and this is skipped; on a later view creation it asks the
		// still-existing old controller for its page before that controller is replaced below.
		if(url != null) {
			url = getCurrUrl();
		}
		squareFragmentController = new SquareController();
		squareFragmentController.init( mWebView );
		squareFragmentController.setWebViewClient( new MyClient() );
		squareFragmentController.setWebChromeClient(new MyWebChromeClient());
		// An empty result from getCurrUrl also falls back to the square home address.
		if(url == null || url.length() == 0) {
			url = "http://square.example";
		}

		squareFragmentController.loadWeb(url);

		squareFragmentController.setFragment(this);

		// The temp image directory must exist before the camera can write temp.jpg into it.
		File file = new File( Config.imageTempPath );
		if (!file.exists()) {
			file.mkdirs();
		}
		//显示底部对话分享
		if(mShareUtil == null) {
			// Created once per fragment instance and reused across view re-creation;
			// showShareLayout and toShareURL both depend on it being non-null.
			mShareUtil = ShareUtil.getInstance(activity);
		}
		return squremain;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult( requestCode, resultCode, data );
		// Cancelled or failed picks are ignored; request code 1 is the camera capture from
		// capturePhoto and 2 is the gallery pick from choosePhto.
		if (resultCode == android.app.Activity.RESULT_OK) {
			if (requestCode == 1) {
				byte[] bytes = EventHandlingPoolUtils.newInstance().getimage(
						Config.imageTempPath + "temp.jpg" );
				squareFragmentController.setImage( bytes );
			} else if (requestCode == 2) {
				// The gallery result is a content Uri, resolved to a file and read off the UI
				// thread by getBm.
				getBm( data.getData() );
			}
		}
	}

	/**
	 * Never returns null: with the isNewLogin flag set it loads the stored record for the saved
	 * account (or a blank one) and sets its phone from MiscUtil.getNumber of the account;
	 * otherwise it returns an empty UserInfo.
	 */
	private UserInfo getUserInfo() {
		String userAccout = (String) SPUtils.getAccountString(activity, "_userI");

		UserInfo mUserInfo;

		boolean isNew = (boolean) SPUtils.get(activity, "isNewLogin", false);
		if (isNew) {
			UserInfoManager mUserInfoManager = new UserInfoManager.Builder(activity)
					.build();
			mUserInfo = mUserInfoManager.queryUserInfo(userAccout);
			if (mUserInfo == null) {
				mUserInfo = new UserInfo();
			}

			String phone = MiscUtil.getNumber(userAccout);
			mUserInfo.setPhone(phone);
		} else {
			mUserInfo = new UserInfo();

		}

		return mUserInfo;
	}

	/**
	 * 从SD卡中获取临时图片
	 */
	public Bitmap getBitmapFromSDCard() {
		// Same location the camera writes to via fromFile.
		File file = new File(Config.imageTempPath, "temp.jpg");
		Bitmap rcbBitmap = getBitmap(file);

		return rcbBitmap;

	}


	/**
	 * 获取用户头像，没有本地文件时使用默认头像
	 */
	public Bitmap getUserHeadIconFromSDCard() {

		String account = (String) SPUtils.getAccountString(activity, "_userI");
		String userHeadIcon = MiscUtil.getNumber(account);

		Bitmap rcbBitmap;

		// The avatar file is named by the number derived from the account; when it is absent, the
		// icon resource chosen by UserHeadIconUtils is decoded instead.
		File file = new File(Config.imagePath, userHeadIcon);
		if (file.exists()) {
			rcbBitmap = getBitmap(file);
		} else {
			int id = UserHeadIconUtils.newInstance(activity).getUserIcon();
			rcbBitmap = BitmapFactory.decodeResource(getResources(), id);
		}

		return rcbBitmap;

	}


	/**
	 * 根据图片文件获取图片
	 */
	private Bitmap getBitmap(File file) {
		// Stays null when the file is missing or BitmapFactory cannot decode it, so callers must
		// handle a null bitmap.
		Bitmap rcbBitmap = null;
		try {
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				rcbBitmap = BitmapFactory.decodeStream(fis);

				try {
					// Closed only after decoding; a failed close is logged and the decoded bitmap
					// is still returned.
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return rcbBitmap;
	}


	public void capturePhoto() {
		Intent aintent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		aintent.putExtra( MediaStore.EXTRA_OUTPUT, fromFile );
		startActivityForResult( aintent, 1 );
	}

	public void choosePhto() {
		Intent intent = new Intent( Intent.ACTION_PICK );
		intent.setDataAndType( MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*" );
		// Request code 2 is what onActivityResult uses to treat the result as a gallery Uri.
		startActivityForResult( intent, 2 );
	}

	public void showPhotoChooseDialog() {
		final Dialog dialog = new Dialog( getActivity(), R.style.squareDialog );
		dialog.setContentView( R.layout.layout_choose_head );
		// Each button dismisses the dialog; the camera and gallery buttons start their activity
		// first.
		dialog.findViewById( R.id.babyhead_btn_camera ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				capturePhoto();
				dialog.dismiss();
			}
		} );
		dialog.findViewById( R.id.babyhead_btn_choosephoto ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhto();
				dialog.dismiss();
			}
		} );
		dialog.findViewById( R.id.babyhead_btn_back ).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		} );

		dialog.show();
	}

	private void getBm(final Uri uri) {

		new AsyncTask<Void, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Void... params) {
				byte[] result = null;
				// Returns null when the fragment is detached or the resolved path does not exist,
				// and onPostExecute then forwards nothing.
				if (activity != null) {
					String img_path = PathUtils.getPath(activity, uri);
					LogUtils.e("", "img_path:" + img_path);
					File file = new File( img_path );
					if (file.exists()) {
						result = EventHandlingPoolUtils.newInstance().getimage(img_path);
					}
				}
				return result;
			}

			@Override
			protected void onPostExecute(byte[] result) {
				LogUtils.e("", "onPostExecute Bitmap:"+result);

				// Runs on the UI thread, so the controller receives the bytes there.
				if (result != null)
					squareFragmentController.setImage(result);
			}
		}.execute();

	}

	/**
	 * Only stores the share text, picture URIs and link in the shared ShareUtil; nothing is shown
	 * until toShareURL opens the ShareWindow.
	 */
	public void showShareLayout(String txt, String picUrls, String urlForShare) {
		LogUtils.wtf("showShareLayout", "text:"+txt+"\npicUrls:"+picUrls+"\nurlForShare:"+urlForShare);
		mShareUtil.setUrlForWechat( urlForShare );
		mShareUtil.setPicURIs(picUrls);
		mShareUtil.setTxt(txt);
	}

	public void setAcc() {
		if(activity != null) {
			// The profile is read on the calling thread, while the JSON, avatar encoding and the
			// controller call run on the UI thread.
			mUserInfo = getUserInfo();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mUserInfo != null) {
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("accName", mUserInfo.getName());
							// The email key is always sent as an empty string.
							jsonObject.put("email", "");
							jsonObject.put("gender", mUserInfo.getGender());
							jsonObject.put("accID", mUserInfo.getPhone());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						byte[] data = null;
						Bitmap bitmap = getUserHeadIconFromSDCard();
						if (bitmap != null) {
							// The avatar is compressed with quality 100 into bytes and the bitmap
							// is recycled at once, since only the bytes are passed on.
							data = EventHandlingPoolUtils.newInstance().decodeImage(bitmap, 100);
							bitmap.recycle();
						}
						LogUtils.e("jsonObject", "" + jsonObject.toString());
						AppInfos appInfos = new AppInfos(activity,null);
						int appVer = appInfos.getVersionCode();
						squareFragmentController.setAcc(jsonObject.toString(),data,appVer);
					}
				}
			});
		}
	}

	public void changeWebViewUrl(String url) {
		// Does nothing before onCreateView has created the controller.
		LogUtils.e("", "squareFragmentController:"+squareFragmentController);
		if(squareFragmentController != null)
			squareFragmentController.loadWeb( url );
	}

	public View.OnClickListener goBackURL() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.wtf("changeWebViewUrl", "goBackWeb");
				// Clearing the flag lets the next finished page update the toolbar and hide the
				// error image again.
				isError = false;
				goBackWeb();
			}
		};
	}
	
	public View.OnClickListener toMyURL() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Opens the personal page without the guide; toMy(true) is the variant that asks
				 // SubSquarePageActivity to show it.
				 toMy(false);
			
			}
		};
	}


	public  void  toMy(boolean showGuide){
        LogUtils.wtf("changeWebViewUrl", "URL_MY");
        isError = false;
        openNewPage("http://square.example/api/my", showGuide);
    }

	public View.OnClickListener toMessageURL() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtils.wtf("changeWebViewUrl", "URL_MESSAGE");
				// The message page opens in a separate activity, then the square red dot is hidden
				// on the host, but only when the host is MainActivity or NotLoginActivity.
				openNewPage("http://square.example/api/message", false);
				/* 当前页面跳转消息页后，底部红点消除 */
				FragmentActivity mctiv = getActivity();
				if (mctiv != null) {
					if (mctiv instanceof MainActivity) {
						MainActivity activity = (MainActivity) mctiv;
						activity.setSquareRedDot(View.GONE);
					} else if (mctiv instanceof NotLoginActivity) {
						NotLoginActivity activity = (NotLoginActivity) mctiv;
						activity.setSquareRedDot(View.GONE);
					}
				}
			}
		};
	}

	public View.OnClickListener toShareURL() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//显示底部对话分享
				ShareWindow mShareWindow = new ShareWindow(getActivity(),mShareUtil,null);
				mShareWindow.showType("Share_Square");
				mShareWindow.show(mAnchor);
			}
		};
	}


	public View.OnClickListener goHomePage() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isError = false;
				// Unlike the message and personal pages, home loads in this fragment's own web
				// view.
				changeWebViewUrl("http://square.example");
			}
		};
	}
	
	
	public void goBackWeb() {
		squareFragmentController.goBackWeb();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mShareUtil != null) {
			// Releases the share helper's handler when the fragment is destroyed.
			mShareUtil.removeHandler();
		}
	}


	public void setWorkId(String workid){
		// Only logs the id.
		LogUtils.wtf("setWorkId", "setWorkId:"+workid);
	}

	/*
     * 获取当前的url
     */
	public String getCurrUrl(){
		// Returns an empty string before the controller exists, which onCreateView treats like no
		// URL.
		return squareFragmentController!=null?squareFragmentController.getUrl():"";
	}

	

	// 有新消息时更改UI
	public void haNewMsg(final boolean hasNewMsg, final int msgType) {
		if (activity!=null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (activity instanceof MainActivity) {
						MainActivity mainActivity = (MainActivity) activity;
						mainActivity.showSquareTabDot(hasNewMsg, msgType);
					}else if(activity instanceof NotLoginActivity){
						// On the not-logged-in host the dot is only shown when the isNewLogin flag
						// is set; MainActivity always receives the update.
						boolean isLogin = (boolean) SPUtils.get(activity, "isNewLogin", false);
						if(isLogin) {
							NotLoginActivity notLoginActivity = (NotLoginActivity) activity;
							notLoginActivity.showSquareTabDot(hasNewMsg, msgType);
						}

					}
				}
			});
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page-start and page-end tracking use the same name and are paired across onResume and
		// onPause.
		MobclickAgent.onPageStart("squarefragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("squarefragment");
	}
	
	
	
	private class MyClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted( view, url, favicon );
			LogUtils.e("setWebViewClient", "onPageStarted.....:"+url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished( view, url );
			LogUtils.e("setWebViewClient", "onPageFinished......:"+url);

			// The toolbar is only changed while the host's current tab is 2, for both host
			// activity types.
			if(!isError) {
				if(activity != null) {
					// 只有当前在广场标签页时才更新标题栏
					if(activity instanceof  MainActivity) {
						MainActivity mainactivity = (MainActivity) activity;
						if(mainactivity.currentTab == 2)
							mainactivity.changeSquareToolbar(url);

					}else if(activity instanceof NotLoginActivity) {
						NotLoginActivity notLoginActivity = (NotLoginActivity) activity;
						if(notLoginActivity.currentTab == 2)
							notLoginActivity.changeSquareToolbar(url);
					}
				}

				ivErrorImg.setVisibility(View.GONE);
			}
			// Runs even after an error, so a pull-to-refresh spinner always stops when loading
			// ends.
			swipeSquare.setRefreshing(false);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isError = true;
			LogUtils.e("onReceivedError","errorCode=>" + errorCode + "  description=>" + description + "   failingUrl=>" + failingUrl);

			// Stays visible until a later page finishes with isError cleared.
			ivErrorImg.setVisibility(View.VISIBLE);
		}
	}
	
	  private class MyWebChromeClient extends WebChromeClient {
	        
	        @Override
	        public void onProgressChanged(WebView view, int newProgress) {
	            super.onProgressChanged(view, newProgress);
	            // For example, progress 40 makes the bar visible and sets it to 40, and 100 hides
	            // it.
	            if (newProgress == 100) {
	                mProgressWeb.setVisibility(View.GONE);
	            } else {
	                if (mProgressWeb.getVisibility() == View.GONE)
	                	mProgressWeb.setVisibility(View.VISIBLE);
	                mProgressWeb.setProgress(newProgress);
	            }
	            
	        }
	        
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	        	// Leaves JavaScript alerts to the default WebChromeClient handling.
	        	return super.onJsAlert(view, url, message, result);
	        }
	    }

		@Override
		public void onRefresh() {
			reload();
		}
		//重新刷新
		public void reload(){
			// Without a controller nothing happens; otherwise the error flag is cleared before
			// reloading so the reloaded page can update the toolbar.
			if(squareFragmentController!=null){
				isError = false;
				squareFragmentController.reload();
			}
		}
	//停止刷新
	public void hideRefresh(){
		if (swipeSquare != null) {
			if (swipeSquare.isRefreshing()) {
				swipeSquare.setRefreshing(false);
			}
		}
	}

	public void openNewPage(String pageUrl, boolean showGuide) {
		Intent intent = new Intent();
		intent.setClass(activity, SubSquarePageActivity.class);
        intent.putExtra("pageUrl", pageUrl);
		intent.putExtra("showGuide", showGuide);
		// Started through the host activity with request code 0, so the result is delivered to the
		// activity, not to this fragment's onActivityResult.
		activity.startActivityForResult(intent, 0);
	}

	public void updateGoodNumByWorkId(String updateWorkId) {
		if (squareFragmentController != null) {
			// Forwards the work id to the controller and does nothing before the view has been
			// created.
			squareFragmentController.updateGoodNumByWorkId( updateWorkId );
		}
	}

	public void updateCommentNumByWorkId(String updateWorkId) {
		if (squareFragmentController != null) {
			squareFragmentController.updateCommentNumByWorkId(updateWorkId);
		}
	}

	public void scrollTop(){
		if(mWebView != null){
			// Has no effect before onCreateView has set up the web view.
			mWebView.scrollTo(0,0);
		}
	}
}
