/*
 * Binds two watches to a new account, then switches between them from the toolbar list. The first
 * pick comes while the current watch is busy, so it is refused with a toast and the current id
 * stays. Three seconds later the same pick succeeds, changing BearApplication's device id, the
 * header label, the map centre and the SIM number. pick opens the popup list and clicks the row at
 * the watch's index in DevListUtil's pidList, so it relies on the rows and that list sharing one
 * order.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.App;
import utils.common.DevListUtil;
import utils.nets.HttpUtils;

@RunWith(RobolectricTestRunner.class)
public class SwitchWatchTest {

	@Test
	public void theToolbarListSwitchesTheCurrentWatch() {
		App.register("13855550001", "secret1");
		App.login("13855550001", "secret1");
		App.runUntil(AddNewDeviceActivity.class, 10000);
		HttpUtils.newInstance(App.front).bindDeviceByid("31c0a001", "k7Q2m9Xa");
		HttpUtils.newInstance(App.front).bindDeviceByid("3700a003", "z5Hc2Wq7");
		App.show(new Intent(App.front, LoadingActivity.class));
		App.runUntil(MainActivity.class, 10000);
		App.run(2000);
		// The first bound watch is current after loading.
		assertEquals("31c0a001", BearApplication.deviceId);
		// The map centre must lie within 0.01 degrees of latitude of 31.233.
		assertEquals(31.233, map().target.latitude, 0.01);
		// Clicked just before the first pick, which the toast then refuses as busy.
		App.front.findViewById(R.id.view_once).performClick();
		pick("3700a003");
		assertEquals("手表正在执行命令,请稍候切换", App.toast());
		assertEquals("31c0a001", BearApplication.deviceId);
		App.run(3000);
		pick("3700a003");
		App.run(2000);
		assertEquals("3700a003", BearApplication.deviceId);
		assertTrue(((TextView) App.front.findViewById(R.id.tv_baby_deviceid)).getText().toString().contains("3700a003"));
		assertEquals(31.82, map().target.latitude, 0.01);
		assertEquals("13900000003", BearApplication.simCode);
	}

	private static void pick(String watch) {
		App.front.findViewById(R.id.text_center).performClick();
		PopupWindow list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) list.getContentView().findViewById(R.id.listView1);
		// Exactly the two bound watches are listed.
		assertEquals(2, items.getCount());
		// Lets pending main-looper work run before the rows are read by index.
		shadowOf(Looper.getMainLooper()).idle();
		int at = DevListUtil.getInstance().pidList.indexOf(watch);
		// Position and id are both the index, and the child view at that index is passed as the
		// clicked row.
		items.performItemClick(items.getChildAt(at), at, at);
	}

	private static CameraPosition map() {
		return ((MapView) App.front.findViewById(R.id.map)).getMap().getCameraPosition();
	}
}
