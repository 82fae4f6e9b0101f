/*
 * Drives sign-up through the SMS screens from launch to a bound watch. Registration rejects a
 * short number, then accepts a code from ForgotPasswordTest.code, and rejects mismatched passwords
 * before it takes matching ones. On the user-name screen, Back raises a dialog instead of closing
 * the screen. Dismissing that dialog, taking the left button and confirming leads to the
 * add-device screen, where the account id is checked. A watch is then bound over HttpUtils, and
 * both a reload and a fresh login after sign-out reach the main screen.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.example.kidproject.R;

import testing.App;
import utils.common.SPUtils;
import utils.nets.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Test
	public void registerBySmsCodeLandsOnAddingAWatch() {
		// Marks the first-run intro as already seen, so the launch goes straight to SMS login
		// instead of the intro pager.
		SPUtils.put(RuntimeEnvironment.getApplication(), "isNewFirst_1", false);
		App.launch();
		App.runUntil(SMSLoginActivity.class, 6000);
		App.click(R.id.tv_regist);
		App.runUntil(SMSRegistActivity.class, 3000);
		// Seven digits, so the code request must be refused with the 11-digit message.
		App.type(R.id.edit_nr_number, "1381111");
		App.click(R.id.btn_nr_ms);
		assertEquals(App.front.getString(R.string.input_11phone), App.toast());
		App.type(R.id.edit_nr_number, "13811110004");
		App.click(R.id.btn_nr_ms);
		App.type(R.id.edit_nr_code, ForgotPasswordTest.code("13811110004", null));
		App.click(R.id.bt_regist_next);
		App.run(1000);
		App.type(R.id.ed_psw_1, "secret4");
		// Differs from the first password on purpose, so confirming must fail with the mismatch
		// toast.
		App.type(R.id.ed_psw_2, "secret5");
		App.click(R.id.bt_regist_ok);
		assertEquals(App.front.getString(R.string.psw_not_match), App.toast());
		App.type(R.id.ed_psw_2, "secret4");
		App.click(R.id.bt_regist_ok);
		App.runUntil(SMSUserNameActivity.class, 5000);
		// A down and an up event make one Back press; the next assertion checks that it did not
		// finish the screen.
		App.front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		App.front.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(App.front.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_nag).performClick();
		App.click(R.id.text_left);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.runUntil(AddNewDeviceActivity.class, 10000);
		// The stored id is the number plus a domain suffix, read back under the _userI key.
		assertEquals("13811110004@accounts.example", SPUtils.getAccountString(App.front, "_userI"));
		// the watch added after registering is there when the number logs in again (under the login's domain)
		HttpUtils.newInstance(App.front).bindDeviceByid("3700a003", "z5Hc2Wq7");
		App.show(new Intent(App.front, LoadingActivity.class));
		App.runUntil(MainActivity.class, 10000);
		App.signOut();
		App.login("13811110004", "secret4");
		App.runUntil(MainActivity.class, 10000);
	}
}
