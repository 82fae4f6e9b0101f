/*
 * Exercises the child's info page: nickname, birthday, sex, grade and head photo are edited
 * through dialogs and popups, saved to the cloud, and then seen on the main screen and by a
 * second, following account. Validation toasts for an empty name and a future birthday are checked
 * along the way. The file also checks the save prompt shown on back after a change, and a save
 * that sets only the sex. The private helpers open a row's dialog and read a label from App.front,
 * so each assumes the info page is in front.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import testing.App;
import utils.common.DevListUtil;
import utils.objects.Device;

@RunWith(RobolectricTestRunner.class)
public class BabyInfoTest {

	@Test
	public void binderSavesTheInfoTheMainScreenAndAFollowerShow() throws Exception {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the date picker starts at today, as on a phone
		MainActivity main = App.loginWithWatch("13833330001", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.menuheader);
		BabyInfoActivity info = App.runUntil(BabyInfoActivity.class, 3000);

		// Clearing the name and confirming is refused with a toast that the nickname can't be
		// empty. The same dialog is then reused for a valid name.
		Dialog d = dialog(R.id.babyinfo_nicknamelayout);
		((TextView) d.findViewById(R.id.et_name)).setText("");
		d.findViewById(R.id.btn_pos).performClick();
		assertEquals("昵称不能空", App.toast());
		((TextView) d.findViewById(R.id.et_name)).setText("小明");
		d.findViewById(R.id.btn_pos).performClick();

		d = dialog(R.id.babyinfo_birthdaylayout);
		DatePicker picker = (DatePicker) d.findViewById(R.id.baby_birthday_datePicker);
		// January 1st of next year always lies after today, so adding one to the picker's year
		// triggers the "birthday can't be later than today" toast.
		picker.updateDate(picker.getYear() + 1, 0, 1);
		d.findViewById(R.id.btn_pos).performClick();
		assertEquals("生日不能晚于今天", App.toast());
		// DatePicker months count from 0, so month 4 is May and the follower later sees
		// 2018-05-20.
		picker.updateDate(2018, 4, 20);
		d.findViewById(R.id.btn_pos).performClick();

		App.click(R.id.babyinfo_sex_layout);
		// The second popup item is the choice read back as 女 and as a checked gender box on the
		// main screen.
		App.clickInPopup(R.id.tv_item_2);
		d = dialog(R.id.babyinfo_gradelayout);
		((Spinner) d.findViewById(R.id.baby_grade_edt)).setSelection(5);
		App.run(100);
		d.findViewById(R.id.btn_pos).performClick();

		// the head photo: picked from the gallery, then cropped
		Uri photo = Uri.parse("content://media/external/images/media/7");
		Intent crop = new Intent("com.android.camera.action.CROP").setDataAndType(photo, "image/*");
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "gallery";
		cropper.activityInfo.name = "gallery.Crop";
		// Registers an activity for the crop action so the package manager resolves it and the
		// page can start its crop step.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(crop, cropper);
		App.click(R.id.babyinfo_image_headimage);
		App.clickInPopup(R.id.tv_item_2);
		ShadowActivity shadow = shadowOf(info);
		// Two results arrive in order: the gallery hands back the picked photo's Uri, then the
		// crop step hands back a 200×200 bitmap under the "data" extra.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));

		App.click(R.id.babyinfo_btn_save);
		App.runUntilToast("宝贝信息已保存", 10000);
		// A successful save closes the info page, and the main screen then picks up the new name
		// within 10 s.
		assertTrue(info.isFinishing());
		App.runUntilShows((TextView) main.findViewById(R.id.tv_baby_name), "小明", 10000);
		assertTrue(((CheckBox) main.findViewById(R.id.cb_baby_gender)).isChecked());

		App.front = main;
		App.signOut();
		// The follower sees the binder's saved values, has a receipt on the device and no save
		// button, and gets a toast instead of an edit dialog.
		App.loginAsFollower("13833330002", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.menuheader);
		App.runUntil(BabyInfoActivity.class, 3000);
		assertEquals("小明 2018-05-20 女 一年级", text(R.id.babyinfo_tv_nickname) + " " + text(R.id.babyinfo_tv_birthday)
				+ " " + text(R.id.babyinfo_tv_sex) + " " + text(R.id.babyinfo_tv_grade));
		assertNotNull(DevListUtil.getInstance().deviceMap.get("31c0a001").getReceipt());
		assertEquals(View.GONE, App.front.findViewById(R.id.babyinfo_btn_save).getVisibility());
		App.click(R.id.babyinfo_nicknamelayout);
		assertEquals("您是宝贝的关注成员，无法修改宝贝信息", App.toast());
	}

	@Test
	public void aChangedGradeAsksToSaveOnBack() {
		App.loginWithWatch("13833330011", "3180a002", "p3Lx8Rt4");
		App.click(R.id.menuheader);
		BabyInfoActivity info = App.runUntil(BabyInfoActivity.class, 3000);
		Dialog d = dialog(R.id.babyinfo_gradelayout);
		((Spinner) d.findViewById(R.id.baby_grade_edt)).setSelection(5);
		App.run(100);
		d.findViewById(R.id.btn_pos).performClick();
		App.click(R.id.text_left);
		// After a changed grade, the back button keeps the page open and shows a dialog asking
		// whether to save.
		assertFalse("closed without asking to save", info.isFinishing());
		assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的宝贝信息已改变，是否保存？"));
	}

	@Test
	public void savingOnlyTheSexLeavesBirthdayAndGradeUnset() {
		App.loginWithWatch("13833330021", "3700a003", "z5Hc2Wq7");
		App.click(R.id.menuheader);
		App.runUntil(BabyInfoActivity.class, 3000);
		// A freshly bound watch shows both fields as 未设置.
		assertEquals("未设置 未设置", text(R.id.babyinfo_tv_birthday) + " " + text(R.id.babyinfo_tv_grade));
		App.click(R.id.babyinfo_sex_layout);
		App.clickInPopup(R.id.tv_item_2);
		App.click(R.id.babyinfo_btn_save);
		App.runUntilToast("宝贝信息已保存", 10000);
		// Up to 100 runs of 100 ms, about 10 s, waiting until the re-downloaded device carries the
		// new sex.
		for (int i = 0; i < 100 && !"女".equals(DevListUtil.getInstance().deviceMap.get("3700a003").getSex()); i++) {
			App.run(100); // the save downloads the watch's info again
		}
		Device saved = DevListUtil.getInstance().deviceMap.get("3700a003");
		// Fields the user never set stay null after the save rather than taking a default.
		assertEquals("女 null null", saved.getSex() + " " + saved.getBirthday() + " " + saved.getGrade());
	}

	/**
	 * Taps a row and returns the latest dialog. If the tap opened none, this is whatever dialog
	 * was shown before.
	 */
	private static Dialog dialog(int row) {
		App.click(row);
		return ShadowDialog.getLatestDialog();
	}


	private static String text(int id) {
		return ((TextView) App.front.findViewById(id)).getText().toString();
	}
}
