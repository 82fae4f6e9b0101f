/*
 * Tests the location tab against three watches: one that takes cloud commands, one with listening
 * and GPS fixes, and one that takes its commands by text message. The helpers read the tab's shown
 * marker by reflection and ask the fragment for that marker's info window, whose texts info joins
 * with "|": address, battery, time, locate type and accuracy. Each test logs in, waits for the
 * first position, then presses the tab's buttons and checks the marker text, saved preferences,
 * started intents and toasts. setUp runs before each test: it puts the app in the foreground and
 * gives every media source a 1000 ms duration so playback can start.
 */
package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.example.kidproject.R;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;

import cn.jpush.android.api.JPushInterface;
import linktop.bw.activity.LogsActivity;
import linktop.bw.activity.LogsActivityTest;
import linktop.bw.activity.MainActivity;
import linktop.bw.controller.PushController;
import testing.App;
import utils.common.AudioUtils;
import utils.common.Config;
import utils.common.SPUtils;

/** The location tab: the watch's position, the commands on its buttons, listening, calling and the network banner. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeTrackFragmentTest {

	@Before
	public void setUp() {
		App.foreground(true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The marker the tab shows. */
	static Marker shown(MainActivity main) throws Exception {
		// Assumes the location tab is the first fragment the manager holds; the cast fails if any
		// other fragment comes first.
		RealTimeTrackFragment tab = (RealTimeTrackFragment) main.getSupportFragmentManager().getFragments().get(0);
		// The shown marker is a private field, so it is read by reflection. Renaming that field
		// makes these helpers throw NoSuchFieldException.
		Field shown = RealTimeTrackFragment.class.getDeclaredField("marker_show");
		shown.setAccessible(true);
		return (Marker) shown.get(tab);
	}

	/** The info window of the marker the tab shows, as the map would build it. */
	static View marker(MainActivity main) throws Exception {
		RealTimeTrackFragment tab = (RealTimeTrackFragment) main.getSupportFragmentManager().getFragments().get(0);
		// Calls the fragment's own info-window method, so the texts are the ones the map would
		// display.
		return tab.getInfoContents(shown(main));
	}

	static String info(MainActivity main) throws Exception {
		return App.texts(marker(main));
	}

	static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
	}

	@Test
	public void locateTheWatchCallItAndSeeThePhone() throws Exception {
		MainActivity main = App.loginWithWatch("13822220001", "31c0a001", "k7Q2m9Xa");
		App.run(4000);
		String last = info(main);
		// Before any command the tab shows the last known fix, with battery at 85%, a locate type
		// and an accuracy in meters.
		assertTrue(last, last.matches(".+\\|85%\\|.+\\|.+定位\\|精度\\d+米"));

		App.click(R.id.view_once);
		App.click(R.id.view_more);
		// A second command while the first is still running is refused with a "watch is executing
		// a command" toast.
		assertEquals("手表正在执行命令,请稍候", App.toast());
		App.run(2000);
		String once = info(main);
		assertTrue(once, once.matches("上海市黄浦区人民大道200号\\|85%\\|.+\\|WiFi定位\\|精度20米"));
		assertNotEquals(last, once);
		// The new fix is saved as "lat:lng" under "saveLoc" followed by the watch id.
		assertEquals("31.230416:121.473701", SPUtils.get(main, "saveLoc31c0a001", ""));

		ConnectivityManager net = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = net.getActiveNetworkInfo();
		// Dropping the active network and broadcasting the change shows the offline banner.
		// Commands then fail with a network-error toast, and tapping the banner opens wireless
		// settings.
		shadowOf(net).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.run(300);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_unconnect).getVisibility());
		App.click(R.id.view_once);
		App.run(300);
		assertEquals("网络错误", App.toast());
		main.findViewById(R.id.tv_unconnect).performClick();
		assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
		// Restoring the saved network info and broadcasting again hides the banner.
		shadowOf(net).setActiveNetworkInfo(wifi);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		App.run(2000);
		assertEquals(View.GONE, main.findViewById(R.id.tv_unconnect).getVisibility());

		main.findViewById(R.id.call).performClick();
		// Calling the watch asks for confirmation first, and confirming dials the watch's number.
		confirm();
		assertEquals("tel:13900000001", shadowOf(main).getNextStartedActivity().getDataString());

		App.click(R.id.view_more);
		App.run(2000);
		String urgent = info(main);
		assertNotEquals(once, urgent);
		// continuous mode: the watch reports every 10 s for the 60 s asked; the first poll (20 s) logs the locate as urgent
		for (long end = System.currentTimeMillis() + 23000; System.currentTimeMillis() < end; ) {
			App.run(100);
		}
		assertNotEquals(urgent, info(main));
		App.click(R.id.menu_4);
		// Opens the logs menu and reads page 0 of the log list to find the urgent-locate entry.
		String logged = LogsActivityTest.rows(LogsActivityTest.page(App.runUntil(LogsActivity.class, 2000), 0));
		assertTrue(logged, logged.contains("紧急定位"));

		Location phone = new Location(LocationManager.NETWORK_PROVIDER);
		phone.setLatitude(31.25);
		phone.setLongitude(121.5);
		// Feeds the phone's location manager a network fix at 31.25, 121.5. After the activity
		// closes, both values are found saved as floats under location_lat and location_lon.
		shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
		App.run(200);
		App.close(main);
		assertEquals(31.25f, SPUtils.get(main, "location_lat", 0f));
		assertEquals(121.5f, SPUtils.get(main, "location_lon", 0f));
	}

	@Test
	public void listenThenPlayTheRecordingFromTheMarker() throws Exception {
		MainActivity main = App.loginWithWatch("13822220002", "3180a002", "p3Lx8Rt4");
		App.run(2000);
		// Listening sends a command, and after the wait the marker's window offers the recording
		// for playback.
		App.click(R.id.view_linsten);
		App.run(2000);
		View window = marker(main);
		assertTrue(App.texts(window), App.texts(window).contains("录音已收到，点击播放"));
		window.findViewById(R.id.play_record).performClick();
		App.run(500);
		assertTrue(AudioUtils.mediaplayer().isPlaying());
		File[] downloaded = new File(Config.recordPath).listFiles();
		// The downloaded recording is named rec_ followed by digits with an .amr extension and is
		// longer than 6 bytes.
		assertTrue(downloaded[0].getName().matches("rec_\\d+\\.amr") && downloaded[0].length() > 6);
		InteractiveFragmentTest.openChat();
		App.run(2500);
		// The listen request also appears as the last row of the chat.
		String chat = App.texts(InteractiveFragmentTest.row(InteractiveFragmentTest.list().getAdapter().getItemCount() - 1));
		assertTrue(chat, chat.contains("发起一次环境监听"));

		// a GPS watch: every fix of a continuous locate lands where a single locate does
		App.click(R.id.tab0);
		App.click(R.id.view_once);
		App.run(2000);
		Marker single = shown(main);
		LatLng once = single.getPosition();
		App.click(R.id.view_more);
		// For 12 s of wall-clock time, every pass checks that the shown marker stays within 1e-6
		// degrees of the single fix.
		for (long end = System.currentTimeMillis() + 12000; System.currentTimeMillis() < end; ) {
			App.run(100);
			assertEquals(once.latitude, shown(main).getPosition().latitude, 1e-6);
			assertEquals(once.longitude, shown(main).getPosition().longitude, 1e-6);
		}
		// The position is unchanged, but the marker is a different object, so continuous mode
		// replaced it.
		assertNotSame(single, shown(main));
		App.close(main);
	}

	@Test
	public void smsWatchTakesItsCommandsByText() throws Exception {
		MainActivity main = App.loginWithWatch("13822220004", "3700a003", "z5Hc2Wq7");
		App.run(4000);
		assertTrue(info(main), info(main).matches("合肥市蜀山区长江西路\\|30%\\|.+\\|基站定位\\|精度500米"));
		// This watch gets no call button.
		assertEquals(View.GONE, main.findViewById(R.id.call).getVisibility());

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		// The loop sends the locate twice. The first sent report carries a no-service error and
		// the second RESULT_OK, and each gives its own toast ("failed" and "sent").
		int[] results = {SmsManager.RESULT_ERROR_NO_SERVICE, Activity.RESULT_OK};
		String[] shown = {"短信指令发送失败", "短信指令已发送"};
		for (int i = 0; i < 2; i++) {
			App.click(R.id.view_once);
			confirm();
			App.run(500);
			assertEquals("13900000003", sms.getLastSentTextMessageParams().getDestinationAddress());
			Intent sent = shadowOf(sms.getLastSentTextMessageParams().getSentIntent()).getSavedIntent();
			main.sendOrderedBroadcast(sent, null, null, null, results[i], null, null);
			App.run(300);
			assertEquals(shown[i], App.toast());
		}
		// The SMS body is "normal_loc:" followed by a token. The push reply echoes that token in
		// its cb field as "0:normal_loc:" plus the token, and the tab takes this reply as the
		// command's answer.
		String[] text = sms.getLastSentTextMessageParams().getText().split(":");
		assertEquals("normal_loc", text[0]);
		String located = "{\"title\":\"\",\"description\":\"\",\"id\":\"3700a003\",\"cb\":\"0:normal_loc:" + text[1] + "\"}";
		JPushInterface.deliver(main, "", located);
		App.run(1000);
		// Once the reply is taken, no command is running any more and the fix is saved for this
		// watch.
		assertEquals(false, RealTimeTrackFragment.isStartCmd());
		assertEquals("31.820587:117.227239", SPUtils.get(main, "saveLoc3700a003", ""));

		App.click(R.id.view_linsten);
		confirm();
		// Listening to this watch dials it after confirmation instead of sending a command.
		assertEquals("tel:13900000003", shadowOf(main).getNextStartedActivity().getDataString());

		// With the app in the background, the same push raises a notification whose id is
		// loc_Notify plus the hash of the watch id. Opening its content intent shows a main screen
		// whose marker carries the fix.
		App.foreground(false);
		JPushInterface.deliver(main, "", located);
		App.run(1000);
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PushController.loc_Notify + "3700a003".hashCode());
		MainActivity opened = (MainActivity) App.show(shadowOf(notification.contentIntent).getSavedIntent());
		assertTrue(info(opened), info(opened).startsWith("合肥市蜀山区长江西路|"));
	}
}
