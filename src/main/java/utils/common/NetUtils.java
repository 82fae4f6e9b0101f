package utils.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NetUtils {

	/**
	 * Opens the url in a browser (or the store, for market:// links). ActivityNotFoundException
	 * reaches the caller, which shows its own fallback.
	 */
	public static void openWebByBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
