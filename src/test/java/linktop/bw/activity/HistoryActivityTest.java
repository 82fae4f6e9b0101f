package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.example.kidproject.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

	private static final LatLng HOME = new LatLng(31.230416, 121.473701);

	private static Object field(HistoryActivity h, String name) throws Exception {
		Field f = HistoryActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(h);
	}

	private static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c;
	}

	/** Runs until the day's load has finished and its messages are handled. */
	@SuppressWarnings("unchecked")
	private static void settle(HistoryActivity h) throws Exception {
		boolean done = false;
		for (int i = 0; i < 100 && !done; i++) {
			App.run(100);
			done = true;
			for (Future<?> load : (List<Future<?>>) field(h, "scheduledFutures")) {
				done &= load.isDone();
			}
		}
		App.run(1000);
	}

	/** What the calendar widget does when the user taps a day. */
	private static void pick(HistoryActivity h, int days) throws Exception {
		Calendar c = daysAgo(days);
		h.onDateChanged((MaterialCalendarView) h.findViewById(R.id.calendarView),
				new CalendarDay(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)));
		settle(h);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void pickedDaysShowTheWatchsTrack() throws Exception {
		App.loginWithWatch("13814140001", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.text_right);
		HistoryActivity h = App.runUntil(HistoryActivity.class, 5000);
		settle(h);
		// today the watch has not reported yet: the app's text, and the calendar opens
		assertEquals("服务器与本地无当日数据", App.toast());
		assertEquals(View.VISIBLE, h.findViewById(R.id.calendarView).getVisibility());

		pick(h, 1);
		assertEquals(View.GONE, h.findViewById(R.id.calendarView).getVisibility());
		HashMap<Marker, ?> points = (HashMap<Marker, ?>) field(h, "mDrawPoint");
		ArrayList<LatLng> line = (ArrayList<LatLng>) field(h, "animLats");
		// six reports; the filtered line (home, school, library, home, park) leaves out the bad cell fix 75 km away
		assertEquals(5, line.size());
		assertFalse(line.contains(new LatLng(31.8, 121.9)));
		// the marker plays the line from the morning's place to the evening's (the park)
		assertEquals(HOME, line.get(0));
		assertEquals(new LatLng(31.233, 121.476), ((Marker) field(h, "ainmmakerDraw")).getPosition());

		for (Marker m : points.keySet()) {
			if (m.getPosition().equals(HOME)) {
				h.onMarkerClick(m);
				View info = h.getInfoContents(m);
				assertEquals("上海市黄浦区人民大道200号", ((TextView) info.findViewById(R.id.info_address)).getText().toString());
				assertTrue(((TextView) info.findViewById(R.id.info_time)).getText().toString().matches(".*07:30:\\d\\d  .*17:20:\\d\\d"));
				assertEquals("WIFI定位", ((TextView) info.findViewById(R.id.info_s_c)).getText().toString());
			}
		}
		App.run(500); // the window's address lookup answers

		pick(h, 2);
		points = (HashMap<Marker, ?>) field(h, "mDrawPoint");
		assertEquals(1, points.size());
		assertEquals(View.GONE, h.findViewById(R.id.calendarView).getVisibility());

		ShadowToast.reset();
		pick(h, 3);
		assertEquals("服务器与本地无当日数据", App.toast());
		assertEquals(View.VISIBLE, h.findViewById(R.id.calendarView).getVisibility());
	}
}
