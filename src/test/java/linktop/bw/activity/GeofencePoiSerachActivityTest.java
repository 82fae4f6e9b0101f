package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeofencePoiSerachActivityTest.NameGeocoder.class)
public class GeofencePoiSerachActivityTest {

	/** The host's geocoder knows one place by name */
	@Implements(Geocoder.class)
	public static class NameGeocoder {
		@Implementation
		protected List<Address> getFromLocationName(String name, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			if ("天安门".equals(name)) {
				Address address = new Address(Locale.CHINA);
				address.setLatitude(39.9087);
				address.setLongitude(116.3975);
				address.setAddressLine(0, "北京市东城区天安门");
				found.add(address);
			}
			return found;
		}
	}

	@Test
	public void aPlaceFoundByNameAnswers0WithLatLng() throws Exception {
		GeofencePoiSerachActivity activity = Robolectric.buildActivity(GeofencePoiSerachActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.et_search_name)).setText("天安门");
		activity.findViewById(R.id.btn_search).performClick();

		ListView listView = (ListView) activity.findViewById(R.id.lv_search_result);
		for (int i = 0; i < 500 && listView.getAdapter().getCount() == 0; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("北京市东城区天安门", listView.getAdapter().getItem(0));
		listView.performItemClick(null, 0, 0);

		assertTrue(activity.isFinishing());
		assertEquals(0, shadowOf(activity).getResultCode());
		Intent data = shadowOf(activity).getResultIntent();
		assertEquals(39.9087, data.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(116.3975, data.getDoubleExtra("lng", 0), 1e-9);
	}
}
