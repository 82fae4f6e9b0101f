/*
 * Sets sleep mode to never for a watch whose reports cannot reach the phone, then moves time
 * forward. The failure notification must be absent after 24 minutes and present after 25. tick
 * advances the main looper by the given minutes, sends ACTION_TIME_TICK, then runs briefly, so
 * both timed posts and time-tick receivers see the new time. notification reads whatever is posted
 * under id 898.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.example.kidproject.R;

import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import testing.App;
import utils.nets.HttpUtils;

/** The app's own classes run on Robolectric's clock here, so the test can let 25 minutes pass. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "linktop.bw")
public class SleepUnconfirmedTest {

	@Test
	public void aSleepSettingTheWatchNeverConfirmsIsReportedAfter25Minutes() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the phone's clock shows today
		MainActivity main = App.loginWithWatch("13855550002", "3180a002", "p3Lx8Rt4");
		HttpUtils.newInstance(main).unbindPush(new HashMap<String, String>()); // no report of the watch reaches the phone
		App.click(R.id.bottomMenu_B);
		App.runUntil(DevManageActivity.class, 3000);
		App.click(R.id.dev_manage_sleeping);
		App.runUntil(SleepingModeActivity.class, 3000);
		App.click(R.id.sleeping_never);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.runUntilToast(main.getString(R.string.sleep_set_suc), 10000);
		// After 24 minutes nothing may be posted; the single extra minute below brings the total
		// to 25, when the failure title must appear.
		tick(24);
		assertNull(notification());
		tick(1);
		assertEquals("设置休眠失败", shadowOf(notification()).getContentTitle());
	}

	private static void tick(int minutes) {
		// idleFor moves the clock by the span and runs every main-looper task that comes due
		// within it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
		// Broadcast after the clock has moved, so receivers handle the tick at the new time.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		App.run(100);
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Returns null when nothing is posted under 898; SleepingModeTest reads its success
		// notification from the same id.
		return shadowOf(manager).getNotification(898);
	}
}
