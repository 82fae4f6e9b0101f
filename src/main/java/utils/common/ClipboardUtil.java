/*
 * Wraps the system clipboard service: copy replaces the primary clip with plain text, and paste
 * reads every item of the current clip back as one string. A shared instance is created on the
 * first getInstance call.
 */
package utils.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    public static ClipboardUtil getInstance(Context paramContext) {
        // The first context passed is kept; contexts given on later calls are ignored.
        if (mClipboardUtil == null)
            mClipboardUtil = new ClipboardUtil(paramContext);
        return mClipboardUtil;
    }

    public ClipboardUtil(Context paramContext) {
        mContext = paramContext;
        mClipboardManager = (ClipboardManager) paramContext.getSystemService(
                Context.CLIPBOARD_SERVICE);
    }


    private Context mContext;
    private static ClipboardUtil mClipboardUtil;
    private ClipboardManager mClipboardManager;

    public void copy(String paramString) {
        ClipData clipData = ClipData.newPlainText("xx", paramString);
        mClipboardManager.setPrimaryClip(clipData);
    }

    public String paste() {
        StringBuffer sb = new StringBuffer();
        ClipData clipData = mClipboardManager.getPrimaryClip();
        // 剪贴板为空时没有内容可取
        if (clipData == null) {
            return sb.toString();
        }
        int j = clipData.getItemCount();
        // Items are joined with no separator, so two items "a" and "b" give "ab".
        for (int i = 0; i < j; i++) {
            ClipData.Item item = clipData.getItemAt(i);
            CharSequence str = item.coerceToText(mContext);
            sb.append(str);
        }
        return sb.toString();
    }
}
