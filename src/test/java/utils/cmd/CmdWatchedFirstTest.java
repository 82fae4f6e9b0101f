/*
 * Drives the location tab's commands for one watch: locate once, locate continuously and listen.
 * Each command runs on its own thread, which the test joins before asserting. A waiting command is
 * registered under its token with CmdWatcherFirst. The tests then deliver the answer as a push
 * would, through PushLocationController or PushRecord_ListenerController, or call notifyWatched
 * directly. Then they read the messages the fragment handler collected. The static deviceId is set
 * before each test, and the shared CmdTimer is cancelled after it.
 */
package utils.cmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.example.kidproject.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import linktop.bw.activity.BearApplication;
import linktop.bw.activity.MainActivity;
import linktop.bw.controller.PushLocationController;
import linktop.bw.controller.PushRecord_ListenerController;
import linktop.bw.fragment.RealTimeTrackFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import utils.objects.CmdGetRecord;
import utils.objects.CmdTimer;
import utils.objects.LocBean;
import utils.objects.PushMsgContent;

/**
 * The location tab's commands against the cloud stand-in's watch 31c0a001; the answers come through
 * the push controller or the watcher singletons, as the push controllers call them.
 */
@RunWith(RobolectricTestRunner.class)
public class CmdWatchedFirstTest {
	static final String WATCH = "31c0a001";

	final List<Message> got = new ArrayList<Message>();
	final Handler fragment = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Copied because the looper recycles the message after handleMessage.
			got.add(Message.obtain(msg));
		}
	};
	MainActivity activity;

	@Before
	public void setUp() throws InterruptedException {
		BearApplication.deviceId = WATCH;
		// Built but never created, only to give commands and controllers a context.
		activity = Robolectric.buildActivity(MainActivity.class).get();
		// the stand-in's watch stays busy a moment after each command
		Thread.sleep(400);
	}

	@After
	public void tearDown() {
		CmdTimer.getInstanse().cancel();
	}

	/**
	 * Starts the command for the given tab button, joins its thread and then idles the main
	 * looper, so messages the send itself posted are already in got.
	 */
	CmdWatchedFirst start(int view) throws InterruptedException {
		CmdWatchedFirst cmd = new CmdWatchedFirst(view, activity, fragment, WATCH, new GeocodeSearch(activity));
		cmd.start();
		cmd.join();
		idle();
		return cmd;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The newest collected message; with none collected, ArrayList throws
	 * IndexOutOfBoundsException.
	 */
	Message last() {
		return got.get(got.size() - 1);
	}

	@Test
	public void locateOnceShowsTheFixThePushBrings() throws InterruptedException {
		CmdWatchedFirst cmd = start(R.id.view_once);
		assertNotNull(cmd.tk);
		// While it waits, the command is the item the watcher holds under its token.
		assertSame(cmd, CmdWatcherFirst.Instance().getItem(cmd.tk));

		PushMsgContent push = new PushMsgContent();
		push.setId(WATCH);
		push.setOperation("normal_loc");
		push.setTk(cmd.tk);
		// The push names the watch, the operation and the same token the watcher registered.
		PushLocationController controller = new PushLocationController(activity, push);
		controller.setGeo(new GeocodeSearch(activity));
		// run() is called on the test thread, not as a new thread, so what it posts is queued
		// before idle().
		controller.run();
		idle();

		assertEquals(RealTimeTrackFragment.handler_getOnceLoc, last().what);
		assertEquals(WATCH, ((LocBean) last().obj).getDeviceid());
		// A delivered fix ends the command, so its token is dropped.
		assertNull(CmdWatcherFirst.Instance().getItem(cmd.tk));
	}

	@Test
	public void continuousLocateEndsWhenTheWatchStops() throws InterruptedException {
		CmdWatchedFirst cmd = start(R.id.view_more);
		assertNotNull(cmd.tk);
		// No fix and false as the last argument, which this test uses for the watch stopping the
		// continuous run.
		CmdWatcherFirst.Instance().notifyWatched(cmd.tk, null, null, false);
		idle();
		assertEquals(RealTimeTrackFragment.handler_getMoreLoc6, last().what);
	}

	@Test
	public void listenGivesTheRecordingAndWhereItWasMade() throws InterruptedException {
		CmdWatchedFirst cmd = start(R.id.view_linsten);
		// Both pushes go in: the recording's location first, then the recording. assertRecording
		// needs both a file and a LocBean in one message.
		for (String op : new String[]{"record_loc", "record"}) {
			PushMsgContent push = new PushMsgContent();
			push.setId(WATCH);
			push.setOperation(op);
			push.setTk(cmd.tk);
			new PushRecord_ListenerController(activity, push, new GeocodeSearch(activity)).run();
		}
		idle();
		assertRecording();
	}

	@Test
	public void listenWithoutPushPollsForTheRecording() throws InterruptedException {
		CmdWatchedFirst cmd = start(R.id.view_linsten);
		// what CmdTimer runs after WAIT: the recording, then (LocNormal) where it was made
		new CmdGetRecord(activity, cmd.tk, RealTimeTrackFragment.handler_getRec, cmd.cmdHandler, WATCH).run();
		// Waits at most about 5 s (100 rounds of 50 ms), and stops at the first collected message.
		for (int i = 0; i < 100 && got.isEmpty(); i++) {
			idle();
			Thread.sleep(50);
		}
		assertRecording();
	}

	/**
	 * A finished recording is handler_getRec with arg1 1, a uri naming a file that exists, and a
	 * locBean for this watch.
	 */
	void assertRecording() {
		Message msg = last();
		assertEquals(RealTimeTrackFragment.handler_getRec, msg.what);
		assertEquals(1, msg.arg1);
		assertTrue(new File(msg.getData().getString("uri")).exists());
		assertEquals(WATCH, ((LocBean) msg.getData().getSerializable("locBean")).getDeviceid());
	}

	@Test
	public void aBusyWatchSaysSo() throws InterruptedException {
		// The second command comes while the first still waits on the watch.
		start(R.id.view_once);
		start(R.id.view_more);
		assertEquals(RealTimeTrackFragment.watchIsBusy, last().what);
	}

	@Test
	public void noAnswerTimesOut() throws InterruptedException {
		CmdWatchedFirst cmd = start(R.id.view_once);
		// Drops the messages from sending, so only what the timeout produces is counted.
		got.clear();
		// 91 simulated seconds pass with no answer. Exactly one timeout message must come, and the
		// token must be dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
		assertEquals(1, got.size());
		assertEquals(RealTimeTrackFragment.timeout, last().what);
		assertNull(CmdWatcherFirst.Instance().getItem(cmd.tk));
	}
}
