/*
 * Shows a vehicle-follow form in one of two modes chosen by the "isadd" extra: adding a follow,
 * with editable fields where OK submits, or viewing an existing follow passed in as a map, with
 * locked fields where OK removes it. The device code can be typed or scanned through
 * CaptureActivity, and a lookup then fills in the licence and date fields. Each network action
 * shows a non-cancelable progress dialog held in myDialog and runs an AsyncTask. The task builds a
 * GET URL from appConfig's address and user id, plus a key that is the MD5 of appConfig.key joined
 * with the method name, and posts its UI work to handler. A successful add or remove sets result 1
 * and finishes the activity.
 */
package com.example.kaslbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.Android.ShareLib.Alert;
import com.Android.ShareLib.NetWork_Request;
import com.ObvoLor.MD5;
import com.ixmeza.config.AppConfig;
import com.umeng.analytics.MobclickAgent;
import com.zxing.activity.CaptureActivity;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetaileActivity extends Activity {

	private Context mContext;
	private NetWork_Request m_Request;
	/**
	 * Static, so it holds whatever the latest onCreate of any DetaileActivity assigned. The tasks
	 * read address, userId and key from it, and the add and remove tasks swap address with
	 * address_backup after a failed request.
	 */
	public static AppConfig appConfig;
	private EditText etxtCarName, etxtCarLicense, etxtCode, etxtStartDate,
			etxtEndDate;
	private RelativeLayout layout;
	private Button btnOk, btnCancel, btnCamera;
	/**
	 * Created while the activity is constructed, so it is bound to the main thread; background
	 * tasks use it to reach the views and show toasts.
	 */
	private Handler handler = new Handler();
	/**
	 * Holds the progress dialog of the request in flight; each task dismisses it and sets it to
	 * null at the end of doInBackground, so starting a second request earlier would overwrite the
	 * reference.
	 */
	private ProgressDialog myDialog;
	public ProgressDialog pBar;
	/**
	 * Set only in view mode; it supplies the displayed values and the "t_id" used for removal.
	 */
	HashMap<String, Object> mapBundle;
	private Boolean isadd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_detaile);
		mContext = this;
		KasLbsApp m_app = (KasLbsApp) this.getApplication();
		appConfig = m_app.GetAppConfig();
		m_Request = new NetWork_Request();

		layout = (RelativeLayout) findViewById(R.id.layout);
		etxtCarName = (EditText) findViewById(R.id.txt_car_name);
		etxtCarLicense = (EditText) findViewById(R.id.etxt_car_license);
		etxtCode = (EditText) findViewById(R.id.etxt_code);
		etxtStartDate = (EditText) findViewById(R.id.etxt_start_date);
		etxtEndDate = (EditText) findViewById(R.id.etxt_end_date);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		btnCamera = (Button) findViewById(R.id.btn_code);

		layout.setOnClickListener(layout_onclick);
		btnCancel.setOnClickListener(btnCancel_onclick);
		// The calling intent must carry extras, because getExtras is dereferenced directly.
		Bundle bundle = getIntent().getExtras();
		// 判断是否是添加操作
		if (bundle.getBoolean("isadd")) {
			btnOk.setOnClickListener(btnAddOk_onclick);
		} else {
			// 获取传递数据
			mapBundle = (HashMap) bundle.get("data");
			// 禁用不需要的控件 给输入框赋值
			etxtCode.setEnabled(false);
			etxtCarName.setEnabled(false);
			etxtCarLicense.setEnabled(false);
			// Concatenating with "" turns each map value into text, so a missing key is shown as
			// "null".
			etxtCarLicense.setText("" + mapBundle.get("car_license"));
			etxtCarName.setText("" + mapBundle.get("name"));
			etxtStartDate.setText("" + mapBundle.get("start_date"));
			etxtEndDate.setText("" + mapBundle.get("end_date"));
			etxtCode.setText("" + mapBundle.get("code"));
			// In view mode the OK button is reskinned and rewired to removal, and the scan button
			// is hidden because the code cannot change.
			btnOk.setBackgroundResource(R.layout.ibtn_register_cancel);
			btnOk.setOnClickListener(btnRemove_onclick);
			btnCamera.setVisibility(View.GONE);
		}
		// 设备编码输入框失去焦点时获取车辆信息
		etxtCode.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Tests the field's current focus rather than the hasFocus argument; the lookup
				// runs every time the code field loses focus.
				if (!etxtCode.hasFocus())
					GetDataByCode();
			}
		});
		// 跳转到二维码窗口
		btnCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HidInput();
				Intent openCameraIntent = new Intent(mContext,
						CaptureActivity.class);
				// Request code 0 is not checked in onActivityResult, which treats any RESULT_OK as
				// a scan result.
				startActivityForResult(openCameraIntent, 0);
				overridePendingTransition(R.layout.push_left_in_main,
						R.layout.push_left_out_main);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			// "#"位于第15位之后时截取其前面的部分
			int len = scanResult.indexOf("#");
			if (len > 15) {
				scanResult = scanResult.substring(0, len);
			}
			// 判断是否符合规则 20位以内数据 只能输入大写字母 小写字母和数字
			if (scanResult.length() > 20
					|| !scanResult.matches("[a-zA-Z0-9]+")) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
						"不是合法的设备标识码!");
			} else {
				etxtCode.setText(scanResult);
				GetDataByCode(); // 获取车辆信息
			}
		}
	}

	// 根据设备编码获取车辆信息
	private void GetDataByCode() {
		// Does nothing for an empty code. Unlike the add path, it makes no network-availability
		// check before the request.
		if (!"".equals("" + etxtCode.getText())) {
			// The clearing is posted so that it runs on the main thread after the current
			// callback. The licence field is re-enabled so that it does not stay locked from an
			// earlier lookup.
			handler.post(new Runnable() {

				@Override
				public void run() {
					HidInput();
					etxtCarLicense.setEnabled(true);
					etxtCarLicense.setText("");
					etxtStartDate.setText("");
					etxtEndDate.setText("");
				}
			});
			String strDialogBody = "获取中,请稍等...";
			myDialog = new ProgressDialog(mContext);
			myDialog.setMessage(strDialogBody);
			myDialog.setIndeterminate(true);
			myDialog.setCancelable(false);
			myDialog.show();
			new WSAsyncTaskGet().execute();
		}
	}

	private OnClickListener btnAddOk_onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {

			// Checks run in the order name, licence, code, network; the first failure shows a
			// toast and moves focus to its field, and only full success starts the add task.
			String carName = etxtCarName.getText().toString();
			String carLicense = etxtCarLicense.getText().toString();
			String code = etxtCode.getText().toString();
			if (carName.equals("")) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "名称不能为空!");
				etxtCarName.setFocusable(true);
				etxtCarName.setFocusableInTouchMode(true);
				etxtCarName.requestFocus();
			} else if (carLicense.equals("")) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "车牌号不能为空!");
				etxtCarLicense.setFocusable(true);
				etxtCarLicense.setFocusableInTouchMode(true);
				etxtCarLicense.requestFocus();
			} else if (code.equals("")) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "设备码不能为空!");
				etxtCode.setFocusable(true);
				etxtCode.setFocusableInTouchMode(true);
				etxtCode.requestFocus();
			} else if (!appConfig.IsConnectNetWork()) {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
						"没有可用的网络连接!");
			} else {
				String strDialogBody = "处理中,请稍等...";
				myDialog = new ProgressDialog(mContext);
				myDialog.setMessage(strDialogBody);
				myDialog.setIndeterminate(true);
				myDialog.setCancelable(false);
				myDialog.show();
				new WSAsyncTaskAdd().execute();
			}
		}
	};
	private OnClickListener layout_onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			HidInput();
		}
	};
	// 取消关注
	private OnClickListener btnRemove_onclick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// The id is read before the confirmation dialog so that the positive callback can pass
			// it to the task as params[0].
			final String tid = "" + mapBundle.get("t_id");
			Alert.alertDialog(mContext, "系统提示", "确定取消对该车的关注吗?",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String strDialogBody = "删除中...";
							myDialog = new ProgressDialog(mContext);
							myDialog.setMessage(strDialogBody);
							myDialog.setIndeterminate(true);
							myDialog.setCancelable(false);
							myDialog.show();
							new WSAsyncTaskDel().execute(tid);
						}

					}, new DialogInterface.OnClickListener() {

						// Declining leaves the follow untouched.
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
	};

	private OnClickListener btnCancel_onclick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			DetaileActivity.this.finish();
			overridePendingTransition(R.layout.push_right_in_main,
					R.layout.push_right_out_main);
		}
	};

	private void HidInput() {
		try {
			// Any exception, such as no view currently having focus, is swallowed, so hiding the
			// keyboard never interrupts the caller.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}
	}

	// 回退按钮事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the right-slide transition and then still passes the key to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.layout.push_right_in_main,
					R.layout.push_right_out_main);
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 程序恢复 u盟计数器开始
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the onPause call so the analytics session covers only the time the activity
		// is in the foreground.
		MobclickAgent.onResume(this);
	}

	/*
	 * 程序挂起 u盟计数器停止
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class WSAsyncTaskDel extends AsyncTask<Object, Object, Object> {
		String result = "";

		protected Object doInBackground(Object... params) {
			// Produces address + "/RemoveTerminalAssociation?uid=<userId>&tid=<t_id>&key=" +
			// MD5(appConfig.key + "RemoveTerminalAssociation"); the request runs on the task's
			// background thread.
			JSONObject jsonobj = m_Request.SendGetJsonObj(appConfig.address
					+ "/RemoveTerminalAssociation?uid=" + appConfig.userId
					+ "&tid=" + params[0] + "&key="
					+ MD5.GetMD5Code(appConfig.key + "RemoveTerminalAssociation"));
			// A null response counts as no connection. Swapping the address and the backup makes
			// the next request try the other server, and a second failure swaps them back.
			if (jsonobj == null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
								"无法连接到服务器,请检查网络设置和服务器地址设置!");
						String temp = appConfig.address;
						appConfig.address = appConfig.address_backup;
						appConfig.address_backup = temp;
					}
				});
			} else {
				try {
					// A missing or non-object "data" throws and lands in the outer catch, which
					// shows the same message as the else branch.
					final JSONObject data = jsonobj.getJSONObject("data");
					if (data != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									// 返回结果
									String result = data.getString("ErrorCode");
									// ErrorCode "-1" shows the server's "mess" text, "1" checks
									// the "isdelete" flag, and any other code shows nothing.
									if ("-1".equals(result)) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												try {
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, data
																	.getString("mess"));
												} catch (JSONException e) {
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, "获取数据失败,请联系管理员!");
												}
											}
										});
									} else if ("1".equals(result)) {
										if (data.getBoolean("isdelete")) { // 删除成功
											handler.post(new Runnable() {

												@Override
												public void run() {
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, "删除成功!");
													// Result code 1 tells the calling activity that the
													// follow list changed.
													setResult(1);
													finish();
													overridePendingTransition(
															R.layout.push_right_in_main,
															R.layout.push_right_out_main);
												}
											});
										} else { // 删除失败
											handler.post(new Runnable() {

												@Override
												public void run() {
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, "删除失败!");
												}
											});
										}
									}
								} catch (Exception e) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											Alert.ShowToast(mContext, 2000,
													Gravity.BOTTOM, null,
													"删除失败!");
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
										null, "暂未获取到关注信息,请先添加关注!");
							}
						});
					}
				} catch (Exception e1) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Alert.ShowToast(mContext, 2000, Gravity.BOTTOM,
									null, "暂未获取到关注信息,请先添加关注!");
						}
					});
				}
			}
			// Dismissal runs right after the result handling is posted, not after it has run on
			// the main thread.
			myDialog.dismiss();
			myDialog = null;
			return null;
		}
	}

	/**
	 * 添加关注
	 */
	class WSAsyncTaskAdd extends AsyncTask<Object, Object, Object> {
		String result = "";

		protected Object doInBackground(Object... params) {
			// Name, licence and code are URL-encoded and read straight from the EditTexts on the
			// background thread.
			JSONObject jsonobj = m_Request.SendGetJsonObj(appConfig.address
					+ "/AddTerminalAssociation?uid=" + appConfig.userId
					+ "&name=" + URLEncoder.encode("" + etxtCarName.getText())
					+ "&car_license="
					+ URLEncoder.encode("" + etxtCarLicense.getText())
					+ "&code=" + URLEncoder.encode("" + etxtCode.getText())
					+ "&key="
					+ MD5.GetMD5Code(appConfig.key + "AddTerminalAssociation"));
			if (jsonobj == null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null,
								"无法连接到服务器,请检查网络设置和服务器地址设置!");
						String temp = appConfig.address;
						appConfig.address = appConfig.address_backup;
						appConfig.address_backup = temp;
					}
				});
			} else {
				try {
					final JSONObject data = jsonobj.getJSONObject("data");
					if (data != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									// 返回结果
									String result = data.getString("ErrorCode");
									if ("-1".equals(result)) {
										handler.post(new Runnable() {

											@Override
											public void run() {
												try {
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, data
																	.getString("mess"));
												} catch (JSONException e) {
													Alert.ShowToast(mContext,
															2000,
															Gravity.BOTTOM,
															null, "获取数据失败,请联系管理员!");
												}
											}
										});
									} else if ("1".equals(result)) {
										// On code "1" the server message is always shown, and the
										// activity closes with result 1 only when "result" is
										// true.
										Alert.ShowToast(mContext, 2000,
												Gravity.BOTTOM, null,
												data.getString("mess"));
										if (data.getBoolean("result")) {
											setResult(1);
											finish();
											overridePendingTransition(
													R.layout.push_right_in_main,
													R.layout.push_right_out_main);
										}
									}
								} catch (Exception e) {
									// A missing "mess" or "result" key also ends up here and shows
									// the generic message.
									handler.post(new Runnable() {

										@Override
										public void run() {
											Alert.ShowToast(mContext, 2000,
													Gravity.BOTTOM, null,
													"暂未获取到关注信息,请先添加关注!");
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
										null, "暂未获取到关注信息,请先添加关注!");
							}
						});
					}
				} catch (Exception e1) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Alert.ShowToast(mContext, 2000, Gravity.BOTTOM,
									null, "暂未获取到关注信息,请先添加关注!");
						}
					});
				}
			}
			myDialog.dismiss();
			myDialog = null;
			return null;
		}
	}

	/**
	 * 根据设备编码获取车牌号等相关信息
	 */
	class WSAsyncTaskGet extends AsyncTask<Object, Object, Object> {
		String result = "";

		protected Object doInBackground(Object... params) {
			// Only the code and key are sent; the lookup does not include the user id.
			JSONObject jsonobj = m_Request.SendGetJsonObj(appConfig.address
					+ "/GetTerminalDetails?code="
					+ URLEncoder.encode(etxtCode.getText() + "") + "&key="
					+ MD5.GetMD5Code(appConfig.key + "GetTerminalDetails"));

			// Unlike the other two tasks, a null response here shows no toast and does not swap
			// addresses; only the dialog is dismissed.
			if (jsonobj != null) {
				try {
					final JSONObject data = jsonobj.getJSONObject("data");
					if (data != null) {
						handler.post(new Runnable() {

							@Override
							public void run() {
								try {
									// 返回结果
									String result = data.getString("ErrorCode");
									// Only the first entry of the returned array is used. An empty
									// array leaves the fields as GetDataByCode cleared them.
									if ("1".equals(result)) {
										JSONArray list = data
												.getJSONArray("data");
										if (list.length() > 0) {
											final JSONObject item = list
													.getJSONObject(0);
											handler.post(new Runnable() {

												@Override
												public void run() {
													try {
														etxtCarLicense
																.setText(item
																		.getString("car_license"));
														// The licence field is locked once the server
														// supplies it, and re-enabled at the start of the
														// next lookup.
														etxtCarLicense
																.setEnabled(false);
														etxtStartDate
																.setText(item
																		.getString("start_date"));
														etxtEndDate
																.setText(item
																		.getString("end_date"));
													} catch (Exception e) {
													}
												}
											});
										}
									}
								} catch (Exception e) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											Alert.ShowToast(mContext, 2000,
													Gravity.BOTTOM, null,
													"获取数据失败!");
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
										null, "暂未获取到关注信息,请先添加关注!");
							}
						});
					}
				} catch (Exception e1) {
					handler.post(new Runnable() {

						@Override
						public void run() {
							Alert.ShowToast(mContext, 2000, Gravity.BOTTOM,
									null, "暂未获取到关注信息,请先添加关注!");
						}
					});
				}
			}
			// Reached on every path, including a null response, so the dialog opened by
			// GetDataByCode is always closed.
			myDialog.dismiss();
			myDialog = null;
			return null;
		}
	}
}
