/*
 * Encodes text as a QR code with ZXing, then copies the module matrix into an ARGB bitmap, one
 * pixel per matrix cell.
 */
package utils.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 生成设备二维码图片
 */
public class BarcodeImage {

	/**
	 * Black-on-white QR code of the content, about 200 dp square. Null if it cannot be encoded.
	 */
	public static Bitmap bitmap(Context context, String content) {
		int size = new DeviceSize(context).getValue(200);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size);
		} catch (WriterException e) {
			LogUtils.e("BarcodeImage", e.toString());
			return null;
		}
		// Width and height are read back from the matrix rather than assumed equal to size, and
		// the bitmap is built at those dimensions.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major order, which createBitmap expects: cell (x, y) goes to index y * width
				// + x, e.g. cell (3, 2) of a 400-wide matrix lands at 803.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
