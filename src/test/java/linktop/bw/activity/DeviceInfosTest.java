/*
 * Checks the watch info page: its ID, SIM number and QR image, then saving that image to external
 * storage and sharing it through a chooser. The qr helper decodes any bitmap with ZXing, so the
 * shown QR and the shared file are compared with the same expected text. A second test opens the
 * page with no network and checks that saving does nothing while no QR has arrived.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.kidproject.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import testing.App;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceInfosTest {

	private static String qr(Bitmap image) throws Exception {
		// One int per pixel, width × height, filled row by row with a stride equal to the width.
		// ZXing then turns ARGB into luminance, binarizes and decodes, and throws if no QR is
		// found.
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
	}

	@Test
	public void theWatchQrIsShownSavedAndSent() throws Exception {
		App.loginWithWatch("13866660001", "31c0a001", "k7Q2m9Xa");
		App.run(1000);
		App.click(R.id.iv_qrcode);
		App.runUntil(DeviceInfosActivity.class, 5000);
		App.run(1000);
		assertEquals("31c0a001", ((TextView) App.front.findViewById(R.id.tv_pid)).getText().toString());
		assertEquals("13900000001", ((TextView) App.front.findViewById(R.id.tv_sim_code)).getText().toString());
		assertEquals("KW-QR-31c0a001-5d1e", qr(((BitmapDrawable) ((ImageView) App.front.findViewById(R.id.barcode_image)).getDrawable()).getBitmap()));

		App.click(R.id.barcode_image);
		PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		sheet.getContentView().findViewById(R.id.tv_item_2).performClick();
		// Before storage is marked as mounted, the save is refused with a toast asking for an SD
		// card.
		assertEquals("请插入SD卡再保存图片", App.toast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sheet.getContentView().findViewById(R.id.tv_item_2).performClick();
		assertEquals("图片保存成功", App.toast());
		// The image is saved under BonBonBear and named after the watch ID. A non-zero length
		// shows it was written.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "BonBonBear/31c0a001.png").length() > 0);
		sheet.getContentView().findViewById(R.id.tv_item_1).performClick();
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// the picture sent is the QR code as it shows
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", send.getType());
		// The stream Uri holds a file path, so the shared PNG is decoded from disk and must carry
		// the same QR text.
		assertEquals("KW-QR-31c0a001-5d1e", qr(BitmapFactory.decodeStream(new BufferedInputStream(new FileInputStream(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())))));
	}

	@Test
	public void savingWhileTheQrHasNotArrivedDoesNothing() throws Exception {
		App.loginWithWatch("13866660002", "3700a003", "z5Hc2Wq7");
		App.run(1000);
		// A null active network makes the page see no connection, so it shows the network toast
		// instead of a QR.
		shadowOf((ConnectivityManager) App.front.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		App.click(R.id.iv_qrcode);
		App.runUntil(DeviceInfosActivity.class, 5000);
		App.runUntilToast("网络断开了,请检查网络连接", 3000);
		// no QR to show yet: tap where it would be and choose 保存到手机
		App.click(R.id.barcode_image);
		App.clickInPopup(R.id.tv_item_2);
		// Saving without a QR repeats the network toast and writes no file, even though storage is
		// mounted.
		assertEquals("网络断开了,请检查网络连接", App.toast());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "BonBonBear/3700a003.png").exists());
	}
}
