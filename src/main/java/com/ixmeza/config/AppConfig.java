/*
 * Holds the app's runtime settings and device details in public fields, which the constructor
 * fills once: first resource strings, then any values stored in the APP_setting preferences, then
 * the package version. SetSetting and SetService save pairs of values to those preferences.
 * IsConnectNetWork reports connectivity from the phone manager.
 */
package com.ixmeza.config;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;

import com.Android.ShareLib.KLD_PhoneManager;
import com.Android.ShareLib.Location_GPS;
import com.Android.ShareLib.NetWork_Request;
import com.baidu.location.BDLocation;
import com.example.kaslbs.R;

import java.util.Calendar;
import java.util.Locale;

public class AppConfig extends Activity {
	
	public static int IsOpenUpdate = 1;
	/**
	 * updateUrl and agreement are static, so every instance shares them and overwrites them.
	 */
	public static String updateUrl = "";
	public static String agreement = "";
	public  Location CurrLocation = null;// 当前坐标
	public  BDLocation BDlocation = null;// 当前百度坐标
	public  String versionName = "";// 版本名称
	public  int versionCode = 0;// 版本编码
	public  String key = "1";// 加密Key
	public  String address = "";//服务器地址
	public  String address_backup = "";//备份服务器地址
	public int point_number = 5;//要求轨迹点数
	public Boolean _netWork = false;// 网络状态
	public int userId = 0;// 用户ID
	public String nickname = "";// 昵称
	public String userName = "";// 账号
	public Boolean IsExitStatus = false;// 退出更新线程
	private NetWork_Request Request = null;//网络请求类
	private KLD_PhoneManager m_Phone = null;//设备类
	private Context m_context = null;//上下文
	public  String mImeiNum = "";//设备号
	public  Location_GPS GPS = null;
	public  Boolean GPSStatus = false;// GPS状态
	public  String SDCardPath = "";
	public boolean CloseApp = false;
	public int upload_time = 15;//上传轨迹时间间隔
	public String config = "";
	public SharedPreferences m_setting;

	public AppConfig(Context context,KLD_PhoneManager Phone) {
		m_context = context;
		m_Phone = Phone;
		SDCardPath = m_Phone.Get_PhonePath();
		mImeiNum = m_Phone.mImeiNum;//设备IMEI号
		Request = new NetWork_Request();//网络请求类
		Request.Set_ProxyHost(m_Phone.Get_Proxy());//设置代理信息
		m_setting = m_context.getSharedPreferences("APP_setting",Context.MODE_PRIVATE);//读取本地配置信息
		config = m_context.getResources().getString(R.string.config);//配置
		// These resource values must be loaded before GetSetting runs, because GetSetting uses the
		// current field values as its defaults.
		key = m_context.getResources().getString(R.string.key);//key值
		updateUrl = m_context.getResources().getString(R.string.update);// 版本升级
		agreement = m_context.getResources().getString(R.string.agreement);//注册协议 
		GetSetting();//从本地读取配置,没有则使用默认值
		// 获取版本信息
		PackageManager packageManager = m_context.getPackageManager();
		PackageInfo packinfo = null;
		try {
			 packinfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);
			versionName = packinfo.versionName;
			versionCode = packinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, versionName stays empty and versionCode gets the
			// fallback 1000000.
			versionCode = 1000000;
			e.printStackTrace();
		}
	}
	
	public void GetLocation_Ansy(){
	}
	
	/**
	 * 保存服务器地址
	 */
	public void SetSetting(String address,String address_backup){
		// The write is committed synchronously but does not change the in-memory address fields;
		// the new values appear there only when GetSetting runs again.
		SharedPreferences.Editor editor = m_setting.edit();
		editor.putString("address", address);//服务器网址
	    editor.putString("address_backup", address_backup);//备份服务器网址	    
		editor.commit();// 提交刷新数据				
	}	

	/**
	 * 保存服务器服务信息
	 */
	public void SetService(String updateUrl, String agreement){
		SharedPreferences.Editor editor = m_setting.edit();
		editor.putString("updateUrl", updateUrl);//版本升级地址
	    editor.putString("agreement", agreement);//注册协议		    
		editor.commit();// 提交刷新数据				
	}
	
	/**
	 * 保存手机相关信息设置
	 */
	public void SetSetting(int point_number,int upload_time){
		SharedPreferences.Editor editor = m_setting.edit();
		editor.putInt("point_number", point_number);//轨迹点数
	    editor.putInt("upload_time", upload_time);//上传时间间隔	    
		editor.commit();// 提交刷新数据				
	}
	
	/**
	 * 取相关配置信息
	 */
	public void GetSetting(){
		// Each stored value overrides the current field, which serves as the default when the key
		// is absent. upload_time instead defaults to R.string.upload_time parsed as an integer,
		// which throws NumberFormatException if that string is not numeric.
		address = m_setting.getString("address", address);
		address_backup = m_setting.getString("address_backup", address_backup);
		point_number = m_setting.getInt("point_number", point_number);
		upload_time = m_setting.getInt("upload_time", Integer.parseInt(m_context.getResources().getString(R.string.upload_time)));
		agreement = m_setting.getString("agreement", agreement);
		updateUrl = m_setting.getString("updateUrl", updateUrl);
	}

	//判断是否有网络连接
	public boolean IsConnectNetWork() {
		boolean result = false;
		// Only NT_UNKNOWN means no connection; Wi-Fi and every other type return true, so a mobile
		// connection also gives true.
		if (m_Phone.GetNetworkConnType() == KLD_PhoneManager.ENUM_NetWork_TYPE.NT_UNKNOWN) {
			return result;
		} else if (m_Phone.GetNetworkConnType() == KLD_PhoneManager.ENUM_NetWork_TYPE.NT_WIFI) {
			result = true;
		} else {// 其他网络
			result = true;
		}
		return result;
	}
	
	/**
	 * 取UTC 世界统一时间
	 */
	public long GetUTCTime(){
		// Epoch millis are UTC already, whatever the default time zone.
		final Calendar cal = Calendar.getInstance(Locale.CHINA);
		// The Locale argument affects only calendar fields, not the returned millisecond count.
		return cal.getTimeInMillis();
	}
}
