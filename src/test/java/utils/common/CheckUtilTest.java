/*
 * Checks three input helpers of CheckUtil: the illegal-character test, the e-mail test and the
 * length cap on an EditText.
 */
package utils.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilTest {

	@Test
	public void namesAndMessagesTakeChineseWordsPunctuationAndSpacesButNotEmoji() {
		assertFalse(CheckUtil.isCharIllegal("张三 abc!"));
		// Symbols inside the Basic Multilingual Plane pass; the third string's surrogate pair, a
		// character outside it, is refused.
		assertFalse(CheckUtil.isCharIllegal("\u2665\u2600"));
		assertTrue(CheckUtil.isCharIllegal("hi\uD83D\uDE00"));
	}

	@Test
	public void emailNeedsAUserAndADomainWithADot() {
		assertTrue(CheckUtil.isEmail("user.name@mail.example.cn"));
		assertFalse(CheckUtil.isEmail("a@b"));
		assertFalse(CheckUtil.isEmail("abc"));
	}

	@Test
	public void insertLimitCapsTheInput() {
		EditText edit = new EditText(RuntimeEnvironment.getApplication());
		CheckUtil.insertLimit(edit, 8);
		// Text set in code past the cap is cut to its first 8 characters, because input filters
		// apply to setText as well as to typing.
		edit.setText("123456789");
		assertEquals("12345678", edit.getText().toString());
	}
}
