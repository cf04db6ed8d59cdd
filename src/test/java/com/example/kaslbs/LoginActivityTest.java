/*
 * Robolectric tests of the login screen against the local vehicle service. The login helper fills
 * the form, taps the button and waits for either a started activity or a toast. It returns the
 * started intent, or null when only a toast came. The tests cover success, refusals, the switch to
 * the backup address, remembered credentials, the agreement page and the double back press to
 * home. start and login are static so that ScreensTest can log in after registering or changing a
 * password.
 */
package com.example.kaslbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServiceRun {

	static LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Fills in the form, taps login and waits for the answer: the next screen or a toast. */
	static Intent login(LoginActivity activity, String user, String password) throws Exception {
		((EditText) activity.findViewById(R.id.etxt_username)).setText(user);
		((EditText) activity.findViewById(R.id.etxt_password)).setText(password);
		// Cleared so that the wait below sees only this attempt's toast. A toast left from an
		// earlier attempt would end the wait at once.
		ShadowToast.reset();
		activity.findViewById(R.id.btn_login).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || ShadowToast.shownToastCount() > 0);
		// getNextStartedActivity removes the intent it returns, so each login sees only its own
		// next screen.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The seed user's login opens the vehicle list with the user kept. */
	@Test
	public void loginOpensVehicleList() throws Exception {
		LoginActivity activity = start();
		Intent next = login(activity, "demo", "123456");
		assertEquals(AttentionActivity.class.getName(), next.getComponent().getClassName());
		// userId 1 and this nickname come from the service's seed user demo.
		assertEquals(1, config.userId);
		assertEquals("演示用户", config.nickname);
		assertTrue(activity.isFinishing());
	}

	/** An empty field or a wrong password only toasts. */
	@Test
	public void emptyFieldOrWrongPasswordIsRefused() throws Exception {
		LoginActivity activity = start();
		assertNull(login(activity, "demo", ""));
		assertEquals("用户名和密码都不能为空!", ShadowToast.getTextOfLatestToast());
		assertNull(login(activity, "demo", "654321"));
		assertEquals("登录失败,用户名或密码错误!", ShadowToast.getTextOfLatestToast());
		// With _netWork false, the same good credentials are refused with the network toast.
		config._netWork = false;
		assertNull(login(activity, "demo", "123456"));
		assertEquals("没有可用的网络连接!", ShadowToast.getTextOfLatestToast());
	}

	/** An unreachable main address toasts and swaps to the backup, and the next try gets in. */
	@Test
	public void deadAddressSwapsToBackup() throws Exception {
		// Port 1 on localhost is not expected to answer, so the first login fails to connect.
		config.address = "http://localhost:1/main";
		LoginActivity activity = start();
		assertNull(login(activity, "demo", "123456"));
		assertEquals("无法连接到服务器,请检查网络设置和服务器地址设置!", ShadowToast.getTextOfLatestToast());
		// The failed connect swapped address and address_backup. The retry below therefore goes to
		// the backup path, which the service also answers.
		assertEquals(ROOT + "/backup", config.address);
		assertEquals("http://localhost:1/main", config.address_backup);
		assertEquals(AttentionActivity.class.getName(),
				login(activity, "demo", "123456").getComponent().getClassName());
	}

	/** With remember on, the next login screen comes up filled. */
	@Test
	public void rememberedLoginFillsNextScreen() throws Exception {
		LoginActivity activity = start();
		// Turning remember on before logging in makes the next screen come up filled.
		activity.findViewById(R.id.btn_memory).performClick();
		login(activity, "demo", "123456");
		LoginActivity again = start();
		assertEquals("demo", ((EditText) again.findViewById(R.id.etxt_username)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.etxt_password)).getText().toString());
		// A second click turns remember off, so after this login the next screen's password is
		// empty.
		again.findViewById(R.id.btn_memory).performClick();
		login(again, "demo", "123456");
		assertEquals("", ((EditText) start().findViewById(R.id.etxt_password)).getText().toString());
	}

	/** The agreement link opens the agreement page, and its back button closes it. */
	@Test
	public void agreementLinkShowsAgreementPage() throws Exception {
		LoginActivity activity = start();
		activity.findViewById(R.id.txt_agreement).performClick();
		// There is no wait here, because the click starts the activity at once on the main thread.
		Intent next = shadowOf(activity).getNextStartedActivity();
		// The page is built from the started intent, so it gets whatever extras the link put in.
		AgreementActivity page = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
		WebView web = page.findViewById(R.id.webMess);
		assertEquals(ROOT + "/agreement.html", shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.btnBack).performClick();
		assertTrue(page.isFinishing());
	}

	/** One back press only toasts; a second within 2 s goes home. */
	@Test
	public void backTwiceGoesHome() throws Exception {
		LoginActivity activity = start();
		// onKeyDown is called directly, with no view dispatch. The first press only toasts.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再次按下退出系统", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The second press comes well inside 2 s of the first, so it starts the home intent and
		// finishes the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(activity.isFinishing());
	}
}
