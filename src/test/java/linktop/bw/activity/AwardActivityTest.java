/*
 * Drives the award page of a logged-in parent through the shared App harness: setting a heart
 * target and wish, tapping hearts, redeeming, and reopening the page to read back what was stored.
 * Two paths are covered. On a cloud watch, taps go out after a quiet spell and can be redeemed
 * once they reach the target. On a text-message watch, taps end in a send dialog and an SMS to the
 * watch's SIM. Each test opens the award page before the helpers read views from App.front.
 */
package linktop.bw.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.telephony.SmsManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.kidproject.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import testing.App;

@RunWith(RobolectricTestRunner.class)
public class AwardActivityTest {

	private static String text(int id) {
		// Reads from whichever activity App.front holds, so the award page must be the front one
		// when this is called.
		return ((TextView) App.front.findViewById(id)).getText().toString();
	}

	/** Taps the button of the unset award and sets the target in its dialogs; an empty wish keeps the dialog open. */
	private static void setTarget(int hearts, String wish) {
		// While no target is set, the heart button opens the target dialog instead of adding a
		// heart.
		App.click(R.id.btn_add_heart);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.sb_target)).setProgress(hearts);
		((TextInputLayout) dialog.findViewById(R.id.et_taget)).getEditText().setText(wish);
		dialog.findViewById(R.id.btn_pos).performClick();
		// A non-empty wish brings up a second dialog to confirm. The run after it lets the saved
		// target redraw the page.
		if (!wish.isEmpty()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
			App.run(500);
		}
	}

	/** Taps the heart, then waits past the 3 s after the last tap. */
	private static void tapHearts(int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			App.click(R.id.btn_add_heart);
		}
		// The pause is wall-clock time, as Thread.sleep gives, and 3100 ms clears the 3 s window
		// by 100 ms. App.run then lets the main looper handle what came back.
		Thread.sleep(3100);
		App.run(500);
	}

	@Test
	public void cloudWatchHeartsReachTheTargetAndANewTargetStartsFromZero() throws Exception {
		MainActivity main = App.loginWithWatch("13811170011", "31c0a001", "k7Q2m9Xa");
		App.click(R.id.menu_2);
		App.runUntil(AwardActivity.class, 5000);
		App.run(500);
		// An empty wish is refused with an error on the wish field and the dialog stays up, so the
		// test dismisses it by hand.
		setTarget(3, "");
		assertEquals("请输入愿望", ((TextInputLayout) ShadowDialog.getLatestDialog().findViewById(R.id.et_taget)).getError());
		ShadowDialog.getLatestDialog().dismiss();
		setTarget(3, "去公园");
		// Two taps and then one give 2 + 1 = 3 hearts, which meets the target of 3 and turns the
		// heart button into the redeem button.
		tapHearts(2);
		tapHearts(1);
		assertEquals("兑换奖励", text(R.id.btn_add_heart));
		App.click(R.id.btn_add_heart);
		Dialog exchange = ShadowDialog.getLatestDialog();
		assertEquals("奖励", ((TextView) exchange.findViewById(R.id.tv_dialog_title)).getText().toString());
		exchange.findViewById(R.id.btn_pos).performClick(); // reset
		App.run(500);
		App.click(R.id.btn_add_heart); // the bar starts at zero: the old target's hearts are not taken
		Dialog unset = ShadowDialog.getLatestDialog();
		((TextInputLayout) unset.findViewById(R.id.et_taget)).getEditText().setText("看电影");
		unset.findViewById(R.id.btn_pos).performClick();
		// With the bar left at zero, a wish alone is refused with a toast asking for a target
		// heart count.
		assertEquals("请设定目标爱心", App.toast());
		unset.dismiss();
		setTarget(3, "看电影");
		App.click(R.id.btn_add_heart);
		Thread.sleep(3100); // the first heart is on its way when the second is tapped
		// Only two hearts go out against a target of 3, so the reopened page shows 2 hearts and 2
		// / 3 = 66.67% done.
		tapHearts(1);

		App.show(new Intent(main, AwardActivity.class)); // loads the award from the cloud
		App.run(800);
		assertEquals("看电影", text(R.id.tv_target_text));
		assertEquals("已获得2颗爱心", text(R.id.tv_heart_num));
		assertEquals("已完成66.67%", text(R.id.tv_heart_percent));
	}

	@Test
	public void smsWatchHeartsGoByTextMessage() throws Exception {
		MainActivity main = App.loginWithWatch("13811170012", "3700a003", "z5Hc2Wq7");
		App.click(R.id.menu_2);
		Activity award = App.runUntil(AwardActivity.class, 5000);
		App.run(500);
		// A target of 4 leaves two taps short of it, so the send dialog follows the taps and the
		// redeem button does not appear.
		setTarget(4, "买书");
		tapHearts(2);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick(); // send
		App.run(500);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("13900000003", sms.getDestinationAddress());
		assertEquals("love:2", sms.getText());
		Intent sent = shadowOf(sms.getSentIntent()).getSavedIntent();
		// Broadcasting the saved sent-intent with RESULT_OK plays the radio's delivery report,
		// which the page answers with its success toast.
		award.sendOrderedBroadcast(sent, null, null, null, Activity.RESULT_OK, null, null);
		App.run(300);
		assertEquals("爱心奖励发送成功", App.toast());

		// Reopening shows that the hearts sent by text were also recorded, with the wish and the
		// count of 2.
		App.show(new Intent(main, AwardActivity.class));
		App.run(800);
		assertEquals("买书", text(R.id.tv_target_text));
		assertEquals("已获得2颗爱心", text(R.id.tv_heart_num));
	}
}
