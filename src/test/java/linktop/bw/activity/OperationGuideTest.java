/*
 * Walks the first-login operation guide panel by panel. Each tap on an overlay panel moves the
 * guide on, and along the way the guide opens and closes the drag layout, switches tabs and opens
 * the square page's web view. The last panel finishes that page and clears the per-account guide
 * flag. The guide is then started again from More and About, which returns to the main screen's
 * first tab with the first panel showing.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import linktop.bw.fragment.MoreFragment;
import linktop.utils.ui.dragview.DragLayout;
import testing.App;
import utils.common.SPUtils;

@RunWith(RobolectricTestRunner.class)
public class OperationGuideTest {

	/**
	 * App.overlay finds a guide panel by its id; the 600 ms run lets whatever that panel starts
	 * take place.
	 */
	static void tap(int panel) {
		App.overlay(panel).performClick();
		App.run(600);
	}

	@Test
	public void theGuideWalksTheAppOnceAndAgainFromAbout() {
		MainActivity main = App.loginWithWatch("13818180001", "31c0a001", "k7Q2m9Xa");
		App.run(2000);
		assertNull(App.toast()); // the update check answers "no update": nothing is shown
		tap(R.id.ll_guide_01);
		tap(R.id.ll_guide_02);
		assertTrue(((DragLayout) main.findViewById(R.id.myDrag)).isOpen());
		tap(R.id.ll_guide_03);
		assertFalse(((DragLayout) main.findViewById(R.id.myDrag)).isOpen());
		tap(R.id.ll_guide_04);
		tap(R.id.ll_guide_05);
		assertEquals(2, main.currentTab);
		tap(R.id.ll_guide_06);
		SubSquarePageActivity my = App.runUntil(SubSquarePageActivity.class, 2000);
		WebView web = (WebView) my.findViewById(R.id.webView);
		assertEquals("http://square.example/api/my", web.getUrl());
		// Robolectric's WebView loads nothing, so the client's finished callback is called by
		// hand.
		shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
		tap(R.id.ll_guide_07);
		assertTrue(my.isFinishing());
		// The guide flag is keyed by account and defaults to true, so false means the guide has
		// run.
		assertFalse((Boolean) SPUtils.get(main, "guide_13818180001", true));
		// The finished page's result is handed back by hand, which returns the main screen to tab
		// 0.
		shadowOf(main).receiveResult(my.getIntent(), shadowOf(my).getResultCode(), null);
		assertEquals(0, main.currentTab);

		// More, About, operation guide: back on the main screen the guide starts again
		App.front = main;
		// Row 4 of More's list opens About, and row 2 of About restarts the guide and finishes
		// About.
		App.click(R.id.tab4);
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof MoreFragment) {
				((ViewGroup) f.getView().findViewById(R.id.recyclerView)).getChildAt(4).performClick();
			}
		}
		Activity about = App.runUntil(MoreSetActivity.class, 2000);
		App.run(300);
		((ViewGroup) about.findViewById(R.id.recyclerView)).getChildAt(2).performClick();
		assertTrue(about.isFinishing());
		shadowOf(main).receiveResult(about.getIntent(), shadowOf(about).getResultCode(), null);
		App.run(300);
		assertEquals(0, main.currentTab);
		assertNotNull(App.overlay(R.id.ll_guide_01));
	}
}
