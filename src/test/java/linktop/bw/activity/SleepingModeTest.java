/*
 * Sets a custom sleep period on a watch and follows it through the pickers, the watch's
 * confirmation and the leave-without-saving prompt. The end time is moved with key presses on the
 * number pickers through turn. An end equal to the 22:00 start is refused, 22:30 is labelled today
 * and 06:30 next day. After confirming, the test polls for notification 898 with the success
 * title, then checks the stored confirmation and the period shown in device management. A further
 * unsaved change and Back keep the screen open behind a save prompt.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import testing.App;
import utils.common.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class SleepingModeTest {

	@Test
	public void customTimesTheWatchConfirms() {
		App.loginWithWatch("13855550001", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.bottomMenu_B);
		DevManageActivity manage = App.runUntil(DevManageActivity.class, 3000);
		App.click(R.id.dev_manage_sleeping);
		SleepingModeActivity sleep = App.runUntil(SleepingModeActivity.class, 3000);
		App.click(R.id.sleeping_custom);
		App.click(R.id.sleeping_end);
		// 06:30 comes before the 22:00 start, so the end is expected under the next-day label.
		turn(R.id.outtime_minute_picker, KeyEvent.KEYCODE_DPAD_DOWN, 1); // 06:00 -> 06:30: the hour stays
		assertEquals("次日 06:30", text(R.id.tv_tomorrow) + " " + text(R.id.tv_time_end));
		// Undoes the step down, back to 06:00.
		turn(R.id.outtime_minute_picker, KeyEvent.KEYCODE_DPAD_UP, 1);
		// Up lowers the value here: eight presses from 06 wrap past midnight to 22, since 06 - 8 =
		// -2, which is 22 on a 24-hour wheel.
		turn(R.id.outtime_hour_picker, KeyEvent.KEYCODE_DPAD_UP, 8); // 06 -> 22: the same time as the start
		App.click(R.id.sleeping_ok);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(sleep.getString(R.string.sleep_time_warn), App.toast());
		App.click(R.id.sleeping_end);
		turn(R.id.outtime_minute_picker, KeyEvent.KEYCODE_DPAD_DOWN, 1); // 22:00 -> 22:30
		// An end later than the start on the same evening gets the today label.
		assertEquals("今日 22:30", text(R.id.tv_tomorrow) + " " + text(R.id.tv_time_end));
		App.click(R.id.sleeping_ok);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// Polls up to 100 rounds of 100 ms, about ten seconds of run time, and stops as soon as
		// anything is posted under 898.
		for (int i = 0; i < 100 && notification() == null; i++) {
			App.run(100); // the watch's report comes as a push
		}
		App.run(200);
		assertEquals("设置休眠成功", shadowOf(notification()).getContentTitle());
		assertEquals("31c0a001-true-0", SPUtils.getSleepSucc(sleep, "31c0a001"));
		// The sleep screen was opened from device management; pointing App.front back lets text
		// read the summary there.
		App.front = manage;
		assertEquals("22:00-22:30", text(R.id.tv_sleeping_mode));

		App.click(R.id.dev_manage_sleeping); // change the times again, then leave with Back
		SleepingModeActivity again = App.runUntil(SleepingModeActivity.class, 3000);
		App.click(R.id.sleeping_end);
		turn(R.id.outtime_minute_picker, KeyEvent.KEYCODE_DPAD_DOWN, 1); // a new end time
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		App.run(100);
		// Back with an unsaved change must not finish the screen; the next line checks the save
		// question is shown instead.
		assertFalse("closed without asking to save", again.isFinishing());
		assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("休眠设置已改变，是否保存？"));
	}

	/** Presses a key on the picker as often as given; each press scrolls the wheel by one. */
	private static void turn(int picker, int keyCode, int times) {
		NumberPicker p = (NumberPicker) App.front.findViewById(picker);
		for (int i = 0; i < times; i++) {
			p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
			p.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
			// Eight rounds of 50 ms with computeScroll after each press let the wheel's scroll run
			// out, so the next press or read sees the settled value.
			for (int t = 0; t < 8; t++) {
				App.run(50);
				p.computeScroll();
			}
		}
	}

	private static Notification notification() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(898);
	}

	/**
	 * Reads from App.front, which is why the test reassigns App.front before reading a view of
	 * device management.
	 */
	private static String text(int id) {
		return ((TextView) App.front.findViewById(id)).getText().toString();
	}
}
