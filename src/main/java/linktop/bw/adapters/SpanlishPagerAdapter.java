package linktop.bw.adapters;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;

/**
 * Pages through a list of pre-built views: instantiateItem adds the view at a position to the
 * pager and returns that view as its key, and isViewFromObject matches by identity, so a view can
 * appear only once, as it can have just one parent.
 */
public class SpanlishPagerAdapter extends PagerAdapter {

	private ArrayList<View> viewslist = new ArrayList<View>();
	
	
	
	@Override
	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}
	
	/**
	 * Keeps the caller's list itself rather than a copy.
	 */
	public SpanlishPagerAdapter(ArrayList<View> viewslist) {
		this.viewslist = viewslist;
	}

	@Override
	public int getCount() {
		return viewslist.size();
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(viewslist.get(position));
	}
	
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(viewslist.get(position));
		// The view doubles as the page key, which destroyItem removes again.
		return viewslist.get(position);
	}

}
