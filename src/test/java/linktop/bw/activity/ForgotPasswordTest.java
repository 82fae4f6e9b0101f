/*
 * Resets a password by SMS code: request a new code, reject a wrong one, accept the right one,
 * then show that the old password no longer logs in. The code helper polls the log until a code
 * differing from the one sent at registration appears.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.example.kidproject.R;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Test
	public void forgotPasswordLogsInWithTheNewOne() {
		App.register("13811110005", "secret5");
		App.login("13811110005", "secret5");
		App.show(new Intent(App.runUntil(AddNewDeviceActivity.class, 10000), SMSLoginActivity.class));
		App.click(R.id.tv_forget_psw);
		App.runUntil(SMSFogortActivity.class, 3000);
		// The code from registration is kept so the helper can tell the new code apart from it.
		String old = App.fromLog("verification code (\\d+) for 13811110005");
		App.click(R.id.btn_nrp_gn);
		String code = code("13811110005", old);
		// "111111" when the code is "000000", else "000000", so this entry never matches.
		App.type(R.id.edit_nrp_num, "000000".equals(code) ? "111111" : "000000");
		App.type(R.id.edit_nrp_psw1, "newpwd5");
		App.type(R.id.edit_nrp_psw2, "newpwd5");
		App.click(R.id.btn_nrp_gs);
		App.run(1000);
		assertEquals(App.front.getString(R.string.confirm_code), App.toast());
		App.type(R.id.edit_nrp_num, code);
		App.click(R.id.btn_nrp_gs);
		App.runUntil(AddNewDeviceActivity.class, 10000);
		App.show(new Intent(App.front, SMSLoginActivity.class));
		App.type(R.id.edit_nr_psw, "secret5");
		App.click(R.id.btn_nr_ms);
		App.runUntil(LoadingActivity.class, 3000);
		// The loading page hands back to the login page, which shows the wrong-password toast for
		// the old password.
		App.runUntil(SMSLoginActivity.class, 8000);
		assertEquals(App.front.getString(R.string.psw_error_again), App.toast());
	}

	/** The newest code the cloud texted to the phone, once it differs from the old one. */
	static String code(String phone, String old) {
		String code = old;
		// Up to 100 runs of 50 ms, about 5 s. If no new code appears, the old code, or null, is
		// returned.
		for (int i = 0; i < 100 && (code == null || code.equals(old)); i++) {
			App.run(50);
			code = App.fromLog("verification code (\\d+) for " + phone);
		}
		return code;
	}
}
