/*
 * Keeps app-wide settings in static fields, backed by the "system_setting" preferences.
 * initFirstSetting and initSetting load the version and the image setting. The network type is
 * written from outside, and downLoadImageOrNot combines it with the setting into isDownLoadImage
 * and the image loader's network switch. A change to either input therefore needs a call to
 * downLoadImageOrNot afterwards; setImageSetting makes that call itself. The rest are helpers:
 * version lookup and comparison, a running-service check, preference read and write, dp to px, and
 * the image cache folder.
 */
package com.zenvilor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

/**
 * App-wide settings and state: network type, image download setting, version, and small helpers.
 * The settings are kept in the "system_setting" preferences, the file ZPGYApplication keeps the
 * city in.
 */
public class AppInfo {
	/**设置文件名*/
	private static final String SETTING_NAME = "system_setting";
	/**移动网络下是否下载图片的设置项*/
	private static final String KEY_DOWNLOAD_IMAGE_WITHOUT_WIFI = "download_image_without_wifi";
	/**上次运行的版本号(MainLogoActivity 每次 onPause 时写入)*/
	private static final String KEY_OLD_VERSION = "old_version";

	/**
	 * 当前网络类型: 2001 wifi, 2002 移动网络. Written by PhoneInfo.checkAndSetNewWorkType; 0 until
	 * then, which every reader takes as "not mobile".
	 */
	public static int netWorkdType = 0;
	/**
	 * 移动网络下是否也下载图片 (the setting). More's check box shows the inverse.
	 */
	public static boolean isDownLoadImageWithoutWifi = true;
	/**
	 * 当前是否下载图片: false only on a mobile network with the setting off. Recomputed by
	 * downLoadImageOrNot; WebImage reads it.
	 */
	public static boolean isDownLoadImage = true;
	/**当前版本号, set by initSetting*/
	public static String appVersion;

	/**
	 * 获取当前版本号 (versionName). Returns "" when the package cannot be found.
	 */
	public static String getAppVersion(Context context) {
		String version = "";
		try {
			// Flags 0 asks for the basic package info, which includes versionName.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 判断服务是否正在运行
	 * @param className 服务的完整类名
	 */
	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE as the limit so that every running service is listed.
		List<RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo serviceInfo : serviceList) {
			// Exact match on the full class name, so a short name without its package never
			// matches.
			if (serviceInfo.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否第一次运行: true when no version has been stored yet, or the stored one differs from the
	 * installed version (an upgrade).
	 */
	public static boolean isFirstSetup(Context context) {
		// The null default makes the read take the String path; with nothing stored the result is
		// null.
		String oldVersion = (String) getSettingFromSharedPreferences(context, KEY_OLD_VERSION, null);
		// Example: stored "1.0" and installed "1.1" give true; stored "1.1" and installed "1.1"
		// give false. This only reads, so the result stays true until the stored version is
		// written.
		return oldVersion == null || !oldVersion.equals(getAppVersion(context));
	}

	/**
	 * 初始化还没有安装前的配置. A fresh install gets the default image setting (download on mobile
	 * too); after an upgrade the stored choice stays. Also loads appVersion.
	 */
	public static void initFirstSetting(Context context) {
		appVersion = getAppVersion(context);
		// The Boolean default true makes this a boolean read; with nothing stored the result is
		// true.
		boolean downLoadImage = (Boolean) getSettingFromSharedPreferences(context,
				KEY_DOWNLOAD_IMAGE_WITHOUT_WIFI, true);
		// Writes the value back and recomputes isDownLoadImage, unlike initSetting, which only
		// loads it.
		setImageSetting(context, downLoadImage);
	}

	/**
	 * 初始化配置: loads appVersion and the image setting into the static fields, then recomputes
	 * whether images download now.
	 */
	public static void initSetting(Context context) {
		appVersion = getAppVersion(context);
		isDownLoadImageWithoutWifi = (Boolean) getSettingFromSharedPreferences(context,
				KEY_DOWNLOAD_IMAGE_WITHOUT_WIFI, true);
		downLoadImageOrNot();
	}

	/**
	 * 保存设置. A Boolean is stored as a boolean, anything else as a String.
	 */
	public static void setSettingToSharedPreferences(Context context, String key, Object value) {
		SharedPreferences setting = context.getSharedPreferences(SETTING_NAME, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else {
			// Rule: value must be a Boolean, a String or null; any other type fails this cast with
			// ClassCastException.
			editor.putString(key, (String) value);
		}
		// commit writes synchronously, so the value is stored when the method returns.
		editor.commit();
	}

	/**
	 * 读取设置. The type of defaultValue picks how the value is read: a Boolean default reads a
	 * boolean, anything else (null too) a String.
	 */
	public static Object getSettingFromSharedPreferences(Context context, String key, Object defaultValue) {
		SharedPreferences setting = context.getSharedPreferences(SETTING_NAME, Activity.MODE_PRIVATE);
		if (defaultValue instanceof Boolean) {
			return setting.getBoolean(key, (Boolean) defaultValue);
		}
		// Read a key with the same kind of default it was stored with: a key stored as a boolean
		// and read here with a String or null default makes getString throw ClassCastException.
		return setting.getString(key, (String) defaultValue);
	}

	/**
	 * 设置移动网络下是否下载图片: stores and persists the setting, and recomputes whether images
	 * download now.
	 */
	public static void setImageSetting(Context context, boolean downLoadImageWithoutWifi) {
		isDownLoadImageWithoutWifi = downLoadImageWithoutWifi;
		setSettingToSharedPreferences(context, KEY_DOWNLOAD_IMAGE_WITHOUT_WIFI, downLoadImageWithoutWifi);
		downLoadImageOrNot();
	}

	/**
	 * 根据网络类型和设置决定是否下载图片. The result goes to isDownLoadImage (read by WebImage) and,
	 * once the image loader is initialised, to its network downloads: cached images still show,
	 * others get the fail image.
	 */
	public static void downLoadImageOrNot() {
		// Examples: 2002 (mobile) with the setting off gives false; 2002 with the setting on,
		// 2001, or the starting 0 give true.
		isDownLoadImage = netWorkdType != 2002 || isDownLoadImageWithoutWifi;
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Before the loader is initialised only the flag changes, and the loader's switch is left
		// alone.
		if (imageLoader.isInited()) {
			imageLoader.denyNetworkDownloads(!isDownLoadImage);
		}
	}

	/**
	 * 比较两个版本号：逐段比较，数字段按数值（1.10 比 1.9 新），缺的段当作 0。
	 * 返回负数、0 或正数，即 version1 较旧、相同或较新
	 */
	public static int compareVersion(String version1, String version2) {
		// split takes a regex, so the dot is escaped; trim drops outer spaces, so " 1.2 " compares
		// as "1.2".
		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");
		for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
			// The shorter version is padded with "0": comparing "1.2" with "1.2.0" ends on "0"
			// against "0" and returns 0.
			String part1 = i < parts1.length ? parts1[i] : "0";
			String part2 = i < parts2.length ? parts2[i] : "0";
			// Two digit strings compare as numbers, so "10" against "9" is positive and "1.10" is
			// newer than "1.9". If either part has a non-digit, such as "2b", the two parts
			// compare as plain strings.
			int result = part1.matches("\\d+") && part2.matches("\\d+")
					? Long.compare(Long.parseLong(part1), Long.parseLong(part2)) : part1.compareTo(part2);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 + 0.5
		// = 8 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 图片缓存根目录: the image loader's cache directory (external app cache when available,
	 * otherwise the internal one).
	 */
	public static File getDiscFile(Context context) {
		return StorageUtils.getCacheDirectory(context);
	}
}
