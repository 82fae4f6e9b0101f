package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import com.example.kidproject.R;

import linktop.bw.activity.AddNewDeviceActivity;
import linktop.bw.activity.LoadingActivity;
import linktop.bw.activity.MainActivity;
import linktop.bw.activity.MoreSetActivity;
import linktop.bw.activity.SMSLoginActivity;
import linktop.bw.fragment.MoreFragment;
import utils.common.LogUtils;
import utils.common.SPUtils;
import utils.nets.APP2SVSrgister;
import utils.nets.HttpUtils;

/**
 * Runs the app as Robolectric hosts it: the main looper and the app's worker threads go on together, and each
 * activity the app starts is built and becomes the front one, as on a phone.
 */
public final class App {
	public static Activity front;

	static {
		if (Boolean.getBoolean("app.log")) {
			ShadowLog.stream = System.out;
			LogUtils.DEBUG = true;
		}
	}

	private App() {
	}

	/** Starts the launcher activity, as the phone's home screen does. */
	public static Activity launch() {
		Application app = RuntimeEnvironment.getApplication();
		return show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	public static Activity show(Intent intent) {
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> built = Robolectric.buildActivity(type, intent).setup();
			controllers.put(built.get(), built);
			front = built.get();
			System.out.println("front: " + type.getSimpleName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		return front;
	}

	private static final Map<Activity, ActivityController<? extends Activity>> controllers =
			new HashMap<Activity, ActivityController<? extends Activity>>();

	/** A second start of this singleTop activity, which reaches it while it is in front. */
	public static void newIntent(Activity activity, Intent intent) {
		controllers.get(activity).newIntent(intent);
	}

	/** The user leaves the activity for another app and comes back to it. */
	public static void leaveAndReturn(Activity activity) {
		controllers.get(activity).pause().stop().restart().start().resume();
	}

	/** Takes the activity away as the system does when it is closed: pause, stop, destroy. */
	public static void close(Activity activity) {
		controllers.remove(activity).pause().stop().destroy();
	}

	/** Lets the app run for about this long; an activity it starts comes to the front. */
	public static Activity run(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				show(next);
			}
		}
		return front;
	}

	/** Runs until an activity of this type is in front, or fails after the given time. */
	public static <T extends Activity> T runUntil(Class<T> type, long millis) {
		for (long t = 0; t < millis && !type.isInstance(front); t += 100) {
			run(100);
		}
		if (!type.isInstance(front)) {
			throw new AssertionError("expected " + type.getSimpleName() + " in front, have " + name(front)
					+ ", last toast: " + toast());
		}
		return type.cast(front);
	}

	public static void type(int id, String text) {
		((TextView) front.findViewById(id)).setText(text);
	}

	public static void click(int id) {
		View view = front.findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + id + " in " + name(front));
		}
		view.performClick();
		run(100);
	}

	/** Runs until the newest toast reads this text, or fails after the given time. */
	public static void runUntilToast(String text, long millis) {
		for (long t = 0; t < millis && !text.equals(toast()); t += 100) {
			run(100);
		}
		if (!text.equals(toast())) {
			throw new AssertionError("expected toast " + text + ", last toast: " + toast());
		}
	}

	/** Runs until the text view shows this text, or fails after the given time. */
	public static void runUntilShows(TextView view, String text, long millis) {
		for (long t = 0; t < millis && !text.equals(view.getText().toString()); t += 100) {
			run(100);
		}
		if (!text.equals(view.getText().toString())) {
			throw new AssertionError("expected " + text + ", shown: " + view.getText());
		}
	}

	/** Clicks a view of the newest popup window, e.g. an item of the app's BottomWindow. */
	public static void clickInPopup(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		run(100);
	}

	/** The text of the newest toast; the app's ToastUtil shows its text in a TextView of its own layout. */
	public static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null || toast.getView() == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : null;
	}

	/** The newest match of the pattern's group in the cloud stand-in's log, e.g. the code it would text. */
	public static String fromLog(String regex) {
		String code = null;
		Matcher m;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if ("CSSApi".equals(item.tag) && (m = Pattern.compile(regex).matcher(item.msg)).find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** Registers an account through the app's own registration calls, with the code the cloud texts. */
	public static void register(String phone, String password) {
		Handler ignore = new Handler(Looper.getMainLooper());
		APP2SVSrgister.newInstance(RuntimeEnvironment.getApplication()).sendNum2SVS(phone, ignore);
		String code = null;
		for (int i = 0; i < 100 && code == null; i++) {
			run(50);
			code = fromLog("verification code (\\d+) for " + phone);
		}
		APP2SVSrgister.newInstance(RuntimeEnvironment.getApplication()).register(phone, password, code, ignore);
		run(1000);
	}

	/** Logs in through the login screen; lands where LoadingActivity sends the account. */
	public static Activity login(String phone, String password) {
		Application app = RuntimeEnvironment.getApplication();
		SPUtils.put(app, "isNewFirst_1", false);
		launch();
		runUntil(SMSLoginActivity.class, 5000);
		type(R.id.edit_nr_number, phone);
		type(R.id.edit_nr_psw, password);
		click(R.id.btn_nr_ms);
		return runUntil(LoadingActivity.class, 5000);
	}

	/** A new account that binds the given watches (id, akey, id, akey, ...) of the cloud stand-in's table, logged in on the main screen. */
	public static MainActivity loginWithWatch(String phone, String... idsAndAkeys) {
		register(phone, "secret1");
		login(phone, "secret1");
		runUntil(AddNewDeviceActivity.class, 10000);
		for (int i = 0; i < idsAndAkeys.length; i += 2) {
			HttpUtils.newInstance(front).bindDeviceByid(idsAndAkeys[i], idsAndAkeys[i + 1]);
		}
		show(new Intent(front, LoadingActivity.class));
		return runUntil(MainActivity.class, 10000);
	}

	/** Signs out from the main screen through More, account and security; lands on the login screen. */
	public static void signOut() {
		click(R.id.tab4);
		for (Fragment f : ((FragmentActivity) front).getSupportFragmentManager().getFragments()) {
			if (f instanceof MoreFragment) {
				((ViewGroup) f.getView().findViewById(R.id.recyclerView)).getChildAt(0).performClick();
			}
		}
		runUntil(MoreSetActivity.class, 3000);
		click(R.id.btn_signout);
		runUntil(SMSLoginActivity.class, 5000);
	}

	/** A new account that follows the given watch with the code the cloud texts to its binder, on the main screen. */
	public static MainActivity loginAsFollower(String phone, String watchId, String akey) throws JSONException {
		register(phone, "secret1");
		login(phone, "secret1");
		runUntil(AddNewDeviceActivity.class, 10000);
		String account = new JSONObject(HttpUtils.newInstance(front).follow_req(watchId, akey).getResp()).getString("account");
		HttpUtils.newInstance(front).check_val_code(watchId, account, fromLog("follow code (\\d+) for " + account));
		show(new Intent(front, LoadingActivity.class));
		return runUntil(MainActivity.class, 10000);
	}

	/** Puts the app's process in the foreground (importance 100) or the background, as the system reports it. */
	public static void foreground(boolean shown) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningAppProcessInfo process =
				new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
		process.importance = shown ? 100 : 400;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setProcesses(Collections.singletonList(process));
	}

	/** The view with this id in the newest window that has one (e.g. an overlay added to the WindowManager), or null unless it shows. */
	public static View overlay(int id) {
		List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			if (view != null) {
				return view.getVisibility() == View.VISIBLE ? view : null;
			}
		}
		return null;
	}

	/** The texts shown in the view and the views inside it, in layout order, joined by "|". */
	public static String texts(View view) {
		StringBuilder all = new StringBuilder();
		collect(view, all);
		return all.toString();
	}

	private static void collect(View view, StringBuilder all) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? ((TextView) view).getText().toString().trim() : "";
		if (!text.isEmpty()) {
			all.append(all.length() > 0 ? "|" : "").append(text);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), all);
		}
	}

	private static String name(Activity activity) {
		return activity == null ? "nothing" : activity.getClass().getSimpleName();
	}
}
