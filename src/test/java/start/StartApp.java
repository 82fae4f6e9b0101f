/*
 * Walks the app from its launch activity through each activity it starts, saving a picture of each
 * one's window. start() gets the launcher intent and builds that activity. It then runs thirty
 * rounds: each advances the main looper one simulated second, sleeps briefly in real time and
 * takes the next intent the app started. show() draws the window and returns the next screen
 * index, which numbers the files in the order the screens appeared.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric makes BearApplication from the manifest and starts the launcher WelcomeActivity; the main
 * looper then runs and each activity that comes to the front is printed and its screen saved under target/screens/.
 * Run with: mvn -q test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		// Resolves the manifest's launcher activity for this package, as a home screen would.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		int shown = show(start(launch), 0);
		// getNextStartedActivity takes only the oldest queued start, so if several starts happen
		// in one round, the rest wait for later rounds.
		for (int second = 0; second < 30; second++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The real sleep gives the app's own threads time to post their results, which idleFor
			// alone does not wait for.
			Thread.sleep(100);
			Intent next = shadowOf(app).getNextStartedActivity();
			// Skips rounds with no new start, and intents that name no component class.
			if (next == null || next.getComponent() == null) {
				continue;
			}
			shown = show(start(next), shown);
		}
	}

	/**
	 * Loads the activity class by name and drives it through create, start, postCreate, resume and
	 * visible with setup(), so it is already in front when returned.
	 */
	private static Activity start(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		Class<? extends Activity> type;
		try {
			type = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("the start stops at " + name + ": it is not in the build yet (see the pom's excludes)");
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Pending main-looper work runs first, so the picture includes what the activity posted while
	 * starting.
	 */
	private static int show(Activity activity, int index) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// Files are named index-then-class, e.g. 0-<Class>.png, 1-<Class>.png, so a listing keeps
		// the order; an activity shown twice gets two files.
		File png = new File("target/screens/" + index + "-" + activity.getClass().getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		// 720×1280 is the configured w360dp-h640dp at xhdpi (2×), so the layout gets exactly the
		// screen size.
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		// Both measure and layout must come before draw, or the views keep zero size and the
		// bitmap stays blank.
		root.layout(0, 0, 720, 1280);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("front: " + activity.getClass().getName() + "  screen: " + png);
		return index + 1;
	}
}
