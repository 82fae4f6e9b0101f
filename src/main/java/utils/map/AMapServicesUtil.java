package utils.map;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class AMapServicesUtil {

	/**
	 * Scales the bitmap by the given factor in both directions.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, float scale) {
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
