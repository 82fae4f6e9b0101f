/*
 * Covers the watch contacts page. Contacts added, edited and deleted locally pile up until a sync
 * sends them, and after that the list is drawn from what the cloud returns. It checks the
 * duplicate-number toast, the prompt on leaving with unsynced changes, a failed sync, an SMS watch
 * that refuses contacts, and a renamed contact deleted before its first sync. The helpers read the
 * latest dialog and the RecyclerView on App.front, laying the list out by hand so that its rows
 * exist.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

	@Test
	public void changesCollectUntilSyncThenTheListComesBackFromTheCloud() {
		openContacts("13811150001", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.text_right);
		fill("奶奶", "13912345678");
		App.click(R.id.text_right);
		fill("外公", "13912345678");
		// The second contact reuses the first number and is refused, so the add button is tapped
		// again for a fresh dialog.
		assertEquals("该号码已存在", App.toast());
		App.click(R.id.text_right);
		fill("外公", "02112345678");

		App.click(R.id.text_left);
		Dialog ask = ShadowDialog.getLatestDialog();
		// App.texts joins the visible texts with '|': title, message and the two buttons.
		assertEquals("提示|通讯录列表已改变，仍然不同步退出吗？|退出|同步", App.texts(ask.getWindow().getDecorView()));
		// After the positive button, the list shows both new contacts within 1.5 s.
		ask.findViewById(R.id.btn_pos).performClick();
		App.run(1500);
		String list = App.texts(list());
		assertTrue(list, list.contains("外公|电话:02112345678|编辑") && list.contains("奶奶|电话:13912345678|编辑"));

		row("外公").findViewById(R.id.tv_edit).performClick();
		fill("姥姥", "02187654321");
		row("奶奶").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.click(R.id.btn_sync_list);
		App.run(1500);
		// After the sync the list holds the account's own entry, the custom-entry count as 1 of
		// 19, and the renamed contact. The deleted one is gone.
		assertEquals("(我)长辈|电话:13811150001|自定义白名单(1/19)|姥姥|电话:02187654321|编辑", App.texts(list()));

		App.click(R.id.text_right);
		// The name holds '|', which the cloud rejects, so the sync fails with a toast and leaves
		// no dialog showing.
		fill("阿|明", "13912345679"); // a name the cloud cannot read
		App.click(R.id.btn_sync_list);
		App.run(1500);
		assertEquals("同步失败", App.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anSmsWatchTakesNoContacts() {
		openContacts("13811150002", "3700a003", "z5Hc2Wq7");
		App.click(R.id.text_right);
		assertEquals("您的手表不支持添加通讯录", App.toast());
	}

	@Test
	public void aRenamedContactDeletedBeforeSyncLeavesTheWatch() {
		openContacts("13811150003", "3180a002", "p3Lx8Rt4");
		App.click(R.id.text_right);
		fill("奶奶", "13912345678");
		App.click(R.id.btn_sync_list);
		App.run(1500);

		row("奶奶").findViewById(R.id.tv_edit).performClick();
		fill("外婆", "13912345678");
		row("外婆").performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.click(R.id.btn_sync_list);
		App.run(1500);
		App.click(R.id.text_left);
		App.show(new Intent(App.front, ContactsActivity.class));
		App.run(1500);
		// Only the account's own entry remains, so the delete took effect even though the contact
		// was never synced under its new name.
		assertEquals("(我)长辈|电话:13811150003", App.texts(list()));
	}

	private static void openContacts(String number, String watch, String password) {
		App.loginWithWatch(number, watch, password);
		App.click(R.id.menu_6);
		App.runUntil(ContactsActivity.class, 5000);
		App.run(1000);
	}

	private static void fill(String name, String tel) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.et_name)).setText(name);
		((TextView) dialog.findViewById(R.id.et_tel_num)).setText(tel);
		dialog.findViewById(R.id.btn_pos).performClick();
	}

	private static RecyclerView list() {
		RecyclerView list = (RecyclerView) App.front.findViewById(R.id.recycler_contacts);
		// A RecyclerView makes no child views until it is measured and laid out. A 720×1280 area
		// gives it room for the rows the tests look for.
		list.measure(0, 0);
		list.layout(0, 0, 720, 1280);
		return list;
	}

	private static View row(String name) {
		RecyclerView list = list();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matches on a substring of all the row's texts, so the first row whose text contains
			// the name is returned.
			if (App.texts(list.getChildAt(i)).contains(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name + " in " + App.texts(list));
	}
}
