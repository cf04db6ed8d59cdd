/*
 * Lets a signed-in user change their password. onCreate shows the account name and nickname from
 * the shared AppConfig. The update button checks the three password fields, and only when all pass
 * and a network is available does it show a blocking progress dialog and start WSAsyncTask. The
 * task sends the request off the main thread and posts every toast, finish call and address change
 * back to the UI thread through the activity's Handler. Cancel and Back close the screen with the
 * same slide transition, and tapping the background layout hides the keyboard.
 */
package com.example.kaslbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Android.ShareLib.Alert;
import com.Android.ShareLib.NetWork_Request;
import com.ObvoLor.MD5;
import com.ixmeza.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class UserActivity extends Activity {
	
	private RelativeLayout layout, layout_top;
	private Context mContext;
	private ProgressDialog myDialog;
	private TextView txtUserName;// 账号
	/**
	 * Static, and reassigned from the application object on every onCreate; the background task
	 * reads address, address_backup and key from it, so it must be set before an update starts.
	 */
	public static AppConfig appConfig;
	private Button btnUpdate;// 修改和取消
	private Button btnCancel;
	private NetWork_Request m_Request;
	public ProgressDialog pBar;
	private static final String PREFS_NAME = "MyUserInfo";

	/**
	 * Created during field initialization on the main thread, so it is bound to the UI looper; the
	 * background task posts all UI work through it.
	 */
	private Handler handler = new Handler();
	private TextView txtUserNick;
	private EditText edtNewPassword;
	private EditText edtPassword;
	private EditText edtConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.win_user);
		mContext = this;
		KasLbsApp m_app = (KasLbsApp) getApplication();
		appConfig = m_app.GetAppConfig();
		m_Request = new NetWork_Request();

		btnUpdate = (Button) findViewById(R.id.btn_update);
		btnCancel = (Button) findViewById(R.id.btn_cancel);

		txtUserName = (TextView) findViewById(R.id.txt_username);
		txtUserNick = (TextView) findViewById(R.id.txt_nickname);
		edtNewPassword = (EditText) findViewById(R.id.etxt_new_password);
		edtPassword = (EditText) findViewById(R.id.etxt_password);
		edtConfirm = (EditText) findViewById(R.id.etxt_confirm);

		layout = (RelativeLayout) this.findViewById(R.id.layout);
		layout.setOnClickListener(layout_onclick);
		btnUpdate.setOnClickListener(btnUpdate_onclick);
		btnCancel.setOnClickListener(btnCancel_onclick);

		txtUserName.setText(appConfig.userName);
		txtUserNick.setText(appConfig.nickname);
		layout_top = (RelativeLayout) this.findViewById(R.id.layout_top);
		layout_top.setBackgroundColor(Color.parseColor("#00A0E9"));
	}
	
	/**
	 * Hides the soft keyboard for whichever view has focus; when nothing has focus,
	 * getCurrentFocus returns null and the resulting exception is swallowed, so this call never
	 * throws.
	 */
	private void HidInput(){
		try {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
    		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 	
		} catch (Exception e) {
			
		}
	}
	
	private View.OnClickListener layout_onclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			HidInput();
		}
	};

	/**
	 * Checks run in a fixed order and stop at the first failure: empty old password, empty new
	 * password, empty confirmation, then mismatch; each failure shows a toast and moves focus to
	 * the field concerned.
	 */
	private OnClickListener btnUpdate_onclick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String password = edtPassword.getText().toString();
			String newpassword = edtNewPassword.getText().toString();
			String confirm = edtConfirm.getText().toString();
			
			if(password.equals("")){
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "旧密码不能为空!");
				
				// Making the field focusable in touch mode before requestFocus lets focus move
				// there even while the user is touching the screen.
				edtPassword.setFocusable(true);
				edtPassword.setFocusableInTouchMode(true);
				edtPassword.requestFocus();
			}else if(newpassword.equals("")){
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "新密码不能为空!");
				
				edtNewPassword.setFocusable(true);
				edtNewPassword.setFocusableInTouchMode(true);
				edtNewPassword.requestFocus();
			}else if(confirm.equals("")){
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "确认密码不能为空!");
				
				edtConfirm.setFocusable(true);
				edtConfirm.setFocusableInTouchMode(true);
				edtConfirm.requestFocus();
			}else if (!confirm.equals(newpassword)){
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "两次输入的密码不一致,请重新输入!");
				edtNewPassword.setText("");
				edtConfirm.setText("");
				edtNewPassword.setFocusable(true);
				edtNewPassword.setFocusableInTouchMode(true);
				edtNewPassword.requestFocus();
			} else {
				// The dialog is non-cancelable, so it stays up until the task dismisses it.
				if (!appConfig.IsConnectNetWork()) {
					Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "没有可用的网络连接!");
				} else {
					String strDialogBody = "修改中,请稍等...";
					myDialog = new ProgressDialog(mContext);
					myDialog.setMessage(strDialogBody);
					myDialog.setIndeterminate(true);
					myDialog.setCancelable(false);
					myDialog.show();
					new WSAsyncTask().execute();
				}
			}
		}
	};

	/**
	 * All the work runs in doInBackground, and its parameters and return value are ignored;
	 * onPostExecute is not used, so each outcome branch posts its own Runnable to handler.
	 */
	class WSAsyncTask extends AsyncTask<Object, Object, Object> {
		String result = "";

		@Override
		protected Object doInBackground(Object... params) {
			
			// Field texts are read again on the background thread at send time. The username is
			// URL-encoded, both passwords are sent as MD5 hashes, and key is the MD5 of
			// appConfig.key followed by the literal "UserUpdatePassword".
			JSONObject jsonObj = m_Request.SendGetJsonObj(appConfig.address
					+ "/UserUpdatePassword?username="+URLEncoder.encode(""+txtUserName.getText())
					+ "&password=" + MD5.GetMD5Code(edtPassword.getText().toString())
					+ "&newpassword=" + MD5.GetMD5Code(edtNewPassword.getText().toString())
					+ "&key="+MD5.GetMD5Code(appConfig.key+"UserUpdatePassword"));

			if (jsonObj == null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "无法连接到服务器,请检查网络设置和服务器地址设置!");
						// Swaps the primary and backup addresses so the next attempt goes to the
						// other server: with address A and backup B, one failure leaves address B
						// and backup A, and a second failure swaps them back. Only the in-memory
						// fields change; nothing is written through SetSetting.
						String temp = appConfig.address;
						appConfig.address = appConfig.address_backup;
						appConfig.address_backup = temp;
					}

				});
			} else {
				try {
					final JSONObject data = jsonObj.getJSONObject("data");
					if (data != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
							try {
								// ErrorCode selects the outcome: "-1" shows the server's mess
								// text, "1" defers to the result flag, and any other value shows
								// nothing.
								String result=data.getString("ErrorCode");
								if("-1".equals(result)){
									handler.post(new Runnable() {
										@Override
										public void run() {
											try {
												Alert.ShowToast(mContext, 2000,
														Gravity.BOTTOM, null,data.getString("mess"));
											} catch (JSONException e) {
												Alert.ShowToast(mContext, 2000,
														Gravity.BOTTOM, null,"修改失败,请联系管理员!");
											}
										}

									});
								}else if("1".equals(result)){
									// getBoolean throws if result is missing or not a boolean, and
									// that exception lands in the catch below.
									boolean bresult = data.getBoolean("result");
									if (bresult) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												Alert.ShowToast(mContext, 2000,
														Gravity.BOTTOM, null,
														"修改成功!");
												finish();
												overridePendingTransition(
														R.layout.push_right_in_main,
														R.layout.push_right_out_main);
											}

										});
									} else {
										handler.post(new Runnable() {
											@Override
											public void run() {
												try {
													Alert.ShowToast(
															mContext,
															2000,
															Gravity.BOTTOM,
															null,
															"修改失败!"
																	+ data.getString("mess"));
												} catch (JSONException e) {
													e.printStackTrace();
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, "修改失败!");
												}
											}

										});
									}
								}
							} catch (Exception e) {
									handler.post(new Runnable() {
										@Override
										public void run() {
												Alert.ShowToast(
														mContext,
														2000,
														Gravity.BOTTOM,
														null,
														"修改异常!");
										}

									});
							}
							}

						});
					} else {
						handler.post(new Runnable() {
							@Override
							public void run() {
								Alert.ShowToast(mContext, 2000, Gravity.BOTTOM,
										null, "修改失败!");
							}

						});
					}
				} catch (Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							Alert.ShowToast(mContext, 2000, Gravity.BOTTOM,
									null, "修改失败!");
						}
					});

				}
			}
			// Reached on every path once the outcome Runnable has been queued; clearing the field
			// lets the next click build a fresh dialog.
			myDialog.dismiss();
			myDialog = null;
			return null;
		}
	}

	private OnClickListener btnCancel_onclick = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			finish();
			overridePendingTransition(R.layout.push_right_in_main,
					R.layout.push_right_out_main);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the slide transition, and the event is still passed to super
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.layout.push_right_in_main,
					R.layout.push_right_out_main);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // MobclickAgent onResume and onPause are paired for each activity so analytics can time
	    // the visit; each call must stay with its lifecycle counterpart.
	    MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
}
