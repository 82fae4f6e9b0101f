/*
 * Pages a fixed list of fragments in a ViewPager and forwards each page selection to
 * NotLoginActivity.onTabChanged. The constructor registers the adapter as the pager's page-change
 * listener and copies the fragments in.
 */
package linktop.bw.adapters;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

import linktop.bw.activity.NotLoginActivity;

import utils.common.LogUtils;

public class NotLoginTabsAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Own list of the fragments; later changes to the caller's list don't affect it.
     */
    private ArrayList<Fragment> mTabFragmets = new ArrayList<Fragment>();
    private ViewPager mViewPager;
    private NotLoginActivity activity;

    public NotLoginTabsAdapter(NotLoginActivity activity,ViewPager pager, ArrayList<Fragment> tabFragmets) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        mViewPager = pager;
        mViewPager.setOnPageChangeListener(this);
        // Keeps up to five pages on each side of the current one attached, so moving among that
        // many pages doesn't destroy them.
        mViewPager.setOffscreenPageLimit(5);
        mTabFragmets.clear();
        mTabFragmets.addAll(tabFragmets);
    }
    @Override
    public Fragment getItem(int index) {
        return mTabFragmets.get(index);
    }

    @Override
    public int getCount() {
        return mTabFragmets.size();
    }

    /**
     * Scroll callbacks only log.
     */
    public void onPageScrollStateChanged(int arg0) {
        LogUtils.d("onPageScrollStateChanged","arg0:"+arg0);
    }
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        LogUtils.d("onPageScrolled","arg0:"+arg0+"---------arg1:"+arg1+"---------arg2:"+arg2);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onPageSelected(int position) {
        LogUtils.d("onPageSelected","position:"+position);
        activity.onTabChanged(position);
    }
}
