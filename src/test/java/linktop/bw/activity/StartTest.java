/*
 * Covers where a launch lands. On first start it lands on the intro pager, whose last page leads
 * to login; with the intro marked seen it lands on login, whose skip opens guest browsing and the
 * FAQ. After a login it lands on the main screen. The last test drops the in-memory session and
 * device list before relaunching, so the main screen must rebuild the list.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.example.kidproject.R;

import testing.App;
import utils.common.DevListUtil;
import utils.common.SPUtils;
import utils.nets.HttpUtils;

/** Only the last test here makes the app's HttpUtils, which keeps the context of the test that first makes it. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheIntroPagesThenLogin() {
		App.launch();
		ViewPager pager = (ViewPager) App.runUntil(SpanlishActivity.class, 6000).findViewById(R.id.viewPager);
		// Moves to pages 1 and 2 in turn, giving each smooth scroll 500 ms, so the start button is
		// checked on the last page.
		for (int page = 1; page < 3; page++) {
			pager.setCurrentItem(page, true);
			App.run(500);
		}
		assertEquals(View.VISIBLE, App.front.findViewById(R.id.btn_start_exper).getVisibility());
		App.click(R.id.btn_start_exper);
		App.runUntil(SMSLoginActivity.class, 3000);
		// A second launch after the intro goes straight to login, so the intro is shown once.
		App.launch();
		App.runUntil(SMSLoginActivity.class, 6000);
	}

	@Test
	public void guestBrowsesFromTheLoginScreensSkip() {
		SPUtils.put(RuntimeEnvironment.getApplication(), "isNewFirst_1", false);
		App.launch();
		App.runUntil(SMSLoginActivity.class, 6000);
		App.click(R.id.text_right);
		App.runUntil(NotLoginActivity.class, 3000);
		App.click(R.id.btn_FAQ);
		// The FAQ opens MoreSetActivity with extra set to 6; the default of -1 makes a missing
		// extra fail.
		assertEquals(6, App.runUntil(MoreSetActivity.class, 3000).getIntent().getIntExtra("extra", -1));
	}

	@Test
	public void theStartAfterALoginGoesStraightToTheMainScreen() {
		App.loginWithWatch("13811110003", "31c0a001", "k7Q2m9Xa");
		// as in a new process: no session, no cached device list
		HttpUtils.newInstance(App.front).nullCssApi();
		DevListUtil.getInstance().clear();
		App.launch();
		App.runUntil(MainActivity.class, 6000);
		App.run(2000);
		// The watch bound before the relaunch is back in the list only if the start fetched it
		// again.
		assertTrue(DevListUtil.getInstance().pidList.contains("31c0a001"));
	}
}
