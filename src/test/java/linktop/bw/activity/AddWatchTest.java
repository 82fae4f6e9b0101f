/*
 * Adds watches end to end. It registers and logs in, then adds one watch by ID and key, checking
 * that a short ID is refused and giving a SIM number and a relation. It then adds a second watch
 * by QR from the drawer, checking that an unknown code is refused. After each add it checks the
 * home screen, and at the end the device list.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.example.kidproject.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.App;
import utils.common.DevListUtil;

@RunWith(RobolectricTestRunner.class)
public class AddWatchTest {

	/**
	 * Fills the ID and key fields on the front screen, taps next, then gives the app one second to
	 * handle the request.
	 */
	static void byId(String id, String akey) {
		((TextInputLayout) App.front.findViewById(R.id.et_devid)).getEditText().setText(id);
		((TextInputLayout) App.front.findViewById(R.id.et_akey)).getEditText().setText(akey);
		App.click(R.id.next);
		App.run(1000);
	}

	/**
	 * Remembers the adding screen so that App.front can be set back to it after the scan click.
	 * The result is then handed straight to that screen and the app gets one second to react.
	 */
	static void scan(String qr) {
		Activity add = App.front;
		App.click(R.id.btn_scan);
		// Hands the screen the reply the scanner itself gives: RESULT_OK with the code text under
		// "result", as CaptureActivityTest checks.
		shadowOf(add).receiveResult(new Intent(add, CaptureActivity.class), Activity.RESULT_OK,
				new Intent().putExtra("result", qr));
		App.front = add;
		App.run(1000);
	}

	@Test
	public void addByIdWithItsSimNumberThenByQrFromTheDrawer() {
		App.register("13822220001", "secret1");
		App.login("13822220001", "secret1");
		App.runUntil(AddNewDeviceActivity.class, 10000);
		App.click(R.id.radio1);
		// A seven-character ID is refused with the insert-ID error on its field, while the
		// eight-character ID below passes.
		byId("3180a02", "p3Lx8Rt4");
		assertEquals(App.front.getString(R.string.insert_device_id_please),
				((TextInputLayout) App.front.findViewById(R.id.et_devid)).getError().toString());
		byId("3180a002", "p3Lx8Rt4");
		// Valid ID and key open the SIM dialog. The number typed there is the one later found in
		// BearApplication.simCode.
		Dialog sim = ShadowDialog.getLatestDialog();
		assertEquals(App.front.getString(R.string.set_simcode), ((TextView) sim.findViewById(R.id.tv_dialog_title)).getText().toString());
		((TextView) sim.findViewById(R.id.editText1)).setText("13900000002");
		sim.findViewById(R.id.btn_pos).performClick();
		App.runUntil(SetRelationActivity.class, 5000);
		App.click(R.id.cb_dad);
		App.click(R.id.btn_other);
		App.runUntil(MainActivity.class, 5000);
		App.run(1000);
		assertTrue(((TextView) App.front.findViewById(R.id.tv_baby_deviceid)).getText().toString().contains("3180a002"));
		assertEquals("13900000002", BearApplication.simCode);

		App.click(R.id.bottomMenu_A);
		App.runUntil(AddNewDeviceActivity.class, 5000);
		// An unrecognised code only raises the error toast, so the second scan below runs from the
		// same adding screen.
		scan("KW-QR-unknown");
		assertEquals(App.front.getString(R.string.error_qrcode), App.toast());
		scan("KW-QR-31c0a001-5d1e");
		App.runUntil(SetRelationActivity.class, 5000);
		App.click(R.id.cb_mom);
		App.click(R.id.btn_other);
		App.runUntil(MainActivity.class, 5000);
		App.run(1000);
		assertTrue(((TextView) App.front.findViewById(R.id.tv_baby_deviceid)).getText().toString().contains("31c0a001"));
		// After both adds the list holds two watches, one from each path.
		assertEquals(2, DevListUtil.getInstance().pidList.size());
	}
}
