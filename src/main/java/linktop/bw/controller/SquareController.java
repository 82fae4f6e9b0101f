/*
 * Wraps the WebView of the square pages. init configures JavaScript, a fixed user agent and a
 * SquareJsInterface bridge. The other methods either drive the WebView or forward share, account
 * and count updates to that bridge. init must run first, because every other method except getUrl
 * dereferences the WebView or the bridge it creates.
 */
package linktop.bw.controller;

import android.annotation.SuppressLint;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import linktop.bw.activity.SubSquarePageActivity;
import linktop.bw.fragment.SquareFragment;

import utils.interfaces.SquareJsInterface;

@SuppressLint("SetJavaScriptEnabled")
public class SquareController {
	private WebView mWebView;
	private SquareJsInterface squareJsInterface;

	public void init(WebView webView) {
		mWebView = webView;
		WebSettings webViewSettings = webView.getSettings();
		//启用js
		webViewSettings.setJavaScriptEnabled(true);
		//为了判断是app访问
		webViewSettings.setUserAgentString("Android_Square_Linktop");
		// The bridge is exposed to page scripts as androidSquareInterface, so the page must call
		// that exact name.
		squareJsInterface = new SquareJsInterface(webView);
		// 载入js
		mWebView.addJavascriptInterface(squareJsInterface, "androidSquareInterface");
	}

	public void loadWeb(String attendUrl) {
		// Passing true also drops disk-cached files, so each load fetches fresh content.
		mWebView.clearCache(true);
		mWebView.loadUrl(attendUrl);
	}
	
	public boolean goBackWeb() {
		// Returns true when page history was consumed, so a caller can handle back navigation
		// inside the page and fall back otherwise.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		} else {
			return false;
		}
	}
	
	public void webViewClear() {
		mWebView.clearHistory();
		mWebView.clearView();
	}
	
	public void setWebViewClient(WebViewClient client){
		mWebView.setWebViewClient(client);
	}
	
	public void setWebChromeClient(WebChromeClient webChromeClient){
		mWebView.setWebChromeClient(webChromeClient);
	}
	
	//需要传递SquareFragment模块，以便访问Fragment中的Activity
	public void setFragment(SquareFragment fragment) {
		squareJsInterface.setFragment(fragment);
	}
	
	//设置需要分享的图片
	public void setImage(byte[] shareImage){
		squareJsInterface.setImage(shareImage);
	}
	
	//设置分享成功回调
	public void onShareComplete(){
		squareJsInterface.onShareComplete();
	}
	
	//设置分享失败回调
	public void onShareError(){
		squareJsInterface.onShareError();
	}
	
	//设置分享取消回调
	public void onShareCancel(){
		squareJsInterface.onShareCancel();
	}
	
	//设置用户个人信息
	public void setAcc(String accountInfo, byte[] userImage, int verCode) {
		// The platform is sent as "Android" alongside the account data, image and version code.
		squareJsInterface.setAccInfo(accountInfo,userImage,"Android",verCode);
	}

	public String getUrl() {
		// Returns an empty string rather than null when no WebView is set or nothing has loaded
		// yet.
		if(mWebView!=null){
			String url = mWebView.getUrl();
			if(url!=null){
				return url;
			}
		}
		return "";
	}
	
	//重新加载WebView
	public void reload(){
		mWebView.reload();
	}

	public void setActivity(SubSquarePageActivity subSquarePageActivity) {
		squareJsInterface.setActivity(subSquarePageActivity);
	}
	
	//点赞或者取消点赞，更新点赞数
	public void updateGoodNumByWorkId(String workId) {
		squareJsInterface.updateGoodNumByWorkId(workId);
	}
	
	//更新评论数
	public void updateCommentNumByWorkId(String workId) {
		squareJsInterface.updateCommentNumByWorkId(workId);
	}

	//用户信息已经设置好了，前台可以上传图片了
	public void userInfoHasSet(){
		squareJsInterface.userInfoHasSet();
	}

	public void closeVideo() {
		squareJsInterface.closeVideo();
	}

}
