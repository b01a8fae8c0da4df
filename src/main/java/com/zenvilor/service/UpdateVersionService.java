/*
 * Downloads an app package from a URL held in a string resource, shows the progress in a
 * notification and starts the system installer at the end. onCreate posts the notification and
 * fixes the target path; each start runs downloadRunnable on a worker thread unless one is still
 * alive. The worker reports only through sendMessage: arg1 picks the step, which runs on the main
 * thread, and what carries the byte count. A file already on disk that matches the server's
 * length, package name and signatures is installed without a new download. A fresh download that
 * fails the same check is deleted.
 */
package com.zenvilor.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.zenvilor.activity.CancleUpdate;
import com.zenvilor.main.R;
import com.zenvilor.util.Constants;
import com.zenvilor.util.WebImageSDCache;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

public class UpdateVersionService extends Service{
	/**
	 * Every post, update and cancel uses this one id, so each step replaces the previous
	 * notification.
	 */
	public static final int NOTICE_ID = 1002;
	/**
	 * These step codes travel in Message.arg1, not in what.
	 */
	public static final int NOTIFY_MESSAGE = 10;
	public static final int NOTIFY_PROGRESS = 12;
	public static final int INSTALL = 13;
	public static final int FAILED = 14 ;
	public static final int UPDATE_IS_EXITS = 15;
	
	private final String TAG = "UpdateVersionService";
	//下载线程
	private Thread updataThread ;
	//文件路径
	String fileFullPathString = "";
	// 通知管理器
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	// binder
	private UpdateBinder updateBinder = null;
	
	/**
	 * Volatile because onDestroy sets it on the main thread while the worker reads it in the copy
	 * loop.
	 */
	private volatile boolean isCancle = false; //用于取消更新
	// 最大的尺寸
	private int maxlen = 0;
	// 下载进度
	private int total = 0;
	// 记录时间
	private long time = 0;
	
	private Runnable downloadRunnable = new Runnable() {
		public void run() {
			String path = getResources().getString(R.string.update_app_url);
			HttpURLConnection conn = null;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				//创建缓存目录
				WebImageSDCache.createFolder();

				//根据文件全路径生成文件对象
				File file = new File(fileFullPathString);

				URL url = new URL(path);
				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(20*1000);
				//获取文件大小
				maxlen = conn.getContentLength();
				//判断文件是否存在
				if(file.exists()){
					//判断服务器上文件的容量  和手机上的容量是否一致
					if(maxlen == file.length() && isSignedLikeThisApp(file)){
						//通知 安装  完成
						conn.disconnect();
						// A complete file signed like this app is already present, so it is
						// installed with no new download.
						sendMessage(UPDATE_IS_EXITS,0);
						return;
					}else{
						//容量不一样于是  在手机上文件存在
						Log.i(TAG,file.length()+"");
					}
				}

				// The main thread resets the notification to 0% with the known size before any
				// bytes are copied.
				sendMessage(NOTIFY_MESSAGE,0);
				
				//文件不存在  返回后要更新 文件  
				//或者文件存在  但是文件大小不一致 要更新文件
					is = conn.getInputStream();
					fos = new FileOutputStream(file);
					BufferedInputStream bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len ;
					// The flag is tested after each read, so a chunk read after a cancel is
					// dropped, not written.
					while((len = bis.read(buffer))!=-1 && isCancle == false){
						fos.write(buffer,0,len);
						total += len;
						//此处发送消息提示刷新进度
						if(System.currentTimeMillis() - time > 500){
							time = System.currentTimeMillis();
							sendMessage(NOTIFY_PROGRESS,total);
						}
					}
					
					//以上的读已经取消了  update 
					if(isCancle == true){
						//释放资源 
						if(conn != null){
							conn.disconnect();
						}
						return;
					}
					// Closing before the signature check means the package parser reads the file
					// only after writing has ended.
					fos.close();
					bis.close();
					is.close();
					// A download that is not this app's package, signed with the same keys, is
					// removed instead of installed.
					if(!isSignedLikeThisApp(file)){
						file.delete();
						sendMessage(FAILED,0);
						return;
					}
					//通知   完成 安装
					conn.disconnect();
					sendMessage(INSTALL, 0);
			}catch (Exception e){
				//通知 出错
				sendMessage(FAILED,0);
			}finally{
				if(conn != null){
					conn.disconnect();
				}
			}
		}
	};
	
	/**
	 * Returns true only when the file parses as a package with at least one signature, has this
	 * app's package name, and has a signature array equal element by element to the installed
	 * app's. Any exception gives false.
	 */
	private boolean isSignedLikeThisApp(File file){
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	
	private void startDownload(){
		Intent notificationIntent = new Intent(this, CancleUpdate.class);
		// Tapping the progress notification opens the cancel screen.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);
        notification.contentIntent = pendingIntent;
        notification.contentView.setTextViewText(R.id.titleText, 
        		getText(R.string.update_notification_title) + "0%");
        Log.d(TAG, "max:" + maxlen);
        time = System.currentTimeMillis();
        // The bar's maximum is the byte length from the server, so its progress values are raw
        // byte counts.
        notification.contentView.setProgressBar(R.id.updateBar, maxlen, 0, false);
        notificationManager.notify(NOTICE_ID, notification);
	}
	
	private void refreshProgress(int total){
		 float totalBytes = total;
		 // Divides in float so the result is not truncated to 0: with maxlen 2,000,000 and total
		 // 500,000, this gives 0.25 * 100 = 25%.
		 int progress = (int)((totalBytes / maxlen) * 100.0f);
		 Log.d(TAG, "当前下载:" + total);
		 Log.d(TAG, "下载百分比:" + progress);
		 notification.contentView.setTextViewText(R.id.titleText, "" + getText(R.string.update_notification_title) + progress + "%");
	     notification.contentView.setProgressBar(R.id.updateBar, maxlen, total, false);
	     notificationManager.notify(NOTICE_ID, notification);
	}
	
	private void downLoadFailed(){
		notification.icon = android.R.drawable.stat_sys_download_done;
		// 去掉进度布局，setLatestEventInfo 才会换上显示失败文字的标准布局
		notification.contentView = null;
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
		notification.setLatestEventInfo(getApplicationContext(), 
        		"示例网", "下载失败，请重试。", pendingIntent);
		notificationManager.notify(NOTICE_ID, notification);
		updataThread = null;
		stopSelf();
	}
	
	private void complete(){
		//弹出通知
		File file = new File(fileFullPathString);
		PendingIntent pendingIntent = null;
		if(file.exists()){
			//如果文件存在
			Intent intent = new Intent();
	    	intent.setAction(Intent.ACTION_VIEW);
	    	//设置类型
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
		}else{	
			pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, null, 0);
		}
		notification.icon = android.R.drawable.stat_sys_download_done;
		//点击通知启动安装界面
		notification.setLatestEventInfo(getApplicationContext(), 
        		"示例网", "下载完成,点击可进行安装更新", pendingIntent);
		notificationManager.notify(NOTICE_ID, notification);
		updataThread = null;
		// startInstall opens the installer at once and then cancels NOTICE_ID.
		startInstall(file);
		stopSelf();	
	}
	
	private void startInstall(File file){
		Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		notificationManager.cancel(NOTICE_ID);
		stopSelf();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding clients receive the binder made in onCreate. Through it they can read the size
		// and byte count, or interrupt the worker.
		return updateBinder;
	}
	
	public class UpdateBinder extends Binder {
		public void stopDownload() {
			//中断当前的下载线程
			if(updataThread != null){
				updataThread.interrupt();
				updataThread = null;
			}
		}
		
		public int getMax() {
			return maxlen;
		}
		
		public int getProgress() {
			return total;
		}
	}
	
	@Override
	public void onCreate() {
		// 初始化通知
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification(android.R.drawable.stat_sys_download,
        		"更新下载中", System.currentTimeMillis());
        RemoteViews contentView = new RemoteViews(getPackageName(),
        		R.layout.updata_notification);
        notification.contentView = contentView;
        Intent notificationIntent = new Intent(this, CancleUpdate.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent,0);
        notification.contentIntent = pendingIntent;
        notificationManager.notify(NOTICE_ID, notification);
        updateBinder = new UpdateBinder();
        // Every download writes to, and installs from, this single path, esf.apk in the image
        // cache directory.
        fileFullPathString = Constants.getImageCacheDir()+"/esf.apk";
		// 还原标志
		isCancle = false;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		//开始下载调用线程的start方法
		// A start while the download thread still runs leaves that download going: an interrupt
		// does not end its blocking read, and a second thread would write the same file and total.
		if(updataThread != null && updataThread.isAlive()){
			return;
		}
		if(updataThread != null){
			updataThread.interrupt();
			updataThread = null;
		}
		// Otherwise each start runs the same runnable on a new download thread.
		updataThread = new Thread(downloadRunnable);
		updataThread.start();
	}
	
	@Override
	public void onDestroy() {
		// 终止更新线程
		if(updataThread != null){
			updataThread.interrupt();
			updataThread = null;
		}
		// The worker sees this flag at its next read and returns without installing.
		isCancle = true;
		super.onDestroy();
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dispatches on arg1, the step code; for NOTIFY_PROGRESS, what holds the byte total.
			switch(msg.arg1){
			case NOTIFY_MESSAGE:
				startDownload();
				break;
			case NOTIFY_PROGRESS:
				refreshProgress(msg.what);
				break;
			case INSTALL:
				complete();
				break;
			case FAILED:
				downLoadFailed();
				break;
			case UPDATE_IS_EXITS:
				//直接开启安装的任务
				File file = new File(fileFullPathString);
				startInstall(file);
				break;
			}
		}
	}; 
	
	/**
	 * Called from the worker thread; the handler was created with the service on the main thread,
	 * so each step runs there.
	 */
	private void sendMessage(int arg1,int what){
		Message msg = handler.obtainMessage();
		msg.arg1 = arg1;
		msg.what = what;
		handler.sendMessage(msg);
	}
}
