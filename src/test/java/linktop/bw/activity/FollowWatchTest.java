/*
 * Takes a second account through following a watch that another account has bound. The account
 * finds the watch by ID, confirms following, enters a verification code, chooses a relation, and
 * lands on the main screen with the watch listed. Before the right code is entered, a wrong one
 * must produce the error toast.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.App;
import utils.common.DevListUtil;

@RunWith(RobolectricTestRunner.class)
public class FollowWatchTest {

	@Test
	public void aSecondAccountFollowsWithTheCodeTheBinderGets() {
		App.loginWithWatch("13833330001", "31c0a001", "k7Q2m9Xa");
		App.signOut();
		App.register("13833330002", "secret1");
		App.login("13833330002", "secret1");
		App.runUntil(AddNewDeviceActivity.class, 10000);
		App.click(R.id.radio1);
		AddWatchTest.byId("31c0a001", "k7Q2m9Xa");
		Dialog follow = ShadowDialog.getLatestDialog();
		follow.findViewById(R.id.btn_pos).performClick();
		App.runUntil(InputVerifyCodeActivity.class, 5000);
		App.run(1000);
		// The verification page names the binder's number, to which the code was sent.
		assertTrue(((TextView) App.front.findViewById(R.id.tv_msg)).getText().toString().contains("13833330001"));
		// The code is read from the log line that names this account.
		String code = App.fromLog("follow code (\\d+) for \\S*13833330002");
		// Typing "1111" when the code is "0000" and "0000" otherwise makes this entry always
		// wrong.
		App.type(R.id.et_verify_code, code.equals("0000") ? "1111" : "0000");
		App.click(R.id.next);
		App.run(1000);
		assertEquals(App.front.getString(R.string.error_verify_code), App.toast());
		App.type(R.id.et_verify_code, code);
		App.click(R.id.next);
		App.runUntil(SetRelationActivity.class, 5000);
		App.click(R.id.cb_grandpa);
		App.click(R.id.btn_other);
		App.runUntil(MainActivity.class, 5000);
		App.run(1000);
		assertTrue(DevListUtil.getInstance().pidList.contains("31c0a001"));
	}
}
