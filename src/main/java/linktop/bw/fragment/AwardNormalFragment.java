/*
 * Shows a heart-reward goal: a target heart count plus a wish text, with progress drawn on a wave
 * view and in count and percent labels. The state is three fields, awardTarget, totHearts and
 * currentHeart. They are loaded first through SPUtils, then replaced by the GetAwardInfoTask
 * reply, which is also written back through SPUtils. getState sorts these fields into unset, in
 * progress or done, and that choice drives both the single button's click action and refreshUI's
 * drawing. Taps are batched by a 3-second Timer and sent through AddHeartsTask, and a failed send
 * takes its batch back off the count.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import linktop.bw.activity.BearApplication;
import linktop.bw.uis.BaseDialog;
import linktop.bw.uis.ToastUtil;
import linktop.bw.uis.WaveView;

import utils.common.CheckUtil;
import utils.common.KeyBoardUtils;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.common.TextSpanUtls;
import utils.nets.AddHeartsTask;
import utils.nets.GetAwardInfoTask;
import utils.nets.SetAwardInfoTask;

@SuppressLint("InflateParams")
public class AwardNormalFragment extends BaseFragment implements View.OnClickListener,
		AddHeartsTask.OnAddHeartsResult, GetAwardInfoTask.OnGetAwardInfoCallBack,
		SetAwardInfoTask.OnUpdateAwardInfo {

	/**
	 * States returned by getState and switched on by both onClick and refreshUI.
	 */
	private static final int TARGET_DONE = 2;

	private static final int TAGET_DOING = 1;

	private static final int TARGET_UNSET = 0;

	private Timer mTimer;

	private Button btnAddHeart;

	private TextView tvTargetNum;

	private WaveView waveHeart;

	private TextView tvHeartNum;

	private TextView tvHearPerc;

	/**
	 * Target heart count, 0 when no goal is set; as a float, currentHeart / totHearts in doingUi
	 * is a float division.
	 */
	private float totHearts = 0;

	private String awardTarget = "";

	/**
	 * Raised on each tap before the server confirms it, and lowered again in addHeartResult if the
	 * batch fails.
	 */
	private float currentHeart = 0;

	/**
	 * Taps collected since the last send; reset to 0 when a batch is handed to AddHeartsTask.
	 */
	private int addCountOnce;

	/**
	 * Seek bar value while the target dialog is open; copied to totHearts only on a valid confirm.
	 */
	private float getProgress;

	/**
	 * One field is shared by all three dialogs, and each button listener dismisses whatever dialog
	 * it holds at click time.
	 */
	private BaseDialog dialog;

	private TranslateAnimation ta;

	private TextView tvComeOn;

	private int colorPink;

	private boolean isTimerCanecl;

	/**
	 * True between onResume and onPause; refreshUI draws nothing while it is false.
	 */
	private boolean isUIalive;

	private TextView tvTargetText;

	private LinearLayout targetLayout;

	@Override
	public void onAttach(Activity activity) {
		// Read here, before the view exists, for the pink spans in the dialogs and the target
		// label.
		colorPink = activity.getResources().getColor(R.color.color_pink);
		super.onAttach(activity);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 不保存实例状态
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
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

		// 无论 当前处于哪一个进度 显示当前的进度以及总进度
		getAwardInfoFromLocal();
		getAwardInfoFromServer();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		isUIalive = true;
		refreshUI();
		
		MobclickAgent.onPageStart("awardnormalfragment"); // 统计页面
	}
	
	@Override
	public void onPause() {
		super.onPause();
		isUIalive = false;
		
		MobclickAgent.onPageEnd("awardnormalfragment"); // 统计页面
	}
	
	@Override
	public void onClick(View v) {
		// 未设置目标时打开设置目标的窗口 进行中则添加爱心 爱心取满后打开兑换奖励的窗口
		int state = getState();
		switch (state) {
		case TARGET_UNSET:
			// In this state totHearts is 0, so the seek bar starts at 0.
			showSettingTargetDialog((int) totHearts);
			break;
		case TAGET_DOING:
			addHeartOnce();
			break;
		case TARGET_DONE:
			showExchangeAwardDialog();
			break;
		}
	}

	/**
	 * Each tap raises the shown count and the pending batch, then restarts a 3-second wait, so the
	 * batch is sent only after 3 seconds with no tap. Example: three taps one second apart send
	 * one request with count 3, about 3 seconds after the last tap.
	 */
	private void addHeartOnce() {
		// 点击后爱心叠加 对爱心的叠加实施延迟 点击结束后的3秒 发出命令
		// 在延迟内 爱心数量叠加 一旦再次点击 延迟取消 重新开启延迟
		// 延迟时间需大于从按钮发命令到服务器接收的时间 和下位机加1的时间之和
		
		currentHeart += 1;
		addCountOnce += 1;
		animateComeOn();
		refreshUI();
		if (isTimerCanecl) {
			// 定时器已取消 重新开启定时器
			mTimer = null;
			LogUtils.e("btn", "isCancel");
			isTimerCanecl = false;
		} else if (!isTimerCanecl && mTimer != null) {
			// 定时器未取消 取消定时器 再开启定时器 不清零
			mTimer.cancel();
			mTimer = null;
			LogUtils.e("btn", "!isCancel && timer != null");
		}
		// A fresh Timer is made because a cancelled java.util.Timer cannot schedule new tasks.
		mTimer = new Timer();
		mTimer.schedule(new AddHeartTimerTask(), 3000);
	}

	/**
	 * The animation is built once and reused; each tap restarts the 100-pixel upward slide,
	 * showing the label at the start and hiding it at the end.
	 */
	private void animateComeOn() {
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

	/**
	 * Comparisons use exact float equality on whole counts. Any mix that matches no branch falls
	 * back to in progress. Example: total 10, current 10 and a wish give done; current 11 matches
	 * the second branch and gives in progress.
	 */
	private int getState() {
		// 根据爱心数和目标判断当前状态
		int state = TAGET_DOING;
		if (totHearts == 0 && currentHeart == 0 && "".equals(awardTarget)) {
			// 第一种初始状态
			state = TARGET_UNSET;
		} else if (totHearts != 0 && currentHeart != totHearts
				&& !"".equals(awardTarget)) {
			// 第二种运行状态
			state = TAGET_DOING;
		} else if (totHearts != 0 && currentHeart == totHearts
				&& !"".equals(awardTarget)) {
			// 第三种完结状态
			state = TARGET_DONE;
		}
		return state;
	}

	/**
	 * java.util.Timer runs this on its own background thread, not the UI thread.
	 */
	class AddHeartTimerTask extends TimerTask {

		@Override
		public void run() {
			// 提交累计的爱心数
			addHeartsOnce();
		}
	}

	/**
	 * The state is worked out every time; only the drawing depends on isUIalive.
	 */
	private void refreshUI() {
		int state = getState();
		if (isUIalive) {
			switch (state) {
			case TARGET_UNSET:
				unsetUi();
				break;
			case TAGET_DOING:
				doingUi();
				break;
			case TARGET_DONE:
				doneUi();
				break;
			}
		}

	}

	/**
	 * progress sets both the bar's starting value and the first label. Cancel clears the goal.
	 * Confirm keeps the dialog open when the bar is 0 or the wish is empty.
	 */
	private void showSettingTargetDialog(int progress) {
		dialog = new BaseDialog(getActivity());
		dialog.setTitle("设定奖励目标");
		dialog.setCancelable(false);
		View dialogView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_target_setting, null, false);
		final TextView tvTarget = (TextView) dialogView
				.findViewById(R.id.tv_target);
		SeekBar seekTarget = (SeekBar) dialogView.findViewById(R.id.sb_target);
		final TextInputLayout tiTarget = (TextInputLayout) dialogView
				.findViewById(R.id.et_taget);
		final EditText etTarget = tiTarget.getEditText();
		CheckUtil.setOnInputLayoutHintChange(tiTarget, etTarget, "满足宝贝一个愿望吧");
		CheckUtil.insertLimit(etTarget, 10);
		// The listener is attached after this call, so getProgress is set to the starting value
		// here. It then follows the bar.
		seekTarget.setProgress(progress);
		// Without this, a bar that is never moved would leave getProgress at its value from an
		// earlier dialog.
		getProgress = progress;
		etTarget.setText(awardTarget);
		etTarget.setSelection(awardTarget.length());
		String str = String.format(getString(R.string.award_target), progress);
		SpannableStringBuilder ssb = TextSpanUtls.getSpanString(str,
				String.valueOf(progress), 1, 20, colorPink);
		tvTarget.setText(ssb);
		seekTarget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				getProgress = progress;
				String str = String.format(
						getString(R.string.award_target), progress);
				SpannableStringBuilder ssb = TextSpanUtls.getSpanString(str,
						String.valueOf(progress), 1, 20, colorPink);
				tvTarget.setText(ssb);
			}
		});
		dialog.setCustomView(dialogView);
		dialog.setNegativeButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 取消设定目标
				totHearts = 0;
				getProgress = 0;
				awardTarget = "";
				// 退出前 隐藏软键盘 否则软键盘留存
				KeyBoardUtils.hideKeybord(getActivity());
				dialog.dismiss();
			}
		});

		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Bar values are whole numbers, so the cast loses nothing.
				int hearts = (int) getProgress;
				String getStr = etTarget.getText().toString();
				// A zero bar takes priority: if the wish is also empty, only the toast shows and
				// the field error is turned off.
				if (hearts == 0 || "".equals(getStr) || getStr == null) {
					awardTarget = "";
					if (hearts == 0) {
						ToastUtil.show(getActivity(),
								"请设定目标爱心");
						tiTarget.setErrorEnabled(false);
					} else {
						tiTarget.setError("请输入愿望");
						tiTarget.setErrorEnabled(true);
					}
					return;
				}
				// 设定目标成功 展示目标与奖励窗口
				tiTarget.setErrorEnabled(false);
				awardTarget = getStr;
				// A new target restarts progress at 0; nothing reaches the server until the
				// confirm dialog's positive button.
				currentHeart = 0;
				totHearts = getProgress;

				dialog.dismiss();
				showAwardDialog();
			}
		});

	}

	/**
	 * Confirm step: the modify button reopens the setting dialog at the current total, and the
	 * positive button submits the goal with status 0.
	 */
	private void showAwardDialog() {
		// 成功设定目标后给出提示窗口
		dialog = new BaseDialog(getActivity());
		dialog.setTitle("目标与奖励");
		dialog.setCanceledOnTouchOutside(false);
		View showAward = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_award, null, false);
		TextView tvAwardTotal = (TextView) showAward
				.findViewById(R.id.tv_award_total);
		TextView tvAwardTarget = (TextView) showAward
				.findViewById(R.id.tv_award_target);
		String strTotal = String.format(getString(R.string.award_target),
				(int) totHearts);
		String strTarget = String.format(
				getString(R.string.award_target_finish), awardTarget);
		SpannableStringBuilder ssb = TextSpanUtls.getSpanString(strTarget,
				awardTarget, 0, 22, colorPink);
		tvAwardTotal.setText(strTotal);
		tvAwardTarget.setText(ssb);
		dialog.setCustomView(showAward);
		dialog.setNegativeButton("修改", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 重新设定
				dialog.dismiss();
				showSettingTargetDialog((int) totHearts);
			}
		});
		dialog.setPositiveButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交目标到服务器
				dialog.dismiss();
				setAwardInfoToServer(0);
			}
		});
	}

	/**
	 * Reset clears all three fields before sending status 2, so getState reports unset at once.
	 */
	private void showExchangeAwardDialog() {
		dialog = new BaseDialog(getActivity());
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("奖励");
		dialog.setMessage("任务完成，请奖励宝贝吧！\n我们将重置任务.");
		dialog.setNegativeButton("兑现", null);
		dialog.setPositiveButton("重置", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				totHearts = 0;
				currentHeart = 0;
				awardTarget = "";
				dialog.dismiss();
				setAwardInfoToServer(2);
			}
		});
	}

	/**
	 * INVISIBLE keeps the layout's space. Hiding it also makes the next in-progress or done draw
	 * fill the target labels again.
	 */
	private void unsetUi() {
		targetLayout.setVisibility(View.INVISIBLE);
		btnAddHeart.setText("设置奖励与目标");
		tvTargetNum.setText("");
		tvTargetText.setText("");
		waveHeart.setProgress(0);
		tvHeartNum.setText(String.format(getString(R.string.hearts_have_got),
				0));
		tvHearPerc.setText(String.format(getString(R.string.finish_percent),
				"0.0%"));
	}

	private void doingUi() {
		// Example: 3 of 7 gives 42.857143; Math.round(4285.7143) is 4286, divided by 100 gives
		// 42.86, shown as "42.86%".
		float progress = currentHeart / totHearts * 100;
		double pro = ((double) Math.round(progress * 100)) / 100;
		btnAddHeart.setText("奖励爱心");
		waveHeart.setProgress(progress);
		tvHeartNum.setText(String.format(getString(R.string.hearts_have_got),
				(int) currentHeart));
		tvHearPerc.setText(String.format(getString(R.string.finish_percent), pro
				+ "%"));
		// Target labels are written only when the layout turns visible, not on every redraw.
		if (targetLayout.getVisibility()!=View.VISIBLE) {
			String heartTotStr = String.valueOf((int) totHearts);
			String strTot = String.format(getString(R.string.award_target_num), heartTotStr);
			SpannableStringBuilder ssb = TextSpanUtls.getSpanString(strTot,
					heartTotStr, 1, 22, colorPink);
			tvTargetNum.setText(ssb);
			tvTargetText.setText(awardTarget);
		}
		targetLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Done means currentHeart equals totHearts, so the total and a fixed 100% are shown.
	 */
	private void doneUi() {
		btnAddHeart.setText("兑换奖励");
		waveHeart.setProgress(100);
		tvHeartNum.setText(String.format(getString(R.string.hearts_have_got),
				(int) totHearts));
		tvHearPerc.setText(String.format(getString(R.string.finish_percent),
				"100%"));
		if (targetLayout.getVisibility()!=View.VISIBLE) {
			String heartTotStr = String.valueOf((int) totHearts);
			String strTot = String.format(getString(R.string.award_target_num), heartTotStr);
			SpannableStringBuilder ssb = TextSpanUtls.getSpanString(strTot,
					heartTotStr, 1, 22, colorPink);
			tvTargetNum.setText(ssb);
			tvTargetText.setText(awardTarget);
		}
		targetLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * The batch size goes into the task before it is zeroed, so taps made after this point go into
	 * the next batch.
	 */
	private void addHeartsOnce() {
		AddHeartsTask task = new AddHeartsTask(getActivity(), addCountOnce);
		addCountOnce = 0;
		task.setOnAddHeartCallBack(this);
		task.execute();
	}

	/**
	 * The array holds the target, the total and the current count, in that order, matching the
	 * casts.
	 */
	private void getAwardInfoFromLocal() {
		Object[] obj = SPUtils.getAwardInfo(getActivity(),
				BearApplication.deviceId);
		awardTarget = (String) obj[0];
		totHearts = (Float) obj[1];
		currentHeart = (Float) obj[2];
		refreshUI();
	}

	private void setAwardInfoToLoacl() {
		// Server callbacks can arrive after the fragment is detached; without an Activity there is
		// nothing to write through.
		if (getActivity() != null)
			SPUtils.setAwardInfo(getActivity(), BearApplication.deviceId,
					awardTarget, totHearts, currentHeart);
	}

	private void getAwardInfoFromServer() {
		GetAwardInfoTask task = new GetAwardInfoTask(getActivity());
		task.setOnGetAwardInfo(this);
		task.execute();
	}

	private void setAwardInfoToServer(int success) {
		SetAwardInfoTask task = new SetAwardInfoTask(getActivity(),
				awardTarget, totHearts, success);
		task.setOnUpdateAwardInfoCallBack(this);
		task.execute();
	}

	@Override
	public void addHeartResult(boolean addSuccess, int count) {

		// On failure the batch this request carried is taken off the optimistic count. Taps made
		// while it was on its way stay for the next batch.
		if (!addSuccess) {
			ToastUtil.show(getActivity(), R.string.add_heart_failer);
			// Example: a batch of 3 fails after 2 more taps were made; the count drops by 3, and
			// the 2 new taps remain pending.
			currentHeart -= count;
		}
		refreshUI();
	}

	// 获取奖励信息回调
	@Override
	public void getAwardInfo(String target, float total, float current) {
		LogUtils.wtf("getAwardInfo", "target:" + target + " total:" + total
				+ " current:" + current);
		// The server values replace the local ones wholesale, including any optimistic taps, and
		// are then saved locally.
		awardTarget = target;
		totHearts = total;
		currentHeart = current;
		refreshUI();
		// 向local同步一次
		setAwardInfoToLoacl();
	}

	/**
	 * Resend counter kept across setAwardInfoResult calls.
	 */
	int time = 0;

	/** 设置奖励信息回调 */
	@Override
	public void setAwardInfoResult(int success) {
		LogUtils.wtf("setAwardInfoResult", "success:" + success);
		// 0 only shows a toast. 1 and 2 resend with the same code as status. Any other value
		// redraws and saves locally. Resends stop once the counter reaches 10, giving at most one
		// send plus 10 resends, and the counter then returns to 0.
		switch (success) {
		case 0:
			ToastUtil.show(getActivity(), "奖励设置失败");
			break;
		case 1:
		case 2:
			// 重新提交 计数到10后停止并清零
			if (time==10) {
				time = 0;
				break;
			}else{
				time++;
			}
			setAwardInfoToServer(success);
			break;
		default:
			// 刷新ui并设置本地
			refreshUI();
			setAwardInfoToLoacl();
			break;
		}
	}

	

}
