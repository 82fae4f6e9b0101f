/*
 * Checks remote shutdown from device management across three watches on one account: the first two
 * by cloud command, the third by text message. For the first, the test reads back the ok_until
 * parameter the cloud kept for the shutdown command and checks it against the send time. For the
 * second, it pages right and checks that the app log names the watch now shown. For the third, it
 * checks the SMS destination and body. It then feeds the sent and delivery intents back to get the
 * success toast.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.example.kidproject.R;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class RemoteShutdownTest {

	@Test
	public void cloudWatchByCommandTextWatchByMessage() throws Exception {
		App.loginWithWatch("13866660001", "31c0a001", "k7Q2m9Xa", "3180a002", "p3Lx8Rt4", "3700a003", "z5Hc2Wq7");
		App.click(R.id.bottomMenu_B);
		App.runUntil(DevManageActivity.class, 3000);
		App.click(R.id.dev_manage_shutdown);
		// Cut to whole seconds because ok_until carries no milliseconds; e.g. 12:00:00.750 becomes
		// 12:00:00.000, so an ok_until of 12:03:00 still meets the lower bound.
		long before = System.currentTimeMillis() / 1000 * 1000;
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.runUntilToast("命令下发成功", 10000);
		String okUntil = received("31c0a001", "shutdown").get("ok_until"); // three minutes after the send
		long until = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").parse(okUntil).getTime();
		// The window runs from three minutes after the truncated start to three minutes after now,
		// so any delay in the send is tolerated.
		assertTrue(okUntil, until >= before + 180000 && until <= System.currentTimeMillis() + 180000);

		App.click(R.id.dev_manage_right); // the second cloud watch: the one shown shuts down
		App.click(R.id.dev_manage_shutdown);
		// Clears the toasts shown so far, so runUntilToast cannot be satisfied by the first
		// shutdown's identical message.
		ShadowToast.reset();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.runUntilToast("命令下发成功", 10000);
		assertEquals("3180a002", App.fromLog("command shutdown to (\\w+)"));

		App.click(R.id.dev_manage_right);
		App.click(R.id.dev_manage_shutdown);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// Robolectric records each text the app sends through the default SmsManager; the last one
		// is read back here.
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		assertEquals("13900000003 POWER_OFF:NOW", sms.getLastSentTextMessageParams().getDestinationAddress() + " "
				+ sms.getLastSentTextMessageParams().getText());
		// Both pending intents are fired in turn, as the radio would after sending and after
		// delivery; the success toast is checked only after both.
		DevManageTest.sent(sms.getLastSentTextMessageParams().getSentIntent());
		DevManageTest.sent(sms.getLastSentTextMessageParams().getDeliveryIntent());
		assertEquals("手表关机成功", App.toast());
	}

	/** The parameters of the command the cloud stand-in passed on to the watch last (it keeps them per command). */
	@SuppressWarnings("unchecked")
	private static Map<String, String> received(String watch, String cmd) throws Exception {
		// Walks reflectively from the static field S of the Cloud class to its watches map keyed
		// by watch id, then to that watch's settings map keyed by command. An unknown watch leaves
		// w null, and the next line throws.
		Object cloud = field(Class.forName("com.linktop.API.Cloud"), null, "S");
		Object w = ((Map<String, ?>) field(cloud.getClass(), cloud, "watches")).get(watch);
		return ((Map<String, Map<String, String>>) field(w.getClass(), w, "settings")).get(cmd);
	}

	/**
	 * getDeclaredField finds only fields declared in that exact class, not inherited ones; of is
	 * null when the field is static.
	 */
	private static Object field(Class<?> type, Object of, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}
}
