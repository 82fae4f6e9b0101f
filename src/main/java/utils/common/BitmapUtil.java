package utils.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import utils.nets.EventHandlingPoolUtils;

/**
 * Cached head images, keyed by device id or phone number, in the file
 * EventHandlingPoolUtils.cacheImage writes.
 */
public class BitmapUtil {

	/**
	 * Null when no image is cached for the id.
	 */
	public static Bitmap getBitmapFromSdCard(String id) {
		return BitmapFactory.decodeFile(Config.imagePath + id);
	}

	public static void saveBitmap(Bitmap bitmap, String id) {
		EventHandlingPoolUtils pool = EventHandlingPoolUtils.newInstance();
		pool.cacheImage(id, pool.decodeImage(bitmap, 100));
	}
}
