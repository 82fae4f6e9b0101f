/*
 * Hosts two log pages in a pager, location records at index 0 and system messages at index 1, and
 * runs one shared toolbar edit mode for whichever page is shown. Tab clicks and page swipes keep
 * the pager, the radio tabs and the toolbar button in step. The toolbar button toggles the current
 * page's editor, using a label field per page as the mode flag. Entering edit mode adds a toolbar
 * checkbox bound to that page and turns off pager scrolling until editing ends. The listeners look
 * up fragments by position, so the add order in initViewPager must stay locate first, system
 * second.
 */
package linktop.bw.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import linktop.bw.adapters.PagersAdapter;
import linktop.bw.fragment.LogsLocateFragment;
import linktop.bw.fragment.LogsSysMessFragment;
import linktop.bw.fragment.RealTimeTrackFragment;
import linktop.bw.uis.CustomViewPager;
import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;

public class LogsActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private CustomViewPager mViewPager;

	/**
	 * Filled in initViewPager; index 0 must hold the LogsLocateFragment and index 1 the
	 * LogsSysMessFragment, since every listener below casts by position.
	 */
	private ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();

	/**
	 * Current toolbar label per page, which also serves as the edit-mode flag: the click handlers
	 * enter editing when it equals R.string.edit and leave editing otherwise.
	 */
	private String toolLocate = "编辑";
	private String toolSysMess = "编辑";

	/**
	 * Built during construction; the handlers read fragmentList and the label fields only when
	 * clicked, after onCreate has filled them.
	 */
	private View.OnClickListener Locatelistener = getLocateFraListener();
	private View.OnClickListener SysMesslistener = getSysMessFraListener();

	/**
	 * Bound to the toolbar checkbox while the system page is editing; passes the checkbox state to
	 * that fragment's setAllcheck.
	 */
	private View.OnClickListener syslistener = new View.OnClickListener() {
		public void onClick(View v) {
			boolean isChecked = mCheckbox.isChecked();
			LogsSysMessFragment fragment0 = (LogsSysMessFragment) fragmentList.get(1);
			fragment0.setAllcheck(isChecked);
		}
	};

	private View.OnClickListener loclistener = new View.OnClickListener() {
		public void onClick(View v) {
			boolean isChecked = mCheckbox.isChecked();

			LogsLocateFragment fragment0 = (LogsLocateFragment) fragmentList
					.get(0);
			fragment0.setAllcheck(isChecked);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_logs);

		initToolbar();
		initViewPager();
	}

	private void initToolbar() {
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

		// left/right tabs switch between locate and system pages
		setToolbarRadioGroup(getString(R.string.locate_infos),
                getString(R.string.system_infos),
				new View.OnClickListener() {
			public void onClick(View v) {
				// A tab click rebinds the toolbar button to that page's label and handler; swipes
				// get the same result in onPageSelected.
				mViewPager.setCurrentItem(0, true);
					setToolbar(1, 0, toolLocate, Locatelistener);
			}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mViewPager.setCurrentItem(1, true);
						setToolbar(1, 0, toolSysMess, SysMesslistener);
					}
		});

		// The pager starts on page 0, so the button begins bound to the locate handler.
		setToolbar(1, 0, getString(R.string.edit), Locatelistener);
	}

	private void initViewPager() {
		mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCanScroll(true);

		fragmentList.add(new LogsLocateFragment());
		fragmentList.add(new LogsSysMessFragment());
		FragmentManager fm = getSupportFragmentManager();
		PagersAdapter pagesAdapter = new PagersAdapter(fragmentList, fm);
		mViewPager.setAdapter(pagesAdapter);
	}

	protected View.OnClickListener getSysMessFraListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogsSysMessFragment fragment0 = (LogsSysMessFragment) fragmentList
						.get(1);

				// While RealTimeTrackFragment reports a running command, editing is refused with a
				// toast and no state changes.
				if (RealTimeTrackFragment.isStartCmd()) {
					ToastUtil.show(LogsActivity.this,  "命令正在执行，请稍后编辑");
				} else {
					// A label equal to edit means not editing: open the editor only if
					// fragment0.isEmpty() is false, else show a toast. Any other label means
					// editing, so close the editor and clear all checks before resetting the
					// toolbar.
					if (toolSysMess.equals(getString(R.string.edit))) {
						LogUtils.e("---AAA","toolSysMess" + toolSysMess);
						if (!fragment0.isEmpty()) {
							fragment0.showEditor(true);
							SysMessEditor(true);
						} else {
							ToastUtil.show(LogsActivity.this, "没有可编辑的数据");
						}
					} else {
						LogUtils.e("---BBB","toolSysMess" + toolSysMess);
						fragment0.showEditor(false);
						fragment0.setAllcheck(false);
						SysMessEditor(false);
					}
				}
			}
		};
	}

	protected View.OnClickListener getLocateFraListener() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				LogsLocateFragment fragment0 = (LogsLocateFragment) fragmentList
						.get(0);

				if (RealTimeTrackFragment.isStartCmd()) {
					ToastUtil.show(LogsActivity.this, "命令正在执行，请稍后编辑");
				} else {
					if (toolLocate.equals(getString(R.string.edit))) {
						LogUtils.e("---AAA","toolLocate" + toolLocate);
						if (!fragment0.isEmpty()) {
							fragment0.showEditor(true);
							LocateEditor(true);
						} else {
							ToastUtil.show(LogsActivity.this, "没有可编辑的数据");
						}
					} else {
						LogUtils.e("---BBB","toolLocate" + toolLocate);
						fragment0.showEditor(false);
						fragment0.setAllcheck(false);
						
						LocateEditor(false);
					}
				}
			}
		};
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Syncs the radio tab and resets the selected page's label to edit, so the next button
		// click on that page opens its editor.
		if (position == 0) {
			radioLeft.setChecked(true);
			toolLocate = getString(R.string.edit);
			setToolbar(1, 0, toolLocate, Locatelistener);
		} else {
			radioRight.setChecked(true);
			toolSysMess = getString(R.string.edit);
			setToolbar(1, 0, toolSysMess, SysMesslistener);
		}

	}

	/**
	 * Enter: bind an unchecked checkbox to syslistener, relabel the button to cancel, show the
	 * toolbar editor and disable scrolling. Leave: hide the toolbar editor, restore the edit label
	 * and re-enable scrolling.
	 */
	public void SysMessEditor(boolean isEditor) {
		if (isEditor) {
			setToolbarCheckBox("", false, syslistener);
			toolSysMess = getString(R.string.cancel);
			
			setToolbar(1, 0, toolSysMess, SysMesslistener);
			
			setToolbarEditor(true);
			
			mViewPager.setCanScroll(false);
		} else {
			setToolbarEditor(false);
			
			toolSysMess = getString(R.string.edit);
			setToolbar(1, 0, toolSysMess, SysMesslistener);
		

			mViewPager.setCanScroll(true);
		}

		
	}

	public void LocateEditor(boolean isEditor) {
		if (isEditor) {
			setToolbarCheckBox("", false, loclistener);
			toolLocate = getString(R.string.cancel);
			
			setToolbar(1, 0, toolLocate, Locatelistener);
			
			setToolbarEditor(true);
			
			mViewPager.setCanScroll(false);
		} else {
			setToolbarEditor(false);

			toolLocate = getString(R.string.edit);
			setToolbar(1, 0, toolLocate, Locatelistener);
			
			mViewPager.setCanScroll(true);
		}

		
	}

	/**
	 * Sets the checkbox state while keeping it bound to the system page; setLocNoAll does the same
	 * for the locate page.
	 */
	public void setNoAll(boolean bool) {
		setToolbarCheckBox("", bool, syslistener);
	}
	
	public void setLocNoAll(boolean bool) {
		setToolbarCheckBox("", bool, loclistener);
	}


	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
