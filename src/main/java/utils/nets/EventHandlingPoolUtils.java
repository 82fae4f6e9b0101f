package utils.nets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import utils.common.Config;
import utils.common.FileUtil;

/**
 * The app's shared thread pool, and the byte helpers for head and square images.
 */
public class EventHandlingPoolUtils {
	private static EventHandlingPoolUtils instance;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	// Tasks given to the queue run one after another.
	private final ExecutorService queue = Executors.newSingleThreadExecutor();

	public static synchronized EventHandlingPoolUtils newInstance() {
		if (instance == null) {
			instance = new EventHandlingPoolUtils();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}

	public ExecutorService newQueue() {
		return queue;
	}

	/**
	 * Reads an image file as JPEG bytes, halved while its longer side stays at least 800 px. Null
	 * when the file cannot be decoded.
	 */
	public byte[] getimage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 800) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : decodeImage(bitmap, 80);
	}

	public byte[] decodeImage(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	public Bitmap parseByteArray(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Writes the cached head image of a device or account, which DownloadImageRunnable and
	 * BitmapUtil read back.
	 */
	public void cacheImage(String id, byte[] data) {
		FileUtil.saveFile(Config.imagePath + id, data);
	}
}
