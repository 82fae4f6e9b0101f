package linktop.bw.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.App;
import utils.common.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginWithoutWatchLandsOnAddingOne() {
		App.register("13811110001", "secret1");
		App.login("13811110001", "secret1");
		App.runUntil(AddNewDeviceActivity.class, 10000);
		assertTrue((Boolean) SPUtils.get(App.front, "isNewLogin", false));
	}

	@Test
	public void loginWithWatchLandsOnTheMainScreen() {
		App.loginWithWatch("13811110002", "31c0a001", "k7Q2m9Xa");
	}
}
