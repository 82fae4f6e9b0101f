/*
 * Runs a screen where the user sets a heart target with a wish, awards hearts one tap at a time,
 * and pushes the new count to the watch by SMS. State lives in totHearts, currentHeart and
 * awardTarget, and getState derives the task state from them, which drives both click handling and
 * refreshUI. Values are first read from SharedPreferences through SPUtils, then replaced by the
 * server's copy when GetAwardInfoFileTask reports code 200. Saving goes through
 * SetAwardInfoFileTask, whose success callback may call sendSms, and SmsResultReceiver then
 * reports the send result back to sendSmsResult. oldCurrentHeart holds the last confirmed count,
 * so any cancelled or failed send restores currentHeart from it.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.kidproject.R;

import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.activity.BearApplication;
import linktop.bw.broadcast.SmsResultReceiver;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;
import linktop.bw.uis.WaveView;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.TelUtils;
import utils.common.TextSpanUtls;
import utils.nets.AddHeartsTask;
import utils.nets.GetAwardInfoFileTask;
import utils.nets.SetAwardInfoFileTask;
import utils.objects.ProfileBean;

@SuppressLint("InflateParams")
public class AwardCodeFragment extends BaseFragment implements View.OnClickListener, AddHeartsTask.OnAddHeartsResult,
        GetAwardInfoFileTask.OnGetAwardInfoCallBack, SetAwardInfoFileTask.OnUpdateAwardInfo,
        SmsResultReceiver.OnSmsResult {

    private static final String TAG = AwardCodeFragment.class.getSimpleName();
    /**
     * Task states computed by getState from totHearts, currentHeart and awardTarget. onClick and
     * refreshUI both switch on them, and any other value falls through to their empty default
     * branch.
     */
    private static final int TAGET_DOING = 1;
    private static final int TARGET_DONE = 2;
    private static final int TARGE_UNSET = 0;
    private LinearLayout targetLayout;
    private TextView tvTargetNum;
    private TextView tvTargetText;
    private TextView tvHeartNum;
    private TextView tvHearPerc;
    private TextView tvComeOn;
    /**
     * Seek bar value of the open target dialog. It is copied into totHearts only when that
     * dialog's confirm button passes validation.
     */
    private float getProgress;
    private WaveView waveHeart;
    private Button btnAddHeart;
    private String awardTarget = "";
    /**
     * Target heart count. A zero here, together with currentHeart 0 and an empty awardTarget,
     * means no task is set. It is a float because SPUtils and the network callbacks supply floats.
     */
    private float totHearts = 0;
    private float currentHeart = 0;
    private BaseDialog dialog;
    private TranslateAnimation ta;
    /**
     * Hearts added since the last addHeartResult. On a failure result this many are subtracted
     * from currentHeart, and the counter is then reset to 0.
     */
    private int addCountOnce;
    /**
     * Pending 3-second timer that raises the SMS prompt after the last tap. It is null when no
     * prompt is pending.
     */
    private Timer mTimer;
    private BaseDialog baseDialog;
    /**
     * True from a tap until the timer fires. While true, finish() discards the unsent hearts and
     * the exchange dialog is not built.
     */
    private boolean isTimering;
    /**
     * Last count known to be on the watch: the loaded value, or the count at a successful SMS.
     * Cancel and failure paths restore currentHeart from it.
     */
    private float oldCurrentHeart = 0;
    private int colorPink;
    /**
     * Set between onResume and onPause. refreshUI touches views only while this is true.
     */
    private boolean isUIalive;
    /**
     * Marks that mTimer was already cancelled by onPause or by the timer task itself, so the next
     * tap only drops the reference instead of cancelling it again.
     */
    private boolean isTimerCanecl;
    private String simCode;
    private SmsResultReceiver mSmsResultReceiver;
    /**
     * Set by onPause when a pending prompt was cut off, so onStart can raise that prompt again.
     */
    private boolean smsNoSend;

    @Override
    public void onAttach(Activity activity) {
        // The color is resolved from the activity's resources before super.onAttach. Every span
        // built later uses this value.
        colorPink = activity.getResources().getColor(R.color.color_pink);
        super.onAttach(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_award, container, false);
        targetLayout = (LinearLayout) view.findViewById(R.id.ll_target_layout);
        tvTargetNum = (TextView) view.findViewById(R.id.tv_target_num);
        tvTargetText = (TextView) view.findViewById(R.id.tv_target_text);
        tvHeartNum = (TextView) view.findViewById(R.id.tv_heart_num);
        tvHearPerc = (TextView) view.findViewById(R.id.tv_heart_percent);
        tvComeOn = (TextView) view.findViewById(R.id.tv_come_on);
        waveHeart = (WaveView) view.findViewById(R.id.wave_heart);
        btnAddHeart = (Button) view.findViewById(R.id.btn_add_heart);
        btnAddHeart.setOnClickListener(this);
        // This runs before onResume, so isUIalive is still false and the refreshUI inside it draws
        // nothing. onResume draws the loaded values.
        getAwardInfoFromLocal();
        // The server call starts with the local values. A code 200 reply overwrites them and
        // writes them back to SharedPreferences.
        getAwardInfoFromServer();

        simCode = BearApplication.simCode;
        mSmsResultReceiver = new SmsResultReceiver();
        IntentFilter intentFilter = mSmsResultReceiver.getIntentFilter();
        mSmsResultReceiver.setOnSendSmsResultListener(this);
        // The receiver is registered on the activity here and unregistered in onDestroy. Its
        // results arrive in sendSmsResult.
        getActivity().registerReceiver(mSmsResultReceiver, intentFilter);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // The flag is cleared before the prompt is raised, so the prompt comes back once per
        // interrupted timer.
        if (smsNoSend) {
            smsNoSend = false;
            showSenSmsDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag must be set before refreshUI, or refreshUI would skip drawing.
        isUIalive = true;
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A pending timer is dropped rather than left to fire while paused. smsNoSend defers its
        // prompt to the next onStart.
        if (mTimer != null) {
            smsNoSend = true;
            mTimer.cancel();
            mTimer = null;
            isTimering = false;
            isTimerCanecl = true;
        }
        isUIalive = false;
    }

    public void finish() {
        // Hearts tapped inside the open 3-second window were never sent, so currentHeart falls
        // back to the confirmed count before the activity closes.
        if (isTimering) {
            currentHeart = oldCurrentHeart;
            isTimering = false;
        }
        getActivity().finish();
    }

    @Override
    public void onClick(View view) {
        // A tap sets a target when none exists, adds a heart while the task is in progress, and
        // offers the exchange when the target is reached.
        int state = getState();

        switch (state) {
            case TARGE_UNSET:
                showSettingTargetDialog((int) totHearts);
                break;

            case TAGET_DOING:
                addHeartOnce();
                break;

            case TARGET_DONE:
                showExchangeAwardDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 添加一个爱心，3秒内无新操作则提示发送短信
     */
    private void addHeartOnce() {
        // Only the local count changes here. The watch is updated later, through the prompt that
        // the timer raises.
        currentHeart++;
        addCountOnce++;
        animateComeOn();

        refreshUI();
        isTimering = true;

        // The previous timer is dropped either way, so only one countdown is live. Taps at 0 s, 1
        // s and 2 s give one prompt at about 5 s.
        if (isTimerCanecl) {
            mTimer = null;
            LogUtils.e("btn", "isCancel");
            isTimerCanecl = false;
        } else if (!isTimerCanecl && mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            LogUtils.e("btn", "!isCancel && timer != null");
        }

        mTimer = new Timer();
        mTimer.schedule(new AddHeartTimerTask(), 3 * 1000);
    }

    /**
     * 添加爱心动画
     */
    private void animateComeOn() {
        // The animation is built once and reused. Each tap restarts it on the same label, which is
        // shown at start and hidden at end.
        if (ta == null) {
            ta = new TranslateAnimation(0, 0, 0, -100);
            ta.setDuration(1000);
            ta.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    tvComeOn.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    tvComeOn.setVisibility(View.GONE);
                }
            });
        }
        tvComeOn.startAnimation(ta);
    }

    public void showSenSmsDialog() {
        // A new prompt is built only when none exists or the last one is no longer showing, so
        // repeated calls do not stack dialogs.
        if (baseDialog == null || !baseDialog.isShowing()) {
            baseDialog = new BaseDialog(getActivity());
            baseDialog.setTitle("提示");
            baseDialog.setMessage("邦邦熊将调用手机短信功能来更新手表的爱心数量，" + "确定发送吗？");
            baseDialog.setPositiveButton("发送", new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The save runs with sendSms true. The SMS itself goes out only after
                    // setAwardInfoResult reports success.
                    updateAwardInfoFile(true);
                    baseDialog.dismiss();
                }
            });
            baseDialog.setNegativeButton(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Declining the send drops the unsent taps and restores the last confirmed
                    // count.
                    currentHeart = oldCurrentHeart;
                    refreshUI();
                    baseDialog.dismiss();
                }
            });
        }
    }


    /**
     * Sends the three current values to SetAwardInfoFileTask. The sendSms flag comes back in
     * setAwardInfoResult, where it decides whether an SMS follows.
     */
    protected void updateAwardInfoFile(boolean sendSms) {
        SetAwardInfoFileTask task = new SetAwardInfoFileTask(getActivity(), sendSms);
        task.setAwardInfo(totHearts, currentHeart, awardTarget);
        task.setOnUpdateAwardInfoCallBack(AwardCodeFragment.this);
        task.execute();
    }

    /**
     * 根据目标与当前爱心数判断任务状态
     */
    private int getState() {
        // DOING is the default for any combination the two checks do not match. For example, total
        // 5, current 5 and target "toy" gives DONE, while total 5, current 2 gives DOING.
        int state = TAGET_DOING;
        if (totHearts == 0 && currentHeart == 0 && "".equals(awardTarget)) {
            state = TARGE_UNSET;
        } else if ((totHearts != 0 && currentHeart != totHearts) && !"".equals(awardTarget)) {
            state = TAGET_DOING;

        } else if (totHearts != 0 && currentHeart == totHearts && !"".equals(awardTarget)) {
            state = TARGET_DONE;
        }

        return state;
    }


    private void refreshUI() {
        int state = getState();
        // getState runs even when views are not live. Only the drawing is skipped.
        if (isUIalive) {
            switch (state) {
                case TARGE_UNSET:
                    unsetUi();
                    break;

                case TAGET_DOING:
                    doingUi();
                    break;

                case TARGET_DONE:
                    doneUi();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 设定爱心目标
     *
     * @param progress seekBar的当前值
     */
    private void showSettingTargetDialog(int progress) {
        // The dialog field is shared by every dialog here except the SMS prompt, so it always
        // refers to the last one built.
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("设定奖励目标");
        dialog.setCancelable(false);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_target_setting, null, false);
        final TextView tvTarget = (TextView) view.findViewById(R.id.tv_target);
        SeekBar seekTarget = (SeekBar) view.findViewById(R.id.sb_target);
        final TextInputLayout tiTarget = (TextInputLayout) view.findViewById(R.id.et_taget);
        final EditText etTarget = tiTarget.getEditText();
        CheckUtil.setOnInputLayoutHintChange(tiTarget, etTarget, "满足宝贝一个愿望吧");
        CheckUtil.insertLimit(etTarget, 10);

        seekTarget.setProgress(progress);
        getProgress = progress;
        etTarget.setText(awardTarget);
        etTarget.setSelection(awardTarget.length());

        String str = String.format(getString(R.string.award_target), progress);
        SpannableStringBuilder spanString = TextSpanUtls.getSpanString(str, String.valueOf(progress), 1, 20, colorPink);
        tvTarget.setText(spanString);
        // The listener is attached after setProgress, so the starting value is copied into
        // getProgress above, and the listener updates it when the user moves the bar.
        seekTarget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                getProgress = progress;
                String str = String.format(getString(R.string.award_target), progress);
                SpannableStringBuilder spanString = TextSpanUtls.getSpanString(str, String.valueOf(progress), 1, 20, colorPink);
                tvTarget.setText(spanString);
            }
        });

        dialog.setCustomView(view);

        dialog.setNegativeButton(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel clears the target and wish but leaves currentHeart as it is.
                totHearts = 0;
                getProgress = 0;
                awardTarget = "";
                KeyBoardUtils.hideKeybord(getActivity());

                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both a non-zero heart count and a non-empty wish are required. For example,
                // count 0 shows a toast, and count 5 with no wish sets an error on the input
                // layout. Either failure clears awardTarget and keeps the dialog open.
                int hearts = (int) getProgress;
                String getStr = etTarget.getText().toString();
                if (hearts == 0 || "".equals(getStr) || getStr == null) {
                    awardTarget = "";
                    if (hearts == 0) {
                        ToastUtil.show(getActivity(), "请设定目标爱心");
                        tiTarget.setErrorEnabled(false);
                    } else {
                        tiTarget.setError("请输入愿望");
                        tiTarget.setErrorEnabled(true);
                    }
                    return;
                } else {
                    tiTarget.setErrorEnabled(false);
                    awardTarget = getStr;
                }
                // A new target restarts counting from zero. Nothing is saved until the next dialog
                // is confirmed.
                currentHeart = 0;
                totHearts = getProgress;
                dialog.dismiss();
                showAwardDialog();
            }
        });
    }


    /**
     * 目标与奖励对话框
     */
    private void showAwardDialog() {
        // Shows the chosen total and wish for confirmation. "修改" reopens the setting dialog with
        // the seek bar at the current total.
        dialog = new BaseDialog(getActivity());
        dialog.setTitle("目标与奖励");
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_award, null, false);

        TextView tvAwardTotal = (TextView) view.findViewById(R.id.tv_award_total);
        TextView tvAwardTarget = (TextView) view.findViewById(R.id.tv_award_target);
        String strTotal = String.format(getString(R.string.award_target), (int) totHearts);
        String strTarget = String.format(getString(R.string.award_target_finish), awardTarget);
        SpannableStringBuilder spanString = TextSpanUtls.getSpanString(strTarget, awardTarget, 0, 22, colorPink);

        tvAwardTotal.setText(strTotal);
        tvAwardTarget.setText(spanString);

        dialog.setCustomView(view);
        dialog.setNegativeButton("修改", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                showSettingTargetDialog((int) totHearts);
            }
        });
        dialog.setPositiveButton(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Confirming saves the new target with sendSms false, so no SMS is sent for it.
                updateAwardInfoFile(false);
            }
        });
    }

    /**
     * 兑现奖励
     */
    private void showExchangeAwardDialog() {
        // No exchange dialog is built while a tap countdown is pending. This keeps the reset from
        // racing an unsent count.
        if (!isTimering) {
            dialog = new BaseDialog(getActivity());

            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle("奖励");
            dialog.setMessage("任务完成，请奖励宝贝吧！\n我们将重置任务.");
            // The "兑现" button has no listener, so only "重置" leads anywhere from this dialog.
            dialog.setNegativeButton("兑现", null);
            dialog.setPositiveButton("重置", new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    showCleanAeardDialog();
                }
            });
        }
    }

    protected void showCleanAeardDialog() {
        dialog = new BaseDialog(getActivity());

        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("提示");
        dialog.setMessage("邦邦熊将调用手机短信功能重置手表的爱心数量，确定发送吗？");
        dialog.setNegativeButton(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Declining the reset restores the confirmed count and redraws.
                currentHeart = oldCurrentHeart;
                refreshUI();
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("发送", new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // All three values are cleared before saving, so the SMS that follows carries
                // "love:0" and getState returns UNSET afterwards.
                currentHeart = 0;
                totHearts = 0;
                awardTarget = "";
                dialog.dismiss();
                updateAwardInfoFile(true);
            }
        });
    }


    /**
     * Fires once, 3 seconds after the last tap, to ask whether to send the new count.
     */
    class AddHeartTimerTask extends TimerTask {

        @Override
        public void run() {
            // TimerTask runs on the Timer thread, so the dialog and field updates are posted to
            // the UI thread.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showSenSmsDialog();
                    isTimering =false;
                    isTimerCanecl = true;
                    mTimer.cancel();
                    mTimer = null;
                }
            });
        }
    }

    /**
     * 未设定目标状态
     */
    private void unsetUi() {
        // INVISIBLE keeps the layout's space. Leaving VISIBLE also makes doingUi and doneUi
        // rewrite the target labels next time.
        targetLayout.setVisibility(View.INVISIBLE);

        btnAddHeart.setText("设置奖励与目标");
        tvTargetNum.setText("");
        tvTargetText.setText("");
        waveHeart.setProgress(0);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), 0));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), String.valueOf("0" + ".0" + "%")));
    }

    /**
     * 任务进行中UI
     */
    private void doingUi() {
        // Percent of the target, rounded to two decimals for the label. For example, 1 of 3 gives
        // 33.333334, rounded to 3333 and divided by 100 for "33.33%".
        float progress = (currentHeart / totHearts) * 100;
        double pro = (double) Math.round(progress * 100) / 100;

        btnAddHeart.setText("奖励爱心");
        waveHeart.setProgress(progress);
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) currentHeart));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), String.valueOf(pro) + "%"));

        // The target labels are rewritten only on the change from hidden to visible. Repeated taps
        // redraw just the count and the percent.
        if (targetLayout.getVisibility() != View.VISIBLE) {
            String strTemp = String.valueOf((int) totHearts);
            String strNum = String.format(getString(R.string.award_target_num), strTemp);
            SpannableStringBuilder spanString = TextSpanUtls.getSpanString(strNum, strTemp, 1, 22, colorPink);
            tvTargetNum.setText(spanString);

            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }

    private void doneUi() {
        btnAddHeart.setText("兑换奖励");
        waveHeart.setProgress(100);
        // The count shown is totHearts, which equals currentHeart in this state.
        tvHeartNum.setText(String.format(getString(R.string.hearts_have_got), (int) totHearts));
        tvHearPerc.setText(String.format(getString(R.string.finish_percent), "100%"));

        if (targetLayout.getVisibility() != View.VISIBLE) {
            String strTemp = String.valueOf((int) totHearts);
            String strNum = String.format(getString(R.string.award_target_num), strTemp);
            SpannableStringBuilder spanString = TextSpanUtls.getSpanString(strNum, strTemp, 1, 22, colorPink);
            tvTargetNum.setText(spanString);

            tvTargetText.setText(awardTarget);
        }
        targetLayout.setVisibility(View.VISIBLE);
    }


    /**
     * 从本地获取奖励信息
     */
    private void getAwardInfoFromLocal() {
        // SPUtils must return the target as a String, then the total and the current count as
        // Floats, in that order, or these casts throw.
        Object[] objs = SPUtils.getAwardInfo(getActivity(), BearApplication.deviceId);
        awardTarget = (String) objs[0];
        totHearts = (Float) objs[1];
        currentHeart = (Float) objs[2];
        // The loaded count becomes the confirmed baseline for later rollbacks.
        oldCurrentHeart = currentHeart;
        refreshUI();
    }

    /**
     * 保存奖励信息至本地
     */
    private void setAwardInfoToLoacl() {
        // getActivity() returns null once the fragment is detached, so a late server reply skips
        // the local write.
        if (getActivity() != null) {
            SPUtils.setAwardInfo(getActivity(), BearApplication.deviceId, awardTarget, totHearts, currentHeart);
        }
    }

    /**
     * 从服务器读取宝贝爱心信息
     */
    private void getAwardInfoFromServer() {
        GetAwardInfoFileTask task = new GetAwardInfoFileTask(getActivity());
        // The current values are handed to the task before it runs. The reply arrives through
        // getAwardInfo.
        task.setAwardInfo(totHearts, currentHeart, awardTarget);
        task.setOnGetAwardInfo(this);
        task.execute();
    }

    @Override
    public void addHeartResult(boolean flag, int count) {
        if (!flag) {
            ToastUtil.show(getActivity(), R.string.add_heart_failer);
            // Rolls back the hearts of the failed batch. For example, 3 taps on a count of 4 give
            // 7, and a failure returns it to 4.
            currentHeart = currentHeart - addCountOnce;
        }

        addCountOnce = 0;
        refreshUI();
    }

    @Override
    public void getAwardInfo(int code, String target, float totHearts, float currentHeart) {
        // Any other code is ignored, which leaves the local values in place.
        if (code == 200) {
            awardTarget = target;
            this.totHearts = totHearts;
            this.currentHeart = currentHeart;
            oldCurrentHeart = this.currentHeart;
            refreshUI();
            setAwardInfoToLoacl();
        }
    }

    @Override
    public void setAwardInfoResult(int code, boolean result, boolean senSms) {
        // A failed save changes nothing, and no SMS is sent for it.
        if (result) {
            refreshUI();
            if (senSms) {
                sendSms(currentHeart);
            }
        }
    }

    private void sendSms(float count) {
        Bundle bundle = new Bundle();
        // The float count is truncated for the message. For example, 7.0 becomes the body
        // "love:7".
        int countI = (int) count;
        // The tag lets sendSmsResult ignore other senders' results. The count is carried so a
        // resend can reuse it.
        bundle.putString("tag", "AwardCodeFragment");
        bundle.putInt("count", countI);

        try {
            TelUtils.sendMsmToWatch(getActivity(), simCode, "love:" + countI, bundle);
        } catch (Exception e) {
            // On any failure the number is read again from the profile, with tel first and tid
            // when tel is empty, then cached app-wide. A second failure is reported as one.
            ProfileBean profileBean = BearApplication.getInstance().getProfile(BearApplication.deviceId);
            if (profileBean != null) {
                simCode = profileBean.getTel();
                if ("".equals(simCode) || simCode == null) {
                    simCode = profileBean.getTid();
                }
                try {
                    TelUtils.sendMsmToWatch(getActivity(), simCode, "love:" + countI, bundle);
                } catch (IllegalArgumentException e2) {
                    sendSmsResult(false, "", bundle);
                }
                BearApplication.simCode = simCode;
            } else {
                sendSmsResult(false, "", bundle);
            }
        }
    }

    @Override
    public void sendSmsResult(boolean smsResult, String action, Bundle bundle) {
        // Delivery reports are skipped, so only the send result for this fragment's tag is acted
        // on.
        if (!action.equals("action_msm_delivered")) {
            String tag = bundle.getString("tag");
            if ("AwardCodeFragment".equals(tag)) {
                if (smsResult) {
                    // Only a successful send moves the confirmed baseline forward.
                    oldCurrentHeart = currentHeart;
                    ToastUtil.show(getActivity(), "爱心奖励发送成功");
                } else {
                    // The resend uses the count stored with the failed message, not the live
                    // currentHeart.
                    final int count = bundle.getInt("count");
                    dialog = new BaseDialog(getActivity());
                    dialog.setTitle("提示");
                    dialog.setMessage("爱心奖励发送失败，是否重发？");
                    dialog.setNegativeButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Giving up restores the confirmed count and saves it without SMS, so
                            // the stored values match the watch again.
                            currentHeart = oldCurrentHeart;
                            refreshUI();
                            updateAwardInfoFile(false);
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("重发", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendSms(count);
                            dialog.dismiss();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This matches the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(mSmsResultReceiver);
    }
}
