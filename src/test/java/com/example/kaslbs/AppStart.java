/*
 * Walks the app's screens in Robolectric, starting from the launcher intent. Each activity is
 * built from the intent the one before it started, and waited on until it starts another or is the
 * login screen. It is then drawn to a PNG and left behind. A local vehicle service runs on port
 * 8090 throughout and is stopped in finally even when a step fails.
 */
package com.example.kaslbs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import vehicleservice.VehicleService;

/**
 * The start command (see README): runs the app in Robolectric with the stand-in vehicle service,
 * from the launcher activity until the login screen shows, and writes a PNG of each screen it
 * reached under target/screens. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	static File shoot(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The decor view must already have a size, since createBitmap throws on a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		// Native graphics mode makes this draw produce real pixels.
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens", name + ".png");
		// Creates target/screens on first use.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + activity.getClass().getSimpleName() + ": " + file);
		return file;
	}

	@Test
	public void start() throws Exception {
		VehicleService service = new VehicleService(8090, VehicleService.load()).start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity screen;
			do {
				// The activity class comes from the started intent's component name, so whatever
				// screen the app chooses is followed.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, intent).setup().get();
				// A final copy for the lambda, since screen is reassigned on each pass.
				Activity shown = screen;
				ServiceRun.waitFor(() -> shown instanceof LoginActivity || shadowOf(shown).peekNextStartedActivity() != null);
				shoot(screen, type.getSimpleName());
				// Takes the intent out of the shadow's queue, so the next pass builds the screen
				// this one started.
				intent = shadowOf(screen).getNextStartedActivity();
			} while (!(screen instanceof LoginActivity));
		} finally {
			service.stop();
		}
	}
}
