/*
 * Connects page JavaScript in a WebView with the native square screen. Methods marked
 * @JavascriptInterface are called by the page and forward to a SquareFragment or a
 * SubSquarePageActivity, whichever the owner set through setFragment or setActivity after
 * construction. setShareParam and openNewPage post their work with runOnUiThread. The remaining
 * public methods go the other way: they build javascript: URLs that call global page functions and
 * load them into the WebView given to the constructor. Text values placed in those URLs go through
 * escapeJs, and byte arrays become base64 PNG data URLs.
 */
package utils.interfaces;

import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;

import linktop.bw.activity.MainActivity;
import linktop.bw.activity.NotLoginActivity;
import linktop.bw.activity.SubSquarePageActivity;
import linktop.bw.fragment.SquareFragment;

import utils.common.LogUtils;

public class SquareJsInterface {

	/**
	 * openNewPage, getAccData, setWorkId and hasNewMsg use this directly, so they need setFragment
	 * called first.
	 */
	private SquareFragment squareFrag;
	private SubSquarePageActivity activity;
	private final WebView webView;

	public SquareJsInterface(WebView webView) {
		this.webView=webView;
	}

	public void setFragment(SquareFragment fragment) {
		this.squareFrag = fragment;
	}

	public void setActivity(SubSquarePageActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public void selectPhoto() {
		LogUtils.e("selectPhoto ", "selectPhoto  ..............");
		// The fragment wins: if both targets are set, only the fragment shows the chooser.
		if (squareFrag != null) {
			squareFrag.showPhotoChooseDialog();
		} else if (activity != null) {
			activity.showPhotoChooseDialog();
		}
	}

	@JavascriptInterface
	public void setShareParam(final String txt, final String picUrls, final String url) {
		// Only MainActivity and NotLoginActivity hosts are handled; with any other host the
		// fragment branch does nothing.
		if (squareFrag != null) {
			AppCompatActivity attachActivity = squareFrag.getAttachActivity();
			if(attachActivity instanceof MainActivity){
				
				MainActivity mainActivity =(MainActivity) attachActivity;
						if (mainActivity != null) {
							// Bridge calls arrive on a background thread, so the view update is
							// posted to the UI thread; the log line runs at once, possibly before
							// the runnable has executed.
							mainActivity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									squareFrag
											.showShareLayout(txt, picUrls, url);
								}
							});
							LogUtils.e("share ",
									picUrls + "..................share  .............." + url);
						}
			}
			if(attachActivity instanceof NotLoginActivity){
				
				NotLoginActivity noLoginActivity=(NotLoginActivity)attachActivity;
				if(noLoginActivity !=null){
					noLoginActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							squareFrag.showShareLayout(txt, picUrls, url);
						}
					});
					LogUtils.e("share ",
							picUrls + "..................share  .............." + url);
					
				}
				
			}
		}
		// Not an else branch: if both fragment and activity are set, both show the share layout.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					activity.showShareLayout(txt, picUrls, url);
				}
			});
	
			LogUtils.e("share ",
					picUrls + "..................share  .............." + url);
		}
	}

	@JavascriptInterface
	public void openNewPage(final String pageUrl) {
		
		  // The host activity is used only to reach the UI thread; if no host is attached, the
		  // page request is dropped without notice.
		  AppCompatActivity attachActivity = squareFrag.getAttachActivity();
	        if(attachActivity !=null){
	        	attachActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						squareFrag.openNewPage(pageUrl,false);
						
					}
				});
	            
	            LogUtils.e("openNewPage", ".......pageUrl......:" + pageUrl);
	          
	        }
	}

	@JavascriptInterface
	public void getAccData() {
		LogUtils.e("getAccData ", "..................getAccData  ..............");
		// Unlike setShareParam, this and the next two calls run on the bridge thread with no
		// UI-thread hop.
		squareFrag.setAcc();
	}

	@JavascriptInterface
	public void setWorkId(String workid) {
		LogUtils.e("getAccData ", "..................getAccData  ..............");
		squareFrag.setWorkId(workid);
	}

	@JavascriptInterface
	public void hasNewMsg(boolean hasNewMsg, int flag){
		LogUtils.e("hasNewMsg ", "..................hasNewMsg  .............." + hasNewMsg);
			squareFrag.haNewMsg(hasNewMsg, flag);

	}

	@JavascriptInterface
	public void updateGoodNum(String workid){
		// These page events apply only to the activity host; with only a fragment set they do
		// nothing.
		if (activity != null) {
			activity.updateGoodNum(workid);
		}
	}

	@JavascriptInterface
	public void updateCommentNum(String workId){
		if (activity != null) {
			activity.updateCommentNum(workId);
		}
	}

	@JavascriptInterface
	public void submitWorkSuccess(){
		if (activity != null) {
			activity.submitWorkSuccess();
		}
	}
	@JavascriptInterface
	public void showNoUserInfoDialog(){
		if (activity != null) {
			activity.showNoUserInfoDialog();
		}
	}
	@JavascriptInterface
	public void setIsSwipe(boolean isCanSwipe){
		if (activity != null) {
			activity.setIsSwipe(isCanSwipe);
		}
	}
	/**
	 * Pushes an image to the page as a PNG data URL passed to its setImage function; the whole
	 * encoded image is written to the log as well.
	 */
	public void setImage(byte[] image){

		StringBuffer sbImage = new StringBuffer();
		sbImage.append("javascript:setImage('data:image/png;base64,");
		sbImage.append(bytesToBase64String(image));
		sbImage.append("')");
		LogUtils.e("", sbImage.toString().length() + " " + sbImage.toString() + " ");
		webView.loadUrl(sbImage.toString());
	}
	String bytesToBase64String(byte[] bytes) {

		String base64String;
		if (bytes == null) {
			base64String = "";
		} else {
			try {
				// Base64.DEFAULT wraps output with newlines, which would break the single-quoted
				// JS literal, so they are stripped. Null input or an encoding error yields an
				// empty string, so the page gets a bare data: prefix.
				byte[] base64Bytes = Base64.encode(bytes, Base64.DEFAULT);
				base64String = new String(base64Bytes, "UTF-8").replace("\n",
						"");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				base64String = "";
			}
		}

		return base64String;
	}
	// Escapes a value for use inside a single-quoted JavaScript string literal
	private String escapeJs(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	/**
	 * These three report a share result back to the page by calling its matching global function.
	 */
	public void onShareCancel(){
		webView.loadUrl("javascript:onShareCancel()");
	}
	public void  onShareComplete(){
		webView.loadUrl("javascript:onShareComplete()");
	}
	public void onShareError(){
		webView.loadUrl("javascript:onShareError()");
	}
	public  void setAccInfo(String accInfo, byte[] img, String osType, int appVer){
		// appVer is quoted, so the page receives it as a string; the image needs no escaping
		// because Base64 output contains no quote or backslash.
		webView.loadUrl("javascript:setAccInfo('" + escapeJs(accInfo) + "','"
				+ "data:image/png;base64," + bytesToBase64String(img) + "','" + escapeJs(osType) + "','" + appVer + "')");
	}
	public  void updateGoodNumByWorkId(String updateWorkId){
		webView.loadUrl("javascript:updateGoodNumByWorkId('" + escapeJs(updateWorkId) + "')");
	}
	public void  updateCommentNumByWorkId(String updateWorkId){
		webView.loadUrl("javascript:updateCommentNumByWorkId('" + escapeJs(updateWorkId) + "')");
	}
	public  void userInfoHasSet(){
		webView.loadUrl("javascript:userInfoHasSet()");
	}
	public void closeVideo(){
		webView.loadUrl("javascript:closeVideo()");
	}
}
