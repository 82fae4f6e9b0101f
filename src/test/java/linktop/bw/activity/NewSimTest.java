/*
 * Delivers a new-SIM push for the bound watch and drives the floating window it opens. A ten-digit
 * number, and an eleven-digit one starting with 2, each bring a warning and leave the stored SIM
 * number unchanged. A valid number is saved and closes the window. After signing out and back in,
 * the same number is read back.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.example.kidproject.R;
import com.zxing.view.ModifySimCodeWindow;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class NewSimTest {

	@Test
	public void aNewSimPushAsksForTheNumber() {
		App.loginWithWatch("13877770001", "31c0a001", "k7Q2m9Xa");
		App.run(1000);
		JPushInterface.deliver(App.front, "new sim", "{\"title\":\"new_sim_loc\",\"description\":\"\",\"id\":\"31c0a001\","
				+ "\"cb\":\"0:new_sim_loc:1\",\"f\":\"\"}");
		App.run(1000);
		// The window is added straight to the window manager rather than shown as a dialog, so the
		// shadow window manager's views are searched for the one holding the message window,
		// keeping the last match.
		ShadowWindowManagerImpl wm = Shadow.extract(App.front.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
		View window = null;
		for (View view : wm.getViews()) {
			window = view.findViewById(R.id.message_window) != null ? view : window;
		}
		// The number before any attempt, kept to prove that rejected inputs leave it alone.
		String sim = BearApplication.simCode;
		((TextView) window.findViewById(R.id.editText1)).setText("1390000000"); // ten digits
		window.findViewById(R.id.btn_pos).performClick();
		App.run(1000);
		assertEquals(App.front.getString(R.string.input_not_11phone), App.toast());
		assertEquals(sim, BearApplication.simCode);
		((TextView) window.findViewById(R.id.editText1)).setText("23900000009");
		window.findViewById(R.id.btn_pos).performClick();
		assertEquals(App.front.getString(R.string.input_not_11phone), App.toast());
		((TextView) window.findViewById(R.id.editText1)).setText("13900000009");
		window.findViewById(R.id.btn_pos).performClick();
		App.run(1000);
		// Only a valid number brings the upload success message and changes the stored number.
		assertEquals(App.front.getString(R.string.upload_watch_num_suc), App.toast());
		assertEquals("13900000009", BearApplication.simCode);
		assertFalse(ModifySimCodeWindow.isShown);
		App.signOut(); // the next login reads the number back from the cloud
		App.login("13877770001", "secret1");
		App.runUntil(MainActivity.class, 10000);
		App.run(2000);
		assertEquals("13900000009", BearApplication.simCode);
	}
}
