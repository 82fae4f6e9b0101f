/*
 * Loads a device's family member data and turns it into a HashMap keyed by account. The map is
 * delivered through OnGetMembers.getMember together with the status, the device id and the
 * caller's own account ("me"). The reply has three optional sections, read in order: "list"
 * (regular members), "cus_wl" (editable custom entries) and "invitation" (an array of pending
 * accounts). Because all three sections write into one map, a later section replaces an earlier
 * entry for the same account. getMember is called for every status; on failure it receives an
 * empty map and an empty "me".
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.example.kidproject.R;
import com.linktop.API.CSSResult;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.objects.MemberBean;

public class GetMemberTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

    private OnGetMembers mOnGetMembers;
    private Context mContext;
    private String mPid;

    public GetMemberTask(Context context, String pid) {
        mContext = context;
        mPid = pid;
    }

    @Override
    protected CSSResult<Integer, String> doInBackground(String... params) {
        CSSResult<Integer, String> result = HttpUtils.newInstance(mContext).getFamilyMember(mPid);
        return result;
    }

    @Override
    protected void onPostExecute(CSSResult<Integer, String> result) {
        super.onPostExecute(result);
        int status = result.getStatus();
        // A HashMap keeps no order, so callers get the members in no particular sequence.
        HashMap<String, MemberBean> memberBeans = new HashMap<String, MemberBean>();
        String cur_account = "";
        if (status == 200) {
            String whitelist = result.getResp();

            JSONObject jsonObj;
            try {
                jsonObj = new JSONObject(whitelist);

                JSONObject jsonObjList = jsonObj.optJSONObject("list");
                JSONObject jsonObjCuswl = jsonObj.optJSONObject("cus_wl");
                JSONArray invitation = jsonObj.optJSONArray("invitation");

                LogUtils.w("jsonObj", "jsonObj:" + jsonObj);

                if (jsonObjList != null) {
                    Iterator<String> keys = jsonObjList.keys();
                    // "me" and "primary" are read only when "list" exists. Otherwise cur_account
                    // stays "" in the getMember call.
                    cur_account = jsonObj.optString("me");
                    String primary = jsonObj.optString("primary");
                    while (keys.hasNext()) {
                        String account = keys.next();
                        if (mOnGetMembers != null) {
                            // getMemberAccount fires once per "list" account as it is read, before
                            // the final getMember call.
                            mOnGetMembers.getMemberAccount(mContext, account);
                        }
                        String relation = jsonObjList.optString(account);
                        // optString returns "" for a missing or null value, and such entries are
                        // labelled with the localized elder string.
                        if (("".equals(relation) || relation == null)) {
                            relation = mContext.getString(R.string.elder);
                        }
                        MemberBean memberBean = new MemberBean();
                        memberBean.setAccount(account);
                        memberBean.setRelation(relation);
                        memberBean.setCanEdit(false);

                        // Flag codes: 2 means both the caller and primary, 0 the caller only, 1
                        // primary only, 4 anyone else. For example, with me "a" and primary "b",
                        // "a" gets 0, "b" gets 1 and "c" gets 4.
                        if (account.equals(cur_account) && account.equals(primary)) {
                            memberBean.setFlag(2);
                        } else if (account.equals(cur_account)) {
                            memberBean.setFlag(0);
                        } else if (account.equals(primary)) {
                            memberBean.setFlag(1);
                        } else {
                            memberBean.setFlag(4);
                        }
                        memberBeans.put(account, memberBean);
                    }
                }
                // Custom whitelist entries are editable, get flag 4, and keep their relation as
                // given, even if empty.
                if (jsonObjCuswl != null) {
                    Iterator<String> keys = jsonObjCuswl.keys();
                    while (keys.hasNext()) {
                        String account = keys.next();
                        String relation = jsonObjCuswl.optString(account);
                        MemberBean memberBean = new MemberBean();
                        memberBean.setAccount(account);
                        memberBean.setRelation(relation);
                        memberBean.setCanEdit(true);
                        memberBean.setFlag(4);
                        memberBeans.put(account, memberBean);
                    }
                }

                // Each invitation gets a fixed relation label, flag 3 and canEdit true.
                if (invitation != null) {
                    for (int i = 0; i < invitation.length(); i++) {
                        String account = invitation.getString(i);
                        MemberBean memberBean = new MemberBean();
                        memberBean.setAccount(account);
                        memberBean.setRelation("邀请成员");
                        memberBean.setCanEdit(true);
                        memberBean.setFlag(3);
                        memberBeans.put(account, memberBean);
                    }
                }
            } catch (JSONException e) {
                // A JSONException here stops parsing, but members already added stay in the map
                // and are still delivered with status 200.
                e.printStackTrace();
            }
        }
        if (mOnGetMembers != null) {
            mOnGetMembers.getMember(mContext, status, mPid, cur_account, memberBeans);
        }
    }

    public interface OnGetMembers {
        void getMemberAccount(Context context, String account);

        void getMember(Context context, int status, String pid, String me, HashMap<String, MemberBean> members);
    }

    public void setOnGetMembers(OnGetMembers onGetMembers) {
        mOnGetMembers = onGetMembers;
    }

}
