/*
 * Walks the rows of the main screen's "more" tab: the web pages they open, an external AR app, the
 * About page and the feedback form. The row helper puts the main activity back in front, clicks
 * one child of its list and returns whatever activity is in front afterwards. This lets each step
 * start again from the main screen. page joins a page's toolbar texts and its web view's URL into
 * one string for comparison. The shared main field is set by the login at the start of the test
 * and must be in place before row is called.
 */
package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SpanlishActivity;
import linktop.bw.activity.SubSquarePageActivity;
import testing.App;
import utils.common.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
	/**
	 * Kept statically so that row can return the main activity to the front after a row has opened
	 * another page.
	 */
	private static MainActivity main;

	static Activity row(int position) {
		App.front = main;
		App.run(100);
		((ViewGroup) main.findViewById(R.id.recyclerView)).getChildAt(position).performClick();
		App.run(300);
		return App.front;
	}

	static String page(Activity page) {
		return App.texts(page.findViewById(R.id._toolbar)) + " " + ((WebView) page.findViewById(R.id.webView)).getUrl();
	}

	@Test
	public void thePagesTheArAppAboutAndFeedback() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowApplication shadowApp = shadowOf(app);
		// Stores false under this account's guide key before login, so the login starts with that
		// flag already set.
		SPUtils.put(app, "guide_13818180004", false);
		main = App.loginWithWatch("13818180004", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.tab4);

		// the web pages; Back steps back in the page's history before it closes
		Activity circle = row(1);
		assertEquals("返回|圈子 http://kidwatch.example/api/materialList", page(circle));
		shadowOf((WebView) circle.findViewById(R.id.webView)).setCanGoBack(true);
		// While the web view reports history to go back to, Back stays inside the page and the
		// activity keeps running. Once it reports none, the same key finishes the activity.
		circle.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertFalse(circle.isFinishing());
		shadowOf((WebView) circle.findViewById(R.id.webView)).setCanGoBack(false);
		circle.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(circle.isFinishing());
		assertEquals("返回|购买手表 http://wap.koudaitong.com/v2/home/1fu4hszcc?ps=320", page(row(2)));
		// Row 6 opens a square sub page rather than a plain web page, but its toolbar and URL are
		// read the same way, through App.front.
		assertEquals(SubSquarePageActivity.class, row(6).getClass());
		assertEquals("返回|常见问题 http://help.example/api/help/", page(App.front));

		// the AR app: opened when installed, else its download is offered
		ComponentName ar = new ComponentName("com.Fairland.dwy", "com.unity3d.player.UnityPlayerNativeActivity");
		// With activity checks on, an intent that no activity resolves is not started. This lets
		// the AR row tell whether the app's activity is installed, and after it is removed the row
		// shows a download dialog instead.
		shadowApp.checkActivities(true);
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(ar);
		ViewGroup more = (ViewGroup) main.findViewById(R.id.recyclerView);
		more.getChildAt(3).performClick();
		assertEquals(ar, shadowApp.getNextStartedActivity().getComponent());
		shadowOf(app.getPackageManager()).removeActivity(ar);
		more.getChildAt(3).performClick();
		Dialog download = ShadowDialog.getLatestDialog();
		assertEquals("下载提示|您需要下载“AR奇幻乐园”才能使用该功能！|取消|点击下载", App.texts(download.getWindow().getDecorView()));
		// Turned off again so the browser intent for the download link is recorded even though no
		// activity resolves it.
		shadowApp.checkActivities(false);
		download.findViewById(R.id.btn_pos).performClick();
		assertEquals("http://www.app.example/appDownload/fairyland.apk", shadowApp.getNextStartedActivity().getDataString());

		// About: the app's version and the watch's firmware from the cloud
		Activity about = row(4);
		// Waits for the firmware version to come back from the cloud before both version fields
		// are read.
		App.run(1000);
		assertEquals("v 1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
		assertEquals("固件版本 V2.1.0/W1.3", ((TextView) about.findViewById(R.id.device_version)).getText().toString());
		about.findViewById(R.id.cus_service).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(Intent.ACTION_CALL, shadowApp.getNextStartedActivity().getAction());
		android.support.v7.widget.RecyclerView rows = (android.support.v7.widget.RecyclerView) about.findViewById(R.id.recyclerView);
		rows.scrollToPosition(3); // the last row is below the fold of the small test screen
		App.run(100);
		// With activity checks on and no handler installed, the last row has nothing to start, so
		// it only shows a toast.
		shadowApp.checkActivities(true);
		rows.findViewHolderForAdapterPosition(3).itemView.performClick();
		assertEquals("您的手机未安装QQ或版本不支持", App.toast());
		shadowApp.checkActivities(false);
		rows.findViewHolderForAdapterPosition(1).itemView.performClick();
		// Row 1 opens the intro pages. Their start button finishes the intro without starting any
		// other activity.
		SpanlishActivity intro = App.runUntil(SpanlishActivity.class, 1000);
		App.click(R.id.btn_start_exper);
		assertTrue(intro.isFinishing());
		assertNull(shadowApp.getNextStartedActivity());

		// feedback: a title chip, the text and a contact are all needed
		Activity feedback = row(5);
		App.type(R.id.editText2, "定位有时不准");
		App.type(R.id.editText3, "lele@mail.example");
		// Submitting without a title chip is refused, even though both the text and the contact
		// are filled in.
		App.click(R.id.button1);
		assertEquals("请填写完整的信息，方便我们及时处理并联系您", App.toast());
		App.click(R.id.tv_fb_title_1);
		App.click(R.id.button1);
		App.run(300);
		assertEquals("谢谢您提供的宝贵意见，我们会及时处理。", App.toast());
		assertTrue(feedback.isFinishing());
		// The contact is saved into the feedback agent's user info under the "plain" key.
		assertEquals("lele@mail.example", new com.umeng.fb.FeedbackAgent(app).getUserInfo().getContact().get("plain"));
	}
}
