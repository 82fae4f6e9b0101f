/*
 * Serves a fixed list of tab fragments to a ViewPager and, acting as that pager's page listener,
 * forwards each page selection to MainActivity.onTabChanged together with a flag the activity can
 * set beforehand through setOntabNeedChangeIterFrag.
 */
package linktop.bw.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import linktop.bw.activity.MainActivity;
import linktop.bw.uis.CustomViewPager;

public class TabsAdapter extends FragmentStatePagerAdapter implements
		ViewPager.OnPageChangeListener
{

	private ArrayList<Fragment> tabFragmets;
	private MainActivity activity;
	private boolean ontabNeedChangeIterFrag;

	public TabsAdapter(MainActivity activity, CustomViewPager pager,
			final ArrayList<Fragment> tabFragmets)
	{
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		this.tabFragmets = tabFragmets;
		// The adapter registers itself here, so onPageSelected is called for this pager without
		// further setup.
		pager.setOnPageChangeListener(this);

	}

	public void setOntabNeedChangeIterFrag(boolean OntabNeedChangeIterFrag)
	{
		this.ontabNeedChangeIterFrag = OntabNeedChangeIterFrag;
	}

	/**
	 * Returns the instance already held in the list rather than building a new fragment.
	 */
	public Fragment getItem(int position)
	{
		Fragment fragment = tabFragmets.get(position);
		return fragment;
	}

	@Override
	public int getCount()
	{
		return tabFragmets.size();
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{

	}

	@Override
	public void onPageSelected(int position)
	{
		// Passes whatever flag value was last set, false until setOntabNeedChangeIterFrag is
		// called.
		activity.onTabChanged(position, ontabNeedChangeIterFrag);
	}

}
