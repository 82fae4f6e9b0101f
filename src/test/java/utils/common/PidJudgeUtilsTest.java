/*
 * Checks how PidJudgeUtils reads a watch id: its kind from the second character and its feature
 * set from the third.
 */
package utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PidJudgeUtilsTest {

	@Test
	public void kindComesFromTheSecondCharacter() {
		assertTrue(PidJudgeUtils.isAnHuiTel("a7c00001"));
		assertFalse(PidJudgeUtils.isAnHuiTel("a1c00001"));
		assertTrue(PidJudgeUtils.isPT33("a6c00001"));
		// An empty id gives false, not an exception.
		assertFalse(PidJudgeUtils.isPT33(""));
	}

	@Test
	public void supportIsTheTopTwoBitsOfTheThirdCharacter() {
		// Top two bits of the hex digit: c=1100 gives 11, 9=1001 gives 10, 4=0100 gives 01, 3=0011
		// gives 00.
		assertEquals(PidJudgeUtils.SUPPORT_ALL, PidJudgeUtils.getSupport("a1c00001"));
		assertEquals(PidJudgeUtils.SUPPORT_CALLING, PidJudgeUtils.getSupport("a1900001"));
		assertEquals(PidJudgeUtils.SUPPORT_ENGLISH_VOICE, PidJudgeUtils.getSupport("a1400001"));
		assertEquals(PidJudgeUtils.SUPPORT_NOTHING, PidJudgeUtils.getSupport("a1300001"));
	}
}
