/*
 * Shows a watch's contact list and lets the user add, rename or delete editable whitelist entries,
 * queue those changes and upload them. The list comes from the member map cached in
 * BearApplication or from GetMemberTask, whose getMember callback feeds doList. doList sorts the
 * map into mList and hands it to ContactsAdapter. Edit and delete dialogs change mList locally and
 * append pending changes to syncList. startSyncList sends syncList with EditWhiteListTask, and
 * editResult then refetches from the server. Leaving the screen while syncList is non-empty goes
 * through showExistDialog.
 */
package linktop.bw.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import linktop.bw.adapters.ContactsAdapter;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.CheckUtil;
import utils.common.LogUtils;
import utils.common.PidJudgeUtils;
import utils.common.SPUtils;
import utils.nets.EditWhiteListTask;
import utils.nets.GetMemberTask;
import utils.objects.MemberBean;
import utils.viewholders.BaseViewHolder;

@SuppressLint("InflateParams") public class ContactsActivity extends BaseActivity
        implements GetMemberTask.OnGetMembers, View.OnClickListener, EditWhiteListTask.OnCallBackResult,
        BaseViewHolder.RecyclerItemLongClickListener {

    /**
     * Members are looked up by account string: getMember reads the current account's entry, and
     * editResult removes or puts by getAccount().
     */
    private HashMap<String, MemberBean> memberMap;
    /**
     * Display order built by doList: the flag 0/2 member, the flag 1 member, non-editable flag 4
     * members, then editable whitelist entries. Entries added by the edit dialog are appended at
     * the end.
     */
    private ArrayList<MemberBean> mList = new ArrayList<>();
    private ContactsAdapter mAdapter;
    private BaseDialog dialog;
    /**
     * Number of leading rows that are not editable whitelist entries; the adapter uses it to split
     * the two regions.
     */
    private int unWhiteSize;
    /**
     * Pending uploads in order: action 2 marks an added or replacement entry, and action 1 marks a
     * deletion. A non-empty list makes back and toolbar navigation ask before leaving.
     */
    private ArrayList<MemberBean> syncList = new ArrayList<>();
    /**
     * Capacity: 20, or the current list size when that is larger. AddContact refuses to add once
     * mList.size() reaches it.
     */
    private int maxSize;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_contact_list);
        initTitleBar();

        RecyclerView rvContact = (RecyclerView) findViewById(R.id.recycler_contacts);
        findViewById(R.id.btn_sync_list).setOnClickListener(this);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        rvContact.setLayoutManager(llm);
        rvContact.setItemAnimator(new DefaultItemAnimator());
        rvContact.setHasFixedSize(true);
        mAdapter = new ContactsAdapter(this);
        mAdapter.setOnItemLongClickListener(this);
        rvContact.setAdapter(mAdapter);

        // 获取手表绑定者关系
        memberMap = BearApplication.getInstance().getMemberMap();
        // A non-empty cached map is drawn at once and then refreshed from the server. A null or
        // empty map waits for the server result.
        if (memberMap != null) {
            if (memberMap.size() != 0) {// 本地有家庭关系列表(用在第二次进入)
                doList();
                getMemberFromServer(); // 从服务器获取
            } else {
                getMemberFromServer(); // 从服务器获取
            }
        } else {
            LogUtils.e("getMemberFromServer", "memberMap is null");
            getMemberFromServer(); // 初次进来,memberMap必为 null,则向服务器要
        }

    }

    private void initTitleBar() {
        // This listener finishes the screen only when nothing is pending; otherwise
        // showExistDialog offers to sync or quit.
        setToolbar(-1, -11, "default", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (syncList.size() != 0) {
                    showExistDialog();
                } else {
                    finish();
                }
            }
        });

        setToolbar(0, 0, "通讯录", null);
        setToolbar(1, R.drawable.icon_add_contact, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddContact();
            }
        });
    }

    protected void AddContact() {
        // 部分手表不支持添加联系人
        if (PidJudgeUtils.isAnHuiTel(BearApplication.deviceId)
                || PidJudgeUtils.isPT33(BearApplication.deviceId)) {
            ToastUtil.show(getBaseContext(), "您的手表不支持添加通讯录");
            return;
        }
        // Only support values 1 and 3 allow adding; any other value shows the same unsupported
        // toast as the two excluded models.
        int support = BearApplication.getInstance()
                .getDeviceSupport(BearApplication.deviceId); // 该设备是否支持手表通讯录功能
        if (support == 1 || support == 3) {
            // With 20 entries and maxSize 20, the add dialog is refused as full.
            if (mList.size() < maxSize) {
                showEditMembersDialog("添加", null, -1);
            } else {
                ToastUtil.show(getBaseContext(), "通讯录列表已满");
            }
        } else {
            ToastUtil.show(getBaseContext(), "您的手表不支持添加通讯录");
        }
    }

    /**
     * 把返回的通讯录列表按flag整理好
     */
    private void doList() {
        Set<String> set = memberMap.keySet();
        Iterator<String> iter = set.iterator();
        MemberBean firBean = null;
        MemberBean secBean = null;
        ArrayList<MemberBean> member = new ArrayList<>();
        ArrayList<MemberBean> white = new ArrayList<>();
        // 把白名单和成员提取出来
        while (iter.hasNext()) {
            String key = iter.next();
            MemberBean memberBean = memberMap.get(key);
            // Only flags 0, 1, 2 and 4 are kept. If several entries share flag 0/2 or flag 1, the
            // last one iterated wins, and entries with any other flag are dropped.
            int flag = memberBean.getFlag();
            if (flag == 0 || flag == 2) {
                firBean = memberBean;
            } else if (flag == 1) {
                secBean = memberBean;
            } else if (flag == 4) {
                boolean canEdit = memberBean.isCanEdit();
                if (canEdit) {
                    white.add(memberBean);
                } else {
                    member.add(memberBean);
                }
            }
        }
        // 去除与成员重复的元素，删除后从头重新检查
        int whiteSize = white.size();
        if (whiteSize != 0) {
            // Setting i to -1 after a removal makes the loop's i++ restart at index 0. Example:
            // white [A, B] where B's number equals secBean's: B is removed, then A is checked
            // again from the start. Numbers are compared after MiscUtil.getNumber is applied to
            // both sides.
            for (int i = 0; i < white.size(); i++) {
                MemberBean whiteBean = white.get(i);
                String whiteNum = MiscUtil.getNumber(whiteBean.getAccount());
                if (firBean != null) {
                    String firNum = MiscUtil.getNumber(firBean.getAccount());
                    if (firNum.equals(whiteNum)) {
                        white.remove(i);
                        i = -1;
                        continue;
                    }
                }
                if (secBean != null) {
                    String secNum = MiscUtil.getNumber(secBean.getAccount());
                    if (secNum.equals(whiteNum)) {
                        white.remove(i);
                        i = -1;
                        continue;
                    }
                }
                int memberSize = member.size();
                if (memberSize != 0) {
                    for (int j = 0; j < memberSize; j++) {
                        MemberBean memberBean = member.get(j);
                        String memberNum = MiscUtil.getNumber(memberBean.getAccount());
                        if (memberNum.equals(whiteNum)) {
                            white.remove(i);
                            i = -1;
                            // The break leaves only the inner member loop; the outer loop then
                            // resumes at index 0 because i was reset.
                            break;
                        }
                    }
                }
            }
        }

        // firBean and secBean are inserted even when null so addAll(2, ...) has a valid index. The
        // two remove(null) calls then drop those placeholders, since each call removes the first
        // null it finds. This relies on mList being empty on entry, which getMember ensures by
        // clearing it.
        mList.add(0, firBean);
        mList.add(1, secBean);
        mList.addAll(2, member);
        mList.remove(null);
        mList.remove(null);
        // Example: both special members present and 3 non-editable members give unWhiteSize 5.
        // With 2 whitelist entries, mList has 7 rows, maxSize is 20, and the adapter gets 5 and
        // 15.
        unWhiteSize = mList.size(); // 不包括白名单的其他人数目
        mList.addAll(mList.size(), white);
        mList.remove(null);
        // A server list of 23 entries makes maxSize 23, so adding is refused until rows are
        // deleted.
        if (mList.size() > 20) {
            maxSize = mList.size();
        } else {
            maxSize = 20;
        }
        mAdapter.setUnWhiteSize(unWhiteSize, maxSize - unWhiteSize);
        mAdapter.setList(mList);
    }

    private void getMemberFromServer() {
        // The progress dialog is shown before the device id check, so the early return must
        // dismiss it.
        showProgressDialog("获取通讯录列表...", true);
        if ("".equals(BearApplication.deviceId) || BearApplication.deviceId == null) {
            ToastUtil.show(getBaseContext(), "列表获取失败");
            dismissProgressDialog();
            return;
        }
        // The request runs asynchronously; its result arrives in getMember.
        GetMemberTask task = new GetMemberTask(getBaseContext(), BearApplication.deviceId);
        task.setOnGetMembers(this);
        task.execute();
    }

    @Override public void getMember(Context context, int status, String pid, String currentAccount,
            HashMap<String, MemberBean> map) {
        // On success the map replaces the local one, is cached in BearApplication under the watch
        // id, and the current account's relation is stored in preferences. syncList is left
        // untouched.
        if (status == 200) {
            memberMap = map;
            BearApplication.getInstance().addReLationMap(pid, memberMap);

            MemberBean memberBean = memberMap.get(currentAccount);
            if (memberBean != null) {
                String relation = memberBean.getRelation();
                SPUtils.storeUserNDevRelation(context, currentAccount, pid, relation);
            }

            // mList is cleared because doList inserts at fixed indexes 0 and 1 and appends from
            // there.
            if (mList.size() != 0) {
                mList.clear();
            }
            doList();
        } else {
            ToastUtil.show(getBaseContext(), "列表获取失败");
        }
        // Reached on both branches, so the dialog from getMemberFromServer is always closed.
        dismissProgressDialog();
    }

    @Override public void getMemberAccount(Context context, String account) {

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_sync_list:
            startSyncList(true);
            break;
        }
    }

    // 开始上传列表
    private void startSyncList(boolean needProgress) {
        // With nothing pending, no request is sent and only a toast appears.
        if (syncList.size() == 0) {
            ToastUtil.show(getBaseContext(), "当前通讯录已是最新的");
        } else {
            if (needProgress) {
                showProgressDialog("同步中...", true);
            }
            String pid = BearApplication.deviceId;
            EditWhiteListTask task = new EditWhiteListTask(getBaseContext(), pid);
            // The whole syncList is sent in one request; editResult handles the response.
            task.setParams(syncList);
            task.setOnCallBackResult(this);
            task.execute();
        }
    }

    // 显示添加或修改手表号码的dialog
    public void showEditMembersDialog(String posText, final MemberBean bean, final int position) {
        // A null bean means add mode with position -1, so the name-duplicate check below applies
        // to every row. A non-null bean edits the row at position.
        dialog = new BaseDialog(this);
        View inflate = LayoutInflater.from(this).inflate(R.layout.layout_add_contact, null);
        final EditText etName = (EditText) inflate.findViewById(R.id.et_name);
        final EditText etTelNum = (EditText) inflate.findViewById(R.id.et_tel_num);
        CheckUtil.insertLimit(etName, 5);
        CheckUtil.insertLimit(etTelNum, 12);
        if (bean != null) {
            dialog.setTitle("修改成员信息");
            etName.setText(bean.getRelation());
            etTelNum.setText(bean.getAccount());
        } else {
            dialog.setTitle("添加手表通讯录");
        }
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(posText, new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Checks run in order: illegal characters, empty name, then a number shorter than
                // 9 characters. Only the first failure is reported, and the dialog stays open.
                String inserName = etName.getText().toString();
                String inserNum = etTelNum.getText().toString();
                boolean charIllegal = CheckUtil.isCharIllegal(inserName);
                if (charIllegal) {
                    ToastUtil.show(getBaseContext(), "输入包含非法字符,请重新输入");
                    return;
                }
                if (inserName.length() == 0) {
                    ToastUtil.show(getBaseContext(), "名字不能为空");
                    return;
                }
                if (inserNum.length() < 9) {
                    ToastUtil.show(getBaseContext(), "请输入9~12位的号码");
                    return;
                }
                // 判断是否存在
                int size = mList.size();
                // Every row is checked. A row matching both name and number is rejected outright.
                // A number match is rejected only when adding, and a name match is ignored for the
                // row being edited. Example: renaming row 4 keeps its own name without a clash at
                // i == 4.
                for (int i = 0; i < size; i++) {
                    MemberBean memberBean = mList.get(i);
                    String name = memberBean.getRelation();
                    String account = MiscUtil.getNumber(memberBean.getAccount());
                    if (inserNum.equals(account) && inserName.equals(name)) {
                        ToastUtil.show(getBaseContext(), "该成员已存在");
                        return;
                    }
                    if (bean == null) {// 修改号码时不判断此项
                        if (inserNum.equals(account)) {
                            ToastUtil.show(getBaseContext(), "该号码已存在");
                            return;
                        }
                    }
                    if (i != position) {// 修改姓名时不判断此项
                        if (inserName.equals(name)) {
                            ToastUtil.show(getBaseContext(), "名字重复了，换一个吧");
                            return;
                        }
                    }
                }
                boolean needDelete;
                if (bean != null) {
                    if (bean.getAccount().equals(inserNum) &&
                            bean.getRelation().equals(inserName)) {
                        dialog.dismiss(); // 没有修改，直接退出
                        return;
                    }
                    // A name-only change queues no deletion, just the new entry. A changed number
                    // also queues a delete of the old entry.
                    needDelete = !bean.getAccount().equals(inserNum); // true:修改号码
                } else {
                    needDelete = true;
                }
                MemberBean newBean = new MemberBean();
                newBean.setRelation(inserName);
                newBean.setAccount(inserNum);
                newBean.setCanEdit(true);
                newBean.setFlag(4);
                newBean.setAction(2);
                // In add mode bean is null, so this removal changes nothing. The new entry is
                // always appended, which places it in the whitelist region. maxSize is not
                // recomputed here.
                mList.remove(bean); // 移除被修改的数据
                mList.add(newBean);
                if (bean != null && needDelete) {// 添加删除字段到list
                    // The old entry is queued as a deletion before its replacement, so the upload
                    // carries the delete first.
                    bean.setAction(1);
                    syncList.add(bean);
                }
                syncList.add(newBean); // 添加新增信息到list
                dialog.dismiss();

                mAdapter.setList(mList);
            }
        });
        dialog.setCustomView(inflate);
    }

    @Override public void onItemLongClick(View view, int position) {
        // Only editable entries open the delete dialog; long-pressing any other row does nothing.
        final MemberBean bean = mList.get(position);
        boolean canEdit = bean.isCanEdit();
        if (canEdit) { // 白名单可以修改
            dialog = new BaseDialog(this);
            dialog.setTitle("提示");
            dialog.setMessage("成员(" + bean.getRelation() + ")将从通讯列表里删除！");
            dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setPositiveButton(getString(R.string.delete), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An entry still waiting in syncList was never uploaded, so dropping it from
                    // syncList cancels it. If it renamed a contact already on the server, a delete
                    // is queued for that contact as well.
                    if (syncList.contains(bean)) {
                        syncList.remove(bean);
                        // The server copy is looked up by account in memberMap. Only when that
                        // copy exists and is editable is a delete re-queued.
                        MemberBean stored = memberMap != null ? memberMap.get(bean.getAccount()) : null;
                        if (stored != null && stored.isCanEdit()) {
                            bean.setAction(1);
                            syncList.add(bean);
                        }
                    } else {
                        bean.setAction(1);
                        syncList.add(bean);
                    }
                    mList.remove(bean);
                    // maxSize follows the same rule as in doList, so deleting from 23 rows leaves
                    // a capacity of 22.
                    if (mList.size() > 20) {
                        maxSize = mList.size();
                    } else {
                        maxSize = 20;
                    }
                    mAdapter.setList(mList);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the activity open while the dialog decides
        // whether to sync or quit.
        if (keyCode == KeyEvent.KEYCODE_BACK && syncList.size() != 0) {
            showExistDialog();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override public void editResult(int status, String resp) {
        LogUtils.wtf("status:" + status, "resp:" + resp);
        // On success each queued entry is applied to memberMap by account: action 1 removes it,
        // and any other action stores it. The queue is then cleared and the list refetched, and
        // getMember replaces memberMap with the server's map. On failure syncList is kept, so a
        // later sync resends the same changes.
        if (status == 200) {// 上传成功
            int size = syncList.size();
            for (int i = 0; i < size; i++) {
                MemberBean memberBean = syncList.get(i);
                if (memberBean.getAction() == 1) {
                    memberMap.remove(syncList.get(i).getAccount());
                } else {
                    memberMap.put(memberBean.getAccount(), memberBean);
                }
            }
            syncList.clear();
            showProgressDialog("更新通讯录列表...", true);
            getMemberFromServer();// 保存好关系之后要重新从服务器获取号码
        } else {
            ToastUtil.show(getBaseContext(), "同步失败");
            dismissProgressDialog();
        }
    }

    private void showExistDialog() {
        dialog = new BaseDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("通讯录列表已改变，仍然不同步退出吗？");
        // Quitting discards syncList with the activity. Syncing starts the upload but does not
        // close the screen.
        dialog.setNegativeButton("退出", new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("同步", new View.OnClickListener() {
            @Override public void onClick(View v) {
                startSyncList(true);
                dialog.dismiss();
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        // The analytics agent is told of each resume and pause so its session tracking stays
        // paired.
        MobclickAgent.onResume(this);
    }

    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
