/*
 * Builds one phone manager and one AppConfig per process before any activity starts, and hands the
 * config out through GetAppConfig. It also initialises the map SDK and sets the analytics channel
 * from a string resource. The nested AsyncTasks take an AppConfig as input; only the location task
 * does any work.
 */
package com.example.kaslbs;

import android.app.Application;
import android.os.AsyncTask;

import com.Android.ShareLib.KLD_PhoneManager;
import com.baidu.mapapi.SDKInitializer;
import com.ixmeza.config.AppConfig;
import com.umeng.analytics.AnalyticsConfig;

public class KasLbsApp extends Application {

	private KLD_PhoneManager myPhone;
	private AppConfig appConfig;

	/*
	 * 
	 * 获取基本类
	 * 
	 */
	@Override
	public void onCreate() {		
		// Created first because the AppConfig constructor takes the phone manager.
		myPhone = new KLD_PhoneManager(getBaseContext());
		appConfig = new AppConfig(getBaseContext(),myPhone);
		/**
		 * 初始化百度SDK
		 */
		SDKInitializer.initialize(getApplicationContext());
		
		/**
		 * 友盟发布渠道
		 */
		AnalyticsConfig.setChannel(getBaseContext().getResources().getString(R.string.umeng_channel));
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		
		super.onTerminate();
	}
	/**
	 * Returns the same instance every time, so activities share and change one config.
	 */
	public AppConfig GetAppConfig() {
		return appConfig;
	}
	
    /**
     * Ansy_Task 加载网络信息
     * 
     */
    public class Ansy_LoadNetWorkInfo extends AsyncTask<AppConfig/*task输入类型*/, Void/*task执行进度*/, Void/*task返回结果*/>
    {
        @Override
        protected Void doInBackground(AppConfig... params)
        {        	
        	return null;
        }
    }    	
    /**
     * Ansy_Task 获取位置信息
     * 
     */
    public class Ansy_GetLocationInfo extends AsyncTask<AppConfig/*task输入类型*/, Void/*task执行进度*/, Void/*task返回结果*/>
    {
        @Override
        protected Void doInBackground(AppConfig... params)
        {        	
        	// Needs at least one AppConfig passed to execute; with none, params[0] throws.
        	params[0].GetLocation_Ansy();
        	return null;
        }
    }  
    /**
     * Ansy_Task 更新服务器数据
     * 
     */
    public class Ansy_GetUpdateInfo extends AsyncTask<AppConfig/*task输入类型*/, Void/*task执行进度*/, Void/*task返回结果*/>
    {
        @Override
        protected Void doInBackground(AppConfig... params)
        {        	
        	
        	return null;
        }
    } 	
    /**
     * Ansy_Task 加载城市数据
     * 
     */
    public class Ansy_LoadCityData extends AsyncTask<AppConfig/*task输入类型*/, Void/*task执行进度*/, Void/*task返回结果*/>
    {
        @Override
        protected Void doInBackground(AppConfig... params)
        {        	
        	return null;
        }
    }
}
