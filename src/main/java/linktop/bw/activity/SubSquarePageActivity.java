/*
 * Shows a web page in a WebView inside a pull-to-refresh layout, and picks the toolbar title and
 * buttons from substrings of the current URL. SquareController takes the WebView, the two client
 * callbacks and the start URL, and then handles reload, history back, video closing and images
 * handed to it. A load error sets isError, so onPageFinished leaves the toolbar and error image
 * alone until a refresh or the toolbar back button clears it. Public methods such as
 * showShareLayout, showPhotoChooseDialog, hideGuideWindow and submitWorkSuccess are not called
 * within this class. When the activity finishes with a liked-work id recorded, it returns both
 * work ids under UPDATE_RESULT.
 */
package linktop.bw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import linktop.bw.controller.SquareController;
import linktop.bw.uis.GuiderWindow;
import linktop.bw.uis.ScrollSwipeRefreshLayout;
import linktop.bw.uis.ShareWindow;

import utils.common.Config;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.PathUtils;
import utils.common.SPUtils;
import utils.common.ShareUtil;
import utils.nets.EventHandlingPoolUtils;

public class SubSquarePageActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
	private ScrollSwipeRefreshLayout swipeSquare;
    private WebView mWebView;
    private ProgressBar mProgressWeb;
	private SquareController squareFragmentController;
	private ShareUtil mShareUtil;
	private GuiderWindow mGuiderWindow;
	private View mAnchor;
	/**
	 * True means a guide window opens after page loads; it comes from the intent or, failing that,
	 * from a per-account preference.
	 */
	private boolean showGuide;
	public static final int UPDATE_RESULT = 530;
	public static final String UPDATE_WORK_GOOD = "updateWork_good";
	public static final String UPDATE_WORK_COMM = "updateWork_comm";
	public static final int UPDATE_HOMEPAGE = 533;
	public static final int FINISH_GGUIDE = 531;
	/**
	 * Empty means nothing to report; finish checks only this id, and the comment id is sent along
	 * with it.
	 */
	private String goodNumWorkid = "";
	private String commentNumWorkid = "";
	/**
	 * Set by onReceivedError and cleared by onRefresh and the toolbar back listener, never by a
	 * successful load.
	 */
	private boolean isError;
	private ImageView ivErrorImg;
	/**
	 * Set by changeToolbar for message URLs; it makes back finish the activity even when web
	 * history exists.
	 */
	private boolean isMessagePage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_squarepage);
		Intent mIntent = getIntent();
		String title = mIntent.getStringExtra("title");
		String pageUrl = mIntent.getStringExtra("pageUrl");
		showGuide = mIntent.getBooleanExtra("showGuide", false);
		// The per-account preference is consulted only when the intent did not ask for the guide
		// and the URL contains "my".
		if(!showGuide){
			//已经是新手用户，但是要判断它一旦进入的是mycountent,就显示引导页
			if(pageUrl.contains("my")){
				checkshowGuidePage();
			}
		}
		// With no title extra, the title is derived from the URL by the same rules used after each
		// page load.
		if(TextUtils.isEmpty(title)){
			changeToolbar(pageUrl);
		}else {
			initTitleBar(title);
		}
		swipeSquare = (ScrollSwipeRefreshLayout) findViewById(R.id.swipeRefresh_square);
		mWebView = (WebView) findViewById(R.id.webView);
		mProgressWeb = (ProgressBar) findViewById(R.id.progressWeb);
		ivErrorImg = (ImageView) findViewById(R.id.iv_error_img);
		mAnchor = findViewById(R.id.view_anchor);

		//绑定需要拖动的视图
		swipeSquare.setViewGroup(mWebView);
		//绑定刷新监听器
		swipeSquare.setOnRefreshListener(this);

		//为网页请求焦点
		mWebView.requestFocus();
		mShareUtil = ShareUtil.getInstance(this);
		squareFragmentController = new SquareController();
		// The controller gets the WebView before the clients are attached and the start URL is
		// loaded.
		squareFragmentController.init(mWebView);
		squareFragmentController.setWebViewClient(new MyClient());
		squareFragmentController.setWebChromeClient(new MyWebChromeClient());
		squareFragmentController.loadWeb(pageUrl);
		squareFragmentController.setActivity(this);

	}

	private void initTitleBar(String title) {
		initToolBar(-11, "default", title, 0, goBackURL(), null);
	}

	/**
	 * 刷新网页
	 */
	@Override
	public void onRefresh() {
		// Clearing the flag first lets the reload's onPageFinished restore the toolbar and hide
		// the error image.
		isError = false;
		squareFragmentController.reload();
	}

	//消息管理的界面隐藏分享按钮
	private void changeToolbar(String url) {
		// The first matching substring wins and matching is case-sensitive: "/viewMyWork" lacks
		// lowercase "my" and reaches the second branch, while "systemMessage" lacks "message" and
		// needs its own test. A URL matching nothing leaves the toolbar as it was.
		if(url.contains("my")) {
			initToolBar(-11, "default", getString(R.string.mine), 0, goBackURL(), null);
		} else if(url.contains("viewMyWork")) {
			initToolBar(-11, "default", getString(R.string.my_work), 0, goBackURL(), null);
		} else if(url.contains("workList")) {
			initToolBar(-11, "default", getString(R.string.view_my_work), 0, goBackURL(), null);
		} else if(url.contains("viewTask")) {
			initToolBar(-11, "default", getString(R.string.view_task), 0, goBackURL(), null);
		} else if(url.contains("publicWork")) {
			initToolBar(-11, "default", getString(R.string.commit_work), 0, goBackURL(), null);
		} else if(url.contains("findTaskList")) {
			initToolBar(-11, "default", getString(R.string.square), 0, goBackURL(), null);
		} else if(url.contains("viewWork")) {
			// Only this page type gets a share icon and a right-button listener.
			initToolBar(-11, "default", getString(R.string.square), R.drawable.icon_share, goBackURL(), toShareURL());
		} else if(url.contains("message") || url.contains("systemMessage")) {
			isMessagePage =true;
			initToolBar(-11, "default", getString(R.string.message_management), 0, goBackURL(), null);
		}
	}

	/**
	 * @param leftIconImag  左边按钮图标
	 * @param leftIcon  左边按钮文本
	 * @param centerTitle  中间标题文本
	 * @param centerTitleIcon  右边按钮图标
	 * @param leftOnClickListener  左边按钮监听
	 * @param rightOnClickListener  右边按钮监听
	 */
	public void initToolBar(int leftIconImag, String leftIcon, String centerTitle,
			int centerTitleIcon,
			View.OnClickListener leftOnClickListener,
			View.OnClickListener rightOnClickListener){
		// The icon passed as centerTitleIcon goes to the slot at position 1 together with the
		// right listener; the centre slot gets text only.
		setToolbar(-1, leftIconImag, leftIcon, leftOnClickListener);
		setToolbar(0, 0, centerTitle, null);
		setToolbar(1, centerTitleIcon, "", rightOnClickListener);
	}
	//分享网页的按钮事件
	private View.OnClickListener toShareURL() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 分享的窗体
				ShareWindow mShareWindow = new ShareWindow(SubSquarePageActivity.this,
						mShareUtil, null);
				mShareWindow.showType("Share_Square");
				mShareWindow.show(mAnchor);
			}
		};
	}
	
	public View.OnClickListener goBackURL() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isError = false;
				goBackWeb();
			}
		};
	}
	
	//允许回退，但在消息管理是直接回退
	private void goBackWeb() {
		// The activity finishes when the controller reports false; on message pages it finishes
		// even after a true result.
		boolean canGoback = squareFragmentController.goBackWeb();
		if(canGoback==false||isMessagePage==true){
			finish();
		}
	}

	public void showShareLayout(String text, String picUrls, String urlForShare){
		LogUtils.wtf("showShareLayout", "text:" + text + "\npicUrls:" + picUrls + "\nurlForShare:" + urlForShare);
		// Only stores the values; they take effect when the share window is next shown.
		mShareUtil.setUrlForWechat(urlForShare);
		mShareUtil.setPicURIs(picUrls);
		mShareUtil.setTxt(text);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		//判断按下的是不是手机回退键，判断webview能不能向后移动，
		//如果不能的话，则关闭当前activity
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// super.onKeyDown is skipped for back, so the back key acts only through goBackWeb.
			goBackWeb();
			result = false;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	@Override
	public void finish() {
		KeyBoardUtils.hideKeybord(this);
		// Calling updateCommentNum alone leaves the result unset, because only the liked-work id
		// is tested.
		if(!"".equals(goodNumWorkid)){
			Intent intent = new Intent();
			intent.putExtra(UPDATE_WORK_GOOD, goodNumWorkid);
			intent.putExtra(UPDATE_WORK_COMM, commentNumWorkid);
			// Set before super.finish so the caller receives it; it also replaces a result code
			// set earlier by hideGuideWindow or submitWorkSuccess.
			setResult(UPDATE_RESULT,intent);
		}
		super.finish();
	}
	/**
	 * 继承WebChromeClient，使得可以弹出alert对话框、confirm对话框、prompt对话框。
	 */
	private class MyWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress 100 hides the bar, and any lower value shows it again, so a new load brings
			// the bar back.
			if (newProgress == 100) {
				mProgressWeb.setVisibility(View.GONE);
			} else {
				if (mProgressWeb.getVisibility() == View.GONE) {
					mProgressWeb.setVisibility(View.VISIBLE);
				}
				mProgressWeb.setProgress(newProgress);
			}
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
		                         JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}
	}
	
	/**
	 * WebViewClient
	 */
	private class MyClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			LogUtils.e("setWebViewClient", "onPageStarted.....:" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Page callbacks can still arrive after onDestroy; views are not touched then.
			if(isOndestroy){
				return;
			}
			LogUtils.e("setWebViewClient", "onPageFinished......:" + url);
			if(!isError){
				changeToolbar(url);
				ivErrorImg.setVisibility(View.GONE);
			}
			// The refresh spinner stops on both successful and failed loads.
			swipeSquare.setRefreshing(false);
			if(showGuide) {
				//onPageFinished会被触发多次，为了避免创建过多Popupwindow对象，这里判断是否已经在显示
				if(mGuiderWindow!=null&&mGuiderWindow.isShowing()){
					return;
				}
				mGuiderWindow = new GuiderWindow(SubSquarePageActivity.this, 0);
				mGuiderWindow.show().startStepMy();
			}
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
		                            String description, String failingUrl) {
			// Marks the failure so later page-finished callbacks keep the error image and the
			// current toolbar.
			isError = true;
			LogUtils.e("onReceivedError", "errorCode=>" + errorCode + "  description=>" + description + "   failingUrl=>" + failingUrl);
			ivErrorImg.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}


	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Any playing video is closed when the activity leaves the foreground.
		squareFragmentController.closeVideo();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	public void updateGoodNum(String workid) {
		goodNumWorkid = workid;
	}

	public void updateCommentNum(String workid) {
		commentNumWorkid = workid;
	}
	/**
	 * Writes false under "guide_" plus the account number, so checkshowGuidePage turns the guide
	 * off for this account next time.
	 */
	public void hideGuideWindow() {
		mGuiderWindow.cancel();
		String acc = SPUtils.getAccountString(this, "_userI");
		String accNum = MiscUtil.getNumber(acc);
		SPUtils.put(this, "guide_"+accNum, false);
		setResult(FINISH_GGUIDE);
		finish();
	}
	private void checkshowGuidePage(){
		String acc = SPUtils.getAccountString(this, "_userI");
		String accNum = MiscUtil.getNumber(acc);
		// A missing key defaults to true, so an account without a stored value sees the guide.
		Object isGuide = SPUtils.get(this, "guide_" + accNum, true);
		showGuide = (Boolean) isGuide;
	}
	private boolean isOndestroy;
	@Override
	protected void onDestroy() {
		isOndestroy = true;
		super.onDestroy();
	}

	/**
	 * The camera writes its photo here; request 1 later reads the same file by path.
	 */
	private Uri fromFile = Uri.fromFile(new File(Config.imageTempPath, "temp.jpg"));
	public void showPhotoChooseDialog() {
		// Each of the three buttons dismisses the dialog; camera and gallery first start their
		// picker.
		final Dialog dialog = new Dialog(this, R.style.squareDialog);
		dialog.setContentView(R.layout.layout_choose_head);
		dialog.findViewById(R.id.babyhead_btn_camera).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						capturePhoto();
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.babyhead_btn_choosephoto)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						choosePhto();
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.babyhead_btn_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	public void capturePhoto() {
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		camera.putExtra(MediaStore.EXTRA_OUTPUT, fromFile);
		// Request code 1 is matched in onActivityResult to read the captured file.
		startActivityForResult(camera, 1);
	}

	public void choosePhto() {
		Intent chooseImg = new Intent(Intent.ACTION_PICK);
		chooseImg.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// Request code 2 is matched in onActivityResult to load the picked image's URI.
		startActivityForResult(chooseImg, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 733 is tested regardless of request code; other non-OK results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// The camera file is read on the main thread, while gallery images go through
				// getBm in the background.
				byte[] decodeImage = EventHandlingPoolUtils.newInstance().getimage(Config.imageTempPath + "temp.jpg");
				squareFragmentController.setImage(decodeImage);
			} else if (requestCode == 2) {
				Uri uri = data.getData();
				getBm(uri);
			}
		} else if(resultCode == 733){//用户信息设置完成，通知控制器
			squareFragmentController.userInfoHasSet();
		}
	}

	private void getBm(final Uri uri) {
		// Resolves the URI to a file path and reads its bytes off the main thread, then passes
		// them to the controller on the main thread; nothing is set when the file does not exist.
		new AsyncTask<Void, Void, byte[]>() {
			@Override
			protected byte[] doInBackground(Void... params) {
				String img_path = PathUtils.getPath(SubSquarePageActivity.this, uri);
				LogUtils.e("", "img_path:" + img_path);
				File file = new File(img_path);
				if (file.exists()) {
					return EventHandlingPoolUtils.newInstance().getimage(img_path);
				}
				return null;
			}

			@Override
			protected void onPostExecute(byte[] result) {
				LogUtils.e("", "onPostExecute Bitmap:" + result);
				if (result != null) {
					squareFragmentController.setImage(result);
				}
			}
		}.execute();
	}
	public void submitWorkSuccess() {
		// As with hideGuideWindow, finish replaces this code with UPDATE_RESULT when a liked-work
		// id was recorded.
		setResult(UPDATE_HOMEPAGE);
		finish();
	}

	/**
	 * 用户信息还没设置，去设置
     */
	public void showNoUserInfoDialog() {
		Intent intent = new Intent();
		intent.setClass(this, MoreSetActivity.class);
		intent.putExtra("extra", 0);
		// Request code 0; the settings screen's result comes back through onActivityResult.
		startActivityForResult(intent,0);
	}

	/**
	 * 设置是否允许下拉刷新
	 * @param isCanSwipe
     */
	public void setIsSwipe(boolean isCanSwipe) {
		// Guards calls made before onCreate has looked up the layout.
		if(swipeSquare != null){
			swipeSquare.setCanSwipe(isCanSwipe);
		}
	}
}
