/*
 * Pull-to-refresh layout that by default intercepts no touches, so children get every gesture
 * until setCanSwipe(true) enables the refresh pull.
 */
package linktop.bw.uis;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.example.kidproject.R;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean mCanSwipe = false;

    public MySwipeRefreshLayout(Context context) {
        super(context);
        // Both constructors apply the same spinner colour, so XML and code creation look alike.
        setColorSchemeResources(R.color.base_color);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColorSchemeResources(R.color.base_color);
    }

    public void setCanSwipe(boolean canSwipe) {
        mCanSwipe = canSwipe;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When disabled, mCanSwipe is false and is returned as is, leaving the event to the
        // children.
        return mCanSwipe ? super.onInterceptTouchEvent(ev) : mCanSwipe;
    }
}
