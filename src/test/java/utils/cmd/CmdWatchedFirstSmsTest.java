/*
 * Checks the text-message path of a location command. CmdWatchedFirstSms runs on its own thread
 * and texts the watch's SIM number, with a sent intent that carries the fragment tag and the
 * command token. Each test feeds that bundle back as the send result RealTimeTrackFragment
 * reports. It then checks what reaches the handler, and whether the watcher still holds the
 * command.
 */
package utils.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import com.example.kidproject.R;

import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.fragment.RealTimeTrackFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;
import utils.common.TelUtils;
import utils.objects.CmdTimer;
import utils.objects.LocBean;

/** The SMS-mode watch 3700a003: the command goes out as a text and its send result is reported. */
@RunWith(RobolectricTestRunner.class)
public class CmdWatchedFirstSmsTest {
	static final String WATCH = "3700a003";

	/**
	 * Messages are copied with obtain because the looper recycles the original once handleMessage
	 * returns.
	 */
	final List<Message> got = new ArrayList<Message>();
	/**
	 * Plays the fragment's handler; it sits on the main looper, so messages arrive only when a
	 * test idles the looper.
	 */
	final Handler fragment = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			got.add(Message.obtain(msg));
		}
	};

	@Before
	public void setUp() {
		BearApplication.deviceId = WATCH;
		// The number the text must go to, as send() asserts.
		BearApplication.simCode = "13900000003";
	}

	@After
	public void tearDown() {
		// Cancels the shared CmdTimer, so timers the command started do not outlive the test.
		CmdTimer.getInstanse().cancel();
	}

	/** Sends the command and hands back the text message's bundle. */
	Bundle send(int view) throws InterruptedException {
		// get() without setup() gives an activity that is never created or resumed, only an object
		// to pass as context.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
		CmdWatchedFirstSms cmd = new CmdWatchedFirstSms(view, activity, fragment, WATCH);
		cmd.start();
		// join() waits for the command's thread, so the text has reached SmsManager before it is
		// read back.
		cmd.join();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000003", sms.getDestinationAddress());
		// The text is the operation, a colon and the token, e.g. normal_loc:<tk>. The same token
		// travels in the sent intent, so the send result can be matched to the command.
		assertEquals("normal_loc:" + cmd.tk, sms.getText());
		// The sent intent is a PendingIntent; the extras of its saved intent are what the send
		// result carries back.
		Bundle bundle = shadowOf(sms.getSentIntent()).getSavedIntent().getExtras();
		assertEquals(RealTimeTrackFragment.TAG, bundle.getString("tag"));
		assertEquals(cmd.tk, bundle.getString("token"));
		return bundle;
	}

	@Test
	public void sentTextThenTheWatchAnswers() throws InterruptedException {
		Bundle bundle = send(R.id.view_once);
		// A successful send is reported, and then a fix arrives on the SMS watcher under the same
		// token.
		new RealTimeTrackFragment().sendSmsResult(true, TelUtils.ACTION_SMS_SEND, bundle);
		LocBean fix = new LocBean(1, 117.22, 31.82, 30, "", 4, 500, WATCH);
		CmdWatcherFirstSms.Instance().notifyWatched(bundle.getString("token"), fix, null, true);
		shadowOf(Looper.getMainLooper()).idle();
		// Order is checked: the send result comes first, then the location.
		assertEquals(2, got.size());
		assertEquals(RealTimeTrackFragment.smsSuccess, got.get(0).what);
		assertEquals(RealTimeTrackFragment.handler_getOnceLoc, got.get(1).what);
	}

	@Test
	public void aTextThatFailsEndsTheCommand() throws InterruptedException {
		Bundle bundle = send(R.id.view_once);
		new RealTimeTrackFragment().sendSmsResult(false, TelUtils.ACTION_SMS_SEND, bundle);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(RealTimeTrackFragment.smsFail, got.get(0).what);
		// After a failed send, the token no longer maps to a command in the watcher.
		assertNull(CmdWatcherFirstSms.Instance().getItem(bundle.getString("token")));
	}
}
