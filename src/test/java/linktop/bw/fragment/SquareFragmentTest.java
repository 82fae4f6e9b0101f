/*
 * Tests the square tab's web page and the JavaScript bridge it registers as
 * androidSquareInterface. page runs a bridge call on a separate HandlerThread, blocks until the
 * call returns, then runs the app for 300 ms, so bridge code that posts work to the UI thread is
 * exercised as in a real web view. lastJs reads the last URL the shadow web view loaded, which is
 * how the code answers the page through javascript: calls. The single test covers new-message
 * dots, account data, photo picking, sharing, sub pages that report likes and comments back, and
 * submitting a work.
 */
package linktop.bw.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.kidproject.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SubSquarePageActivity;
import testing.App;
import utils.common.SPUtils;
import utils.interfaces.SquareJsInterface;

@RunWith(RobolectricTestRunner.class)
public class SquareFragmentTest {
	/**
	 * Created once, on first use, and reused by every later call.
	 */
	private static HandlerThread javaBridge;

	/** Calls the bridge as the page does: on the web view's own bridge thread. */
	static void page(WebView web, final Bridge call) throws InterruptedException {
		// Fetches the object the code registered on this web view under the name the page uses.
		final SquareJsInterface js = (SquareJsInterface) shadowOf(web).getJavascriptInterface("androidSquareInterface");
		if (javaBridge == null) {
			javaBridge = new HandlerThread("JavaBridge");
			javaBridge.start();
		}
		// The latch holds the test until the call has run on the bridge thread; the run afterwards
		// gives the UI work the call posted time to happen.
		final CountDownLatch done = new CountDownLatch(1);
		new Handler(javaBridge.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				call.on(js);
				done.countDown();
			}
		});
		done.await();
		App.run(300);
	}

	interface Bridge {
		void on(SquareJsInterface js);
	}

	static String lastJs(WebView web) {
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void thePageUsesTheBridgeAndTheSubPagesReportBack() throws Exception {
		SPUtils.put(RuntimeEnvironment.getApplication(), "guide_13818180002", false);
		final MainActivity main = App.loginWithWatch("13818180002", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.tab2);
		final WebView web = (WebView) main.findViewById(R.id.webView);
		assertEquals("http://square.example", web.getUrl());
		assertEquals("Android_Square_Linktop", web.getSettings().getUserAgentString());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		// A new-message flag with 0 lights both the tab dot and the toolbar message dot, and
		// opening the message page clears the tab dot.
		page(web, js -> js.hasNewMsg(true, 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_tab2_dot).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_msg_redot).getVisibility());
		main.findViewById(R.id.text_left).performClick(); // the toolbar's message icon
		Activity messages = App.runUntil(SubSquarePageActivity.class, 2000);
		assertEquals("http://square.example/api/message", ((WebView) messages.findViewById(R.id.webView)).getUrl());
		assertEquals(View.GONE, main.findViewById(R.id.iv_tab2_dot).getVisibility());
		App.close(messages);
		App.front = main;
		// With 1 the dot appears instead on row 1 of the more tab.
		page(web, js -> js.hasNewMsg(true, 1));
		App.click(R.id.tab4);
		ViewGroup more = (ViewGroup) main.findViewById(R.id.recyclerView);
		assertEquals(View.VISIBLE, more.getChildAt(1).findViewById(R.id.tv_red_dot).getVisibility());
		App.click(R.id.tab2);

		page(web, js -> js.getAccData());
		// getAccData answers through setAccInfo, which carries the account JSON, an image as a
		// data URI, the platform name and '1'.
		assertTrue(lastJs(web), lastJs(web).startsWith("javascript:setAccInfo('{\"email\":\"\",\"accID\":\"13818180002\"}','data:image/png;base64,/9j/"));
		assertTrue(lastJs(web).endsWith("','Android','1')"));

		// a photo from the gallery goes to the page
		page(web, js -> js.selectPhoto());
		ShadowDialog.getLatestDialog().findViewById(R.id.babyhead_btn_choosephoto).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Hands the picked 40 by 30 JPEG back as the result of the pick request, and the page then
		// receives it through setImage.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		App.run(500);
		assertTrue(lastJs(web).startsWith("javascript:setImage('data:image/png;base64,/9j/"));

		// a work page: the toolbar's share takes what the page set
		page(web, js -> js.setShareParam("a work", "http://square.example/w7.png", "http://square.example/viewWork?id=7"));
		// The page load for the work URL finishes before the share is opened, and the share text
		// ends with a newline and that URL.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://square.example/viewWork?id=7");
		main.findViewById(R.id.text_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_wechat).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith("\nhttp://square.example/viewWork?id=7"));

		// a sub page where the user likes and comments: the counts are updated on the square
		page(web, js -> js.openNewPage("http://square.example/viewWork?id=8"));
		SubSquarePageActivity work = App.runUntil(SubSquarePageActivity.class, 2000);
		assertEquals("返回|邦邦广场", App.texts(work.findViewById(R.id._toolbar)));
		// The sub page reports one like and one comment for work 8 through its own bridge before
		// Back closes it.
		page((WebView) work.findViewById(R.id.webView), js -> { js.updateGoodNum("8"); js.updateCommentNum("8"); });
		work.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The sub page's result code and data are handed to the main activity by receiveResult, as
		// they would be on return. The square is then told to refresh the comment count for work
		// 8.
		shadowOf(main).receiveResult(work.getIntent(), shadowOf(work).getResultCode(), shadowOf(work).getResultIntent());
		assertEquals("javascript:updateCommentNumByWorkId('8')", lastJs(web));

		// submitting a work: no account info yet, so the account page first; then the square reloads
		App.front = main;
		page(web, js -> js.openNewPage("http://square.example/publicWork"));
		SubSquarePageActivity submit = App.runUntil(SubSquarePageActivity.class, 2000);
		WebView submitWeb = (WebView) submit.findViewById(R.id.webView);
		page(submitWeb, js -> js.showNoUserInfoDialog());
		// With no account info, the submit page opens the account settings with extra 0. Returning
		// UPDATE_INTERAC_SQUAR makes it call userInfoHasSet on its page.
		Activity account = App.runUntil(MoreSetActivity.class, 2000);
		assertEquals(0, account.getIntent().getIntExtra("extra", -1));
		shadowOf(submit).receiveResult(account.getIntent(), MoreSetActivity.UPDATE_INTERAC_SQUAR, null);
		assertEquals("javascript:userInfoHasSet()", lastJs(submitWeb));
		page(submitWeb, js -> js.submitWorkSuccess());
		assertTrue(submit.isFinishing());
		// A successful submit finishes its page, and passing its result back makes the main square
		// reload exactly once.
		int reloads = shadowOf(web).getReloadInvocations();
		shadowOf(main).receiveResult(submit.getIntent(), shadowOf(submit).getResultCode(), null);
		assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
	}
}
