package utils.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

	/**
	 * Value of a <meta-data> entry of the manifest's application; null when it is missing.
	 */
	public static String getMetaValue(Context context, String key) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return metaData == null ? null : metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
