/*
 * Checks JsonUtils.parseDeviceJson, which turns a JSON array of device objects into one string map
 * per element.
 */
package utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;

public class JsonUtilsTest {

	@Test
	public void eachDeviceOfTheListBecomesAMapOfItsKeys() {
		ArrayList<HashMap<String, String>> list = JsonUtils
				.parseDeviceJson("[{\"id\":\"31c0a001\",\"p\":\"1\"},{\"id\":\"3700a003\",\"p\":0}]");
		assertEquals(2, list.size());
		assertEquals("31c0a001", list.get(0).get("id"));
		assertEquals("1", list.get(0).get("p"));
		// The numeric 0 comes back as the string "0", as the quoted "1" does.
		assertEquals("0", list.get(1).get("p"));
	}

	@Test
	public void aReplyThatIsNoListGivesNoDevices() {
		// A JSON object instead of an array yields an empty list, not an exception.
		assertTrue(JsonUtils.parseDeviceJson("{}").isEmpty());
	}
}
