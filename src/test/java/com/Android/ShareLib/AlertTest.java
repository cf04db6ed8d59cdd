/*
 * Robolectric tests for the Alert helpers. Two-button and update dialogs call the listener of the
 * button pressed, a non-cancelable dialog survives the back key, and a toast shows its text.
 * handlerAlert called off the main thread still shows its dialog once the main looper runs. Each
 * check reads the latest dialog through ShadowAlertDialog, so it has to follow the dialog it means
 * to inspect.
 */
package com.Android.ShareLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlertTest {
	/**
	 * Built through setup, so the activity is resumed and can host dialogs.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static AlertDialog latest() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** A two-button dialog calls the listener of the button pressed. */
	@Test
	public void dialogCallsPressedButtonsListener() {
		List<String> pressed = new ArrayList<String>();
		Alert.alertDialog(activity, "系统提示", "确定吗?", (d, w) -> pressed.add("ok"), (d, w) -> pressed.add("cancel"));
		assertEquals("确定吗?", shadowOf(latest()).getMessage().toString());
		latest().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A dialog button click hands its listener call to a handler on the main looper; idle runs
		// it before the list is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Alert.alertDialogUpdate(activity, "更新提示", "新版本", (d, w) -> pressed.add("update"), null, true);
		// The update dialog's positive button is expected to read "好".
		assertEquals("好", latest().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The first dialog's positive listener never ran, so only the pressed buttons appear, in
		// the order they were pressed.
		assertEquals(List.of("cancel", "update"), pressed);
	}

	/** A dialog made not cancelable stays on back; a cancelable one goes. */
	@Test
	public void notCancelableDialogStaysOnBack() {
		Alert.alertDialog(activity, "提示", "请稍候", null, null, false);
		// onBackPressed on the dialog honours its cancelability.
		latest().onBackPressed();
		assertTrue(latest().isShowing());
		Alert.alertDialog(activity, "提示", "可关闭", null, true);
		latest().onBackPressed();
		assertFalse(latest().isShowing());
	}

	/** A toast shows its text; handlerAlert from another thread shows its dialog. */
	@Test
	public void toastAndDialogFromAnotherThread() throws Exception {
		Alert.ShowToast(activity, 2000, Gravity.BOTTOM, null, "删除成功!");
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		Handler handler = new Handler(Looper.getMainLooper());
		Thread t = new Thread(() -> Alert.handlerAlert(activity, handler, "系统提示", "来自后台"));
		t.start();
		// join makes sure handlerAlert has returned before idle drains the main looper, so
		// anything it posted there runs before the checks.
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("来自后台", shadowOf(latest()).getMessage().toString());
		assertTrue(latest().isShowing());
	}
}
