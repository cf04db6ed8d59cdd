/*
 * Collects registration details from a form, checks them locally, and sends them to the server as
 * one GET request on a background task. A QR scan through CaptureActivity can fill the device code
 * field through onActivityResult, which filters the scanned text first. The submit handler shows a
 * blocking progress dialog and starts WSAsyncTask. That task reads the form fields again, calls
 * the server, and posts result toasts back through the shared handler. The server address pair
 * lives in the static appConfig taken from the application, so a failed call swaps the pair for
 * every later request.
 */
package com.example.kaslbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.Android.ShareLib.Alert;
import com.Android.ShareLib.NetWork_Request;
import com.ObvoLor.MD5;
import com.ixmeza.config.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private Context mContext;

	/**
	 * Static and reassigned in every onCreate; the address swap in WSAsyncTask writes to it, so
	 * the change outlives this screen.
	 */
	public static AppConfig appConfig;
	private NetWork_Request m_Request;

	public ProgressDialog pBar;

	private Button btnRegister;
	private Button btnCancel;
	private RadioButton rbtnPersonal;
	private RadioButton rbtnEnterprise;

	private EditText edtUserName;
	private EditText edtNickName;
	private EditText edtPassword;
	private EditText edtConfirm;
	private EditText edtCode;

	private RelativeLayout layout;
	private Button btnCamera;

	private ProgressDialog myDialog;

	/**
	 * Created when the activity is constructed, so its Runnables run on the main thread;
	 * WSAsyncTask uses it to show toasts from the background.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.win_register);

		mContext = this;

		KasLbsApp m_app = (KasLbsApp) this.getApplication();
		appConfig = m_app.GetAppConfig();

		m_Request = new NetWork_Request();

		btnRegister = (Button) this.findViewById(R.id.btn_register);
		btnCancel = (Button) this.findViewById(R.id.btn_cancel);
		edtUserName = (EditText) this.findViewById(R.id.etxt_username);
		edtNickName = (EditText) this.findViewById(R.id.etxt_nickname);
		edtPassword = (EditText) this.findViewById(R.id.etxt_password);
		edtConfirm = (EditText) this.findViewById(R.id.etxt_confirm);
		edtCode = (EditText) this.findViewById(R.id.etxt_code);

		rbtnPersonal = (RadioButton) this.findViewById(R.id.rbtnPersonal);
		rbtnEnterprise = (RadioButton) this.findViewById(R.id.rbtnEnterprise);

		layout = (RelativeLayout) this.findViewById(R.id.layout);
		btnCamera = (Button) this.findViewById(R.id.btn_code);

		// Tapping the empty layout only hides the soft keyboard.
		layout.setOnClickListener(layout_onclick);
		btnRegister.setOnClickListener(btnRegister_onclick);
		btnCancel.setOnClickListener(btnCancel_onclick);
		btnCamera.setOnClickListener(btnCamera_onclick);

	} // onCreate

	private OnClickListener layout_onclick = new OnClickListener() {
		public void onClick(View v) {

			HidInput();

		}
	};

	private OnClickListener btnCamera_onclick = new OnClickListener() {
		public void onClick(View v) {

			HidInput();

			Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
			// Request code 0 is never checked in onActivityResult, which acts on any RESULT_OK.
			startActivityForResult(openCameraIntent, 0);

			overridePendingTransition(R.layout.push_left_in_main,
					R.layout.push_left_out_main);

		}
	};

	private OnClickListener btnRegister_onclick = new OnClickListener() {
		public void onClick(View v) {

			// Nickname is read but never required; only the other four fields are checked for
			// emptiness.
			String username = edtUserName.getText().toString();
			String nickname = edtNickName.getText().toString();
			String password = edtPassword.getText().toString();
			String confirm = edtConfirm.getText().toString();
			String code = edtCode.getText().toString();

			// Checks run in order and stop at the first failure, which gets a toast and keyboard
			// focus, so an empty user name is reported before an empty password.
			if (username.equals("")) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "用户名不能为空!");
				edtUserName.setFocusable(true);
				edtUserName.setFocusableInTouchMode(true);
				edtUserName.requestFocus();
			} else if (password.equals("")) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "密码不能为空!");
				edtPassword.setFocusable(true);
				edtPassword.setFocusableInTouchMode(true);
				edtPassword.requestFocus();
			} else if (confirm.equals("")) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "确认密码不能为空!");
				edtConfirm.setFocusable(true);
				edtConfirm.setFocusableInTouchMode(true);
				edtConfirm.requestFocus();
			} else if (code.equals("")) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "设备码不能为空!");
				edtCode.setFocusable(true);
				edtCode.setFocusableInTouchMode(true);
				edtCode.requestFocus();
			} else if (!confirm.equals(password)) {
				// Compared without trimming, while WSAsyncTask trims the password before hashing
				// it; on a mismatch both fields are cleared and focus goes back to the password.
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "两次输入的密码不一致,请重新输入!");
				edtPassword.setText("");
				edtConfirm.setText("");
				edtPassword.setFocusable(true);
				edtPassword.setFocusableInTouchMode(true);
				edtPassword.requestFocus();
			} else if (!appConfig.IsConnectNetWork()) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "没有可用的网络连接!");
			} else {

				String strDialogBody = "注册中,请稍等...";

				myDialog = new ProgressDialog(mContext);
				myDialog.setMessage(strDialogBody);
				myDialog.setIndeterminate(true);
				// Not cancelable, so the user stays on this dialog until WSAsyncTask dismisses it.
				myDialog.setCancelable(false);
				myDialog.show();

				WSAsyncTask task = new WSAsyncTask();
				task.execute();

			}

		}
	};

	private OnClickListener btnCancel_onclick = new OnClickListener() {
		public void onClick(View v) {

			finish();

			overridePendingTransition(R.layout.push_right_in_main,
					R.layout.push_right_out_main);

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled scans return without any toast; when the result is OK, data is assumed
		// non-null and to carry a "result" extra.
		if (resultCode == Activity.RESULT_OK) {
			String str = data.getExtras().getString("result");

			// Keeps only the text before a '#' when the '#' sits past index 15, so
			// "ABCDEFGHIJKLMNOP#9" has '#' at 16 and becomes "ABCDEFGHIJKLMNOP". A '#' at index 15
			// or earlier is left in, so the alphanumeric test below rejects it; with no '#',
			// indexOf gives -1 and the text is kept whole.
			int len = str.indexOf("#");
			if (len > 15)
				str = str.substring(0, len);

			// Accepts only 1 to 20 letters or digits; an empty string fails the pattern.
			if (str.length() > 20 || !str.matches("[a-zA-Z0-9]+")) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "不是合法的设备标识码!");
			} else {
				edtCode.setText(str);
			}
		}
	}

	private void HidInput() {
		// getCurrentFocus can return null when nothing has focus; the resulting exception is
		// swallowed, so hiding the keyboard is best-effort.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception ex) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes with the right-slide transition and still passes the key on to super.
			finish();
			overridePendingTransition(R.layout.push_right_in_main,
					R.layout.push_right_out_main);
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * WS 异步调用
	 */
	class WSAsyncTask extends AsyncTask<Object, Object, Object> {
		String result = "";

		/**
		 * Returns null in every case; all user feedback goes through handler posts rather than
		 * onPostExecute.
		 */
		protected Object doInBackground(Object... params) {

			String strUserName = edtUserName.getText().toString().trim();
			String strPassword = edtPassword.getText().toString().trim();
			String strNickName = edtNickName.getText().toString().trim();
			String strPhone = "";
			String usertype = "1";

			// Type "1" for the personal radio button, otherwise "2".
			if (rbtnPersonal.isChecked())
				usertype = "1";
			else
				usertype = "2";

			// The password travels as its MD5 hash, not as plain text, and the key parameter is
			// the MD5 of appConfig.key joined with "UserRegister". Phone is always empty. User
			// name, nickname and code are URL-encoded; the hashes are not.
			final JSONObject obj = m_Request.SendGetJsonObj(appConfig.address
					+ "/UserRegister?username="
					+ URLEncoder.encode(strUserName) + "&password="
					+ MD5.GetMD5Code(strPassword) + "&nickname="
					+ URLEncoder.encode(strNickName) + "&phone=" + strPhone
					+ "&type=" + usertype + "&code=" + URLEncoder.encode(edtCode.getText() + "")
					+ "&key="
					+ MD5.GetMD5Code(appConfig.key + "UserRegister"));

			// A null result is treated as a connection failure.
			if (obj == null) {
				handler.post(new Runnable() {
					public void run() {
						Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
								"无法连接到服务器,请检查网络设置和服务器地址设置!");
						// 失败切换服务器地址
						String temp = appConfig.address;
						// Swaps the primary and backup addresses so the next registration attempt
						// goes to the other server; two failures in a row swap them back.
						appConfig.address = appConfig.address_backup;
						appConfig.address_backup = temp;

					}
				});
			} else {
				try {
					// getJSONObject throws when "data" is missing, which lands in the outer catch
					// with the same failure toast.
					final JSONObject data = obj.getJSONObject("data");
					if (data != null) {
						handler.post(new Runnable() {
							public void run() {
								try {
									String result = data.getString("ErrorCode");
									// "-1" shows the server's "mess" text and "1" shows success
									// and closes the screen; any other ErrorCode produces no
									// message.
									if ("-1".equals(result)) {

										handler.post(new Runnable() {
											public void run() {
												try {
													Alert.ShowToast(mContext,
															2000, Gravity.BOTTOM, null,
															data.getString(
																	"mess"));
												} catch (JSONException e) {
													Alert.ShowToast(mContext,
															2000, Gravity.BOTTOM, null,
															"注册失败,请联系管理员!");
												}
											}
										});

									} else if ("1".equals(result)) {

										handler.post(new Runnable() {
											public void run() {

												Alert.ShowToast(mContext, 2000,
														Gravity.BOTTOM, null, "注册成功,请登录系统!");

											}
										});

										// Runs on the main thread inside the posted Runnable, so
										// the screen closes right after the success toast is
										// queued.
										finish();
										overridePendingTransition(
												R.layout.push_right_in_main,
												R.layout.push_right_out_main);

									}
								} catch (Exception e) {
									handler.post(new Runnable() {
										public void run() {
											Alert.ShowToast(mContext, 2000, Gravity.BOTTOM,
													null, "登录异常!");
										}
									});
								}
							}
						});
					} else {
						handler.post(new Runnable() {
							public void run() {
								Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
										"用户验证失败,无法登录!");
							}
						});
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						public void run() {
							Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
									"用户验证失败,无法登录!");
						}
					});
				}
			}

			// Runs once the response has been handled; the toasts above were only posted, so they
			// may appear after the dialog is gone.
			myDialog.dismiss();
			myDialog = null;

			return null;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library sees how long this screen is visible.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
