/*
 * A forced update is set through the update.latest property before login, and the update dialog
 * must show its notes and two buttons. Choosing ignore must make the app call System.exit(0), show
 * the closing toast and finish the main activity. A temporary security manager turns the exit into
 * an exception the test catches.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.umeng.update.UpdateDialogActivity;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Test
	public void aVersionThatMustBeTakenClosesTheAppWhenIgnored() {
		System.setProperty("update.latest", "2:修复定位；强制用户更新");
		MainActivity main = App.loginWithWatch("13819190001", "31c0a001", "k7Q2m9Xa");
		UpdateDialogActivity dialog = App.runUntil(UpdateDialogActivity.class, 3000);
		assertEquals("修复定位；强制用户更新|立即更新|忽略该版", App.texts(dialog.findViewById(android.R.id.content)));
		// ignoring it ends the app's process, which the test stops short of
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		String exit = null;
		try {
			App.click(android.R.id.button2);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			// Removed in finally, so later code runs without it whatever the click throws.
			System.setSecurityManager(null);
		}
		// Stays null, and fails here, if the click never reaches exit.
		assertEquals("exit 0", exit);
		assertEquals("此版本需要更新，应用即将关闭", App.toast());
		assertTrue(main.isFinishing());
	}
}
