/*
 * Checks the step screen. A second visit shows the day's steps and rank from the stored week, and
 * the store holds the seven days without duplicates. Sharing starts a chooser whose text names the
 * app, and with no active network the screen warns. The second test stores a day from eight days
 * back, runs the step task for that day with the screen as its listener, and checks that the
 * stored steps survive a cloud answer with no steps for it.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.example.kidproject.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.App;
import utils.db.PedometerDBManager;
import utils.nets.PedometerTask;
import utils.objects.Pedometer;

@RunWith(RobolectricTestRunner.class)
public class PedometerActivityTest {

	@Test
	public void theWeeksStepsAreShownStoredOnceAndShared() {
		MainActivity main = App.loginWithWatch("13811170001", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.menu_3);
		App.runUntil(PedometerActivity.class, 5000);
		App.run(1000);
		// The first visit loaded and stored the week; this one shows what the store holds.
		App.show(new Intent(main, PedometerActivity.class)); // a second visit starts from the stored days
		App.run(1000);
		assertEquals("6120", ((TextView) App.front.findViewById(R.id.tv_steps)).getText().toString());
		assertEquals("您的宝贝击败了100%的小朋友", ((TextView) App.front.findViewById(R.id.tv_rank_result)).getText().toString());
		// Seven rows after two visits means the second visit added nothing; index 6 holds the
		// steps shown for today, and index 0 the earliest day.
		ArrayList<Pedometer> days = PedometerDBManager.getInstance(main).query("31c0a001");
		assertEquals(7, days.size());
		assertEquals(4480, days.get(0).getSteps());
		assertEquals(6120, days.get(6).getSteps());

		App.click(R.id.btn_share);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_wechat).performClick();
		// The share goes out as a chooser, and the intent for the share app itself travels in its
		// EXTRA_INTENT.
		Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("邦邦熊儿童手表"));

		// Clearing the active network makes the next visit offline.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		App.show(new Intent(main, PedometerActivity.class)); // offline
		App.run(1000);
		assertEquals(main.getString(R.string.check_net), App.toast());
	}

	@Test
	public void aStoredDayTheCloudHasNoStepsForKeepsItsSteps() {
		MainActivity main = App.loginWithWatch("13811170002", "3180a002", "p3Lx8Rt4");
		App.click(R.id.menu_3);
		PedometerActivity pedometer = App.runUntil(PedometerActivity.class, 5000);
		App.run(1000);
		// Eight days of milliseconds back, formatted as a yyyy-MM-dd date with a US locale.
		String past = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() - 8 * 86400000L));
		PedometerDBManager.getInstance(main).insert("3180a002", new Pedometer(past, 3000, 0, 1)); // stored on an earlier visit
		PedometerTask task = new PedometerTask(pedometer, new ArrayList<String>(Collections.singletonList(past)));
		task.setOnGetServerInfos(pedometer); // as the screen asks for its days; the cloud has none for that day
		task.execute();
		App.run(1000);
		// The 3000 stored steps must still be there after the task's answer is handled.
		assertEquals(3000, PedometerDBManager.getInstance(main).getSteps("3180a002", past));
	}
}
