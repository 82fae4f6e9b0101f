/*
 * Pops up a full-width menu of four share targets placed just above an anchor view and forwards
 * each tap to ShareUtil. The type string, set by showType, picks the call style: "Share_Pedometer"
 * passes the stored view and the type, while "Share_Square" uses the shorter showShare overload.
 * The popup is focusable and outside-touchable with a background set, so it can be dismissed by
 * touching outside it or by pressing back, besides dismiss().
 */
package linktop.bw.uis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.kidproject.R;

import utils.common.ShareUtil;

@SuppressLint("InflateParams")
public class ShareWindow implements View.OnClickListener{
    /**
     * View handed to ShareUtil on every pedometer share; it is kept as given and not changed here.
     */
    private ShareUtil mShareUtil;
    private PopupWindow mWindow;
    /**
     * Defaults to pedometer shares; a type matching neither branch in onClick turns every tap into
     * a no-op.
     */
    private String type = "Share_Pedometer";
    private View mView;

    public ShareWindow(Context context, ShareUtil shareUtil, View view) {
        mShareUtil = shareUtil;
        mView = view;
        View contentView = getView(context);
        mWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mWindow.setFocusable(true);
        mWindow.setOutsideTouchable(true);
        mWindow.setAnimationStyle(R.style.window_share_anim_style);
        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_item_1_nomal);
        // PopupWindow on older platform versions dismisses on an outside touch or back press only
        // when a background drawable is set.
        mWindow.setBackgroundDrawable(drawable);
    }

    private View getView(Context context) {
        // Inflated with no root and not attached, because the popup's size comes from the
        // constructor's layout values.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_share_window, null, false);
        inflate.findViewById(R.id.tv_wechat).setOnClickListener(this);
        inflate.findViewById(R.id.tv_wechatMonents).setOnClickListener(this);
        inflate.findViewById(R.id.tv_qzone).setOnClickListener(this);
        inflate.findViewById(R.id.tv_sinaweibo).setOnClickListener(this);
        return inflate;
    }

    public void show(View anchor) {
        // location[1] is the anchor's top edge in screen coordinates; e.g. a top of 1500 and a
        // content height of 300 place the popup at y 1200, with its bottom touching the anchor.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // getHeight() returns the height given to the constructor, WRAP_CONTENT (-2), so the
        // content view is measured and its measured height places the popup above the anchor.
        View contentView = mWindow.getContentView();
        // UNSPECIFIED specs let the content take its natural size, and the 0 passed with them is
        // ignored.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // With NO_GRAVITY, x and y are offsets from the screen's top-left corner.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], location[1] - contentView.getMeasuredHeight());
    }

    /**
     * Only stores the type; it takes effect on the next tap and does not re-show the popup.
     */
    public void showType(String type) {
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        // Without a ShareUtil every tap is ignored, and the popup stays open because onClick never
        // dismisses it.
        if (mShareUtil != null) {
            if ("Share_Pedometer".equals(type)) {
                switch (v.getId()) {
                    // WeChat friends and moments differ only in the style flag set just before
                    // sharing; the first showShare argument is true for every target except Sina
                    // Weibo.
                    case R.id.tv_wechat:
                        mShareUtil.setWechatShareStyle(false);
                        mShareUtil.showShare(true, Wechat.NAME, mView, type);
                        break;
                    case R.id.tv_wechatMonents:
                        mShareUtil.setWechatShareStyle(true);
                        mShareUtil.showShare(true, WechatMoments.NAME, mView, type);
                        break;
                    case R.id.tv_qzone:
                        mShareUtil.showShare(true, QZone.NAME, mView, type);
                        break;
                    case R.id.tv_sinaweibo:
                        mShareUtil.showShare(false, SinaWeibo.NAME, mView, type);
                        break;
                    default:
                        break;
                }
            } else if ("Share_Square".equals(type)) {
                // Square shares skip the WeChat style flag and pass neither the stored view nor
                // the type.
                switch (v.getId()) {
                    case R.id.tv_wechat:
                        mShareUtil.showShare(true, Wechat.NAME);
                        break;
                    case R.id.tv_wechatMonents:
                        mShareUtil.showShare(true, WechatMoments.NAME);
                        break;
                    case R.id.tv_qzone:
                        mShareUtil.showShare(true, QZone.NAME);
                        break;
                    case R.id.tv_sinaweibo:
                        mShareUtil.showShare(false, SinaWeibo.NAME);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public boolean isShowing() {
        return mWindow.isShowing();
    }

    public void dismiss() {
        mWindow.dismiss();
    }
}
