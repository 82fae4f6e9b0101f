/*
 * Binds one device's timeline of TimeLineBean rows to a RecyclerView. Rows fall into four view
 * types, chosen by whether the sender matches the stored account and whether the cmd is a plain
 * message or a command. Binding fills in date headers, nicknames, avatars, and read and resend
 * state. For audio commands it finds the local file under Config.recordPath, writes missing
 * lengths to the database, and sets up tap-to-play or download. Playback state is held in
 * isPlaying and currentPlayingPosition, which pick the play animation on each rebind. Resend,
 * download and playback completion are reported to the Handler given to setHandler, so setHandler
 * and setDeviceId should be called before rows are bound or tapped.
 */
package linktop.bw.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kidproject.R;
import com.linktop.oauth.MiscUtil;
import com.zxing.view.MessageWindow;

import java.io.File;
import java.util.ArrayList;

import linktop.bw.activity.BearApplication;
import linktop.bw.fragment.InteractiveFragment;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;

import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.ConvertUtil;
import utils.common.EmotionUtils;
import utils.common.SPUtils;
import utils.common.UserHeadIconUtils;
import utils.db.TimeLineDBManager;
import utils.nets.DownLoadFnRTask;
import utils.objects.TimeLineBean;
import utils.viewholders.InteractiveViewHolder;

/**
 * 互动页面adapter
 */
public class InteractiveAdapter extends RecyclerView.Adapter<InteractiveViewHolder> {
    /**
     * View types: positive values are rows sent by the stored account, negative values are rows
     * from anyone else, including the device, whose by is empty; NOMAL means a hello_lt or voice
     * cmd, COMMAND means any other cmd.
     */
    public static final int FOLLOW_NOMAL = -1;
    public static final int FOLLOW_COMMAND = -2;
    public static final int ADMIN_NOMAL = 1;
    public static final int ADMIN_COMMAND = 2;
    /**
     * These are what codes sent to mHandler: RESTART_LOOP after playback stops, and the two RESEND
     * codes, carrying the row position in arg1, when a failed message of the user's is retried.
     */
    public static final int RESTART_LOOP = -10;
    public static final int RESEND_MSG_RECORD = -11;
    public static final int RESEND_MSG_TEXT = -12;

    private Handler mHandler;
    private Context mContext;
    private ArrayList<TimeLineBean> mList;
    /**
     * Adapter position of the row whose audio is playing, or -1 when none. It is a plain index, so
     * it has to be shifted through setcurrentPosition when rows are inserted above it.
     */
    private int currentPlayingPosition = -1;
    private boolean isPlaying = false;
    private String mPid;
    /**
     * Account read from preferences under "_userI"; any row whose getBy equals it is treated as
     * sent by this user.
     */
    private String mAdminAccount;

    public InteractiveAdapter(Context context) {
        mContext = context;
        // mPid stays null until this is called, yet binding uses it for database updates, avatar
        // paths and names.
        mAdminAccount = SPUtils.getAccountString(mContext, "_userI");
    }

    public void setDeviceId(String deviceId) {
        mPid = deviceId;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    private TimeLineBean getitem(int posiotion) {
        // Returns null for a null or empty list; otherwise the position must be within the list.
        if (mList == null || mList.size() == 0)
            return null;
        else {
            TimeLineBean timeLineBean = mList.get(posiotion);
            return timeLineBean;
        }
    }

    @Override
    public int getItemViewType(int position) {
        String whosMsg = getitem(position).getBy();
        String cmd = getitem(position).getCmd();

        // Example: by equal to the stored account with cmd "voice" gives ADMIN_NOMAL, while an
        // empty by with cmd "sos_record" gives FOLLOW_COMMAND.
        if (whosMsg.equals(mAdminAccount)) {
            if (cmd.equals("hello_lt") || cmd.equals("voice")) {
                return ADMIN_NOMAL;
            } else {
                return ADMIN_COMMAND;
            }
        } else {
            if (cmd.equals("hello_lt") || cmd.equals("voice")) {
                return FOLLOW_NOMAL;
            } else {
                return FOLLOW_COMMAND;
            }
        }
    }

    @Override
    public InteractiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int item = -1;
        if (viewType == FOLLOW_NOMAL) {
            item = R.layout.item_interactive_follow;
        } else if (viewType == ADMIN_NOMAL) {
            item = R.layout.item_interactive_admin;
        } else if (viewType == FOLLOW_COMMAND) {
            item = R.layout.item_interactive_follow_commad;
        } else if (viewType == ADMIN_COMMAND) {
            item = R.layout.item_interactive_admin_command;
        }
        View view = LayoutInflater.from(mContext).inflate(item, viewGroup, false);
        // The layout picked here must match the view type, since the holder and the bind branches
        // both rely on that type.
        InteractiveViewHolder holder = new InteractiveViewHolder(view, viewType, null, null);
        return holder;
    }

    @Override
    public void onBindViewHolder(final InteractiveViewHolder holder, int position) {
        final TimeLineBean timeline = mList.get(position);
        long ts = timeline.getTs();
        final String cmd = timeline.getCmd();
        String by = timeline.getBy();
        // 时间轴日期
        showDate(holder.tvDate, ts, position);
        holder.tvMsg.setText(EmotionUtils.getInstance().convertToEmoj(mContext, timeline.getText()));
        // 2.填充数据
        int itemType = getItemViewType(position);
        // 关系
        showRelationship(holder.tvNickName, by);
        // While a user's message is being sent the spinner shows. The resend button appears only
        // once sending has ended with a failure.
        if (itemType == ADMIN_NOMAL) { // 管理员普通消息
            showOrHideView(holder.ivRecord, cmd.equals("voice"));
            boolean needProgress = timeline.isNeedProgress();
            showOrHideView(holder.progress, needProgress);
            boolean isSendFailfer = timeline.isSendFailer();
            showOrHideView(holder.ibResend, !needProgress && isSendFailfer);
            if (!needProgress && isSendFailfer) {
                doResendClick(holder.ibResend, timeline, position);
            } else {
                // Holders are recycled, so a resend listener left over from another row has to be
                // cleared here.
                holder.ibResend.setOnClickListener(null);
            }
            // 是否已读
            showMessageState(cmd.equals("hello_lt") || cmd.equals("voice"), holder.tvMessageState, timeline.getIsRead());
        } else if (itemType == ADMIN_COMMAND) {// 管理员指令消息
            showOrHideView(holder.ivRecord, cmd.equals("record"));
            boolean needProgress = timeline.isNeedProgress();
            showOrHideView(holder.progress, needProgress);
        } else if (itemType == FOLLOW_NOMAL) {// 关注人普通消息
            showOrHideView(holder.ivRecord, cmd.equals("voice"));
            // For follower rows the send-failure flag works as the read marker: doRecord sets it
            // to true when the clip is played, and that removes the red dot.
            showRedDot(timeline.isSendFailer(), holder.tvLen);
        } else if (itemType == FOLLOW_COMMAND) {// 关注人指令消息
            // Only the three recording commands get the play icon and the unread dot; sos_record
            // also shows the SOS marker.
            if (cmd.equals("record") || cmd.equals("hello_record") || cmd.equals("sos_record")) {
                showOrHideView(holder.ivRecord, true);
                showRedDot(timeline.isSendFailer(), holder.tvLen);
            } else {
                showOrHideView(holder.ivRecord, false);
            }
            showOrHideView(holder.tvSos, cmd.equals("sos_record"));
            boolean needProgress = timeline.isNeedProgress();
            showOrHideView(holder.progress, needProgress);
        }
        // 头像
        showHeadIcon(holder.ivHead, by);

        // The bubble's layout params are edited in place. Each branch below sets width and gravity
        // again, because a recycled holder may still carry a voice row's fixed width.
        ViewGroup.LayoutParams layoutParams = holder.tvMsg.getLayoutParams();
        // voice, record, hello_record and sos_record are the audio commands; every other cmd is
        // bound as text with no length, reload or tap action.
        if (!cmd.equals("voice") && !cmd.equals("record") && !cmd.equals("hello_record") && !cmd.equals("sos_record")) {
            showOrHideView(holder.tvReload, false);
            holder.tvReload.setOnClickListener(null);
            // 3.if !语音消息，隐藏长度 ，普通文字消息
            showOrHideView(holder.tvLen, false);
            // 4.if !语音消息，取消动画监听，动画显示，监听事件去掉
            holder.llMsg.setOnClickListener(null);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
        } else { // 音频
            // textview显示语音时长
            String name = Config.recordPath + timeline.getFn();
            final File res = new File(name);
            final boolean isFileExist = res.exists();
            // The reload hint shows only when no download is in progress and the file is not on
            // disk.
            if (!timeline.isNeedProgress()) {
                if (!isFileExist) { // 如果本地没有文件、显示重新加载
                    showOrHideView(holder.tvReload, true);
                } else {
                    showOrHideView(holder.tvReload, false);
                }
            } else {
                showOrHideView(holder.tvReload, false);
            }
            String tempLen = timeline.getLen();
            // A missing length ("0", empty or null) is measured from the file if it exists and
            // written back to the database, so it is measured only once; without the file the
            // length stays blank.
            if ("0".equals(tempLen) || "".equals(tempLen) || tempLen == null) {
                if (isFileExist) { // 存在，获取长度
                    String auSec = InteractiveFragment.getRecordLen(mContext, name);
                    timeline.setLen(auSec);
                    tempLen = auSec;
                    TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(mPid, timeline); // 更新长度
                } else { // 不存在，显示空长度
                    tempLen = "";
                }
            }
            String message = "";
            if (!"".equals(tempLen)) {
                message = tempLen + "s";
            }
            // tvLen gets no text here. It is shown for every audio row not sent by the user so
            // that it can hold the red dot.
            showOrHideView(holder.tvLen, itemType != ADMIN_NOMAL);
            holder.tvLen.setText("");
            if (cmd.equals("voice")) {
                holder.tvMsg.setText(message);// 先显示长度
                DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
                // 显示语音表示的长度
                if (!"".equals(tempLen)) {
                    // The bubble width grows with duration and has a floor of four units. Example:
                    // "10" at density 2 gives 10*6*2 = 120 px, and "2" is raised to 4, giving 48
                    // px.
                    int length = Integer.valueOf(tempLen);
                    if (length < 4) {
                        length = 4;
                    }
                    layoutParams.width = (int) (length * 6 * dm.density);
                    holder.tvMsg.setGravity(Gravity.CENTER);
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
                }
                // 设置录音长度
                holder.tvMsg.setText(message);
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.tvMsg.setGravity(Gravity.CENTER_VERTICAL);
                // Command recordings keep their text and add the length, for example "text 12s".
                holder.tvMsg.setText(timeline.getText() + " " + message);
            }
            if (itemType == ADMIN_COMMAND || itemType == FOLLOW_COMMAND) {
                // For command rows the play icon depends only on whether the file exists, which
                // overrides the cmd-based visibility set above.
                showOrHideView(holder.ivRecord, isFileExist);
            }
            // 点击录音
            doRecord(timeline, holder.llMsg, holder.ivRecord, position, name, isFileExist);
        }
        // 删除
        deleItme(holder.llMsg, position);
    }

    /**
     * 重新发送消息
     */
    private void doResendClick(ImageButton ibResend, final TimeLineBean timeLineBean, final int position) {
        final String cmd = timeLineBean.getCmd();
        ibResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row switches to the progress state before it is refreshed, so the rebind
                // hides the resend button and shows the spinner; the Handler then does the actual
                // resend for the position in arg1.
                timeLineBean.setSendFailer(false);
                timeLineBean.setNeedProgress(true);
                notifyItemChanged(position);
                Message msg = new Message();
                msg.arg1 = position;
                // Only voice rows are resent as recordings; hello_lt and any other cmd go back as
                // text.
                if ("voice".equals(cmd)) {
                    msg.what = RESEND_MSG_RECORD;
                } else {
                    msg.what = RESEND_MSG_TEXT;
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 是否显示内容已读状态
     */
    private void showMessageState(boolean isSound, TextView tvMessageState, String isRead) {
        if (isSound) {
            // A non-empty isRead value is shown as it is; null or empty hides the label.
            if (!"".equals(isRead) && isRead != null) {
                tvMessageState.setVisibility(View.VISIBLE);
                tvMessageState.setText(isRead);
            } else {
                tvMessageState.setVisibility(View.GONE);
            }
        } else {
            tvMessageState.setVisibility(View.GONE);
        }
    }

    /**
     * 时间轴
     */
    private void showDate(TextView tv, long ts, int position) {
        boolean showDateState = false;
        // The first row always has a date header. Any later row gets one when its ts is at least
        // 300 more than the previous row's, in getTs units: 1000 after 700 shows a header, 1000
        // after 701 does not.
        if (position == 0) {
            showDateState = true;
        } else if (position > 0) {
            TimeLineBean preTimeLineBean = mList.get(position - 1);
            long preTs = preTimeLineBean.getTs();
            long differ = ts - preTs;
            if (differ >= 5 * 60) {
                showDateState = true;
            } else {
                showDateState = false;
            }
        }
        showOrHideView(tv, showDateState);
        if (showDateState) {
            String date = ConvertUtil.convertToTimelineDate(ts);
            tv.setText(date);
        }
    }

    /**
     * 显示头像
     */
    private void showHeadIcon(ImageView ivHead, String byWho) {
        boolean sos = false;
        int defaultIconResID = R.drawable.icon_head_baby_default;
        String filePath;
        // 有账户信息
        if (!"".equals(byWho) && byWho != null) {
            // A sender's avatar file is named after the number that MiscUtil.getNumber extracts
            // from the account.
            filePath = Config.imagePath + MiscUtil.getNumber(byWho);// 取发送者自己的头像
        } else {
            sos = true;
            filePath = Config.imagePath + mPid;// 设备发送，取设备图像
        }
        File file = new File(filePath);
        if (file.exists()) { // 本地有头像文件
            Bitmap bitmapHead = BitmapFactory.decodeFile(filePath);
            // If an image file exists but does not decode, the fallback is the same as when there
            // is no file: the default icon for the device, or the per-sender icon from
            // UserHeadIconUtils.
            if (bitmapHead == null) { // 解码失败，取默认头像
                int subIconResID = sos ? defaultIconResID : UserHeadIconUtils.newInstance(mContext).getIcon(byWho);
                bitmapHead = BitmapFactory.decodeResource(mContext.getResources(), subIconResID);
            }
            ivHead.setImageBitmap(bitmapHead);
        } else { // 图片为空，取拟人化头像
            int iconResourseID = sos ? defaultIconResID : UserHeadIconUtils.newInstance(mContext).getIcon(byWho);
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), iconResourseID);
            ivHead.setImageBitmap(bitmap);
        }
    }

    /**
     * 删除操作
     */
    private void deleItme(LinearLayout llMsg, int position) {
        // The position is captured at bind time; a full refresh after a deletion rebinds every
        // row, which keeps the captured positions current.
        final int intemPos = position;
        llMsg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showMessageDialog(intemPos);// 弹出删除对话框
                return true;
            }
        });
    }

    /**
     * 删除确认对话框
     */
    private void showMessageDialog(int pos) {
        final int deletePos = pos;
        final BaseDialog dialog = new BaseDialog(mContext);
        dialog.setTitle(R.string.comment);
        dialog.setMessage(R.string.comment_detail);
        dialog.setNegativeButton(null);
        dialog.setPositiveButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the row is removed so that currentPlayingPosition
                // cannot point at a row that has moved up. The Handler is also sent RESTART_LOOP.
                if (isPlaying) {
                    releaseRecord(true, true);
                }
                // Removal is by object, and the same bean is then deleted from the device's table
                // in the database.
                TimeLineBean timeLineBean = mList.get(deletePos);
                mList.remove(timeLineBean);
                // A full refresh is needed because the click listeners on the following rows
                // captured positions that are now off by one.
                notifyDataSetChanged();
                TimeLineDBManager.getInstance(mContext).delete(mPid, timeLineBean);
                dialog.dismiss();
            }
        });
    }

    /**
     * 播放录音
     */
    private void doRecord(final TimeLineBean timeLineBean, LinearLayout llMsg, ImageView ivRecord, final int position, final String recordPath, boolean isFileExist) {
        final String by = timeLineBean.getBy();
        final boolean needProgress = timeLineBean.isNeedProgress();
        AnimationDrawable animPlay = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_play);
        final boolean fileIsExist = isFileExist;
        // The animated drawable only plays on the row that matches currentPlayingPosition; all
        // other rows show the static frame.
        if (position == currentPlayingPosition) {
            ivRecord.setImageDrawable(animPlay);
            animPlay.start();
        } else {
            ivRecord.setImageResource(R.drawable.anim_play_2);
        }
        llMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageWindow.stopRecordAnim();
                // With no local file, a tap shows a toast while a fetch is already in progress.
                // Otherwise it starts DownLoadFnRTask, which reports to the same Handler.
                if (!fileIsExist) {
                    if (needProgress) {
                        ToastUtil.show(mContext, "语音获取中...");
                    } else {
                        TimeLineBean timeline = mList.get(position);
                        notifyItemChangeState(position);
                        DownLoadFnRTask task = new DownLoadFnRTask(mContext, mPid, timeline);
                        task.setHandler(mHandler);
                        task.execute();
                    }
                } else {
                    // Playing a follower's clip marks it read by setting the flag that showRedDot
                    // checks, and saves that to the database.
                    if (!by.equals(mAdminAccount)) { // 关注人的消息播放后标记为已读并更新数据库
                        TimeLineBean timelineBean = mList.get(position);
                        timelineBean.setSendFailer(true);
                        TimeLineDBManager.getInstance(mContext).updateUploadRcordMessage(mPid, timelineBean);
                    }
                    // Tapping the clip that is currently playing stops it; tapping any other clip
                    // starts that one instead.
                    if (position == currentPlayingPosition && isPlaying) {
                        releaseRecord(true, true);
                    } else {
                        isPlaying = true;
                        AudioUtils.newIntance().playAudio(mContext, recordPath);
                        // Refreshing the old row stops its animation and refreshing the new one
                        // starts it, because doRecord chooses the drawable by comparing with
                        // currentPlayingPosition.
                        notifyItemChanged(currentPlayingPosition);
                        currentPlayingPosition = position;
                        notifyItemChanged(currentPlayingPosition);
                        // The listener is attached after playAudio. On natural completion the
                        // state is cleared without releasing the player, and the Handler is asked
                        // to continue.
                        AudioUtils.mediaplayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                releaseRecord(false, true);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 更新数据集
     */
    public void setList(ArrayList<TimeLineBean> list) {
        // The list is stored by reference, so later changes made by the caller show up on the next
        // refresh.
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * 偏移当前正在播放的position
     *
     * @param num 偏移量
     */
    public void setcurrentPosition(int num) {
        // Shifts the playing index by num when rows are added above it, for example from 3 to 5
        // when two rows are inserted. With nothing playing (-1) it does nothing.
        if (currentPlayingPosition != -1) {
            currentPlayingPosition = currentPlayingPosition + num;
        }
    }

    /**
     * 设置当前播放的pos
     */
    public void setcurrentPlayingPos(int playingPos) {
        // Only moves an existing playing index; it cannot start tracking from -1.
        if (currentPlayingPosition != -1) {
            currentPlayingPosition = playingPos;
        }
    }

    /**
     * 获得当前播放的pos
     */
    public int getcurrentPlayingPos() {
        return currentPlayingPosition;
    }


    /**
     * 设置接收状态更新消息的Handler
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * 通知列表状态更新
     */
    public void notifyItemChangeState(int position) {
        // Ignores positions past the end of the list, for example when a download finishes for a
        // row that has since been deleted.
        if (mList != null && position < mList.size()) {
            TimeLineBean timeLineBean = mList.get(position);
            timeLineBean.setNeedProgress(false);
            notifyItemChanged(position);
        }
    }

    /**
     * @return the isPlaying
     */
    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * 停止播放并刷新动画
     *
     * @param turnRight     是否释放播放器
     * @param needContinue 是否往下继续播放
     */
    public void releaseRecord(boolean turnRight, boolean needContinue) {
        // Clearing isPlaying and the index and then refreshing every row stops any play animation
        // that is showing. turnRight decides whether the shared player is also released.
        if (isPlaying) {
            if (turnRight) {
                AudioUtils.newIntance().MediaplayerRelease();
            }
            isPlaying = false;
            currentPlayingPosition = -1;
            notifyDataSetChanged();
        }
        // RESTART_LOOP is sent even when nothing was playing, so mHandler has to be set before
        // this is called.
        if (needContinue) {
            mHandler.sendEmptyMessage(RESTART_LOOP);
        }
    }

    private void showOrHideView(View view, boolean isVisibBool) {
        if (isVisibBool) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 显示语音时间上方红点
     */
    private void showRedDot(boolean isRead, TextView tvLen) {
        // true hides the drawable and false puts the oval dot above the length text.
        if (isRead) {
            tvLen.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            tvLen.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.shape_oval, 0, 0);
        }
    }

    /**
     * 昵称
     *
     * @param tvNickName
     * @param who        发送者
     */
    private void showRelationship(TextView tvNickName, String who) {
        if (tvNickName != null) {
            // An empty or null sender is the child, shown by the child's name for this device;
            // anyone else is shown by their relation to it.
            if ("".equals(who) || who == null) { // 为空是发送者是宝贝
                String nameOfkid = BearApplication.getInstance().getNameOfkid(mPid);
                tvNickName.setText(nameOfkid);
            } else {
                String relation = BearApplication.getInstance().getRelation(mPid, who);
                tvNickName.setText(relation);
            }
        }
    }

}
