/*
 * Shows a full-screen, three-page welcome slider with a page indicator and a start button that
 * pops in on the last page and shrinks away when the user swipes off it. The button leads on to
 * the main screen or the SMS login screen, depending on a stored login flag. When the activity is
 * opened with "from" set to "aboutFragment", the button just closes it.
 */
package linktop.bw.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.example.kidproject.R;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;

import linktop.bw.adapters.SpanlishPagerAdapter;
import linktop.bw.uis.BannerIndicator;

import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;

@TargetApi(Build.VERSION_CODES.KITKAT)
public class SpanlishActivity extends Activity implements ViewPager.OnPageChangeListener,
View.OnClickListener {
	/**
	 * Length in milliseconds of both the show and hide scale animations.
	 */
	private static final int ANIM_DURATION = 320;
	
	private PagerAdapter mPagerAdapter;
	private BannerIndicator indicator;
	private Button btnStartExper;
	private int[] images;
	private ArrayList<View> mViews;
	/**
	 * Last pager scroll state, checked in onPageSelected.
	 */
	private int mState;
	/**
	 * True while a hide is pending. showButton clears it, which stops the delayed hide from taking
	 * effect.
	 */
	private boolean isStart;
	private String from;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_spanlish);
		from = getIntent().getStringExtra("from");
		ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
		btnStartExper = (Button) findViewById(R.id.btn_start_exper);
		indicator = (BannerIndicator) findViewById(R.id.banner);
		btnStartExper.setOnClickListener(this);
		// Pages follow this array's order, and the last entry is the page that shows the start
		// button.
		images = new int[] {R.drawable.welcome_05, R.drawable.welcome_03,
				R.drawable.welcome_02};
		indicator.setPages(images.length);
		mViews = new ArrayList<View>();
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView(getBaseContext());
			imageView.setBackgroundResource(images[i]);
			mViews.add(imageView);
		}
		mPagerAdapter = new SpanlishPagerAdapter(mViews);
		pager.setAdapter(mPagerAdapter);
		pager.setOnPageChangeListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		indicator.setPageScrollOffset(position, positionOffset);
	}

	@Override
	public void onPageSelected(int position) {
		// Reacts only when the selection arrives while the pager is settling, as after a swipe.
		if (mState == ViewPager.SCROLL_STATE_SETTLING) {
			if (position == images.length - 1) {
				// Shows the button if it is not visible or if a hide is still pending, so a quick
				// return to the last page brings it back.
				if (btnStartExper.getVisibility() != View.VISIBLE || isStart) {
					showButton(btnStartExper);
				}
			} else {
				if (btnStartExper.getVisibility() == View.VISIBLE) {
					hideButton(btnStartExper);
				}
			}
		}


	}

	@Override
	public void onClick(View v) {
		if(!"aboutFragment".equals(from)){
			// Marks the welcome screen as seen. It then goes to the main screen, after picking a
			// random head icon, when isNewLogin is stored as true, and to SMS login otherwise.
			SPUtils.put(this, "isNewFirst_1", false);
			Intent intent = new Intent();
			Class<?> clazz;
			if ((Boolean) SPUtils.get(this, "isNewLogin",false)) {
				UserHeadIconUtils.newInstance(SpanlishActivity.this).doRandom();
				clazz = MainActivity.class;
			} else {
				clazz = SMSLoginActivity.class;
			}
			intent.setClass(this, clazz);
			startActivity(intent);
		}
		// Closes in every case, including the aboutFragment case that starts nothing.
		finish();
	}
	
	private void showButton(final View v) {
		isStart = false;
		v.setVisibility(View.VISIBLE);
		// Scales from 0 up to 1.1 and back to 1.0 over 320 ms for a small overshoot.
		ObjectAnimator.ofFloat(v, "scaleX", 0.0f, 1.1f, 1.0f).setDuration(ANIM_DURATION).start();
		ObjectAnimator.ofFloat(v, "scaleY", 0.0f, 1.1f, 1.0f).setDuration(ANIM_DURATION).start();
	}
	
	private void hideButton(final View v) {
		// isStart blocks a second hide from starting while one is in progress. The view becomes
		// INVISIBLE after 200 ms, before the 320 ms animation ends, and keeps its layout space,
		// unless showButton has run in the meantime and cleared isStart.
		if (!isStart) {
			isStart = true;
			ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 1.1f, 0.0f).setDuration(ANIM_DURATION).start();
			ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 1.1f, 0.0f).setDuration(ANIM_DURATION).start();
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isStart) {
						v.setVisibility(View.INVISIBLE);
						isStart = false;
					}
				}
			}, 200);
		}

	}
}
