/*
 * Robolectric tests of the welcome screen's version check against the local vehicle service. The
 * seed hook writes the served version code and package size. A higher code raises the update
 * dialog, and its positive button downloads the package and hands it to the installer. Vcode 1,
 * which these tests treat as no newer version, leads on to LoginActivity, and so does an
 * unreachable service. The fields vcode and size are read each time the service starts, so a test
 * changes them before it calls startWithNewerVersion.
 */
package com.example.kaslbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ixmeza.config.AppConfig;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KasLbsActivityTest extends ServiceRun {
	/**
	 * Read by seed at every service start. The downloaded apk must be 20480 bytes long, and a size
	 * of 0 leads to the failure toast instead.
	 */
	private int vcode = 1, size = 20480;

	@Override
	protected void seed(JSONObject data) throws Exception {
		// ServiceRun calls this just before it starts the service, so the field values in force at
		// that moment are what the service serves.
		data.getJSONObject("version").put("vcode", vcode).put("size", size);
	}

	/** Serves a newer version, starts the welcome screen and waits for its update dialog. */
	private KasLbsActivity startWithNewerVersion() throws Exception {
		// The @Before start already served vcode 1, so the service is stopped and started again so
		// that it serves vcode 2.
		service.stop();
		vcode = 2;
		startService();
		KasLbsActivity activity = Robolectric.buildActivity(KasLbsActivity.class).setup().get();
		// The version check answers off the main thread, so waitFor idles the main looper until
		// the dialog has been shown.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return activity;
	}

	/** A newer version shows the update dialog; "好" downloads the package and opens the installer. */
	@Test
	public void newerVersionIsDownloadedAndInstalled() throws Exception {
		KasLbsActivity activity = startWithNewerVersion();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("新版本\n修正了已知问题", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package is expected under the config's SDCardPath with this name. Its length must
		// equal the seeded size, 20480.
		File apk = new File(config.SDCardPath, "kaslbs-1.0.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertEquals(20480, apk.length());
		assertTrue(activity.isFinishing());
	}

	/** A package of no known size is refused with a toast, and the welcome screen stays. */
	@Test
	public void packageWithoutSizeToastsFailure() throws Exception {
		size = 0;
		KasLbsActivity activity = startWithNewerVersion();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the toast shows the refusal, so the wait is on its exact text.
		waitFor(() -> "下载更新文件失败，请检测网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
	}

	/** With no server the welcome screen toasts and goes on to login. */
	@Test
	public void noServerToastsAndGoesOn() throws Exception {
		service.stop();
		KasLbsActivity activity = Robolectric.buildActivity(KasLbsActivity.class).setup().get();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals("无法连接到服务器,请检查网络设置和服务器地址设置!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Started again before @After stopService runs, which stops the service.
		startService();
	}

	/** No newer version goes on to login, and the config URL's settings are kept. */
	@Test
	public void sameVersionTakesServerConfigAndOpensLogin() throws Exception {
		// Blanked so the waits below can tell when the server's config has been stored. ServiceRun
		// had already set the same address values.
		config.address = config.address_backup = AppConfig.agreement = "";
		KasLbsActivity activity = Robolectric.buildActivity(KasLbsActivity.class).setup().get();
		// Waiting on the address as well as the next screen makes sure the config answer has been
		// applied, not only that login was started.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null && config.address.length() > 0);
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences prefs = activity.getSharedPreferences("APP_setting", 0);
		// The preferences can lag behind the fields, so this waits again before reading them.
		waitFor(() -> prefs.contains("agreement"));
		assertEquals(ROOT + "/main", config.address);
		assertEquals(ROOT + "/backup", config.address_backup);
		assertEquals(5, config.upload_time);
		assertEquals(2, config.point_number);
		assertEquals(ROOT + "/update", prefs.getString("updateUrl", null));
		assertEquals(ROOT + "/agreement.html", AppConfig.agreement);
		assertEquals(ROOT + "/backup", prefs.getString("address_backup", null));
		assertEquals(2, prefs.getInt("point_number", 0));
		assertEquals(ROOT + "/agreement.html", prefs.getString("agreement", null));
	}
}
