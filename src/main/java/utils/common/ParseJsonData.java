package utils.common;

import org.json.JSONObject;

import java.util.LinkedHashMap;

public class ParseJsonData {

	/**
	 * JSON object text of the map; keys keep the map's order.
	 */
	public static String makeJsonString(LinkedHashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}
}
