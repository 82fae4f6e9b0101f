package utils.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JsonUtils {

	/**
	 * Parses the dev "list" reply, a JSON array of objects such as {"id":"<device id>","p":"1"}
	 * ("p" is "1" when the account binds the watch), into one map of its keys per device. Text
	 * that is not such an array gives the devices read so far, possibly none.
	 */
	public static ArrayList<HashMap<String, String>> parseDeviceJson(String json) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, object.getString(key));
				}
				list.add(map);
			}
		} catch (JSONException e) {
			LogUtils.e("JsonUtils", "parseDeviceJson: " + e.toString());
		}
		return list;
	}
}
