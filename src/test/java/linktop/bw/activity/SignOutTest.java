/*
 * Signs out of a logged-in account and checks that the stored password for that number is now
 * empty. It then checks that a fresh launch lands on SMS login rather than on the main screen.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.App;
import utils.common.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

	@Test
	public void signOutGoesToLoginAndTheNextStartToo() {
		App.loginWithWatch("13811110006", "3700a003", "z5Hc2Wq7");
		App.signOut();
		// the login screen clears the stored password
		assertEquals("", SPUtils.getAccountString(App.front, "13811110006_passW"));
		App.launch();
		App.runUntil(SMSLoginActivity.class, 6000);
	}
}
