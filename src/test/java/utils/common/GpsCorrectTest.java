/*
 * Checks GpsCorrect.transform: a fix in China moves about 0.0014° in latitude and 0.0062° in
 * longitude (to within 1e-5), and fixes elsewhere come back unchanged.
 */
package utils.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GpsCorrectTest {

	@Test
	public void aFixInChinaMovesToTheMapsCoordinates() {
		double[] moved = new GpsCorrect().transform(39.908692, 116.397477);
		assertEquals(39.910095, moved[0], 1e-5);
		assertEquals(116.403721, moved[1], 1e-5);
	}

	@Test
	public void aFixOutsideChinaStays() {
		// Delta 0: points outside must come back exactly.
		assertArrayEquals(new double[] { 48.8584, 2.2945 }, new GpsCorrect().transform(48.8584, 2.2945), 0);
		assertArrayEquals(new double[] { 35.6762, 139.6503 }, new GpsCorrect().transform(35.6762, 139.6503), 0);
	}
}
