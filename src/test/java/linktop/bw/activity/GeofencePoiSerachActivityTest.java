/*
 * Runs the place search page on its own, without logging in. A search with no network gives a
 * toast. With the network restored, the search lists a matching address, and picking it closes the
 * page with a result holding latitude and longitude.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class GeofencePoiSerachActivityTest {

	@Test
	public void aPlaceFoundByNameAnswers0WithLatLng() throws Exception {
		GeofencePoiSerachActivity activity = Robolectric.buildActivity(GeofencePoiSerachActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_search_name)).setText("天安门");
		ConnectivityManager net = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored after the offline attempt.
		NetworkInfo wifi = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		activity.findViewById(R.id.btn_search).performClick();
		App.runUntilToast(activity.getString(R.string.check_net), 3000);
		shadowOf(net).setActiveNetworkInfo(wifi);
		activity.findViewById(R.id.btn_search).performClick();

		ListView listView = (ListView) activity.findViewById(R.id.lv_search_result);
		// Up to 500 rounds of a 10 ms real sleep and an idle of the main looper give the search
		// about 5 s to fill the adapter.
		for (int i = 0; i < 500 && listView.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("北京市东城区天安门广场", listView.getAdapter().getItem(0));
		listView.performItemClick(null, 0, 0);

		assertTrue(activity.isFinishing());
		// The page finishes with code 0 and the coordinates as "lat" and "lng" doubles, compared
		// to within 1e-9.
		assertEquals(0, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(39.9035, data.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(116.3977, data.getDoubleExtra("lng", 0), 1e-9);
	}
}
