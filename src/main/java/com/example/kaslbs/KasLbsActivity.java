/*
 * Runs the launch screen: two seconds after creation it either checks the update feed or goes
 * straight to the network check, and then opens the login screen. On the update path, a newer
 * version code in the feed brings up a dialog. Confirming it downloads the package on a worker
 * thread, reports progress through progressHandler and hands the file to the package installer.
 * Timer and worker threads touch the UI only by posting to handler or messaging progressHandler,
 * both created on the main thread.
 */
package com.example.kaslbs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.widget.Toast;

import com.Android.ShareLib.Alert;
import com.Android.ShareLib.NetWork_Request;
import com.ixmeza.config.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class KasLbsActivity extends Activity {
	private NetWork_Request m_Request; 
	private AppConfig appConfig;
	private Context mContext;
	private Handler handler = new Handler();//线程
	private ProgressDialog myDialog;
	private String vname = "";
	private String app = "";
	private String mes = "";
	/**
	 * Written by the download thread and read by progressHandler on the main thread; counted in
	 * bytes, shown in 1024-byte units.
	 */
	private long fileSize;// 下载文件大小
	private int downLoadFileSize;// 已下载文件大小
	private String appName = "";// 下载后保存的文件名
	public ProgressDialog pBar;// 下载进度条
	
	/**
	 * Message 0 builds and shows the dialog, and message 1 only advances it, so a 1 must follow a
	 * 0. For a 2,048,000-byte package the maximum is 2000, and after 512,000 bytes the bar shows
	 * 500.
	 */
	private Handler progressHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					pBar = new ProgressDialog(mContext);
					pBar.setTitle("正在下载最新安装包");
					pBar.setMessage("请稍候...");
					pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					pBar.setIndeterminate(false);
					pBar.setMax((int) fileSize/1024);
					pBar.show();
					pBar.setProgress(downLoadFileSize/1024);
					
					break;
				case 1:
					pBar.setProgress(downLoadFileSize/1024);
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.win_welc);
		mContext = this;
		
		KasLbsApp m_app = (KasLbsApp) getApplication();
		appConfig = m_app.GetAppConfig();
		
		m_Request = new NetWork_Request();
				
		// The task runs on the timer thread, which is why IsNet and IsUpdate post UI work to
		// handler; cancelling after the single run ends that thread.
		final Timer timer = new Timer();
		// An IsOpenUpdate of 0 skips the update feed and goes straight to the network check.
		switch (AppConfig.IsOpenUpdate) {
		case 0:
			timer.schedule(new TimerTask(){
	            public void run(){
	            	IsNet();
	            	timer.cancel();
	            }
			}, 2000); 
			break;

		default:
			timer.schedule(new TimerTask(){
	            public void run(){
	            	IsUpdate();
	            	timer.cancel();
	            }
			}, 2000);  
			break;
		}
	}
	private void StartService(){
        //前台intent开启后台服务   
		Intent intentStart = this.getPackageManager().getLaunchIntentForPackage(  
                        "com.example.kaslbsservice");   
        if(intentStart==null){   
                Log.w("startservice","启动失败");   
        }   
        startActivity(intentStart);   
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	/**
	 * Posted to the main thread so background threads can call it; finishing keeps Back from
	 * returning to the launch screen.
	 */
	private void NextUrl(){
		handler.post(
            new Runnable() {
                @Override
                public void run() {
                	//登录界面
            		startActivity(new Intent(mContext,LoginActivity.class));
            		finish();
            		overridePendingTransition(R.layout.push_left_in_main,
            				R.layout.push_left_out_main);
                }
            }
		);
		
	}
	/**
	 * GetIP runs on its own thread, so the login screen opens without waiting for settings.
	 * Without a connection, a toast is shown and login still follows. This runs on the timer
	 * thread or, from the update dialog's cancel button, on the main thread.
	 */
	private void IsNet(){
		if(appConfig.IsConnectNetWork()){
			appConfig._netWork = true;
			GetIP();
			NextUrl();
		}
		else{
			handler.post(
					new Runnable() {
						@Override
						public void run() {	
							Alert.ShowToast(KasLbsActivity.this.getBaseContext(),2000,Gravity.BOTTOM, null, "网络异常,请检查网络设置!");
							NextUrl();
						}
					}
			);
		}
	}
	/**
	 * Reads the first "android" entry of the address and address_backup arrays, plus update_time,
	 * update_number, update and agreement. A missing key makes the catch call GetSetting, and
	 * values assigned before that key stay assigned. A null response changes nothing.
	 */
	private void GetIP(){
		new Thread() {
            public void run() {
            	JSONObject data = m_Request.SendGetJsonObj(appConfig.config);	
				if (data != null) {
					try {
						JSONObject o = data.getJSONArray("address").getJSONObject(0);
						appConfig.address = o.getString("android");
						o = data.getJSONArray("address_backup").getJSONObject(0);
						appConfig.address_backup = o.getString("android");
						appConfig.SetSetting(appConfig.address,appConfig.address_backup);
						appConfig.upload_time = data.getInt("update_time");
						appConfig.point_number = data.getInt("update_number");		
						appConfig.SetSetting(appConfig.point_number, appConfig.upload_time);
						// 更新版本数据
						AppConfig.updateUrl = data.getString("update");	
						AppConfig.agreement = data.getString("agreement");
						appConfig.SetService(AppConfig.updateUrl, AppConfig.agreement);
					} catch (Exception e) {
						Log.e("LBSService_GetIP", e.getMessage());
						appConfig.GetSetting();
					}
					
				}
            };
        }.start();
	}
	
	/**
	 * Blocks the timer thread on the feed request, using AppConfig.updateUrl as currently held,
	 * since GetIP refreshes it only afterwards. Only a vcode strictly above versionCode sets flag;
	 * an equal code, a null response or a malformed feed all fall through to IsNet.
	 */
	private void IsUpdate() {
		boolean flag = false;
		JSONArray obj = m_Request.SendGetJson(AppConfig.updateUrl);
		if(obj == null){
			handler.post(
        		new Runnable() {
        	        @Override
        	        public void run() {
        	        	Alert.ShowToast(mContext,2000,Gravity.BOTTOM, null, "无法连接到服务器,请检查网络设置和服务器地址设置!");
        	        }
        	    }
        	);
		}else{		
			try {
				JSONObject o = obj.getJSONObject(0).getJSONArray("data")
						.getJSONObject(0);
				
				if (o.getInt("vcode") > appConfig.versionCode) {
					flag = true;
					vname = o.getString("vname");
					app = o.getString("app");
					mes = o.getString("mes");
					mes = mes.replace("@hh", "\n");
					
					String[] temp = app.split("/");
					// 得到下载后保存的文件名 eg: xxxx.apk
					appName = temp[temp.length - 1];
				}

			} catch (Exception e) {
				handler.post(
            		new Runnable() {
            	        @Override
            	        public void run() {
            	        	Alert.ShowToast(mContext,2000,Gravity.BOTTOM, null, "服务器返回数据格式有误,注册失败!");
            	        }
            	    }
            	);
			}
		}
		
		if(flag){
			handler.post(
				new Runnable() {
	    	        @Override
	    	        public void run() {
	    	        	// Confirm downloads from the feed's package URL; cancel continues to IsNet
	    	        	// as if no update existed.
	    	        	Alert.alertDialogUpdate(mContext,"更新提示",mes, 
	    	        			new DialogInterface.OnClickListener() {
	   		    	        @Override
	    		    	        public void onClick(DialogInterface dialog, int which) {//确认更新
	    	        				downFile(app);
	    		    	        }
	    	    	    	}, 
	    	        			new DialogInterface.OnClickListener() {
	    	        	        @Override
	    	        	        public void onClick(DialogInterface dialog, int which) {//取消更新
	    	        	        	IsNet();
	    	        	        }
	    	            	}
	    	        	, false);
	    	        }
	    	    }
			);
		}else{
			IsNet();
		}
    }
    

	/**
	 * Streams the package in 1 KB reads into SDCardPath/appName, sending message 0 once before the
	 * loop and message 1 after each chunk. A Content-Length of zero or less counts as failure,
	 * because the progress maximum depends on it. Any failure cancels a showing dialog and toasts
	 * on the main thread.
	 */
	void downFile(final String url) {
		try {
			new Thread() {
				public void run() {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(url);
					HttpResponse response;
					InputStream is = null;
					FileOutputStream fileOutputStream = null;
					try {
						response = client.execute(get);
						HttpEntity entity = response.getEntity();
						is = entity.getContent();
						fileSize = entity.getContentLength();// 获取文件大小

						if (fileSize <= 0) {
							throw new IOException("无法获知文件大小 ");
						}

						if (is != null) {

							File file = new File(appConfig.SDCardPath, appName);

							fileOutputStream = new FileOutputStream(file);

							byte[] buf = new byte[1024];
							int ch = -1;
							downLoadFileSize = 0;

							// 将文件的大小传到pBar中设置进度条的最大值
							sendMsg(0);
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								// 已经下载下来的文件大小累积相加
								downLoadFileSize += ch;
								// 不断更新pBar，主要是动态的更新文件下载的大小和进度
								sendMsg(1);
							}
						}

						fileOutputStream.flush();
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
						// 下载完成后将pBar隐藏
						down();

					} catch (ClientProtocolException e) {
						if (pBar != null && pBar.isShowing()) {
							pBar.cancel();
						}
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(mContext, "下载更新文件失败，请检测网络连接！",
										3000).show();
							}
						});
					} catch (IOException e) {
						if (pBar != null && pBar.isShowing()) {
							pBar.cancel();
						}
						handler.post(new Runnable() {
							public void run() {
								Toast.makeText(mContext, "下载更新文件失败，请检测网络连接！",
										3000).show();
							}
						});
					} finally {
						try {
							if (is != null) {
								is.close();
							}
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						} catch (IOException e) {
						}
					}
				};
			}.start();
		} catch (Exception e) {
			handler.post(new Runnable() {
				public void run() {
					Toast.makeText(mContext, "下载更新文件失败，请检测网络连接！", 3000)
							.show();
				}
			});
		}
	}
	
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		progressHandler.sendMessage(msg);
	}
	
	/**
	 * Called from the download thread once the file is written, so both closing the dialog and
	 * launching the installer are posted to the main thread.
	 */
	void down() {
		handler.post(new Runnable() {
			public void run() {
				if (pBar != null) {
					pBar.hide();
					pBar.cancel();
				}
				update();
			}
		});
	}
	/**
	 * Opens the saved file with the package-archive MIME type so the system installer takes it;
	 * the login screen is never opened on this path.
	 */
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(appConfig.SDCardPath, appName)),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}
	/**
	 * 友盟分析统计引用
	 */
	public void onResume() {
	    super.onResume();
	    // Paired with the onPause call below so the analytics agent sees each visit to this
	    // screen.
	    MobclickAgent.onResume(this);
	}

	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
}
