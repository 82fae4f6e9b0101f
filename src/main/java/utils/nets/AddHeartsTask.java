/*
 * Asks the server to add count bonus points for the base class's mPid and reports success, with
 * the same count, to a registered callback.
 */
package utils.nets;

import android.content.Context;

import com.linktop.API.CSSResult;

public class AddHeartsTask extends CSSResultAsyncTask<String> {

    private int count;
    private OnAddHeartsResult mAddHeartsResult;

    public AddHeartsTask(Context context, int count) {
        super(context);
        this.count = count;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        return HttpUtils.newInstance(mContext).addBonus(mPid, count);
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        // Only status 200 counts as success. The callback must be set with setOnAddHeartCallBack
        // before the task finishes, since it is called without a null check.
        boolean addSuccess = result.getStatus() == 200;
        mAddHeartsResult.addHeartResult(addSuccess, count);
    }

    public void setOnAddHeartCallBack(OnAddHeartsResult addHeartsResult) {
        mAddHeartsResult = addHeartsResult;
    }

    public interface OnAddHeartsResult {
        void addHeartResult(boolean isAddSuccess, int count);
    }
}
