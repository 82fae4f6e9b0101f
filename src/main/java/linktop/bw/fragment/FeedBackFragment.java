/*
 * Collects a feedback report made of one of six topic labels, a message and contact text, and
 * submits it through the feedback agent's default conversation. onAttach keeps the host activity
 * when it is a MoreSetActivity, and onCreateView builds the agent and conversation from it, so
 * onAttach must run first. changeFeedTitle keeps currentPos and title in step with the highlighted
 * label. commitFeedBack refuses to send unless all three parts are filled in, then adds one reply,
 * stores the contact text and syncs. A reply reported as sent closes the host activity.
 */
package linktop.bw.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kidproject.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import linktop.bw.activity.MoreSetActivity;
import linktop.bw.uis.ToastUtil;

import utils.common.LogUtils;

/**
 * 意见反馈
 * 
 */
@SuppressLint("UseSparseArrays")
public class FeedBackFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Holds the selected label's trimmed text, or empty when no label is selected; commitFeedBack
	 * treats empty as missing.
	 */
	private String title = "";
	private EditText feedMSG;
	private EditText feed_userInfo;
	private MoreSetActivity moreAc;
	private Conversation mConversation;
	private FeedbackAgent feedbackAgent;
	private ArrayList<TextView> tvList;// 反馈标题集合
	/** 反馈标题组件id */
	private int[] resTvFeedTit = { R.id.tv_fb_title_1, R.id.tv_fb_title_2, R.id.tv_fb_title_3,
			R.id.tv_fb_title_4, R.id.tv_fb_title_5, R.id.tv_fb_title_6 };
	/** 当前反馈标题位置 */
	private int currentPos = -1;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// For any other host, moreAc stays null; the success path checks it before finishing.
		if (activity instanceof MoreSetActivity) {
			moreAc = (MoreSetActivity) activity;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		feedbackAgent = new FeedbackAgent(moreAc);
		mConversation = feedbackAgent.getDefaultConversation();
		View inflate = inflater.inflate(R.layout.fragment_feedback, container, false);
		initView(inflate);
		return inflate;
	}

	private void initView(View inflate) {
		tvList = new ArrayList<TextView>();
		// tvList keeps the order of resTvFeedTit, so index i in changeFeedTitle is the view
		// tv_fb_title_(i+1).
		for (int i = 0; i < resTvFeedTit.length; i++) {
			TextView tv = (TextView) inflate.findViewById(resTvFeedTit[i]);
			tv.setOnClickListener(this);
			tvList.add(tv);
		}
		feedMSG = (EditText) inflate.findViewById(R.id.editText2);// 反馈信息
		feed_userInfo = (EditText) inflate.findViewById(R.id.editText3);// 用户信息
		Button sendFeedback = (Button) inflate.findViewById(R.id.button1);// 发送按钮
		sendFeedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each title id maps to its index 0 to 5, matching tvList.
		switch (v.getId()) {
		case R.id.tv_fb_title_1:
			changeFeedTitle(0);
			break;
		case R.id.tv_fb_title_2:
			changeFeedTitle(1);
			break;
		case R.id.tv_fb_title_3:
			changeFeedTitle(2);
			break;
		case R.id.tv_fb_title_4:
			changeFeedTitle(3);
			break;
		case R.id.tv_fb_title_5:
			changeFeedTitle(4);
			break;
		case R.id.tv_fb_title_6:
			changeFeedTitle(5);
			break;
		/** 提交反馈信息 */
		case R.id.button1:
			commitFeedBack();
			break;
		default:
			break;
		}
	}

	/**
	 * 改变反馈标题中，选中的标题
	 * @param position	选中标题的索引
	 */
	private void changeFeedTitle(int position) {
		// 取消已经选择的反馈标题
		if (currentPos == position) {
			// Tapping the label that is already selected toggles it off: with currentPos 2,
			// tapping the third label greys it and resets currentPos to -1 and title to empty, so
			// a later commit is refused.
			TextView tv = tvList.get(currentPos);
			tv.setBackgroundResource(R.drawable.bg_fb_uncheck);
			tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
			// 当前选择位置复位
			currentPos = -1;
			title = "";
			return;
		}
		
		// 当前选择位置改变
		currentPos = position;
		// Every label is repainted so that only one stays checked: tapping the fourth label while
		// the first is selected checks index 3 and greys the other five.
		for (int i = 0; i < tvList.size(); i++) {
			TextView tv = tvList.get(i);
			if (i==position) {
				title = tv.getText().toString().trim();// 获取反馈标题
				tv.setBackgroundResource(R.drawable.bg_fb_check);
				tv.setTextColor(getResources().getColor(android.R.color.black));
			} else {
				tv.setBackgroundResource(R.drawable.bg_fb_uncheck);
				tv.setTextColor(getResources().getColor(android.R.color.darker_gray));
			}
		}
	}
	
	private void commitFeedBack() {
		String msg = feedMSG.getText().toString();
		String user = feed_userInfo.getText().toString();

		// TextUtils.isEmpty checks only for null or zero length, so a message or contact made only
		// of spaces still passes; only the title is trimmed.
		boolean b_title = !TextUtils.isEmpty(title);
		boolean b_msg = !TextUtils.isEmpty(msg);
		boolean b_user = !TextUtils.isEmpty(user);
		LogUtils.e("commitFeedBack", "标题:" + title + "\n" + "内容:" + msg + "\n" + "用户:" + user);
		if (!b_title || !b_msg || !b_user) {
			ToastUtil.show(getActivity(), "请填写完整的信息，方便我们及时处理并联系您");
			return;
		}
		
		// The three parts are joined into one reply text, one labelled line each.
		mConversation.addUserReply("标题:" + title + "\n" + "内容:" + msg + "\n" + "用户:" + user);
		initUser(user);
		mConversation.sync(new SyncListener() {
			@Override
			public void onSendUserReply(List<Reply> replyList) {
				// Each reply in the list shows its own toast: status "sent" thanks the user and
				// closes the host, while any other status reports failure.
				for (Reply reply : replyList) {
					if ("sent".equals(reply.status)) {
						LogUtils.e("sec");
						ToastUtil.show(getActivity(), "谢谢您提供的宝贵意见，我们会及时处理。");
						if (moreAc != null) {
							moreAc.finish();
						}
					} else {
						LogUtils.e("fal");
						ToastUtil.show(getActivity(), "提交失败");
					}
				}
			}

			@Override
			public void onReceiveDevReply(List<Reply> replyList) {
				if (replyList != null && replyList.size() < 1) {

				}
			}
		});
	}

	/**
	 * 初始化用户信息
	 * @param user
	 */
	private void initUser(String user) {
		// Reuses the stored UserInfo and its contact map, creating either when absent, then puts
		// the contact text under the key "plain", replacing any earlier value there.
		UserInfo info = feedbackAgent.getUserInfo();

		if (info == null) {
			info = new UserInfo();
		}

		Map<String, String> remark = info.getContact();
		if (remark == null) {
			remark = new HashMap<String, String>();
		}

		remark.put("plain", user);

		info.setContact(remark);
		feedbackAgent.setUserInfo(info);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name matches the one passed to onPageEnd in onPause, so the two calls pair up.
		MobclickAgent.onPageStart("feedbackfragment");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("feedbackfragment");
	}

}
