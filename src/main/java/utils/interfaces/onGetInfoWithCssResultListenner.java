package utils.interfaces;

import android.content.Context;

import utils.objects.UserInfo;

/**
 * Results of AccountInfoTask: upload success, or the downloaded account file (null on failure).
 */
public interface onGetInfoWithCssResultListenner {
	void upResult(boolean success);

	void downResult(Context context, byte[] result, UserInfo info);
}
