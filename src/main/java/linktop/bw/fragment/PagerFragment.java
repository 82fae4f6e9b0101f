/*
 * Shows the electronic fence web page in a WebView with a progress bar, hosted by MoreSetActivity.
 * The URL and back behaviour are fixed at construction. The host routes the back key here through
 * onKeyDown. goBack either steps back through WebView history when needGoback is set, or closes
 * the host with finishActivity. The inner WebChromeClient drives the progress bar, and the
 * WebViewClient loads tapped links in the same view.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import linktop.bw.activity.MoreSetActivity;

/**
 * 电子围栏
 */
@SuppressLint("SetJavaScriptEnabled")
public class PagerFragment extends BaseFragment {

	/**
	 * Null unless the host is MoreSetActivity; goBack depends on it to close the screen.
	 */
	private MoreSetActivity moreSetActivity;
	private ProgressBar mProgressBar;
	private WebView mWebView;
	private String webUrl;
	private boolean needGoback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof MoreSetActivity) {
			moreSetActivity = (MoreSetActivity) activity;
		}
	}
    /**
     * The URL and flag are held only in fields and are not put into an arguments bundle.
     */
    public  PagerFragment(String webUrl, boolean needGoback){
    	this.webUrl=webUrl;
    	this.needGoback=needGoback;
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.fragment_pager, container,
				false);
		initView(inflate);
		return inflate;
	}

	private void initView(View inflate) {
		mProgressBar = (ProgressBar) inflate.findViewById(R.id.progressWeb);
		mWebView = (WebView) inflate.findViewById(R.id.webView);
		// Settings are applied before loadUrl, so the first page already loads with JavaScript
		// enabled.
		initWebSettings();
		mWebView.loadUrl(webUrl);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
	}

	/**
	 * 设置WebView支持
	 */
	private void initWebSettings() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 设置支持Js
		settings.setSupportZoom(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	}

	/**
	 * 返回
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
	}

	/**
	 * 返回
	 */
	public void goBack() {
		//添加策略单子才需返回上页
		if(needGoback){
			if (mWebView.canGoBack()) {
				mWebView.goBack();// 返回前一个页面
			} else {
				moreSetActivity.finishActivity();
			}
		}
		else{
			moreSetActivity.finishActivity();
		}
	}

	/**
	 * 浏览器
	 * 
	 */
	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden; any lower value shows it again if hidden, so each new page
			// load brings the bar back.
			if (newProgress == 100) {
				mProgressBar.setVisibility(View.GONE);
			} else {
				if (mProgressBar.getVisibility() == View.GONE)
					mProgressBar.setVisibility(View.VISIBLE);
				mProgressBar.setProgress(newProgress);
			}
		}
	}

	public class WebViewClient extends android.webkit.WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the tapped URL in this same WebView, so links stay inside the fragment.
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("pagerfragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("pagerfragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
