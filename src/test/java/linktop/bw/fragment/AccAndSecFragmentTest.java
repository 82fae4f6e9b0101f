/*
 * Edits account details on the settings page and checks they survive a save to the cloud. open
 * taps tab4 and the first row to reach MoreSetActivity. row taps a row and returns the dialog it
 * raised, enter types into that dialog and confirms, assertRows compares the start of the page's
 * texts joined with |, and popupItem taps an item in the latest popup. The test rejects bad input,
 * sets each field and a cropped head image, and saves on Back. It then deletes the local image and
 * user rows and reopens the page to see everything restored.
 */
package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kidproject.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MoreSetActivity;
import testing.App;
import utils.common.Config;
import utils.common.SPUtils;
import utils.db.UserInfoManager;

@RunWith(RobolectricTestRunner.class)
public class AccAndSecFragmentTest {

	static MoreSetActivity open(MainActivity main) {
		App.front = main;
		App.click(R.id.tab4);
		((ViewGroup) main.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
		MoreSetActivity set = App.runUntil(MoreSetActivity.class, 3000);
		App.run(2000);
		return set;
	}

	/**
	 * getChildAt counts child views on screen, not adapter positions, so this reaches only visible
	 * rows; the change-password row further down is reached by adapter position instead.
	 */
	static Dialog row(int position) {
		App.run(100);
		((ViewGroup) App.front.findViewById(R.id.recyclerView)).getChildAt(position).performClick();
		App.run(100);
		return ShadowDialog.getLatestDialog();
	}

	static void enter(Dialog dialog, String text) {
		((TextView) dialog.findViewById(R.id.editText1)).setText(text);
		dialog.findViewById(R.id.btn_pos).performClick();
	}

	/**
	 * startsWith lets rows after the listed ones differ.
	 */
	static void assertRows(String rows) {
		String shown = App.texts(App.front.findViewById(R.id.recyclerView));
		assertTrue(shown, shown.startsWith(rows));
	}

	static void popupItem(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void theAccountIsSavedToTheCloudAndComesBackOnTheNextOpen() {
		// The flag key includes the account number, so it must match the login below.
		SPUtils.put(RuntimeEnvironment.getApplication(), "guide_13818180003", false);
		MainActivity main = App.loginWithWatch("13818180003", "31c0a001", "k7Q2m9Xa");
		MoreSetActivity set = open(main);
		assertRows("昵称|点击设置|性别|点击设置|邮箱|点击设置|帐号|13818180003");
		Dialog d = row(1);
		// An empty nickname is refused; the same dialog is then used for the accepted one.
		enter(d, "");
		assertEquals("输入信息不能为空", App.toast());
		enter(d, "乐乐妈");
		d = row(3);
		enter(d, "lele.mail");
		assertEquals("输入邮箱地址格式错误", App.toast());
		enter(d, "lele@mail.example");
		// Row 2's popup offers choices; its second item gives the gender shown later as 女.
		row(2);
		popupItem(R.id.tv_item_2);

		// the head image: picked from the gallery, then cropped
		Uri photo = Uri.parse("content://media/external/images/media/9");
		// Gives the crop intent for this photo a resolving activity, so the app's crop request has
		// a target.
		ResolveInfo cropper = new ResolveInfo();
		cropper.activityInfo = new ActivityInfo();
		cropper.activityInfo.packageName = "gallery";
		cropper.activityInfo.name = "gallery.Crop";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent("com.android.camera.action.CROP").setDataAndType(photo, "image/*"), cropper);
		row(0);
		popupItem(R.id.tv_item_2);
		ShadowActivity shadow = shadowOf(set);
		// Answers the started requests in order: the gallery pick first with the photo uri, then
		// the crop with a 200 by 200 bitmap in the data extra.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(photo));
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		App.run(200);
		assertRows("昵称|乐乐妈|性别|女|邮箱|lele@mail.example|帐号|13818180003");

		android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) set.findViewById(R.id.recyclerView);
		rows.scrollToPosition(5); // change password is below the fold of the small test screen
		App.run(100);
		rows.findViewHolderForAdapterPosition(5).itemView.performClick();
		// Change password passes the account number in the number extra.
		assertEquals("13818180003", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("number"));

		// Back asks to save; saving uploads the image and the account document
		set.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		App.run(3000);
		assertTrue(set.isFinishing());
		assertEquals(MoreSetActivity.UPDATE_INTERAC_SQUAR, shadow.getResultCode());
		// Hands MoreSetActivity's result to main as its result.
		shadowOf(main).receiveResult(set.getIntent(), shadow.getResultCode(), null);

		// without the phone's own copies, the next open shows what the cloud has
		new File(Config.imagePath + "13818180003").delete();
		new UserInfoManager.Builder(main).build().delete(null, null);
		set = open(main);
		assertRows("昵称|乐乐妈|性别|女|邮箱|lele@mail.example|帐号|13818180003");
		ImageView head = (ImageView) set.findViewById(R.id.img_head);
		// Width 200 matches the cropped bitmap, so the image came back from the cloud.
		assertEquals(200, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}
}
