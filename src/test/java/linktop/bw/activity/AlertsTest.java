/*
 * Logs in with a watch, then produces alerts and recordings the way the cloud does. A locate or an
 * upload stores a report or recording under a token, and a push naming that token makes the app
 * show it. Foreground tests read the popup. Background tests collect the posted notifications by
 * title and text and open them. setUp runs before each test, so every test starts in the
 * foreground.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.example.kidproject.R;
import com.linktop.requestParam.UploadParam;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import cn.jpush.android.api.JPushInterface;
import testing.App;
import utils.common.AudioUtils;
import utils.nets.HttpUtils;
import utils.objects.PushMsgBRObject;

/** Alerts and the watch's own recordings: pushed, stored, shown as the popup or as a notification. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	@Before
	public void setUp() {
		App.foreground(true);
		// Gives every media source a 1000 ms length, so the player can prepare and play the
		// uploaded recording bytes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** The push the cloud sends for the watch's report or recording under tk. */
	static void push(String watch, String op, String tk, String description) {
		// The JSON carries PushMsgContent's fields, with cb built as "0:", op, ":", tk. For op
		// low_bat and tk T this gives "0:low_bat:T".
		JPushInterface.deliver(App.front, description, "{\"title\":\"" + op + "\",\"description\":\"" + description
				+ "\",\"id\":\"" + watch + "\",\"cb\":\"0:" + op + ":" + tk + "\"}");
		// The 1.5 s run lets the app fetch the report or recording by its token and show it before
		// the caller looks.
		App.run(1500);
	}

	/** A report of the watch, stored by the cloud under the token this returns. */
	static String report(String watch) throws Exception {
		// The locate response is JSON, and its "tk" is the token of the stored report.
		return new JSONObject(HttpUtils.newInstance(App.front).startGPSLocOnce(watch, true).getResp()).getString("tk");
	}

	/** A recording of the watch, stored by the cloud under the token this returns. */
	static String recording(String watch) throws Exception {
		UploadParam file = new UploadParam();
		file.deviId = watch;
		file.fn = "sos.amr";
		file.usage = "voice";
		// The bytes begin with the AMR file header. Element 1 of the reply is JSON holding the
		// upload's bi_token.
		String[] reply = HttpUtils.newInstance(App.front).upload(file, "#!AMR\n<".getBytes("ISO-8859-1"));
		return new JSONObject(reply[1]).getString("bi_token");
	}

	/** A safe zone "学校" around watch 31c0a001's position, so its next locate arrives there. */
	static void schoolZone(MainActivity main) {
		HashMap<String, String> zone = new HashMap<String, String>();
		zone.put("action", "0");
		zone.put("latitude", "31.2304");
		zone.put("longitude", "121.4737");
		zone.put("radius", "300");
		zone.put("alias", "学校");
		HttpUtils.newInstance(main).setSafeZone("31c0a001", zone);
	}

	/** The newest popup (MessageWindow) on the screen. */
	static View popup() {
		return App.overlay(R.id.message_window);
	}

	@Test
	public void alertsAndRecordingsPopUpOverTheApp() throws Exception {
		MainActivity main = App.loginWithWatch("13833330001", "31c0a001", "k7Q2m9Xa");
		schoolZone(main);
		// One locate after the zone is set lands inside it, which raises the arrival popup checked
		// below.
		App.click(R.id.view_once);
		App.run(2000);
		assertEquals("到达提醒|学校", App.texts(popup().findViewById(R.id.tv_title)) + "|" + App.texts(popup().findViewById(R.id.tv_message)));
		// tv_look opens the alert's map screen, whose text must hold both the alert title and the
		// zone name.
		popup().findViewById(R.id.tv_look).performClick();
		String map = App.texts(App.runUntil(LogsSysMapsActivity.class, 2000).getWindow().getDecorView());
		assertTrue(map, map.contains("到达提醒") && map.contains("学校"));

		// Sets the main screen back as front after the map screen opened, so the next push is
		// delivered to it.
		App.front = main;
		push("31c0a001", "low_bat", report("31c0a001"), "宝贝的手表电量低");
		assertEquals("低电量提醒", App.texts(popup().findViewById(R.id.tv_title)));

		// The description is empty, so the SOS popup supplies its own message and shows the SOS
		// label.
		push("31c0a001", "sos_record", recording("31c0a001"), "");
		assertEquals(View.VISIBLE, popup().findViewById(R.id.iv_label_sos).getVisibility());
		assertEquals("您的宝贝发来紧急求救录音。", App.texts(popup().findViewById(R.id.tv_message)));
		popup().findViewById(R.id.iv_player).performClick();
		// Playing only starts after a short run, and isPlaying depends on the media length set in
		// setUp.
		App.run(300);
		assertTrue(AudioUtils.mediaplayer().isPlaying());
	}

	@Test
	public void inTheBackgroundTheyAreNotifications() throws Exception {
		App.loginWithWatch("13833330002", "3180a002", "p3Lx8Rt4");
		App.run(2000);
		// From here on the app is in the background, so each push below should post a notification
		// instead of a popup.
		App.foreground(false);
		push("3180a002", "attend_loc", report("3180a002"), "");
		push("3180a002", "hello_record", recording("3180a002"), "");
		// A 10-second monitoring request. Its outcome arrives as one more notification, found
		// below by its title and text.
		HttpUtils.newInstance(App.front).startRecord("3180a002", 10, true);
		// A custom message with ver, title, text and event fields. Its notification opens with the
		// event value as the intent data.
		JPushInterface.deliver(App.front, "custom:{\"ver\":1,\"title\":\"新活动\",\"text\":\"邦邦广场上新\",\"event\":\"http://square.example/a\"}", "");
		App.run(2000);
		HashMap<String, Intent> opens = notifications();
		assertEquals("http://square.example/a", opens.get("新活动|邦邦广场上新").getDataString());
		assertTrue(opens.containsKey("环境监听|宝贝的环境监听成功，建议您立即收听"));

		// App.show starts the notification's intent. The map screen for the attendance report must
		// show both the alert title and the report's address.
		App.show(opens.get("考勤提醒|考勤成功"));
		App.run(1000);
		String map = App.texts(App.front.getWindow().getDecorView());
		assertTrue(map, map.contains("考勤提醒") && map.contains("北京市东城区东长安街"));
		App.show(opens.get("录音提醒|您的宝贝发来一段最新录音"));
		// Opening the recording notification lands on the main screen's interaction tab.
		assertEquals(MainActivity.TAB_INTERAC, ((MainActivity) App.front).currentTab);
	}

	/** Two alerts, and two recordings, of one watch before the tap: the one notification opens the newer. */
	@Test
	public void aSecondAlertBeforeTheTapIsTheOneOpened() throws Exception {
		App.loginWithWatch("13833330003", "3700a003", "z5Hc2Wq7");
		App.run(2000);
		App.foreground(false);
		push("3700a003", "low_bat", report("3700a003"), "宝贝的手表电量低于20%");
		// A second alert of the same kind for the same watch. The map opened from the notification
		// must show only the newer description.
		push("3700a003", "low_bat", report("3700a003"), "宝贝的手表电量低于10%");
		// Both recordings are uploaded before either push, so the two tokens differ and their
		// order is known.
		String first = recording("3700a003"), second = recording("3700a003");
		push("3700a003", "hello_record", first, "");
		push("3700a003", "hello_record", second, "");
		HashMap<String, Intent> opens = notifications();
		// The "data" extra is the PushMsgBRObject, and its token must be the second recording's.
		assertEquals(second, ((PushMsgBRObject) opens.get("录音提醒|您的宝贝发来一段最新录音").getSerializableExtra("data")).getToken());
		App.show(opens.get("低电量提醒|宝贝的手表电量低于10%"));
		App.run(1000);
		String map = App.texts(App.front.getWindow().getDecorView());
		assertTrue(map, map.contains("低于10%"));
		assertFalse(map, map.contains("低于20%"));
	}

	/** Each notification shown, by "title|text", with the intent its tap starts. */
	private static HashMap<String, Intent> notifications() {
		HashMap<String, Intent> opens = new HashMap<String, Intent>();
		NotificationManager manager = (NotificationManager) App.front.getSystemService(Context.NOTIFICATION_SERVICE);
		// Keys are title and text, so a later notification with the same pair overwrites the
		// earlier one in the map.
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// getSavedIntent returns the intent the notification's PendingIntent would start.
			opens.put(shadowOf(n).getContentTitle() + "|" + shadowOf(n).getContentText(), shadowOf(n.contentIntent).getSavedIntent());
		}
		return opens;
	}
}
