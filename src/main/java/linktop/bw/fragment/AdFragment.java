/*
 * Shows an advertising banner: a pager of 10000 pages that cycles through three images by taking
 * the position modulo 3, plus three indicator dots and a tap action. onCreateView wires the pager
 * to this fragment as both its page-change and single-touch listener. It starts at page 5000 so
 * the user can swipe either way. It then starts a self-reposting runnable that advances one page
 * every 4 seconds. The isScol flag is set from scroll-state changes and read by both the
 * auto-advance and the tap handler, so neither acts while the user drags.
 */
package linktop.bw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;

import linktop.bw.activity.MoreSetActivity;
import linktop.bw.uis.ChildViewPager;
import linktop.bw.uis.ViewPagerTransformer;

import utils.common.FixedSpeedScroller;
import utils.common.LogUtils;

public class AdFragment extends Fragment implements ViewPager.OnPageChangeListener, ChildViewPager.OnSingleTouchListener {
	private ChildViewPager mViewPager;
	private View mview;
	/**
	 * Dot views in the same order as imgRes. onPageSelected assumes both arrays have the same
	 * length (3).
	 */
	private int[] imgViewIDs = new int[] { R.id.imageView1, R.id.imageView2, R.id.imageView3 };
	private int[] imgRes = new int[]{R.drawable.img_ad_01,R.drawable.img_ad_02,R.drawable.img_ad_03};
	private static final int ImageCount = 10000;
	private boolean isScol;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mview = inflater.inflate(R.layout.fragment_ad_fragment, container, false);
		mViewPager = (ChildViewPager) mview.findViewById(R.id.viewpager_banner);
		mViewPager.setPageTransformer(true, new ViewPagerTransformer().getDepthPageTransformer());
		mViewPager.setAdapter(new MyAdapter(getChildFragmentManager()));
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOnSingleTouchListener(this);
		// Page 5000 maps to 5000 % 3 = 2, so the third image and third dot are shown first.
		mViewPager.setCurrentItem(5000);
		imageAuto();
		doFixedSpeedScroller();
		return mview;
	}
	
	private void doFixedSpeedScroller() {
		try {
			// Replaces the pager's private scroller through reflection so that animated page
			// changes take 320 ms. If the field lookup or set fails, the error is logged and the
			// default scroller stays in place.
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(mViewPager.getContext(),
					new AccelerateInterpolator());
			mScroller.set(mViewPager, scroller);
			scroller.setmDuration(320);
		} catch (Exception e) {
			LogUtils.e("AdFragment", e.toString());
		}
	}

	private boolean isFirst;
	private Runnable autoRunnable;
	public void imageAuto() {
		// The first run only clears isFirst, so the first advance comes 4000 ms after the post
		// rather than at once.
		isFirst = true;
		autoRunnable = new Runnable() {
			public void run() {
				if(isFirst){
					isFirst =false;
				}else if(!isScol){
					int currentItem = mViewPager.getCurrentItem();
					mViewPager.setCurrentItem(currentItem+1,true);
				}
				// Reposts itself on every run, including while dragging, so the chain keeps going
				// until onDestroyView removes it.
				mview.postDelayed(this, 4000);
			}
		};
		mview.post(autoRunnable);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 0 is the idle state and 1 is dragging. The settling state (2) leaves the flag as it was,
		// so an auto-advance may still fire while a fling settles.
		switch (state) {
		case 0:
			isScol= false;
			break;
		case 1:
			isScol=true;
			break;
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// For example, page 5001 gives 5001 % 3 = 0, which lights the first dot and dims the other
		// two.
		int index = arg0 % imgRes.length;
		for (int i = 0; i < imgViewIDs.length; i++) {
			ImageView imageView = (ImageView) mview.findViewById(imgViewIDs[i]);
			if (index == i) {
				imageView.setImageResource(R.drawable.ic_on);
			} else {
				imageView.setImageResource(R.drawable.ic_un);
			}
		}
	}

	/**
	 * 子Fragment切换
	 */
	class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			// Each position gets the AdFragitem for its drawable, so positions 0, 3, 6 and so on
			// all show img_ad_01.
			int newpos = arg0%imgRes.length;
			AdFragitem fragment = AdFragitem.setImageResore(imgRes[newpos]);
			return fragment;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		@Override
		public int getCount() {
			return ImageCount;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			return super.instantiateItem(container, position);
		}

	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the auto-advance chain, which would otherwise keep posting against a discarded
		// view.
		mview.removeCallbacks(autoRunnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("adfragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("adfragment");
	}

	@Override
	public void onSingleTouch() {
		// Ignores taps that arrive while a drag is in progress.
		if(isScol){
			return;
		}
		// Skips the launch when the fragment is not attached to an activity.
		if(getActivity()!=null){
			Intent intent = new Intent();
			intent.setClass(getActivity(), MoreSetActivity.class);
			intent.putExtra("extra", -1);
			intent.putExtra("web_title","天猫商城");
			String url="";
			// Picks the web address by the drawable on the current page. An unmatched drawable
			// leaves url as the empty string.
			switch (imgRes[mViewPager.getCurrentItem() % imgRes.length]) {
			case R.drawable.img_ad_01:
				url="https://detail.tmall.com/item.htm?spm=a220m.1000858.1000725.1.5t1Ffw&id=520111010141&skuId=3100513326301&areaId=350100&cat_id=2&rn=b3216632b1c74d97ae8fd4aa954e6c68&user_id=1721195903&is_b=1";
				break;
			case R.drawable.img_ad_02:
				url="https://detail.tmall.com/item.htm?spm=a1z10.5-b.w4011-9835498286.27.x7kLqY&id=521029747293&rn=19e1f0715e86bbe14445c276e1f6d950&abbucket=13";
				break;
			case R.drawable.img_ad_03:
				url="https://detail.tmall.com/item.htm?spm=a220o.1000855.w5002-9835498260.3.EJjCLe&id=43450568295&scene=taobao_shop&sku_properties=5919063:6536025";
				break;
			default:
				break;
			}
			intent.putExtra("web_url",url);
			getActivity().startActivity(intent);
		}
	}

}
