/*
 * Shows a full-screen splash with no title bar, then branches on whether this is the first run. On
 * a first run it stores the initial settings and opens the setup guide. Otherwise it loads the
 * stored settings and starts a one-shot timer. After two seconds the timer task calls the
 * inherited sendMessage, and onHandleMessage opens the tab screen and closes the splash.
 */
package com.zenvilor.main;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import com.zenvilor.activity.BaseActivity;
import com.zenvilor.activity.TabIndexActivity;
import com.zenvilor.activity.ZFirstSetupGuide;
import com.zenvilor.util.AppInfo;

import java.util.Timer;
import java.util.TimerTask;

public class MainLogoActivity extends BaseActivity{
	/**
	 * Set only on the regular path, so it stays null on a first run.
	 */
	private Timer timer;

	// 按照时间 间隔启动线程
	private void gotoTabIndexActivity(){
		TimerTask task = new TimerTask() {
			public void run() {
				sendMessage();
			}
		};

		// A daemon timer thread does not keep the process alive; the task runs once, 2000 ms after
		// scheduling.
		timer = new Timer(true);
		timer.schedule(task, 2000); // 延时x毫秒
	}
	@Override
	protected Context getContext() {
		return this;
	}

	@Override
	protected void init() {
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//隐藏系统状态栏
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.m_main_logo_activity);
		
		if(AppInfo.isFirstSetup(getContext())){
			//初始化还没有安装前的配置
			AppInfo.initFirstSetting(getContext());
			goFirstSetupActivity();
		}else{
			//初始化配置
			initSystemSetting();
			gotoTabIndexActivity();
		}
	}
	/**
	 * 初始化
	 */
	private void initSystemSetting(){
		AppInfo.initSetting(getContext());
		app.initSetting(getContext());
	}
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		Intent intent = new Intent();
		intent.setClass(getContext(), TabIndexActivity.class);
		startActivity(intent);
		// Finishing drops the splash from the back stack, so pressing back on the tab screen does
		// not return here.
		finish();
	}

	@Override
	public void onPause() {
		// 记录版本信息
		try {
			// Runs on every pause and stores the current version under "old_version"; any
			// exception is swallowed, so super.onPause is still reached.
			AppInfo.setSettingToSharedPreferences(getContext(), "old_version",
					AppInfo.getAppVersion(getContext()));
		} catch (Exception ex) {
		}
		super.onPause();
	}

	/**
	 * Cancels the timer, so leaving the splash before two seconds opens no tab screen.
	 */
	@Override
	public void onDestroy() {
		if(timer != null){
			timer.cancel();
		}
		super.onDestroy();
	}

	public void goFirstSetupActivity() {
		Intent intent = new Intent();
		intent.setClass(getContext(), ZFirstSetupGuide.class);
		startActivity(intent);
	}

}
