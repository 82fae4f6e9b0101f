/*
 * Pull-to-refresh layout with a switch that can turn the pull off, and an optional linked
 * ViewGroup whose scroll position decides when a pull may start.
 */
package linktop.bw.uis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.example.kidproject.R;

import utils.common.LogUtils;

/**
 * 复写SwipeRefreshLayout
 * 关联ViewGroup 只在该View滚动到顶部的时候才触发下拉刷新
 */
@SuppressLint("ClickableViewAccessibility")
public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {
    /**
     * Optional scrolling child; when null no scroll position is checked and the pull works as in
     * the base class.
     */
    private ViewGroup viewGroup;
    /**
     * Starts enabled, so the pull works until setCanSwipe(false) is called.
     */
    private boolean isCanSwipe = true;

    public ScrollSwipeRefreshLayout(Context context) {
        super(context);
        setColorSchemeResources(R.color.base_color);
    }

    public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.base_color);
    }

    public ViewGroup getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isCanSwipe) {//当要设置为可以下拉时
            //如果没有viewGroup中scrollView的话，那么可以直接下拉
            if (null != viewGroup) {
                //如果有，那么需要当scrollView滑动到顶部时，才能下拉
                if (viewGroup.getScrollY() <= 1) {
                    // A scrollY of 0 or 1 counts as the top, tolerating a one-pixel offset; at 40
                    // the method returns false and the linked group keeps scrolling.
                    return super.onInterceptTouchEvent(ev);
                } else {
                    return false;
                }
            } else {
                return super.onInterceptTouchEvent(ev);
            }
        } else {//当要设置不可下拉时，直接返回false，不拦截事件
            return false;
        }
    }

    public void setCanSwipe(boolean isCanSwipe) {
        this.isCanSwipe = isCanSwipe;
        // Each change is logged at error level through LogUtils.
        LogUtils.e("isCanSwipe", isCanSwipe + "");
    }
}
