/*
 * Unit tests for three widgets placed in a plain activity: a view pager that can be locked against
 * swipes, a switch that reports taps but not states set in code, and a view holder that forwards
 * row clicks and long clicks with the row's adapter position. The heard list collects listener
 * calls as strings, so each test checks their order with one toString comparison. Each test builds
 * its widget from scratch.
 */
package linktop.bw.uis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import utils.viewholders.BaseViewHolder;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {
	/**
	 * JUnit makes a new instance for each test, so every test gets its own set-up activity and an
	 * empty heard list.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> heard = new ArrayList<String>();

	@Test
	public void aLockedPagerRefusesSwipesButStillTurnsFromCode() {
		CustomViewPager pager = new CustomViewPager(activity, null);
		pager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return 3;
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				View page = new View(activity);
				container.addView(page);
				return page;
			}
		});
		activity.setContentView(pager);
		MotionEvent down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0);
		// Unlocked, the pager consumes a down event; after setCanScroll(false), neither the touch
		// handler nor the intercept takes it.
		assertTrue(pager.onTouchEvent(down));
		pager.setCanScroll(false);
		assertFalse(pager.onTouchEvent(down));
		assertFalse(pager.onInterceptTouchEvent(down));
		// Code can still turn the pager while it is locked.
		pager.setCurrentItem(2, false);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void aSwitchTellsItsListenerOfTapsButNotOfSettingsFromCode() {
		ShSwitchView switchView = new ShSwitchView(activity, null);
		switchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			public void onSwitchStateChange(boolean isOn) {
				heard.add("on=" + isOn);
			}
		});
		// setOn(true) from code is not reported, and the two taps that follow report off and then
		// on.
		switchView.setOn(true);
		switchView.performClick();
		switchView.performClick();
		assertEquals("[on=false, on=true]", heard.toString());
	}

	@Test
	public void aRowForwardsClicksWithItsPositionAndMayHaveNoListener() {
		RecyclerView list = new RecyclerView(activity);
		list.setLayoutManager(new LinearLayoutManager(activity));
		list.setAdapter(new RecyclerView.Adapter<BaseViewHolder>() {
			public BaseViewHolder onCreateViewHolder(ViewGroup parent, int type) {
				TextView row = new TextView(activity);
				row.setLayoutParams(new RecyclerView.LayoutParams(-1, 50));
				// Position 2 uses type 1, whose holder gets null listeners.
				if (type == 1) {
					return new BaseViewHolder(row, null, null);
				}
				return new BaseViewHolder(row, new BaseViewHolder.RecyclerItemClickListener() {
					public void onItemClick(View view, int position) {
						heard.add("click " + position);
					}
				}, new BaseViewHolder.RecyclerItemLongClickListener() {
					public void onItemLongClick(View view, int position) {
						heard.add("long " + position);
					}
				});
			}

			public void onBindViewHolder(BaseViewHolder holder, int position) {
			}

			public int getItemViewType(int position) {
				return position == 2 ? 1 : 0;
			}

			public int getItemCount() {
				return 3;
			}
		});
		activity.setContentView(list);
		// Measuring and laying out the list at 480 by 800 turns its three 50-pixel rows into child
		// views.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		list.getChildAt(1).performClick();
		list.getChildAt(0).performLongClick();
		// The row without listeners does not handle the click, so performClick returns false and
		// nothing is added to heard.
		assertFalse(list.getChildAt(2).performClick());
		assertEquals("[click 1, long 0]", heard.toString());
	}
}
