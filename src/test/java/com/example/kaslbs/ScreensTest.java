/*
 * Robolectric tests of the register, scan, change-password and about screens against the local
 * service. submit taps a button and waits for a toast, because each of these screens answers with
 * one. fillRegister fills every register field, so the same form can be sent again with only the
 * values under test changed. After a registration or a password change, LoginActivityTest.login
 * checks the result by logging in.
 */
package com.example.kaslbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends ServiceRun {

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the button and waits for the service's answer to show as a toast. */
	static void submit(Activity activity, int id) throws Exception {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		// A screen that answered without any toast would make this wait time out after 10 s.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
	}

	static void fillRegister(RegisterActivity activity, String user, String password, String confirm, String code) {
		type(activity, R.id.etxt_username, user);
		// The nickname is fixed, and no test varies it.
		type(activity, R.id.etxt_nickname, "小王");
		type(activity, R.id.etxt_password, password);
		type(activity, R.id.etxt_confirm, confirm);
		type(activity, R.id.etxt_code, code);
	}

	/** A mismatch is refused; a good form registers trimmed, and the new user can log in typing the same. */
	@Test
	public void registerThenLogin() throws Exception {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fillRegister(activity, "wang", "secret", "other", "KAS2014000000003");
		submit(activity, R.id.btn_register);
		assertEquals("两次输入的密码不一致,请重新输入!", ShadowToast.getTextOfLatestToast());
		// A mismatch also clears the password field.
		assertEquals("", text(activity, R.id.etxt_password));
		// demo already exists in the service's seed data, so the name check refuses it.
		fillRegister(activity, "demo", "secret", "secret", "KAS2014000000003");
		submit(activity, R.id.btn_register);
		assertEquals("用户名已存在!", ShadowToast.getTextOfLatestToast());
		// Name and passwords carry trailing spaces. The login below types the same spaced values,
		// so it passes as long as register and login treat the spaces alike.
		fillRegister(activity, "wang ", "p4ss ", "p4ss ", "KAS2014000000003");
		submit(activity, R.id.btn_register);
		assertEquals("注册成功,请登录系统!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		Intent next = LoginActivityTest.login(LoginActivityTest.start(), "wang ", "p4ss ");
		assertEquals(AttentionActivity.class.getName(), next.getComponent().getClassName());
	}

	/** A scanned code is cut at a '#' past index 15; one with other characters is refused. */
	@Test
	public void scannedCodeIsCheckedAndCut() throws Exception {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The code button starts CaptureActivity for a result. receiveResult then feeds back scan
		// texts as that activity would.
		activity.findViewById(R.id.btn_code).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		// In KAS2014000000003#2014 the '#' is at index 16, past 15, so the text is cut to the 16
		// characters before it.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "KAS2014000000003#2014"));
		assertEquals("KAS2014000000003", text(activity, R.id.etxt_code));
		// This text is refused, so the field keeps the code from the previous scan.
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
				new Intent().putExtra("result", "KAS#2014-0003"));
		assertEquals("不是合法的设备标识码!", ShadowToast.getTextOfLatestToast());
		assertEquals("KAS2014000000003", text(activity, R.id.etxt_code));
	}

	/** A mismatch is refused; a good change closes the screen and the new password logs in. */
	@Test
	public void changePassword() throws Exception {
		// UserActivity shows config.userName, so it must be set before the screen is built.
		config.userName = "demo";
		UserActivity activity = Robolectric.buildActivity(UserActivity.class).setup().get();
		assertEquals("demo", text(activity, R.id.txt_username));
		type(activity, R.id.etxt_password, "123456");
		type(activity, R.id.etxt_new_password, "abcdef");
		type(activity, R.id.etxt_confirm, "abcdeg");
		submit(activity, R.id.btn_update);
		assertEquals("两次输入的密码不一致,请重新输入!", ShadowToast.getTextOfLatestToast());
		// 000000 is wrong for demo, whose password the login test shows to be 123456.
		type(activity, R.id.etxt_password, "000000");
		type(activity, R.id.etxt_new_password, "abcdef");
		type(activity, R.id.etxt_confirm, "abcdef");
		submit(activity, R.id.btn_update);
		assertEquals("修改失败!旧密码错误", ShadowToast.getTextOfLatestToast());
		// Only the old password is retyped here. The new-password and confirm fields still hold
		// abcdef.
		type(activity, R.id.etxt_password, "123456");
		submit(activity, R.id.btn_update);
		assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		Intent next = LoginActivityTest.login(LoginActivityTest.start(), "demo", "abcdef");
		assertEquals(AttentionActivity.class.getName(), next.getComponent().getClassName());
	}

	/** About shows the version, opens the agreement, and back closes it. */
	@Test
	public void aboutShowsVersionAndAgreement() throws Exception {
		AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", text(activity, R.id.txt_version));
		activity.findViewById(R.id.txt_agreement).performClick();
		assertEquals(AgreementActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Here back finishes on the first press, unlike the login screen, which needs two presses.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
