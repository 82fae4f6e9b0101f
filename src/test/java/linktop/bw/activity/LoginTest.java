/*
 * Drives login through the App test harness: a wrong password keeps the user on the SMS login
 * screen with the app's retry message, and an account with no bound watch ends on the add-device
 * screen with the new-login flag set.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.kidproject.R;

import testing.App;
import utils.common.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginWithoutWatchLandsOnAddingOne() {
		App.register("13811110001", "secret1");
		App.login("13811110001", "wrong11");
		App.runUntil(SMSLoginActivity.class, 8000);
		assertEquals(App.front.getString(R.string.psw_error_again), App.toast());
		App.login("13811110001", "secret1");
		App.runUntil(AddNewDeviceActivity.class, 10000);
		assertTrue((Boolean) SPUtils.get(App.front, "isNewLogin", false));
	}

	@Test
	public void loginWithWatchLandsOnTheMainScreen() {
		App.loginWithWatch("13811110002", "31c0a001", "k7Q2m9Xa");
	}
}
