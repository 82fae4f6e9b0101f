/*
 * Sends a batch of whitelist edits for one device id to the server in the background. The
 * response's status and body go to a registered callback on the UI thread. Callers construct the
 * task, call setParams to build the member string, register setOnCallBackResult, and then execute.
 * Both calls must come before execution: doInBackground reads mMemberParams, and onPostExecute
 * calls mCallBackResult directly.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import java.util.ArrayList;

import utils.common.LogUtils;
import utils.objects.MemberBean;

public class EditWhiteListTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    public static final int ACTION_DELETE = 1;
    public static final int ACTION_UPDATE = 2;
    private Context mContxt;
    private String mPid;
    private String mMemberParams;
    private OnCallBackResult mCallBackResult;

    public EditWhiteListTask(Context contxt, String pid) {
        this.mContxt = contxt;
        this.mPid = pid;
    }

    /**
     * Each member becomes "action,account,relation", and members are joined with "|". For example,
     * two members give "1,a,mom|2,b,dad" after the trailing "|" is cut off by the substring. An
     * empty list yields an empty buffer, and substring(0, -1) then throws
     * StringIndexOutOfBoundsException.
     */
    public void setParams(ArrayList<MemberBean> members) {
        StringBuffer membersBuffer = new StringBuffer();
        int len = members.size();
        for (int i = 0; i < len; i++) {
            MemberBean memberBean = members.get(i);
            membersBuffer.append(memberBean.getAction()).append(",");
            membersBuffer.append(memberBean.getAccount()).append(",");
            membersBuffer.append(memberBean.getRelation()).append("|");
        }
        String memberJsonStr = membersBuffer.toString();
        mMemberParams = memberJsonStr.substring(0, memberJsonStr.length() - 1);
        LogUtils.wtf("mMemberParams", "" + mMemberParams);
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(mContxt).editWhiteListMulti(mPid, mMemberParams);
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        int status = result.getStatus();
        String resp = result.getResp();
        mCallBackResult.editResult(status, resp);
    }

    public interface OnCallBackResult {
        void editResult(int status, String resp);
    }

    public void setOnCallBackResult(OnCallBackResult callBackResult) {
        mCallBackResult = callBackResult;
    }
}
