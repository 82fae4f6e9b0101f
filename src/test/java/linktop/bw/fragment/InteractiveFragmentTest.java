/*
 * Drives the chat tab of the main screen through its input checks, a send to a watch that talks
 * through the cloud, a send to a watch that takes text messages, and clearing the chat. The static
 * helpers are shared with other tests. openChat returns the tab's fragment, and row lays the list
 * out at a fixed size and returns one row's view. lastSms and smsReport read the last message from
 * the shadow SMS manager and play back the report intents it saved. Each test logs in with a watch
 * and opens the chat before it reads any rows.
 */
package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.kidproject.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import linktop.bw.activity.MainActivity;
import testing.App;
import utils.common.Config;
import utils.nets.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class InteractiveFragmentTest {

	/** The chat tab in front. */
	static InteractiveFragment openChat() {
		App.click(R.id.tab1);
		App.run(500);
		// Walks the fragments the main activity's manager holds and returns the first chat
		// fragment. It returns null when none was added, and callers that ignore the result only
		// depend on the tab click.
		for (Fragment f : ((MainActivity) App.front).getSupportFragmentManager().getFragments()) {
			if (f instanceof InteractiveFragment) {
				return (InteractiveFragment) f;
			}
		}
		return null;
	}

	static RecyclerView list() {
		return (RecyclerView) App.front.findViewById(R.id.recycler_interactive);
	}

	/** The laid-out row of the chat at this position. */
	static View row(int position) {
		RecyclerView list = list();
		list.scrollToPosition(position);
		// Measuring and laying out at an exact 720 by 1280 binds the rows around the scrolled-to
		// position. If that position still has no bound holder, the next line throws a
		// NullPointerException.
		list.measure(MeasureSpec.makeMeasureSpec(720, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1280, MeasureSpec.EXACTLY));
		list.layout(0, 0, 720, 1280);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	/** The phone's report on a text message, as the SmsManager hands it back. */
	static void smsReport(PendingIntent report, int resultCode) {
		// Sends the saved intent as an ordered broadcast carrying the given result code, so the
		// app's receiver reads it as the radio's outcome, for example Activity.RESULT_OK.
		App.front.sendOrderedBroadcast(shadowOf(report).getSavedIntent(), null, null, null, resultCode, null, null);
		App.run(300);
	}

	@Test
	public void textAndEmojiReachTheCloudWatchWithTheirReceipts() {
		App.loginWithWatch("13822220001", "31c0a001", "k7Q2m9Xa");
		openChat();
		App.click(R.id.send_text);
		// An empty input is refused with a toast ("content to send cannot be empty") before
		// anything is sent.
		assertEquals("发送内容不能为空", App.toast());
		App.type(R.id.edit_input, "café");
		App.click(R.id.send_text);
		// The accented letter in "café" counts as an illegal character, so this text never reaches
		// the send.
		assertEquals("输入的文字包含非法字符", App.toast());
		EditText input = (EditText) App.front.findViewById(R.id.edit_input);
		input.setText("");
		// Appending 34 digits in one go hits the length limit: the toast appears and the field is
		// cut back to 32 characters.
		input.getText().append("0123456789012345678901234567890123");
		assertEquals("输入的字数超过了限制", App.toast());
		assertEquals(32, input.length());

		App.type(R.id.edit_input, "晚饭吃什么");
		App.click(R.id.iv_expression);
		((GridView) App.front.findViewById(R.id.fragment_expression)).performItemClick(null, 2, 2);
		App.click(R.id.send_text);
		App.run(1000);
		App.type(R.id.edit_input, "hello kid");
		App.click(R.id.send_text);
		App.run(1000);

		// Rows follow send order, the emoji message first and then the plain one, and each is
		// marked delivered once its send has finished.
		assertEquals("♥晚饭吃什么", text(row(0), R.id.tv_msg));
		assertEquals("已送达", text(row(0), R.id.tv_msg_state));
		assertEquals("hello kid", text(row(1), R.id.tv_msg));
		assertEquals("已送达", text(row(1), R.id.tv_msg_state));
		// Reads the watch's timeline back from the server, so the check covers what the watch
		// received and not only the local list.
		String watch = HttpUtils.newInstance(App.front).timeline("31c0a001", 0, true).getResp();
		assertTrue(watch, watch.contains("♥晚饭吃什么") && watch.contains("hello kid"));
	}

	@Test
	public void theSmsWatchGetsTheTextByTextMessage() {
		App.loginWithWatch("13822220002", "3700a003", "z5Hc2Wq7");
		openChat();
		App.type(R.id.edit_input, "放学等我");
		App.click(R.id.send_text);
		// For this watch a send first asks for confirmation, and the positive button sends the
		// text as an SMS to the watch's number.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		TextSmsParams sms = lastSms();
		assertEquals("13900000003", sms.getDestinationAddress());
		assertEquals("放学等我", sms.getText());
		// The sent report only raises a toast; the later delivery report is what marks row 0 as
		// delivered.
		smsReport(sms.getSentIntent(), Activity.RESULT_OK);
		assertEquals("信息发送成功", App.toast());
		smsReport(sms.getDeliveryIntent(), Activity.RESULT_OK);
		assertEquals("已送达", text(row(0), R.id.tv_msg_state));
	}

	@Test
	public void theToolbarClearsTheChat() {
		App.loginWithWatch("13822220003", "3180a002", "p3Lx8Rt4");
		openChat();
		App.click(R.id.text_right);
		// Clearing an empty chat only toasts, and after the wait the chat has filled to 12 rows.
		assertEquals("没有可清除的消息", App.toast());
		App.run(2500);
		assertEquals(12, list().getAdapter().getItemCount());
		App.click(R.id.text_right);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.run(500);
		assertEquals("清空成功", App.toast());
		assertEquals(0, list().getAdapter().getItemCount());
		// Clearing also empties the record directory, not only the list.
		assertEquals(0, new File(Config.recordPath).list().length);
	}
}
