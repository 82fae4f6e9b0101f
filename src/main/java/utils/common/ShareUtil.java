/*
 * Wraps ShareSDK's one-key share panel in a single shared instance. getInstance stores the calling
 * activity in a static field, then showShare fills an OnekeyShare with a title, text, link and
 * image (or a captured view) and opens it. The same object is registered as the result listener
 * and as the per-platform content callback. onShare tags each outgoing post with the current
 * shareType, and onComplete, onCancel and onError report back. Results become toasts through
 * mHandler and, except for WeChat Moments, go to an optional SquareController; each completion is
 * also counted as a Umeng event keyed by shareType.
 */
package utils.common;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import linktop.bw.controller.SquareController;
import linktop.bw.uis.ToastUtil;

@SuppressLint("HandlerLeak")
public class ShareUtil implements PlatformActionListener, ShareContentCustomizeCallback{
	
	public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Share categories; the active one is kept in shareType, sent as the post tag in onShare and
	 * used as the Umeng event key in onComplete.
	 */
	public static final String TYPE_PEDOMETER = "Share_Pedometer";
	public static final String TYPE_SQUARE ="Share_Square";
	public static final String TYPE_QR ="Share_Qr";
	
	/**
	 * Message codes for mHandler; each one maps to one toast string resource.
	 */
	private static final int WECHAT_APP_NO_FOUND = 0;
	
	private static final int SHARE_SUCCESS = 1;
	private static final int SHARE_CANCELED = 2;
	private static final int SHARE_ERROR = 3;	
	
	/**
	 * Static and replaced on every getInstance call, so dialogs and toasts use whichever activity
	 * asked last.
	 */
	private static AppCompatActivity mContext;
	private static ShareUtil mShareUtil;
	
	private String txt = "";//分享的文本  微信朋友圈用这个参数
	private String picURIs;//分享图片
	private String urlForWechat;
	/**
	 * Set by each showShare call and read later by the asynchronous callbacks, so callbacks report
	 * whatever category the most recent showShare stored.
	 */
	private String shareType = "unKnown";
	
	private SquareController squareFragmentController;

	@SuppressWarnings("deprecation")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// -1 marks an unknown message code, for which no toast is shown.
			int str = -1;
			switch (msg.what) {
			case WECHAT_APP_NO_FOUND:
				str = R.string.wechat_client_inavailable;
				break;
			case SHARE_SUCCESS:
				str = R.string.share_completed;
				break;
			case SHARE_CANCELED:
				str = R.string.share_canceled;
				break;
			case SHARE_ERROR:
				str = R.string.share_failed;
				break;
			default:
				break;
			}
			if(str != -1){
				ToastUtil.show(mContext, str);
			}
		}
	};
	
	private Map<String,String> shareMap ;
	
	public ShareUtil(){
		// Reads the static mContext, so the instance must be created through getInstance, which
		// assigns it first; a direct construction with no earlier getInstance call throws a
		// NullPointerException.
		ShareSDK.initSDK(mContext.getApplicationContext());
		shareMap = new HashMap<>();
	}
	
	public static ShareUtil getInstance(AppCompatActivity context) {
		mContext = context;
		if(mShareUtil == null){
			mShareUtil = new ShareUtil();
		}
		return mShareUtil;
	}
	
	public void setTxt(String txt){
		this.txt = txt;
	}
	
	public void setPicURIs(String picURIs){
		this.picURIs = picURIs;
	}
	
	public void setUrlForWechat(String urlForWechat){
		this.urlForWechat = urlForWechat;
	}
	
	public void setWebViewController(SquareController squareFragmentController){
		this.squareFragmentController = squareFragmentController;
	}
	
	/**
	 * Stores the BypassApproval flag in ShareSDK's dev info for the WechatMoments platform; it
	 * applies to shares started afterwards.
	 */
	public void setWechatShareStyle(boolean isBypassApproval){
		HashMap<String,Object> map = new HashMap<String, Object>();
		map.put("BypassApproval", isBypassApproval);
		ShareSDK.setPlatformDevInfo("WechatMoments", map);
	}
	
	
	@SuppressWarnings("static-access")
	public void showShare(boolean silent, String platform) {
		shareType = TYPE_SQUARE;
		final OnekeyShare oks = new OnekeyShare();
		LogUtils.wtf("showShare", "txt:"+txt);
		// txt is replaced with a fixed message here, so whatever setTxt stored only appears in the
		// first log line.
		txt = "我在邦邦熊亲子乐园发现了一个不错的作品，快来围观呀！";
		LogUtils.wtf("showShare", "txt:"+txt + " urlForWechat:"+urlForWechat+" picURIs:"+picURIs);
		
		// Moments uses the message as both title and text; Weibo gets the app name as title and
		// the link appended to the text; every other platform gets the app name plus the message.
		if(WechatMoments.NAME.equals(platform)){
			oks.setTitle(txt);
			oks.setText(txt);
		}else if(SinaWeibo.NAME.equals(platform)){
			oks.setTitle(mContext.getString(R.string.app_name));
			oks.setText(txt+"\n"+urlForWechat);
		}else{
			oks.setTitle(mContext.getString(R.string.app_name));
			oks.setText(txt);
		}
		// The link and the image are only set when they are non-null and non-empty.
		if(urlForWechat != null && !"".equals(urlForWechat)){
			oks.setTitleUrl(urlForWechat);  //标题的超链接
			oks.setUrl(urlForWechat);
		}
		
		if(picURIs != null && !"".equals(picURIs)){
			oks.setImageUrl(picURIs);
		}
		
		oks.setComment(mContext.getString(R.string.share));
		oks.setSite(mContext.getString(R.string.app_name));

		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		
		// This instance receives the result callbacks and also onShare before each platform sends.
		oks.setCallback(this);
		oks.setShareContentCustomizeCallback(this);
		
		if(platform != null){
			oks.setPlatform(platform);
		}
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();
		// 启动分享
		oks.show(mContext);
	}
	
	/**
	 * Shares a rendered View instead of an image URL. The text stays empty unless shareType is
	 * TYPE_PEDOMETER, and shareType must not be null because equals is called on it.
	 */
	public void showShare(boolean silent, String platform,View view, String shareType) {
		this.shareType = shareType;
		final OnekeyShare oks = new OnekeyShare();
		oks.setTitle(mContext.getString(R.string.app_name));
		
		String text = "";
		if(shareType.equals(TYPE_PEDOMETER)){
			text = "宝贝带上示例邦邦熊儿童手表，再也不用担心孩子走丢了。了解邦邦熊儿童手表请访问 http://www.watch.example";
		}
		
		oks.setText(text);
		oks.setViewToShare(view);
		oks.setComment(mContext.getString(R.string.share));
		oks.setSite(mContext.getString(R.string.app_name));

		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(false);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		
		oks.setCallback(this);
		oks.setShareContentCustomizeCallback(this);
		
		if(platform != null){
			oks.setPlatform(platform);
		}
		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();
		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();
		// 启动分享
		oks.show(mContext);
	}
	
	@Override
	public void onCancel(Platform plat, int action) {
		LogUtils.e("onCancel", "plat:"+plat.getName()+"---action:"+action);
		// WeChat Moments cancellations are ignored, with no controller callback and no toast.
		if(!plat.getName().equals(WechatMoments.NAME)){
			if(squareFragmentController!=null){
				squareFragmentController.onShareCancel();
			}
			mHandler.sendEmptyMessage(SHARE_CANCELED);
		}
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		LogUtils.e("onComplete", "plat:"+plat.getName()+"---action:"+action+"----res:"+res.toString());
		//统计每种类型分享的次数
		shareMap.clear();
		// The map is reused and cleared, so each event carries exactly one entry of the form
		// {Share_Square=platform name}. Moments completions are counted here even though they get
		// no toast.
		shareMap.put(shareType, plat.getName());
		MobclickAgent.onEvent(mContext, "ShareCount", shareMap);
		if(!plat.getName().equals(WechatMoments.NAME)){
			if(squareFragmentController !=null){
				squareFragmentController.onShareComplete();
			}
			String restr = res.toString();
			// A result that prints as "{}" (an empty map) produces no success toast, although the
			// controller is still told the share completed.
			if(!"{}".equals(restr))
				mHandler.sendEmptyMessage(SHARE_SUCCESS);
		}
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		// A missing WeChat client gets its own toast on any platform and skips the controller;
		// other errors behave like onCancel and are ignored for Moments.
		if(t.toString().equals("cn.sharesdk.wechat.utils.WechatClientNotExistException")){
			Message msg = new Message();
			msg.what = WECHAT_APP_NO_FOUND;
			mHandler.sendMessage(msg);
		}else if(!plat.getName().equals(WechatMoments.NAME)){
			if(squareFragmentController !=null){
				squareFragmentController.onShareError();
			}
			mHandler.sendEmptyMessage(SHARE_ERROR);
		}
		
	}
	
	/**
	 * Clears every queued toast message so that none is shown after this call.
	 */
	public void removeHandler() {
		this.mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
		// Every platform's post is tagged with the single current shareType.
		String[] tags = {shareType};
		LogUtils.wtf("ShareUtil", "tag:["+shareType+"]");
		paramsToShare.setTags(tags);
	}
	
}
