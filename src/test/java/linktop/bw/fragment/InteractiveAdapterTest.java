/*
 * Exercises the chat list with a watch in three ways: voice messages recorded on the phone,
 * recordings arriving from the watch, and texts sent by SMS. Before each test, phone marks
 * external storage mounted and makes every media source report 3000 ms. record holds the record
 * button for three seconds and writes a tiny AMR file at the recorder's output path, so the upload
 * has content. Rows, texts, the last SMS and SMS reports come from InteractiveFragmentTest's
 * helpers.
 */
package linktop.bw.fragment;

import static linktop.bw.fragment.InteractiveFragmentTest.lastSms;
import static linktop.bw.fragment.InteractiveFragmentTest.list;
import static linktop.bw.fragment.InteractiveFragmentTest.openChat;
import static linktop.bw.fragment.InteractiveFragmentTest.row;
import static linktop.bw.fragment.InteractiveFragmentTest.smsReport;
import static linktop.bw.fragment.InteractiveFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;

import com.example.kidproject.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import linktop.bw.activity.MainActivity;
import testing.App;
import utils.common.AudioUtils;
import utils.common.Config;
import utils.nets.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class InteractiveAdapterTest {

	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every source reports a 3000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
	}

	static void press(int action) {
		// Down time and event time are both 0, at x 10 and y 300, with no meta state; only the
		// action differs between calls.
		App.front.findViewById(R.id.btn_press).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 300, 0));
	}

	/** The chat's record button held down for three seconds, then let go. */
	static void record(InteractiveFragment chat) throws Exception {
		press(MotionEvent.ACTION_DOWN);
		App.run(100);
		// the shadowed recorder writes nothing: the microphone's sound goes where the app records
		Field recorder = InteractiveFragment.class.getDeclaredField("mediaRecorder");
		recorder.setAccessible(true);
		String path = shadowOf((MediaRecorder) recorder.get(chat)).getOutputPath();
		Files.write(Paths.get(path), new byte[] {'#', '!', 'A', 'M', 'R', '\n', 0x3C});
		App.run(3000);
		press(MotionEvent.ACTION_UP);
		App.run(1000);
	}

	@Test
	public void aHeldVoiceMessageGoesToTheWatchAShortOneIsDropped() throws Exception {
		App.loginWithWatch("13833330001", "31c0a001", "k7Q2m9Xa");
		InteractiveFragment chat = openChat();
		// Robolectric keeps the window hidden; the record timer ticks only in a shown one
		App.front.findViewById(R.id.timedown).dispatchWindowVisibilityChanged(View.VISIBLE);
		App.click(R.id.imageRecord);
		App.run(500);
		// Held for one second only, which must be dropped with the give-up toast.
		press(MotionEvent.ACTION_DOWN);
		App.run(1000);
		press(MotionEvent.ACTION_UP);
		assertEquals(App.front.getString(R.string.giveuprecord), App.toast());

		record(chat);

		// Only the held recording made a row; the short one left none.
		assertEquals(1, list().getAdapter().getItemCount());
		assertEquals("4s", text(row(0), R.id.tv_msg));
		assertEquals("已送达", text(row(0), R.id.tv_msg_state));
		// The watch's timeline on the server must hold a voice command, so the upload reached the
		// watch.
		String watch = new JSONObject(HttpUtils.newInstance(App.front).timeline("31c0a001", 0, true).getResp()).getString("list");
		assertTrue(watch, watch.contains("\"cmd\":\"voice\""));

		// two sent offline fail; resent together, each row takes its own upload's answer
		ConnectivityManager phone = (ConnectivityManager) App.front.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = phone.getActiveNetworkInfo();
		// A null active network makes the phone offline for the next two recordings.
		shadowOf(phone).setActiveNetworkInfo(null);
		record(chat);
		App.run(1000); // the two recordings get names a second apart
		record(chat);
		assertEquals("发送失败，请检查网络连接", App.toast());
		shadowOf(phone).setActiveNetworkInfo(online);
		// Rows 1 and 2 are the two recordings that failed offline.
		row(1).findViewById(R.id.ib_resend).performClick();
		row(2).findViewById(R.id.ib_resend).performClick();
		App.run(1000);
		for (int i = 1; i < 3; i++) {
			// Hidden progress and resend on both rows mean each got its own successful answer.
			assertEquals(View.GONE, row(i).findViewById(R.id.progress).getVisibility());
			assertEquals(View.GONE, row(i).findViewById(R.id.ib_resend).getVisibility());
		}
	}

	@Test
	public void theWatchsRecordingsArriveArePagedBackAndPlay() {
		MainActivity main = App.loginWithWatch("13833330002", "3180a002", "p3Lx8Rt4");
		openChat();
		App.run(2500);
		// All twelve recordings from the watch arrive, and each is saved as a file.
		assertEquals(12, list().getAdapter().getItemCount());
		assertEquals("发来一段录音 1s", text(row(11), R.id.tv_msg));
		assertEquals(12, new File(Config.recordPath).list().length);

		// A fresh main screen opens the chat again and shows only the latest 10.
		App.show(new Intent(main, MainActivity.class));
		InteractiveFragment chat = openChat();
		assertEquals(10, list().getAdapter().getItemCount());
		// Refresh pages older messages in, bringing the count to all 12.
		chat.onRefresh();
		App.run(500);
		assertEquals(12, list().getAdapter().getItemCount());
		// The oldest recording is now at the top, and row 11 holds the newest.
		assertEquals("发来一段录音 12s", text(row(0), R.id.tv_msg));
		chat.onRefresh();
		App.run(500);
		// A second refresh finds nothing older and says so.
		assertEquals("已经没有历史记录了", App.toast());

		// Tapping the last row starts its playback.
		row(11).findViewById(R.id.ll_msg).performClick();
		App.run(500);
		assertTrue(chat.isRecordPlaying());
		assertTrue(AudioUtils.mediaplayer().isPlaying());
	}

	@Test
	public void aFailedTextMessageIsResent() {
		App.loginWithWatch("13833330003", "3700a003", "z5Hc2Wq7");
		openChat();
		App.type(R.id.edit_input, "带伞");
		App.click(R.id.send_text);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		TextSmsParams first = lastSms();
		// The sent report says no service, which marks the text failed.
		smsReport(first.getSentIntent(), SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals("信息发送失败", App.toast());

		row(0).findViewById(R.id.ib_resend).performClick();
		App.run(300);
		TextSmsParams again = lastSms();
		// The resend sends a new message rather than replaying the failed one.
		assertNotSame(first, again);
		assertEquals("带伞", again.getText());
		smsReport(again.getSentIntent(), Activity.RESULT_OK);
		assertEquals("信息发送成功", App.toast());
		assertEquals(View.GONE, row(0).findViewById(R.id.ib_resend).getVisibility());

		// a text that fails leaves the next one free to go
		App.type(R.id.edit_input, "穿外套");
		App.click(R.id.send_text);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// This text fails too, before the next one is sent.
		smsReport(lastSms().getSentIntent(), SmsManager.RESULT_ERROR_NO_SERVICE);
		App.type(R.id.edit_input, "早点回家");
		App.click(R.id.send_text);
		// The still-sending toast must not appear, since the failure freed sending.
		assertNotEquals("信息发送中,请稍后", App.toast());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals("早点回家", lastSms().getText());
	}
}
