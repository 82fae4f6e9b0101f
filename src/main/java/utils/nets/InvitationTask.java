/*
 * Sends an invitation-type request for a set of member accounts and reports the per-account
 * outcome. doInBackground joins every member's account into one comma-separated string and posts
 * it with the device id and action through HttpUtils. onPostExecute parses the reply, builds an
 * account-to-boolean map and removes from the member list each account the server marked with 1.
 * The map and the trimmed list then go to the OnInvitationResult listener, which must be set
 * before the task finishes because it is called without a null check.
 */
package utils.nets;

import android.content.Context;
import android.os.AsyncTask;

import com.linktop.API.CSSResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import linktop.bw.activity.BearApplication;

import org.json.JSONException;
import org.json.JSONObject;

import utils.common.LogUtils;
import utils.objects.MemberBean;

public class InvitationTask extends AsyncTask<String, Void, CSSResult<Integer, String>> {

	public static final String TYPE_INVITATE="0";
	public static final String TYPE_INVITATE_CANCEL="1";
	
	private Context mContext;
	private String mPid;
	private String mAction;
	/**
	 * When the first constructor is used, this is the caller's own list, so removals in
	 * onPostExecute change the caller's list too.
	 */
	private ArrayList<MemberBean> mlist;
	private OnInvitationResult mOnInvitationResult;

	public InvitationTask(Context context,String action,ArrayList<MemberBean> list){
		mContext=context;
		mPid=BearApplication.deviceId;
		mAction=action;
		mlist=list;
	}

	/**
	 * Wraps one phone number in a single editable member with a fixed relation label, so the same
	 * request path serves one account.
	 */
	public InvitationTask(Context context, String type, String tel) {
		mContext=context;
		mPid=BearApplication.deviceId;
		mAction=type;
		mlist=new ArrayList<>();
		MemberBean memberBean=new MemberBean();
		memberBean.setRelation("关注成员");
		memberBean.setFlag(3);
		memberBean.setCanEdit(true);
		memberBean.setAccount(tel);
		mlist.add(memberBean);

	}

	@Override
	protected CSSResult<Integer, String> doInBackground(String... params) {
		//1:对集合进行遍历把tel编为string
		StringBuffer buffer=new StringBuffer();
		int size=mlist.size();
		if(size != 0){
			for(int i=0;i<size;i++){
				String tel=mlist.get(i).getAccount();
				buffer.append(tel).append(",");
			}
		}
		String telParams = buffer.toString();
		// Drops the trailing comma left by the loop: accounts "a" and "b" give "a,b," and then
		// "a,b".
		int length=telParams.length();
		if(length!=0){
			telParams=telParams.substring(0, length-1);
		}else{
			telParams="";
		}
		//2:发送请求
		CSSResult<Integer, String> cssResult=null;
		// An empty member list sends no request and returns null, which onPostExecute reports as
		// status 0 and state -1 with a null map.
		if(!"".equals(telParams)){
			 LogUtils.e("doInBackground","mPid:"+mPid+"  telParams:"+telParams);
			cssResult=HttpUtils.newInstance(mContext).invitation(mPid, mAction, telParams);
		}
		return cssResult;
	}

	@Override
	protected void onPostExecute(CSSResult<Integer, String> result) {
		super.onPostExecute(result);
		int status=0;
		int responState=-1;
		HashMap<String, Boolean> hashMap=null;
		if(result != null){
			status=result.getStatus();
			if(status==200){
				String json=result.getResp();
				try {
					JSONObject jsonObj=new JSONObject(json);
					responState=jsonObj.optInt("state");
					if (responState==0) {
						hashMap=new HashMap<String, Boolean>();
						String no_state = jsonObj.optString("no_state");
						LogUtils.wtf("subJsonObj", "subJsonObj:"+no_state);
						// no_state is itself a JSON object held as a string, mapping each account
						// to an integer code; a code of 0 is stored as true in the map.
						JSONObject jsonO=new JSONObject(no_state);
						Iterator<String> iterator = jsonO.keys();
						while(iterator.hasNext()){
							String no=iterator.next();
							int success=jsonO.optInt(no);
							hashMap.put(no, success== 0 ? true : false);
							//更新成员：
							//	1.删除已添加的成员(mlist中已有列表删除)
							for(int i=0;i<mlist.size();i++){
								MemberBean memberBean=mlist.get(i);
								String tel=memberBean.getAccount();
								// Only the first member with a matching account is removed, so if
								// one account appears twice, the later copy stays in the list.
								if(no.equals(tel) && success == 1){
									mlist.remove(memberBean);
									break;
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		mOnInvitationResult.invitationResult(status,responState,mAction,hashMap,mlist);
	}

	public void setOnInvitationReuslt(OnInvitationResult onInvitationResult) {
		mOnInvitationResult=onInvitationResult;
	}
	
	public interface OnInvitationResult{
		/**
		 * 
		 * @param status http状态
		 * @param responState 响应状态
		 * @param type 响应类型
		 * @param failRecverMap 失败
		 * @param failRecverList 剩余
		 */
		public void invitationResult(int status,int responState,String type,HashMap<String, Boolean> failRecverMap, ArrayList<MemberBean> failRecverList);
		
	}
	
	

}
