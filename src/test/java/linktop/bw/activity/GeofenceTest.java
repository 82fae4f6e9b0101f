/*
 * Walks through the safe-zone screens: the list, the map page that places a zone and sets its
 * radius, the search page, and the edit page for name, enter and leave times and days. Zones are
 * saved to the cloud, the list reloads them on a pull to refresh, and the local Geofence table is
 * read to check stored values. These pages start each other for result, so handBack delivers a
 * finished page's result to its caller by hand and puts the caller in front. Each wait through
 * until is bounded at about 10 s.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import com.amap.api.maps.model.LatLng;
import com.example.kidproject.R;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testing.App;
import utils.db.Geofence;
import utils.nets.HttpUtils;
import utils.objects.GeofenceBean;

@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {

	private static String text(int id) {
		return ((TextView) App.front.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		// The message text is the first child of the dialog's content view.
		return ((TextView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_view)).getChildAt(0)).getText().toString();
	}

	private static void dialogOk() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// The one-second run lets whatever the confirm started, often a cloud call, make progress.
		App.run(1000);
	}

	/** Lets the app run until the condition holds (the cloud or the geocoder has answered), at most 10 s. */
	private static void until(BooleanSupplier done) {
		// Up to 100 runs of 100 ms. It returns quietly on timeout, so callers assert afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			App.run(100);
		}
	}

	private static void awaitText(final int id, final String expected) {
		until(() -> expected.equals(text(id)));
		assertEquals(expected, text(id));
	}

	private static void awaitToast(final String expected) {
		until(() -> expected.equals(App.toast()));
		assertEquals(expected, App.toast());
		// Clearing the toasts keeps a later wait from matching this toast again.
		ShadowToast.reset();
	}

	private static void name(String name) {
		App.click(R.id.rl_geoName);
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.editText1)).setText(name);
		dialogOk();
	}

	private static void time(int row, int hour, int minute) {
		App.click(row);
		TimePicker picker = (TimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker1);
		picker.setCurrentHour(hour);
		picker.setCurrentMinute(minute);
		dialogOk();
	}

	/** A page started for result has finished: its result reaches the caller, which is in front again. */
	private static void handBack(Activity caller, Activity callee) {
		// The callee's own start intent is passed back as the request, along with the code and
		// intent it set when finishing.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		App.front = caller;
	}

	/** What the list's SwipeRefreshLayout calls when the user pulls it down; runs until the list has this many zones. */
	private static void pullToRefresh(GeofenceListActivity list, final int zones) throws Exception {
		App.front = list;
		// SwipeRefreshLayout keeps its listener in the private field mListener, read here by
		// reflection so onRefresh runs as a pull would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(list.findViewById(R.id.swipeRefreshlayout))).onRefresh();
		final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
		until(() -> rows.getAdapter().getItemCount() == zones);
		// The extra half second lets the rows settle after the count matches.
		App.run(500);
		assertEquals(zones, rows.getAdapter().getItemCount());
	}

	/** Adds a zone where the watch was last; answers whether the app asked to go on with a name already used. */
	private static boolean addZone(GeofenceListActivity list, String zoneName, int zones) throws Exception {
		App.click(R.id.btn_addgeofence);
		GeofenceMapSetActivity map = App.runUntil(GeofenceMapSetActivity.class, 3000);
		awaitText(R.id.tv_addr, "上海市黄浦区人民公园");
		App.click(R.id.btn_set_geofence);
		GeofenceEditActivity edit = App.runUntil(GeofenceEditActivity.class, 3000);
		name(zoneName);
		App.click(R.id.btn_ok);
		// The name dialog stays the latest dialog unless a new one opened. Only the
		// ask-to-continue dialog has ll_dialog_view, so a non-null view means the app asked.
		boolean asked = ShadowDialog.getLatestDialog().findViewById(R.id.ll_dialog_view) != null;
		if (asked) {
			assertEquals("已有同名围栏，是否继续？", dialogMessage());
			dialogOk();
		}
		awaitToast("添加围栏成功");
		handBack(map, edit);
		pullToRefresh(list, zones);
		return asked;
	}

	@Test
	public void safeZonesAreAddedEditedAndDeleted() throws Exception {
		App.loginWithWatch("13814140002", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.menu_1);
		GeofenceListActivity list = App.runUntil(GeofenceListActivity.class, 5000);
		final View emptyHint = list.findViewById(R.id.img_empty_hint);
		// A watch with no zones shows the empty-list hint once the list has loaded.
		until(() -> emptyHint.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, emptyHint.getVisibility());

		App.click(R.id.btn_addgeofence);
		GeofenceMapSetActivity map = App.runUntil(GeofenceMapSetActivity.class, 5000);
		// centred where the watch reported last: the park, yesterday evening
		awaitText(R.id.tv_addr, "上海市黄浦区人民公园");
		// A map tap moves the centre, and the address shown is looked up again for the new point.
		map.onMapClick(new LatLng(31.2300, 121.4740));
		awaitText(R.id.tv_addr, "上海市黄浦区人民大道200号");
		((SeekBar) map.findViewById(R.id.seekBar_radius)).setProgress(200);
		// The radius is the progress plus 100 metres, so 200 gives 300 m.
		assertEquals("半径：300米", text(R.id.tv_radius));
		App.click(R.id.search_ll);
		GeofencePoiSerachActivity search = App.runUntil(GeofencePoiSerachActivity.class, 3000);
		App.type(R.id.et_search_name, "人民广场");
		App.click(R.id.btn_search);
		final ListView found = (ListView) search.findViewById(R.id.lv_search_result);
		until(() -> found.getAdapter().getCount() > 0);
		found.performItemClick(null, 0, 0);
		handBack(map, search);
		awaitText(R.id.tv_addr, "上海市黄浦区人民广场");

		App.click(R.id.btn_set_geofence);
		GeofenceEditActivity edit = App.runUntil(GeofenceEditActivity.class, 3000);
		// Saving before any name is refused, and so is an empty name.
		App.click(R.id.btn_ok);
		assertEquals("请先设置围栏名称", App.toast());
		name("");
		assertEquals("围栏名称不能为空", App.toast());
		name("学校");
		time(R.id.rl_into_geo_time, 7, 30);
		time(R.id.rl_out_geo_time, 17, 0);
		App.click(R.id.tv_sat);
		App.click(R.id.tv_sun);
		// After Saturday and Sunday are tapped, the days read as 工作日.
		assertEquals("工作日", text(R.id.avail_time));
		App.click(R.id.btn_ok);
		awaitToast("添加围栏成功");
		handBack(map, edit);
		assertTrue(map.isFinishing());
		pullToRefresh(list, 1);
		// Times are stored as hour × 100 + minute, so 7:30 becomes 730 and 17:00 becomes 1700. The
		// days are stored as 0x1F, the five low bits. The radius of 300 matches the label.
		GeofenceBean school = new Geofence.Builder(list).build().queryGeofenceList("31c0a001").get(0);
		assertEquals("学校", school.getGeofenceName());
		assertEquals(300, school.getRadius());
		assertEquals(730, school.getEnterTime());
		assertEquals(1700, school.getLeaveTime());
		assertEquals(0x1F, school.getWorkDay());

		// Reusing 学校 brings up the prompt. The next three names do not, which brings the list to
		// five zones.
		assertTrue(addZone(list, "学校", 2));
		assertFalse(addZone(list, "家", 3));
		assertFalse(addZone(list, "外婆家", 4));
		assertFalse(addZone(list, "奶奶家", 5));
		RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
		App.click(R.id.btn_addgeofence);
		// With five zones the add button is refused with a toast and the list stays in front.
		assertEquals("围栏数量已达上限", App.toast());
		assertSame(list, App.front);

		// open the second zone, edit it on the map, save
		rows.getChildAt(1).performClick();
		map = App.runUntil(GeofenceMapSetActivity.class, 3000);
		App.run(1000);
		// The right title button is tapped once before the change and once after it. The second
		// tap saves, as the 围栏已修改 toast shows.
		App.click(R.id.text_right);
		map.onMapClick(new LatLng(31.2400, 121.4800));
		((SeekBar) map.findViewById(R.id.seekBar_radius)).setProgress(700);
		App.run(500);
		App.click(R.id.text_right);
		awaitToast("围栏已修改");
		GeofenceBean moved = new Geofence.Builder(list).build().queryGeofenceList("31c0a001").get(1);
		// Progress 700 gives 700 + 100 = 800 m, and the new centre's latitude of 31.24 is stored.
		assertEquals(800, moved.getRadius());
		assertEquals(31.24, moved.getLatitude(), 1e-9);

		App.front = list;
		// Long-pressing the first row asks before deleting. Afterwards four zones remain, both in
		// the list and in the table.
		rows.getChildAt(0).performLongClick();
		assertEquals("确定删除这个围栏吗？", dialogMessage());
		dialogOk();
		awaitToast("围栏已删除");
		assertEquals(4, rows.getAdapter().getItemCount());
		assertEquals(4, new Geofence.Builder(list).build().queryGeofenceList("31c0a001").size());

		// the other zones are deleted from another phone: a pull empties the list and shows the hint
		for (GeofenceBean zone : new Geofence.Builder(list).build().queryGeofenceList("31c0a001")) {
			HashMap<String, String> gone = new HashMap<String, String>();
			// Action "1" with a zone's id asks the cloud to delete that zone, as another phone
			// would.
			gone.put("action", "1");
			gone.put("id", String.valueOf(zone.getGeofenceID()));
			HttpUtils.newInstance(list).setSafeZone("31c0a001", gone);
		}
		// The pull brings the list down to 0 zones from the cloud, and the empty hint shows again.
		pullToRefresh(list, 0);
		assertEquals(View.VISIBLE, emptyHint.getVisibility());
	}
}
