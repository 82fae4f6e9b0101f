package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.App;
import utils.common.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void loginWithoutWatchLandsOnAddingOne() {
		App.register("13811110001", "secret1");
		SPUtils.put(RuntimeEnvironment.getApplication(), "isNewFirst_1", false);
		App.launch();
		App.runUntil(SMSLoginActivity.class, 5000);
		App.type(R.id.edit_nr_number, "13811110001");
		App.type(R.id.edit_nr_psw, "secret1");
		App.click(R.id.btn_nr_ms);
		App.runUntil(AddNewDeviceActivity.class, 10000);
		assertTrue((Boolean) SPUtils.get(App.front, "isNewLogin", false));
	}
}
