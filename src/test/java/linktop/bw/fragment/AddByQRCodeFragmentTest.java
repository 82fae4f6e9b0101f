/*
 * Opens the add-device screen, lets the main looper run so its first tab's views are in place, and
 * taps scan. It then checks the scanner activity was started for a result with request code 0.
 */
package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.kidproject.R;
import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import linktop.bw.activity.AddNewDeviceActivity;

@RunWith(RobolectricTestRunner.class)
public class AddByQRCodeFragmentTest {

	@Test
	public void theScanButtonStartsTheScannerForResult() {
		AddNewDeviceActivity activity = Robolectric.buildActivity(AddNewDeviceActivity.class).setup().get();
		// Runs pending main-looper work, so the tab's scan button can be found below.
		shadowOf(Looper.getMainLooper()).idle();
		// AddNewDeviceActivity opens on the QR tab
		activity.findViewById(R.id.btn_scan).performClick();

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);
	}
}
