/*
 * Checks that a day's track is fetched from the cloud once and read from the phone's database
 * afterwards. Yesterday is fetched twice, and both calls must give the same six points. An older
 * day is written into LocationHistory and marked stored in HistoryStoreFlag, then read through
 * GetData. The handler records each message's what code instead of delivering it, so the test can
 * tell which calls downloaded.
 */
package utils.map;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import linktop.bw.activity.BearApplication;
import utils.common.ConvertUtil;
import utils.db.HistoryStoreFlag;
import utils.db.LocationHistory;

@RunWith(RobolectricTestRunner.class)
public class GetDataTest {

	@Test
	public void storedDaysAreReadWithoutTheCloud() {
		Context app = RuntimeEnvironment.getApplication();
		BearApplication.deviceId = "31c0a001";
		final List<Integer> codes = new ArrayList<Integer>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
				codes.add(msg.what);
				return true;
			}
		};
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday by the device clock, turned into the date key GetData takes.
		String yesterday = ConvertUtil.newHistoryDate(day.getTimeInMillis());
		GetDataReturnBean downloaded = new GetData(yesterday, app).getDataFrom(handler);
		// The second call for the same day must give an equal list, now from the phone.
		GetDataReturnBean stored = new GetData(yesterday, app).getDataFrom(handler);
		assertEquals(6, downloaded.getLatLngs().size());
		assertEquals(downloaded.getLatLngs(), stored.getLatLngs());

		// a day the cloud has nothing for, stored on the phone earlier
		day.add(Calendar.DAY_OF_MONTH, -4);
		String old = ConvertUtil.newHistoryDate(day.getTimeInMillis());
		new LocationHistory.Builder(app, "31c0a001").start(day.getTimeInMillis() / 1000).latitude(31.2).longitude(121.4)
				.signal(2).range(30).address("旧地址").build().insert();
		HistoryStoreFlag flag = new HistoryStoreFlag(app);
		flag.setDeviceID("31c0a001");
		flag.setDate(old);
		// Marks that date as stored for this device, so GetData reads the inserted row.
		flag.setIstore(1);
		flag.insert();
		assertEquals(new LatLng(31.2, 121.4), new GetData(old, app).getDataFrom(handler).getLatLngs().get(0));
		// downloaded once, then read from the phone
		assertEquals(Arrays.asList(56, 55, 55), codes);
	}
}
