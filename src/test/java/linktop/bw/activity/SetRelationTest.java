/*
 * Sets the wearer's relation from device management. An over-long custom name is refused with the
 * length toast, and a shorter one is accepted and then shown in device management. Choosing the
 * mom box persists, so reopening the relation screen shows it checked. The test points App.front
 * back at device management by hand and calls its onResume itself before reading from it.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class SetRelationTest {

	@Test
	public void anOtherRelationFromDeviceManagement() {
		App.loginWithWatch("13844440001", "3700a003", "z5Hc2Wq7");
		App.run(1000);
		App.click(R.id.bottomMenu_B);
		Activity manage = App.runUntil(DevManageActivity.class, 5000);
		App.click(R.id.dev_layout_who);
		App.runUntil(SetRelationActivity.class, 5000);
		App.click(R.id.btn_other);
		// The custom-relation dialog just opened; the same dialog is used for both the rejected
		// and the accepted name.
		Dialog other = ShadowDialog.getLatestDialog();
		((TextView) other.findViewById(R.id.editText1)).setText("隔壁的王叔叔阿姨们");
		other.findViewById(R.id.btn_pos).performClick();
		assertEquals(App.front.getString(R.string.max_length_relation), App.toast());
		((TextView) other.findViewById(R.id.editText1)).setText("干妈");
		other.findViewById(R.id.btn_pos).performClick();
		App.run(500);
		App.click(R.id.btn_other);
		App.run(500);
		// Pressing other again after the name is saved closes the relation screen.
		assertTrue(App.front.isFinishing());
		App.front = manage;
		// Nothing resumes the earlier activity here, so onResume is called directly before its
		// label is read.
		new Instrumentation().callActivityOnResume(manage);
		assertEquals("干妈", ((TextView) App.front.findViewById(R.id.dev_manage_who)).getText().toString());
		App.click(R.id.dev_layout_who);
		App.runUntil(SetRelationActivity.class, 5000);
		App.click(R.id.cb_mom);
		App.click(R.id.btn_other);
		App.run(500);
		App.front = manage;
		new Instrumentation().callActivityOnResume(manage);
		App.click(R.id.dev_layout_who);
		// The box is checked in a newly opened relation screen, so the choice came from stored
		// state, not from the previous screen.
		assertTrue(((CheckBox) App.runUntil(SetRelationActivity.class, 5000).findViewById(R.id.cb_mom)).isChecked());
	}
}
