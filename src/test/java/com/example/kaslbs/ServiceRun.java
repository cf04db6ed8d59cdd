/*
 * Base of the activity tests. Before each test it loads the service's seed data, lets a subclass
 * change it, starts the service and points AppConfig at the main and backup paths with the network
 * on. After each test it stops the service.
 */
package com.example.kaslbs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixmeza.config.AppConfig;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import vehicleservice.VehicleService;

/**
 * Starts the stand-in vehicle service on the port the app's strings name, and points the app's
 * config at it as the config URL would.
 */
public abstract class ServiceRun {
	/**
	 * Must match the port 8090 passed to VehicleService below.
	 */
	public static final String ROOT = "http://localhost:8090";
	protected VehicleService service;
	protected AppConfig config;

	/** Lets a test change the service's seed data before it starts. */
	protected void seed(JSONObject data) throws Exception {
	}

	@Before
	public void startService() throws Exception {
		JSONObject data = VehicleService.load();
		seed(data);
		service = new VehicleService(8090, data).start();
		// This is the application's own AppConfig, so what a test writes here is what the
		// activities read.
		config = ((KasLbsApp) RuntimeEnvironment.getApplication()).GetAppConfig();
		config.address = ROOT + "/main";
		config.address_backup = ROOT + "/backup";
		config._netWork = true;
	}

	@After
	public void stopService() {
		service.stop();
	}

	/** Runs the main looper until the condition holds, while the app's threads do their work. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Ten seconds in all before failing with "timed out".
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the work that background threads posted to the main thread, such as
			// toasts and activity starts. Without it the condition could never become true.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}
}
