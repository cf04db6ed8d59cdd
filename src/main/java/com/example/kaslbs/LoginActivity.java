/*
 * Shows a login form, checks input and the network flag, then runs WSAsyncTask, which sends a GET
 * request to appConfig.address and posts each outcome to the UI thread through handler. On success
 * it saves or clears the remembered credentials, copies the user's id, user name and nickname into
 * the shared appConfig, and opens AttentionActivity. LoadUserData refills the form from what
 * SaveUserData wrote, and Back must be pressed twice within 2000 ms to leave.
 */
package com.example.kaslbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Android.ShareLib.Alert;
import com.Android.ShareLib.NetWork_Request;
import com.ObvoLor.MD5;
import com.ixmeza.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	
	/**
	 * Preferences file shared by LoadUserData and SaveUserData, which must agree on the keys
	 * "userName" and "userPassword".
	 */
	private static final String PREFS_NAME = "MyUserInfo";
	private Context mContext;
	private EditText edtUserName,edtPassword;
	private Button btnLogin,btnRegister,btnMemory;
	private LinearLayout llMain;
	private TextView txtAgreement;
	/**
	 * Created with the activity on the main thread, so Runnables posted from the background task
	 * run on the UI thread.
	 */
	private Handler handler = new Handler();
	private Boolean isLogin = false;
	public ProgressDialog pBar;
	public static AppConfig appConfig;
	private ProgressDialog myDialog ;
	private NetWork_Request m_Request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_login);
		mContext = this;
		
		//获取Application对象
		KasLbsApp m_app = (KasLbsApp)getApplication();
		//获取全局APP参数
		appConfig = m_app.GetAppConfig();
		
		m_Request = new NetWork_Request();
		
		btnLogin = (Button)findViewById(R.id.btn_login);
		btnRegister = (Button)findViewById(R.id.btn_register);
		edtUserName = (EditText)findViewById(R.id.etxt_username);
		edtPassword = (EditText)findViewById(R.id.etxt_password);
		btnMemory = (Button)findViewById(R.id.btn_memory);	
		txtAgreement = (TextView)findViewById(R.id.txt_agreement);		
		llMain = (LinearLayout)findViewById(R.id.layout);
		
		/* 注册模块 */
		btnRegister.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {	
				Intent intent = new Intent();
				intent.setClass(mContext,RegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in_main, R.layout.push_left_out_main);
			}
		});
		
		/* 登录模块 */
		btnLogin.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				String userName = edtUserName.getText().toString();
				String password = edtPassword.getText().toString();
				// Empty fields are rejected before the network check; whitespace-only text passes
				// here but is trimmed to empty when the request is built.
				if(userName.equals("") || password.equals("")){
					Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "用户名和密码都不能为空!");
				}else if(!appConfig._netWork){
					Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "没有可用的网络连接!");
				}
				else{
					String strDialogBody = "正在进行验证...";	
					myDialog = new ProgressDialog(mContext);
					myDialog.setMessage(strDialogBody);
					myDialog.setIndeterminate(true);
					myDialog.setCancelable(false);	
					myDialog.show();	
					new WSAsyncTask().execute();
				}	
			}
		});
		
		/* 自动记住账号与密码模块 */
		btnMemory.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The tag starts unset, so getTag()+"" gives "null", parseBoolean returns false
				// and the first tap checks the box; SaveUserData reads the state from this tag.
				if(Boolean.parseBoolean(v.getTag()+"")){
					v.setTag(false);
					btnMemory.setBackgroundResource(R.layout.ibtn_check_no);
				}
				else{
					v.setTag(true);
					btnMemory.setBackgroundResource(R.layout.ibtn_check_ok);
				}
			}
		});
		
		/* 点击空白区域，隐藏软键盘 */
		llMain.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HidInput();
			}
		});
		
		/* 点击使用协议 */
		txtAgreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext,AgreementActivity.class);
				startActivity(intent);
				overridePendingTransition(R.layout.push_left_in_main, R.layout.push_left_out_main);
			}
		});
		
		LoadUserData();
	}
	
	/**
	 * 隐藏键盘
	 */
	private void HidInput(){
		try{
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null, the call throws, and the
			// exception is ignored, leaving the keyboard as it is.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
		}catch(Exception ex){
			
		}
	}
	
	/**
	 * 拦截返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 但按下手机上返回键时
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			// The first press sets the flag and a Timer clears it 2000 ms later on its own thread;
			// a second press before then goes to the home screen and finishes this activity.
			if (appConfig.IsExitStatus) {
				Intent home = new Intent(Intent.ACTION_MAIN);
				home.addCategory(Intent.CATEGORY_HOME);
				startActivity(home);
				finish();
				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);				
			} else {
				Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "再次按下退出系统", 0,75);
				appConfig.IsExitStatus = true;
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						appConfig.IsExitStatus = false;
						timer.cancel();
					}
				}, 2000);
			}
		}
		return false;
	}
	
	/**
	 * 加载用户数据
	 */
	private void LoadUserData(){
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, 0);
		String userName = sp.getString("userName", "");
		String userPassword = sp.getString("userPassword", "");
		// A stored password also checks the remember box, because SaveUserData keeps a password
		// only when the box was checked.
		if(!"".equals(userName)){
			edtUserName.setText(userName);
		}
		if(!"".equals(userPassword)){
			edtPassword.setText(userPassword);
			btnMemory.setTag(true);
			btnMemory.setBackgroundResource(R.layout.ibtn_check_ok);
		}
	}
	
	/**
	 * 保存用户数据
	 */
	private void SaveUserData(){
		SharedPreferences  sp= getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor spEd = sp.edit();
		// The user name is kept either way, but the password is blanked when unchecked, so the
		// next start fills only the name.
		if(Boolean.parseBoolean(btnMemory.getTag()+"")){
			spEd.putBoolean("isSave", true);
			spEd.putString("userName",edtUserName.getText().toString());
			spEd.putString("userPassword",edtPassword.getText().toString());
		}else{
			spEd.putBoolean("isSave", false);
			spEd.putString("userName",edtUserName.getText().toString());
			spEd.putString("userPassword","");
		}
		spEd.commit();
	}
	
	
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);          //统计时长
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
	class WSAsyncTask extends AsyncTask<Object, Object, Object> {
		String result = "";
		@Override
		protected Object doInBackground(Object... params) {
			// The user name is trimmed and URL-encoded; the password is trimmed and passed through
			// MD5.GetMD5Code, and the key is GetMD5Code of appConfig.key followed by "UserLogin".
			String reqUrl = appConfig.address + "/UserLogin?username=" + URLEncoder.encode(edtUserName.getText().toString().trim()) + "&password=" + MD5.GetMD5Code(edtPassword.getText().toString().trim()) + "&key=" + MD5.GetMD5Code(appConfig.key + "UserLogin");
			JSONObject jsonObj = m_Request.SendGetJsonObj(reqUrl);
			// A null reply counts as an unreachable server and the two addresses are swapped: with
			// address A and backup B the next attempt goes to B, and another failure returns to A.
			if(jsonObj == null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "无法连接到服务器,请检查网络设置和服务器地址设置!");
						//替换服务器地址
						String temp = appConfig.address;
						appConfig.address = appConfig.address_backup;
						appConfig.address_backup = temp;
					}
				});
					
			}else{
				try {
					// getJSONObject throws if "data" is missing or not an object, and the outer
					// catch then shows the verification failure toast.
					final JSONObject jsonData = jsonObj.getJSONObject("data");
					if (jsonData != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// The reply's "data" object holds ErrorCode, a boolean result
									// and a "data" array whose first element has id, nickname and
									// username; a missing key throws and the catch below reports a
									// login exception.
									String result = jsonData.getString("ErrorCode");
									if("-1".equals(result)){
										handler.post(new Runnable() {
											@Override
											public void run() {
												Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "登录异常!");
											}
										});								
									}else{
										if(jsonData.getBoolean("result")){
											JSONArray objarray = jsonData.getJSONArray("data");
	
											// An empty user array with result true is reported the
											// same as wrong credentials.
											if (objarray.length() > 0) {
												JSONObject o = objarray.getJSONObject(0);
												String userid = o.getString("id");
												String nickname = o.getString("nickname");
												String username = o.getString("username");
												SaveUserData();
												isLogin = true;
												// A non-numeric id makes parseInt throw after
												// SaveUserData and isLogin have already run; the
												// catch shows the login exception toast and the
												// screen stays open.
												appConfig.userId = Integer.parseInt(userid);
												appConfig.userName = username;
												appConfig.nickname = nickname;
												//保存用户信息
												Intent intent = new Intent();
												intent.setClass(mContext,AttentionActivity.class);
												startActivity(intent);
												finish();
												overridePendingTransition(R.layout.push_left_in_main, R.layout.push_left_out_main);
											}
											else{
												handler.post(new Runnable() {
													@Override
													public void run() {
														Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "登录失败,用户名或密码错误!");
													}
												});
											}	
										}else{
											handler.post(new Runnable() {
												@Override
												public void run() {
													Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "登录失败,用户名或密码错误!");
												}
											});
										}
									}
								} catch (Exception e) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "登录异常!");
										}
									});
								}
							}
						});
					}else{
						handler.post(new Runnable() {
							@Override
							public void run() {
								Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "用户验证失败,无法登录!");
							}
						});
					}
				}catch(Exception ex){
					handler.post(new Runnable() {
						@Override
						public void run() {
							Alert.ShowToast(mContext, 2000, Gravity.BOTTOM, null, "用户验证失败,无法登录!");
						}
					});
				}
			}

			// Runs after every branch, so the progress dialog opened by the login button is closed
			// once the request returns.
			myDialog.dismiss();
			myDialog=null;
			return null;
		}
	}
	
}
