package com.zenlanor.clock;

import static com.zenlanor.clock.AppTestSupport.idle;
import static com.zenlanor.clock.AppTestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.zenlanor.clock.net.ServerConfig;
import com.zenlanor.clock.service.ClockApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: runs the app in Robolectric the way Android starts it, with the stand-in
 * server from stubs/ on loopback and ServerConfig.baseUrl pointed at it. Robolectric creates the
 * manifest's Application class; this opens the manifest's launcher activity with the launcher
 * intent, then each activity the app itself starts next (the splash moves on to the main window),
 * and saves a PNG of every screen it reaches under target/start/.
 *
 * Not a unit test (its name keeps it out of the normal test run); run it with
 * {@code mvn -B -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The manifest's own Application class, not the tests' TestClockApplication.
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = ClockApplication.class)
public class StartApp {
	private static final int WIDTH = 720;
	private static final int HEIGHT = 1280;

	@Rule
	public final AppTestSupport.StandInServer server = new AppTestSupport.StandInServer();

	@Test
	public void start() throws Exception {
		File out = new File("target", "start");
		out.mkdirs();
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("application: " + app.getClass().getName());
		System.out.println("server: " + ServerConfig.baseUrl);

		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		List<String> reached = new ArrayList<String>();
		while (intent != null && reached.size() < 10) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			idle();
			File png = new File(out, (reached.size() + 1) + "-" + cls.getSimpleName() + ".png");
			shot(activity, png);
			reached.add(cls.getSimpleName());
			System.out.println("screen: " + cls.getSimpleName() + " -> " + png.getPath());
			intent = nextScreen(activity);
		}
		assertEquals(LoadingActivity.class.getSimpleName(), reached.get(0));
		assertTrue("main window reached: " + reached, reached.contains(MainActivity.class.getSimpleName()));
	}

	/**
	 * The activity the app starts next from this screen, or null when it stays: runs the main
	 * looper and lets time pass (a second a round) while the app's threads work.
	 */
	private static Intent nextScreen(Activity activity) throws InterruptedException {
		for (int round = 0; round < 30; round++) {
			idle();
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null
					&& next.getComponent().getPackageName().equals(activity.getPackageName()))
				return next;
			idleFor(1000);
			Thread.sleep(50);
		}
		return null;
	}

	private static void endAnimations(View v) {
		v.clearAnimation();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				endAnimations(((ViewGroup) v).getChildAt(i));
			}
		}
	}

	private static void shot(Activity activity, File png) throws Exception {
		View v = activity.getWindow().getDecorView();
		v.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, WIDTH, HEIGHT);
		Bitmap b = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		// The first draw starts the screen's animations (the list's rows slide in); drawn outside
		// a real frame they never advance, so they are ended and the screen is drawn again.
		v.draw(new Canvas(b));
		endAnimations(v);
		b.eraseColor(0);
		v.draw(new Canvas(b));
		FileOutputStream o = new FileOutputStream(png);
		try {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		} finally {
			o.close();
		}
	}
}
