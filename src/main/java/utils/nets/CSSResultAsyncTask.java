/*
 * Base for tasks that need a context and the current device id.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import linktop.bw.activity.BearApplication;

public abstract class CSSResultAsyncTask<V> extends AsyncTask<String, Void, CSSResult<Integer, V>> {
    protected Context mContext;
    protected String mPid;

    public CSSResultAsyncTask(Context context) {
        this.mContext = context;
        // Read once at construction, so a later change to BearApplication.deviceId does not reach
        // an existing task.
        this.mPid = BearApplication.deviceId;
    }
}
