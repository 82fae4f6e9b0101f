/*
 * Checks that the QR guide shows only on the first visit to the watch's QR page. With the main
 * guide already marked done, no main panel appears. Tapping the QR panel removes it and leaves a
 * popup showing. A second visit shows no panel.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.App;
import utils.common.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class QrGuideTest {

	@Test
	public void theQrGuideShowsOnceOnTheWatchQrPage() {
		// Setting this account's guide flag to false before login skips the main guide.
		SPUtils.put(RuntimeEnvironment.getApplication(), "guide_13818180005", false);
		MainActivity main = App.loginWithWatch("13818180005", "3180a002", "p3Lx8Rt4");
		App.run(2000);
		assertNull(App.overlay(R.id.ll_guide_01));
		App.click(R.id.iv_qrcode);
		Activity qr = App.runUntil(DeviceInfosActivity.class, 3000);
		App.run(500);
		// Tapping the panel both dismisses it and opens the popup checked below.
		App.overlay(R.id.ll_guide_qr).performClick();
		App.run(100);
		assertNull(App.overlay(R.id.ll_guide_qr));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		App.close(qr);
		App.front = main;
		App.click(R.id.iv_qrcode);
		App.runUntil(DeviceInfosActivity.class, 3000);
		App.run(500);
		assertNull(App.overlay(R.id.ll_guide_qr));
	}
}
