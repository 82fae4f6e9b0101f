/*
 * Runs the scan screen under Robolectric and starts its camera preview through the surface
 * callbacks. It then feeds one synthetic camera frame with a QR code drawn in it and checks that
 * the screen finishes with RESULT_OK and the code's text under "result".
 */
package com.zxing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.kidproject.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Test
	public void aQrFrameFromTheCameraComesBackAsResult() throws Exception {
		CaptureActivity activity = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view))
				.getFakeSurfaceHolder();
		// The callback list is copied first, so a callback that adds or removes callbacks during
		// surfaceCreated cannot break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The preview must already be running, or the fed frame would not reach the decoder.
		assertTrue(shadowOf(activity.camera).isPreviewing());

		// NV21 frame of the default preview size (640x480): luminance plane, then neutral chroma
		int w = 640, h = 480;
		BitMatrix qr = new QRCodeWriter().encode("QR-WATCH-0001", BarcodeFormat.QR_CODE, 300, 300);
		byte[] frame = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Centres the 300-pixel code in the frame. For 640x480 the offsets are 170 and 90,
				// so the code covers x 170..469 and y 90..389, and every other pixel is white.
				int qx = x - (w - 300) / 2, qy = y - (h - 300) / 2;
				boolean black = qx >= 0 && qy >= 0 && qx < 300 && qy < 300 && qr.get(qx, qy);
				frame[y * w + x] = (byte) (black ? 0 : 255);
			}
		}
		// The last w*h/2 bytes form the chroma plane, and 128 in every byte means no color.
		Arrays.fill(frame, w * h, frame.length, (byte) 128);
		shadowOf(activity.camera).invokePreviewCallback(frame);

		// Polls up to 500 times, 10 ms apart (about 5 s in all), and idles the main looper each
		// time so that posted results are handled. The loop stops as soon as the activity is
		// finishing.
		for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("QR-WATCH-0001", shadowOf(activity).getResultIntent().getStringExtra("result"));
	}
}
