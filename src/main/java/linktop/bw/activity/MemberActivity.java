/*
 * Shows the guardian members of the current device as a list and lets the user invite a new one by
 * typing an 11-digit number or picking one from the phone book. Any cached member map from the
 * application is shown at once, and a GetMemberTask then refreshes it; its getMember callback
 * replaces the map and rebuilds mList through doList. Invitations and cancellations both go
 * through InvitationTask, with type "0" or "1". invitationResult then updates mList, the map and
 * the application cache, and fetches from the server again. deletPosition carries the row chosen
 * in showDeletInvitatesDialog through to the cancel result.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import linktop.bw.adapters.ContactsAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.GetMemberTask;
import utils.nets.InvitationTask;
import utils.objects.MemberBean;
import utils.viewholders.BaseViewHolder;

@SuppressLint({"ViewHolder", "InflateParams"})
public class MemberActivity extends BaseActivity implements
		OnClickListener, BaseViewHolder.RecyclerItemLongClickListener,
		GetMemberTask.OnGetMembers, InvitationTask.OnInvitationResult {
	// Members as held by the application; entries added in this class use the member's account as
	// key.
	private HashMap<String, MemberBean> memberMap;
	private ContactsAdapter mAdapter;
	// Rows in display order: the flag 0 or 2 entry, the flag 1 entry, non-editable flag 4 members,
	// then flag 3 invitations appended after them.
	private ArrayList<MemberBean> mList = new ArrayList<MemberBean>();
	// Number of rows before the first invitation, handed to the adapter to split the list.
	private int unInvitateListSize;
	// Row awaiting a cancel result; -1 means none is pending.
	private int deletPosition = -1;
	// Cap on rows before inviting is refused; doList raises it to the row count when there are
	// more than 6 rows.
	private int maxSzie = 6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentLayout(R.layout.layout_member);
		initToolbar();
		initView();
	}

	private void initToolbar() {
		// The first call installs a back handler that closes the screen; the second sets the title
		// text.
		setToolbar(-1, -11, "default", new OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		setToolbar(0, 0, "监护成员", null);
	}

	private void initView() {
		RecyclerView rvMembers = (RecyclerView) findViewById(R.id.recycler_members);
		final Button btnStartInvate = (Button) findViewById(R.id.btn_invitation);
		//当前登录的用户是否有绑定设备，如果没有就隐藏邀请
		boolean isBindDev = BearApplication.getInstance().isBindDev(BearApplication.deviceId);
		// Only bound users get a click handler, so onClick is never reached from a hidden button.
		if (isBindDev) {
			btnStartInvate.setOnClickListener(this);
		} else {
			btnStartInvate.setVisibility(View.GONE);
		}

		
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rvMembers.setLayoutManager(llm);
		rvMembers.setItemAnimator(new DefaultItemAnimator());
		rvMembers.setHasFixedSize(true);
		mAdapter = new ContactsAdapter(this);
		mAdapter.setItemViewType(1);
		mAdapter.setOnItemLongClickListener(this);
		rvMembers.setAdapter(mAdapter);

		// Every branch ends with a server fetch; a non-empty cache is only shown first so the list
		// is not blank while the fetch runs.
		memberMap = BearApplication.getInstance().getMemberMap();

		if (memberMap != null) {
			if (memberMap.size() != 0) {
				doList();
				getMemberFromServer();
			} else {
				LogUtils.e("getMemberFromServer", "memberMap.size is 0");
				getMemberFromServer();
			}
		} else {
			LogUtils.e("getMemberFromServer", "memberMap is null");
			getMemberFromServer();
		}
	}

	@Override
	public void onItemLongClick(View view, int position) {

	}

	@Override
	public void onClick(View v) {
		// mList includes pending invitations, so with 4 members and 2 invitations against a cap of
		// 6 the list counts as full.
		if (mList.size() >= maxSzie) {
			ToastUtil.show(getBaseContext(), "邀请列表已满");
		} else {
			final BaseDialog dialog = new BaseDialog(this);
			dialog.setTitle("邀请号码");
			View inflate = LayoutInflater.from(this).inflate(
					R.layout.layout_add_contact, null);
			inflate.findViewById(R.id.et_name).setVisibility(View.GONE);
			final EditText etTelNum = (EditText) inflate
					.findViewById(R.id.et_tel_num);
			etTelNum.setHint(getString(R.string.input_11phone));
			CheckUtil.insertLimit(etTelNum, 12);

			dialog.setCanceledOnTouchOutside(false);

			// The picked number comes back through onActivityResult, which checks only result code
			// 100.
			dialog.setNeutralButton("电话本", new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MemberActivity.this,
							SystemContactListActivity.class);
					startActivityForResult(intent, 1);
					dialog.dismiss();
				}
			});
			dialog.setPositiveButton(new OnClickListener() {
				public void onClick(View arg0) {		
					String inserNum = etTelNum.getText().toString();
					// The duplicate check skips flag 3 rows, so a number with a pending invitation
					// can be invited again; accounts are passed through MiscUtil.getNumber before
					// comparing.
					if (inserNum.length() == 11) {
						// 添加之前判断该号码是否已是监护成员，是则不能邀请
						int size = mList.size();
						boolean canInvitate=true;
						for (int i = 0; i < size; i++) {
							MemberBean bean = mList.get(i);
							if (bean.getFlag() != 3) {
							String telNum = bean.getAccount();
							telNum = MiscUtil.getNumber(telNum);
								if (inserNum.equals(telNum)) {
									canInvitate=false;
									break;
								}
							}
						}
						if (!canInvitate) {
							ToastUtil.show(getBaseContext(), "您邀请的号码已是监护成员");
							return;
						}
						startInvitateOrCancel(inserNum, "0");
						dialog.dismiss();
					} else {
						ToastUtil.show(getBaseContext(), "请输入11位手机号码");
					}
				}
			});
			dialog.setCustomView(inflate);
		}
	}

	// type "0" invites and "1" cancels; invitationResult receives the same type and branches on
	// it.
	private void startInvitateOrCancel(String tel, String type) {
		InvitationTask invitationTask = new InvitationTask(getBaseContext(),
				type, tel);
		invitationTask.setOnInvitationReuslt(this);
		invitationTask.execute();
	}
  

	// Sorts memberMap into mList and sizes the adapter. For flags 0/2 and 1 only the last entry
	// seen is kept, and editable flag 4 entries are dropped. It appends to mList, so callers must
	// clear it first. Example: one flag 0, one flag 1, two non-editable flag 4 and one flag 3 give
	// [f0, f1, m1, m2, inv]. unInvitateListSize is then 4 and maxSzie 6.
	private void doList() {
		Set<String> set = memberMap.keySet();
		Iterator<String> iter = set.iterator();
		MemberBean firBean = null;
		MemberBean secBean = null;
		ArrayList<MemberBean> member = new ArrayList<MemberBean>();
		ArrayList<MemberBean> invitation = new ArrayList<MemberBean>();
		while (iter.hasNext()) {

			String key = iter.next();
			MemberBean memberBean = memberMap.get(key);
			int flag = memberBean.getFlag();
			if (flag == 0 || flag == 2) {
				firBean = memberBean;
				continue;

			}
			if (flag == 1) {
				secBean = memberBean;
				continue;
			}
			if (flag == 4) {
				boolean canEdit = memberBean.isCanEdit();
				if (!canEdit) {
					member.add(memberBean);
				} 
				continue;
			}
			if (flag == 3) {
				invitation.add(memberBean);
			}
		}

		// A missing first or second entry is inserted as null here, and each remove(null) takes out
		// one null, so both are gone before the count is taken.
		mList.add(0, firBean);
		mList.add(1, secBean);
		mList.addAll(2, member);
		mList.remove(null);
		mList.remove(null);
		unInvitateListSize = mList.size();
		mList.addAll(unInvitateListSize, invitation);
		mList.remove(null);
		//如果mlist大于默认的6个,就按mlist来算
		if (mList.size() > 6) {
			maxSzie = mList.size();
		} else {
			maxSzie = 6;
		}
		// The second argument is the free slots; in the example above, 6 - 4 = 2.
		mAdapter.setUnWhiteSize(unInvitateListSize, maxSzie - unInvitateListSize);
		mAdapter.setList(mList);
	}

	private void getMemberFromServer() {
		showProgressDialog("更新列表...", true);
		//判断一次设备号是否为空
		if (!"".equals(BearApplication.deviceId)&&BearApplication.deviceId!=null) {
			GetMemberTask task=new GetMemberTask(getBaseContext(), BearApplication.deviceId);
			task.setOnGetMembers(this);
			task.execute();
		} else {
			ToastUtil.show(getBaseContext(), "列表更新失败");
			dismissProgressDialog();
		}
	}
 
	@Override
	public void invitationResult(int status, int responState, String type,
			HashMap<String, Boolean> result, ArrayList<MemberBean> list) {
		// status 200 with responState 0 is success, responState 2 a wrong number, status -1 no
		// network.
		if (status == 200) {
			if (responState == 0) {
				// 如果是关注
				if (type.equals("0")) {
					Set<String> set = result.keySet();
					Iterator<String> iter = set.iterator();
					// Builds one line per number, with its success or failure, for the result
					// dialog.
					StringBuffer buffer = new StringBuffer();
					while (iter.hasNext()) {
						String tel = iter.next();
						boolean isSuccess = result.get(tel);
						buffer.append("号码:")
								.append(tel)
								.append(isSuccess ? "  邀请成功" : "  邀请失败")
								.append("\n");
					}
					String invitateResult = buffer.toString();
					showInvitattionResultDialog(invitateResult);
					
					// Drops from list every member whose account is already in mList. i advances
					// only when nothing was removed, because a removal shifts the next element
					// into index i. Example: with [A, B] and A already shown, A is removed, B
					// moves to index 0, and i stays 0.
					for (int i = 0; i < list.size();) {
						MemberBean list_memberBean = list.get(i);
						String list_account = list_memberBean.getAccount();
						//如果mList中有相同用户
						boolean isRemove = false;
						for (int j = 0; j < mList.size(); j++) {
							MemberBean mList_memberBean = mList.get(j);
							String mList_account = mList_memberBean.getAccount();
							if (list_account.equals(mList_account)) {
								list.remove(list_memberBean);
								isRemove = true;
								break;
							}
						}
						if (!isRemove) {
							i++;
						}
					}
					mList.addAll(mList.size(), list);
					mList.remove(null);
					mAdapter.setList(mList);

					int size = list.size();
					if (size != 0) {
						// New members are keyed by account and the whole map is cached again under
						// the current device id.
						if (memberMap == null) {
							memberMap = new HashMap<String, MemberBean>();
						}
						String pid = BearApplication.deviceId;
						for (int i = 0; i < size; i++) {
							MemberBean memberBean = list.get(i);
							if (memberBean != null) {
								memberMap.put(memberBean.getAccount(),
								memberBean);
							}
						}
						BearApplication.getInstance().addReLationMap(pid, memberMap);
					}
					// The refreshed list from getMember replaces what was just appended, because
					// getMember clears mList before doList.
					getMemberFromServer();
				}
				// 如果是取消关注
				if (type.equals("1")) {
					// Set by showDeletInvitatesDialog; it is reset after use so a later cancel
					// result does not remove another row.
					if (deletPosition != -1) {
						MemberBean memberBean = mList.get(deletPosition);
						mList.remove(deletPosition);
						deletPosition = -1;
						mAdapter.setList(mList);
						memberMap.remove(memberBean.getAccount());

						String pid = BearApplication.deviceId;
						BearApplication.getInstance().addReLationMap(pid,
								memberMap);
					}
					getMemberFromServer();
				}
			} else if (responState == 2) {
				ToastUtil.show(getBaseContext(), "手机号码错误");
				dismissProgressDialog();
				
			}
		} else if (status == -1) {
			ToastUtil.show(getBaseContext(), "网络未连接");
			dismissProgressDialog();
		} else {
			ToastUtil.show(getBaseContext(), "服务器异常");
			dismissProgressDialog();
		}
	}

	// The dialog gets only a title and message; no buttons are added here.
	private void showInvitattionResultDialog(String invitateResult) {
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle("邀请结果");
		dialog.setMessage(invitateResult);

		
	}

	// 获取系统电话本选择的号码
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100 is the result code the phone-book pick is checked for; requestCode is not examined.
		if (resultCode == 100) {
			String tel = data.getStringExtra("tel");
			if (tel.length() == 11) {
				// 添加之前判断该号码是否已是监护成员，是则不能邀请
				int size = mList.size();
				boolean canInvitate=true;
				for (int i = 0; i < size; i++) {
					MemberBean bean = mList.get(i);
					if (bean.getFlag() != 3) {
						String telNum = bean.getAccount();
						telNum = MiscUtil.getNumber(telNum);
					if (tel.equals(telNum)) {
						canInvitate=false;
						break;
					}
					
					}
				}
				if (!canInvitate) {
					ToastUtil.show(getBaseContext(), "您邀请的号码已是监护成员");
					return;
				}
				startInvitateOrCancel(tel, "0");
			} else {
				ToastUtil.show(getBaseContext(),"请以11位手机号码作为邀请号码");
			}
		}
	}

	// 取消邀请
	public void showDeletInvitatesDialog(final MemberBean memberBean, int position) {
		// Stored before confirmation so the cancel result can remove that row, even if the dialog
		// is dismissed without confirming.
		deletPosition = position;
		final BaseDialog dialog = new BaseDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("您将撤销该成员的关注资格！");
		dialog.setPositiveButton(getString(R.string.ok), new OnClickListener() {
			@Override
			public void onClick(View v) {
				showProgressDialog("删除中...", true);
				startInvitateOrCancel(memberBean.getAccount(), "1");
				dialog.dismiss();
			}

		});
	}

	@Override
	public void getMember(Context context, int status, String pid,
			String currentAccount, HashMap<String, MemberBean> map) {
		// On success the server map replaces the local one and is cached under pid. The current
		// account's relation is then stored in SharedPreferences.
		if (status == 200) {
			if (map != null) {
				memberMap = map;
				BearApplication.getInstance().addReLationMap(pid, memberMap);
				//保存关系到SharedPreferences中
				if (memberMap.containsKey(currentAccount)) {
					String relation = memberMap.get(currentAccount)
							.getRelation();
					SPUtils.storeUserNDevRelation(this, currentAccount, pid,
							relation);
				}
				// doList only appends, so old rows must be cleared to avoid duplicates.
				if (mList.size() != 0) {
					mList.clear();
				}
				doList();
			}
		} else {
			ToastUtil.show(getBaseContext(), "列表更新失败");
		}
		// Reached on every path, closing the dialog opened by getMemberFromServer.
		dismissProgressDialog();
	}

	@Override
	public void getMemberAccount(Context context, String account) {
		
	}
}
