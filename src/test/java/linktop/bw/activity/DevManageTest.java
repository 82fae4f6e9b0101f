/*
 * Drives the device management page for an account bound to two watches, one served by the cloud
 * and one by text messages. Settings for the text-message watch go out as SMS to its SIM and take
 * effect when the sent-report comes back. The cloud watch gets the same setting as a cloud
 * command. The tests also cover the sound and track switches, the relation page, unbinding as
 * binder and as follower, and binding a watch again after an unbind.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import testing.App;
import utils.common.SPUtils;
import utils.nets.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class DevManageTest {

	@Test
	public void binderSetsBothWatchesAndUnbindsOneFollowerUnfollows() throws Exception {
		MainActivity main = App.loginWithWatch("13844440001", "31c0a001", "k7Q2m9Xa", "3700a003", "z5Hc2Wq7");
		App.click(R.id.bottomMenu_B);
		DevManageActivity manage = App.runUntil(DevManageActivity.class, 3000);
		// The volume row is hidden for the first watch and is used only after switching to the
		// text-message watch.
		assertEquals(View.GONE, App.front.findViewById(R.id.dev_change_volume).getVisibility());

		// the text-message watch: 12-hour format and volume go out as texts to its own SIM
		App.click(R.id.dev_manage_right);
		// The right arrow moves the page, and BearApplication.deviceId, to the other watch.
		assertEquals("3700a003", BearApplication.deviceId);
		App.click(R.id.dev_time_layout);
		// The second popup item picks the 12-hour format, and the dialog's confirm sends the text.
		App.clickInPopup(R.id.tv_item_2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("13900000003 TIME_FORMAT:12", sms.getLastSentTextMessageParams().getDestinationAddress() + " "
				+ sms.getLastSentTextMessageParams().getText());
		sent(sms.getLastSentTextMessageParams().getSentIntent());
		// The format label changes together with the command-sent toast, once the sent-report has
		// arrived.
		assertEquals("指令发送成功 12小时", App.toast() + " " + text(R.id.dev_manage_time));
		App.click(R.id.dev_change_volume);
		App.clickInPopup(R.id.tv_item_1);
		// The first volume item sends a raise-volume text.
		assertEquals("Volume:Add", sms.getLastSentTextMessageParams().getText());
		sent(sms.getLastSentTextMessageParams().getSentIntent());
		App.click(R.id.dev_manage_left);
		App.click(R.id.dev_manage_right);
		// Leaving and coming back re-reads the watch's settings, and the later volume text has
		// left the format at 12 hours.
		assertEquals("12小时", text(R.id.dev_manage_time)); // the volume text leaves the format as it was

		// the cloud watch: the format goes out as a cloud command
		App.click(R.id.dev_manage_left);
		App.click(R.id.dev_time_layout);
		App.clickInPopup(R.id.tv_item_2);
		// No SMS is involved here. The toast follows the cloud's answer, so the test waits up to
		// 10 s for it.
		App.runUntilToast("时间格式设置成功", 10000);
		assertEquals("12小时", text(R.id.dev_manage_time));

		App.click(R.id.dev_manage_voice);
		App.click(R.id.dev_manage_line);
		String account = SPUtils.getAccountString(manage, "_userI");
		// Both switches were tapped once, and both stored settings now read false under this
		// account's key.
		assertFalse(SPUtils.getSysSetting(manage, account, "voice") || SPUtils.getSysSetting(manage, account, "trajectory"));
		App.click(R.id.dev_layout_who);
		// The relation page opens with typeIntent "back" and becomes the front activity, which is
		// why the front is set back to the manage page next.
		assertEquals("back", App.runUntil(SetRelationActivity.class, 1000).getIntent().getStringExtra("typeIntent"));

		App.front = manage;
		App.click(R.id.dev_manage_unbind);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.runUntilToast("解绑成功", 10000);
		// Unbinding returns UNBINDE_DEV to the caller, and the main screen switches to the
		// remaining watch's ID.
		assertEquals(DevManageActivity.UNBINDE_DEV, shadowOf(manage).getResultCode());
		App.runUntilShows((TextView) main.findViewById(R.id.tv_baby_deviceid), main.getString(R.string.baby_device_id, "3700a003"), 10000);

		App.front = main;
		App.signOut();
		App.loginAsFollower("13844440002", "3700a003", "z5Hc2Wq7");
		App.click(R.id.bottomMenu_B);
		App.runUntil(DevManageActivity.class, 3000);
		// As a follower the shutdown row is hidden, and the unbind button unfollows instead,
		// landing on the add-device page.
		assertEquals(View.GONE, App.front.findViewById(R.id.dev_manage_shutdown).getVisibility());
		App.click(R.id.dev_manage_unbind);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.runUntil(AddNewDeviceActivity.class, 3000);
		assertEquals("取消关注", App.toast());
	}

	@Test
	public void aWatchBoundAgainAfterItsUnbindStartsWithoutTheOldChild() {
		MainActivity main = App.loginWithWatch("13844440011", "3180a002", "p3Lx8Rt4");
		App.click(R.id.menuheader);
		App.runUntil(BabyInfoActivity.class, 3000);
		App.click(R.id.babyinfo_nicknamelayout);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_name)).setText("小明");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.click(R.id.babyinfo_btn_save);
		App.runUntilShows((TextView) main.findViewById(R.id.tv_baby_name), "小明", 10000);
		App.front = main;
		App.click(R.id.bottomMenu_B);
		App.runUntil(DevManageActivity.class, 3000);
		App.click(R.id.dev_manage_unbind);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.runUntil(AddNewDeviceActivity.class, 10000);
		// Binding again directly through HttpUtils and then passing through the loading page gives
		// a main screen showing the default name 宝贝, not the name saved before the unbind.
		HttpUtils.newInstance(App.front).bindDeviceByid("3180a002", "p3Lx8Rt4");
		App.show(new Intent(App.front, LoadingActivity.class));
		main = App.runUntil(MainActivity.class, 10000);
		App.run(2000);
		assertEquals("宝贝", ((TextView) main.findViewById(R.id.tv_baby_name)).getText().toString());
	}

	/** The phone's radio reports the text as sent. */
	static void sent(PendingIntent report) {
		// Broadcasts the PendingIntent's saved intent with RESULT_OK, as the radio does once a
		// text has left. The 200 ms run lets the receiver handle it.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(shadowOf(report).getSavedIntent(), null, null, null,
				Activity.RESULT_OK, null, null);
		App.run(200);
	}


	private static String text(int id) {
		return ((TextView) App.front.findViewById(id)).getText().toString();
	}
}
