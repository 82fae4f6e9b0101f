/*
 * Checks the member screen, first for a watch's binder and then for a follower. Invitations go
 * through a dialog that takes either a typed number or, through its neutral button, a contact
 * picked from a fake phone book. The picker's result is handed back to the member screen by hand.
 * The invited number then registers and appears as a guardian. Helpers find the newest app dialog
 * by its title view and lay out the RecyclerView so that its rows exist.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

	@Test
	public void theBinderInvitesTypedAndPhoneBookNumbersAndRevokesOne() {
		// The test phone-book provider is registered under the contacts authority, so the contact
		// picker reads its rows.
		Robolectric.setupContentProvider(SystemContactListActivityTest.PhoneBook.class, ContactsContract.AUTHORITY);
		MainActivity main = App.loginWithWatch("13811150011", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.menu_5);
		MemberActivity members = App.runUntil(MemberActivity.class, 5000);
		App.run(1000);
		// A ten-digit number is refused with the app's message.
		invite("1381234567");
		assertEquals("请输入11位手机号码", App.toast());
		invite("13812345678");
		// The result dialog names the typed number.
		assertEquals("邀请结果|号码:13812345678  邀请成功|取消|确定", App.texts(dialog().getWindow().getDecorView()));

		App.click(R.id.btn_invitation);
		// The neutral button opens the phone-book picker instead of taking a typed number.
		dialog().findViewById(R.id.btn_neu).performClick();
		App.runUntil(SystemContactListActivity.class, 1000);
		((ListView) App.front.findViewById(R.id.lv_contacts)).performItemClick(null, 0, 0);
		// Robolectric does not pass results between activities, so the picker's result code and
		// intent are handed to the member screen by hand.
		shadowOf(members).receiveResult(App.front.getIntent(), shadowOf(App.front).getResultCode(), shadowOf(App.front).getResultIntent());
		App.front = members;
		App.run(1500);
		assertEquals("邀请结果|号码:13800138000  邀请成功|取消|确定", App.texts(dialog().getWindow().getDecorView()));
		String list = App.texts(list());
		assertTrue(list, list.contains("邀请成员|13812345678|删除") && list.contains("邀请成员|13800138000|删除"));

		// Revoking one invite leaves only the other, and the invite count drops to 1 of 5.
		row("13812345678").findViewById(R.id.tv_edit).performClick();
		dialog().findViewById(R.id.btn_pos).performClick();
		App.run(1500);
		assertEquals("我(长辈)主帐号|13811150011|邀请列表(1/5)|邀请成员|13800138000|删除", App.texts(list()));

		// the invited number registers and logs in: it finds the watch and is one of its guardians
		App.front = main;
		// The invited number must sign in as its own account to see itself listed as a guardian.
		App.signOut();
		App.register("13800138000", "secret1");
		App.login("13800138000", "secret1");
		App.runUntil(MainActivity.class, 10000);
		App.click(R.id.menu_5);
		App.runUntil(MemberActivity.class, 5000);
		App.run(1000);
		// The new guardian sees itself first and the binder as the main account.
		assertEquals("我(长辈)|13800138000|主帐号(长辈)|13811150011", App.texts(list()));
	}

	@Test
	public void aFollowerSeesTheGuardiansButCannotInvite() throws Exception {
		App.loginWithWatch("13811150021", "3180a002", "p3Lx8Rt4");
		App.signOut();
		App.loginAsFollower("13811150022", "3180a002", "p3Lx8Rt4");
		App.click(R.id.menu_5);
		MemberActivity members = App.runUntil(MemberActivity.class, 5000);
		App.run(1000);
		// A follower gets no invite button.
		assertEquals(View.GONE, members.findViewById(R.id.btn_invitation).getVisibility());
		assertEquals("我(长辈)|13811150022|主帐号(长辈)|13811150021", App.texts(list()));
	}

	private static void invite(String tel) {
		App.click(R.id.btn_invitation);
		Dialog dialog = dialog();
		((TextView) dialog.findViewById(R.id.et_tel_num)).setText(tel);
		dialog.findViewById(R.id.btn_pos).performClick();
		App.run(1500);
	}

	/** The newest of the app's own dialogs (a progress dialog may have come after it). */
	private static Dialog dialog() {
		// The last dialog with the title view, in shown order, wins; null comes back when none has
		// it.
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.findViewById(R.id.tv_dialog_title) != null) {
				found = dialog;
			}
		}
		return found;
	}

	private static View row(String text) {
		RecyclerView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (App.texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text + " in " + App.texts(list));
	}

	private static RecyclerView list() {
		RecyclerView list = (RecyclerView) App.front.findViewById(R.id.recycler_members);
		// Measuring and laying out at 720x1280 gives the RecyclerView its child rows, which
		// getChildCount and getChildAt need.
		list.measure(0, 0);
		list.layout(0, 0, 720, 1280);
		return list;
	}
}
