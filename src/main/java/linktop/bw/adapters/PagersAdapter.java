package linktop.bw.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Serves the caller's own fragment list, so the caller can cast fragmentList.get(i) to its page.
 */
public class PagersAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public PagersAdapter(ArrayList<Fragment> fragments, FragmentManager fm) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
