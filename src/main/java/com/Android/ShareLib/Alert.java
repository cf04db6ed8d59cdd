/*
 * Static helpers that show modal dialogs and toasts. Each dialog overload builds a fresh
 * AlertDialog.Builder with the given title and message, fixed button labels and the caller's
 * listeners. Where an isBack flag is present, it chooses whether the dialog may close without a
 * button press. The toast helpers can place a bitmap before the text. handlerAlert defers a
 * dialog: it packs title and message into a Bundle and posts an AlertRunnable, which later calls
 * the three-argument alertDialog on the handler's thread.
 */
package com.Android.ShareLib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

/*
 * <br/>应用提示框 <strong>包含对话框，提示框，气泡</strong>
 * 
 */
public class Alert {
	/**
	 * Two-button confirm dialog. It stays cancelable, so the back key can close it without calling
	 * either listener. A null listener only lets its button dismiss the dialog.
	 */
	public static void alertDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", ok).setNegativeButton("取消", cancel)
				.show();
	}

	/*
	 * <br/>退出，注销对话框
	 */
	public static void alertDialogExit(Context context, String title,
			String msg, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		// Same layout as the confirm dialog, but the positive button is labelled for exiting and
		// the negative one for logging out. The caller's listeners decide what each button does.
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton("退出", ok).setNegativeButton("注销", cancel)
				.show();
	}

	/*
	 * <br/>是否退出
	 */
	public static void alertDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel, boolean isBack) {
		// When isBack is true the dialog keeps the default cancelable state. When false,
		// setCancelable(false) forces the user to press one of the two buttons.
		if (isBack) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setPositiveButton("确定", ok).setNegativeButton("取消", cancel)
					.show();
		} else {
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setPositiveButton("确定", ok).setNegativeButton("取消", cancel)
					.setCancelable(false).show();
		}
	}
	
	/*
	 * <br/>是否查看更新
	 */
	public static void alertDialogUpdate(Context context, String title, String msg,
			DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel, boolean isBack) {
		if (isBack) {
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setPositiveButton("好", ok).setNegativeButton("不,谢谢", cancel)
					.show();
		} else {
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setPositiveButton("好", ok).setNegativeButton("不,谢谢", cancel).setCancelable(false)
					.show();
		}
	}

	/**
	 * Single-button dialog. Any exception from building or showing it is printed and swallowed, so
	 * the caller gets no sign that nothing appeared.
	 */
	public static void alertDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok) {
		try {
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setPositiveButton("确定", ok).show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void alertDialog(Context context, String title, String msg,
			DialogInterface.OnClickListener ok, boolean isBack) {
		try {
			if (isBack) {
				new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
						.setPositiveButton("确定", ok).show();
			} else {
				new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
						.setPositiveButton("确定", ok).setCancelable(false).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 提示只有一个确定按钮对话框
	 */
	public static void alertDialog(Context context, String title, String msg) {
		try {
			// The null listener makes the button only dismiss the dialog.
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
					.setPositiveButton("确定", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 *            消息
	 */
	public static void ShowToast(Context context, int duration, int gravity,
			Bitmap bm, String msg) {
		 Toast toast=Toast.makeText(context, msg, duration);
		 toast.setGravity(gravity, 0,0);
		
		if (bm != null) {
			// With a bitmap, an ImageView is inserted at index 0 of the toast's default view, cast
			// to LinearLayout, so the image appears ahead of the message text.
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setImageBitmap(bm);
			toastView.addView(imageView, 0);
		}
		toast.show();
	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param msg
	 *            消息
	 */
	public static void ShowToast(Context context, int duration, int gravity,
			Bitmap bm, String msg, int x, int y) {
		 Toast toast=Toast.makeText(context, msg, duration);
		 // x and y are pixel offsets from the position chosen by gravity.
		 toast.setGravity(gravity, x,y);
		
		if (bm != null) {
			LinearLayout toastView = (LinearLayout) toast.getView();
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			imageView.setImageBitmap(bm);
			toastView.addView(imageView, 0);
		}
		toast.show();
	}
	/**
	 * handler 弹出对画框
	 * 
	 * @param handler
	 * @param title
	 * @param msg
	 */
	public static void handlerAlert(Context context, Handler handler,
			String title, String msg) {
		// 数据传递
		Bundle bundle = new Bundle();
		// These keys must match the ones read back in AlertRunnable.run().
		bundle.putString("msg", msg);
		bundle.putString("title", title);
		AlertRunnable alertRunnable = new AlertRunnable(context, bundle);

		// The runnable runs later on the handler's looper thread, so this returns before the
		// dialog exists. A worker thread can pass a main-thread handler here, because dialogs must
		// be shown on the UI thread.
		handler.post(alertRunnable);
	}

	/*
	 * 异步显示消息对画框的处理
	 */
	private static class AlertRunnable implements Runnable {
		private Bundle data;
		private Context context;

		public AlertRunnable(Context context, Bundle bundle) {
			data = bundle;
			this.context = context;
		}

		public void run() {
			// Goes through the three-argument overload, so a failure to show is only printed.
			alertDialog(context, data.getString("title"), data.getString("msg"));

		}

	}
}
