/*
 * Exercises the log screen's two pages, each a fragment holding a pinned-section list inside a
 * swipe-refresh layout. Helpers read a page's rows by building each adapter position into text,
 * drive edit mode to delete rows, call the refresh listener directly, and send raw touch events to
 * a row. The first test builds up history through the main screen before opening the logs. The
 * second checks that a location logged after the log opened shows up once the page is pulled.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.example.kidproject.R;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import testing.App;

/** The location log and the system-message log: grouped by date, each row opening its map, edit mode deleting rows. */
@RunWith(RobolectricTestRunner.class)
public class LogsActivityTest {

	@Before
	public void setUp() {
		App.foreground(true);
		// Every media source reports a 1000 ms duration and no preparation delay, so any sound the
		// app plays has media info in Robolectric's shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/**
	 * Index 0 is the location page and 1 the system-message page, in the order the fragment
	 * manager holds them.
	 */
	public static View page(LogsActivity logs, int page) {
		return logs.getSupportFragmentManager().getFragments().get(page).getView();
	}

	/** The rows as the list shows them. */
	public static String rows(View page) {
		ListView list = (ListView) page.findViewById(R.id.pinnedSectionListView);
		StringBuilder rows = new StringBuilder();
		// Each position is built through getView with no recycled view, so rows off screen and the
		// date headers are included, one line each.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			rows.append(App.texts(list.getAdapter().getView(i, null, list))).append("\n");
		}
		return rows.toString();
	}

	/** Edit, tick the given row (or all), delete and confirm. */
	static void delete(View page, int row) {
		ListView list = (ListView) page.findViewById(R.id.pinnedSectionListView);
		App.click(R.id.text_right);
		// A negative row ticks the select-all box instead of a single row's checkbox.
		if (row < 0) {
			App.click(R.id.cb_allchoice);
		} else {
			list.getAdapter().getView(row, null, list).findViewById(R.id.logs_cb_del).performClick();
		}
		page.findViewById(R.id.btn_del).performClick();
		// The confirm dialog is the latest one shown, and its positive button carries out the
		// delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.run(300);
	}

	@Test
	public void logsGroupedByDateOpenTheirMapsAndDelete() throws Exception {
		// A school zone, a one-time location, a listen request and a low-battery push give the
		// location page three rows and the message page two.
		MainActivity main = App.loginWithWatch("13855550001", "31c0a001", "k7Q2m9Xa");
		AlertsTest.schoolZone(main);
		App.click(R.id.view_once);
		App.run(2000);
		App.click(R.id.view_linsten);
		App.run(2000);
		AlertsTest.push("31c0a001", "low_bat", AlertsTest.report("31c0a001"), "手表电量低");
		// The push may bring another screen to the front, so the main screen is named as the front
		// again before the menu tap.
		App.front = main;
		App.click(R.id.menu_4);
		LogsActivity logs = App.runUntil(LogsActivity.class, 2000);

		View located = page(logs, 0);
		String rows = rows(located);
		// One date header, then exactly three rows, each with a time, the kind of request and the
		// address.
		assertTrue(rows, rows.matches("\\d\\d-\\d\\d\n(\\d\\d : \\d\\d  (环境监听|手表定位)\\|上海市黄浦区人民大道200号\n){3}"));
		((ListView) located.findViewById(R.id.pinnedSectionListView)).performItemClick(null, 1, 1);
		// Position 1 is the first row under the date header.
		LogsLocateMapsActivity map = App.runUntil(LogsLocateMapsActivity.class, 2000);
		String first = App.texts(map.getInfoContents(null));
		assertTrue(first, first.startsWith("上海市黄浦区人民大道200号"));
		// a second row tapped before the map covers the list reaches the same map; it stays after a visit elsewhere
		((ListView) located.findViewById(R.id.pinnedSectionListView)).performItemClick(null, 3, 3);
		// Robolectric does not start the activity itself, so the intent queued by the second tap
		// is taken from the shadow application and handed to the open map as a new intent.
		App.newIntent(map, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		String second = App.texts(map.getInfoContents(null));
		assertNotEquals(first, second);
		// Leaving the map and coming back must keep the second row's place rather than falling
		// back to the first.
		App.leaveAndReturn(map);
		assertEquals(second, App.texts(map.getInfoContents(null)));

		App.front = logs;
		delete(located, 1);
		// One deletion leaves the header and two rows, which is three lines.
		assertEquals(3, rows(located).split("\n").length);
		delete(located, -1);
		// Deleting every row leaves nothing at all, not even the header.
		assertEquals("", rows(located));
		// With nothing left to edit, the edit button shows the app's message instead.
		App.click(R.id.text_right);
		assertEquals("没有可编辑的数据", App.toast());

		App.click(R.id.rb_right);
		View messages = page(logs, 1);
		rows = rows(messages);
		// The message page shows its header, then the low-battery row, then the arrival row.
		assertTrue(rows, rows.matches("\\d\\d-\\d\\d\n低电量提醒\\|\\d\\d : \\d\\d 手表电量低\n到达提醒\\|\\d\\d : \\d\\d 学校\n"));
		((ListView) messages.findViewById(R.id.pinnedSectionListView)).performItemClick(null, 2, 2);
		// Position 2 is the arrival row, so its map page must name the arrival and the zone.
		String page = App.texts(App.runUntil(LogsSysMapsActivity.class, 2000).getWindow().getDecorView());
		assertTrue(page, page.contains("到达提醒") && page.contains("学校"));

		App.front = logs;
		// Deleting row 1 removes the low-battery row and keeps the arrival row.
		delete(messages, 1);
		assertTrue(rows(messages).contains("到达提醒") && !rows(messages).contains("低电量提醒"));
	}

	/** What the page's SwipeRefreshLayout calls when the user pulls it down. */
	static void pull(View page) throws Exception {
		// The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
		// called directly, as a pull would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(page.findViewById(R.id.swipeRefreshLayout))).onRefresh();
		App.run(300);
	}

	/** A finger down on this row of the list, held, then up. */
	static void tap(ListView list, int row) {
		// The touch lands 5 px into the row at x 10; getChildAt counts only laid-out children, so
		// the row must be on screen.
		int y = list.getChildAt(row).getTop() + 5;
		// The looper runs for 300 ms between down and up, matching the event times of 0 and 300,
		// so the press is handled before the release.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		App.run(300);
		list.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, y, 0));
	}

	@Test
	public void aPullShowsALocationLoggedAfterTheLogOpened() throws Exception {
		MainActivity main = App.loginWithWatch("13855550002", "3180a002", "p3Lx8Rt4");
		App.click(R.id.view_once);
		App.run(2000);
		App.click(R.id.menu_4);
		LogsActivity logs = App.runUntil(LogsActivity.class, 2000);
		View located = page(logs, 0);
		ListView list = (ListView) located.findViewById(R.id.pinnedSectionListView);
		// Before the second location, the list holds its date header and one row.
		assertEquals(2, list.getChildCount());

		App.front = main;
		App.click(R.id.view_once);
		App.run(2000);
		App.front = logs;
		pull(located);
		tap(list, 1);
		App.runUntil(LogsLocateMapsActivity.class, 2000);
		String shown = App.texts(list);
		// After the pull there is one header and two one-time locations at the same address,
		// joined with | in the flattened text.
		assertTrue(shown, shown.matches("\\d\\d-\\d\\d(\\|\\d\\d : \\d\\d  手表定位\\|北京市东城区东长安街){2}"));
	}
}
