/*
 * Holds application-wide state: the selected city, persisted in the "system_setting" preferences,
 * a CityDataControl, and a stack of open activities used for exiting and for finding the current
 * screen. onCreate must run before initSetting, which loads the saved city and builds the
 * update-service intent. checkUpdata fetches the server version on a worker thread and posts to
 * mHandler. mHandler shows an update dialog on the main thread, using the topmost activity or, for
 * tab screens, its parent. A connectivity receiver can be registered and unregistered on request.
 */
package com.zenvilor.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.zenvilor.GlobalDataControl.CityDataControl;
import com.zenvilor.activity.HomePageListActivity;
import com.zenvilor.activity.InformationActivity;
import com.zenvilor.activity.MoreActivity;
import com.zenvilor.activity.RentOutActivity;
import com.zenvilor.activity.SaleActivity;
import com.zenvilor.bll.VersionBll;
import com.zenvilor.broadcastreceiver.NetStateChangeReceiver;
import com.zenvilor.imageLoader.CustomImageLoader;
import com.zenvilor.log.Log;
import com.zenvilor.main.R;
import com.zenvilor.model.City;
import com.zenvilor.service.UpdateVersionService;
import com.zenvilor.util.AppInfo;

import java.io.IOException;
import java.util.ArrayList;

public class ZPGYApplication extends Application
{
	private static final String TAG = "ZPGYApplication";
	/**
	 * One City instance lives for the whole app. setCity changes its fields instead of replacing
	 * it, so references obtained from getCity stay current.
	 */
	private City city;
	private CityDataControl cityDataControl;
	/**定义主要的tabActivity类*/
	private static final Class[] TAB_CLASS = { HomePageListActivity.class, SaleActivity.class,
			RentOutActivity.class, InformationActivity.class, MoreActivity.class };
	/**
	 * Ordered oldest to newest. exit, getCurrContext, mHandler and checkUpdata each treat the last
	 * element as the current screen.
	 */
	private ArrayList<Activity> activities;
	
	public NetStateChangeReceiver netStateChangeReceiver;

	/**
	 * Null until initSetting runs. The update dialog's confirm button starts the service with this
	 * intent.
	 */
	public Intent updateService = null;
	public void initSetting(Context context)
	{
		SharedPreferences setting = context.getSharedPreferences("system_setting",
				Activity.MODE_PRIVATE);
		// When nothing has been saved, the city falls back to id 1 and the default name.
		city.setCityId(setting.getInt("city_id", 1));
		city.setCityName(setting.getString("city_name", "南宁"));
		
		updateService = new Intent(getApplicationContext(), UpdateVersionService.class);
	}
	
	
	public void setCity(Context context, City city)
	{
		SharedPreferences setting = context.getSharedPreferences("system_setting",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		this.city.setCityId(city.getCityId());
		this.city.setCityName(city.getCityName());
		
		editor.putInt("city_id", city.getCityId());
		editor.putString("city_name", city.getCityName());
		// commit writes synchronously, so the choice is on disk before the method returns.
		editor.commit();

	}

	public City getCity()
	{
		return city;
	}

	public CityDataControl getCityDataControl()
	{
		return cityDataControl;
	}

	public void addActivity(Activity activity)
	{
		activities.add(activity);
	}

	public void removeActivity(Activity activity)
	{
		activities.remove(activity);
	}

	public void exit()
	{
		try
		{
			// Finishes activities from newest to oldest, then System.exit(0) ends the process. An
			// exception in the loop is swallowed, which also skips System.exit.
			for (int i = activities.size() - 1; i > -1; i--)
			{
				Activity a = activities.get(i);
				a.finish();
			}
			System.exit(0);
		}
		catch (Exception e)
		{}
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		city = new City();
		cityDataControl = new CityDataControl();
		activities = new ArrayList<Activity>();
		CustomImageLoader.initCustomImageLoader(this);
	}
	
	private Context getCurrContext(){
		// Requires at least one registered activity. If the top activity's class is in TAB_CLASS,
		// its parent activity is returned instead; for example, SaleActivity on top yields its
		// parent, while any other class is returned as is.
		Activity curr_activity = activities.get(activities.size() - 1);
		for(int i = 0; i < TAB_CLASS.length; i++){
			if(curr_activity.getClass() == TAB_CLASS[i]){
				curr_activity = curr_activity.getParent();
				break;
			}
		}
		return curr_activity;
	}
	/** 显示版本更新通知 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			Activity curr_activity = activities.get(activities.size() - 1);
			
			// Skips the prompt while UpdateVersionService is already running, so a download in
			// progress is not offered again. The dialog is also skipped if the top activity is
			// finishing.
			if(!AppInfo.isServiceRunning(curr_activity, "com.zenvilor.service.UpdateVersionService")){
				if (curr_activity.isFinishing() == false){
				    AlertDialog.Builder builer = new AlertDialog.Builder(getCurrContext()) ;
				    builer.setTitle(getString(R.string.update_app_title1));
				    builer.setIcon(android.R.drawable.ic_dialog_info);
				    builer .setMessage(getString(R.string.update_app_checkmessage)) ;
				    builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	//启动更新服务
				        	startService(updateService);
				        	dialog.cancel();
				        }
				    })  ;
				    builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which)
				        {
				        	dialog.cancel();
				        }
				    });  
				    AlertDialog dialog = builer.create();
				    dialog.show();
				}	
			}
			else{
				Log.v(TAG, "已在下载更新");
			}
		}
	};
	/** 检查是否有更新 */
	public void checkUpdata(){
		new Thread(new Runnable(){
			public void run() {
				try{
					String version = VersionBll.getVersion();
					// Uses the newest registered activity as the context, so at least one must
					// have been added before this thread runs.
					String currVersion = AppInfo.getAppVersion(activities.get(activities.size() - 1));
					// The prompt appears only when the server version is newer than the installed
					// one, compared part by part as numbers.
					if(AppInfo.compareVersion(version, currVersion) > 0){
						mHandler.obtainMessage().sendToTarget();
					}
					else{
						Log.v(TAG, "无需更新");
					}
				}catch(IOException e){
					e.printStackTrace();
					Log.e(TAG, "获取更新数据错误");
				}
			}
		}).start();
	}
	/**开启网络广播接收器*/
	public void startNetChangeReceiver(){
		// The receiver is created once and reused across start and stop cycles.
		if(netStateChangeReceiver == null){
			netStateChangeReceiver = new NetStateChangeReceiver();
		}
    	IntentFilter intentFilter = new IntentFilter();
    	intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    	// Each call registers the receiver again for connectivity changes.
    	registerReceiver(netStateChangeReceiver, intentFilter);
	}
	/**关闭网络广播接收器*/
	public void stopNetChangeReceiver(){
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// must follow a start. The reference is kept for the next start.
		if(netStateChangeReceiver != null){
			unregisterReceiver(netStateChangeReceiver);
		}
	}
}
