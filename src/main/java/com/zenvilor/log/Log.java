/*
 * Wraps the five android.util.Log levels in static methods of the same names, passing tag and
 * message through unchanged, so the app logs through this one class.
 */
package com.zenvilor.log;

/**
 * The app's logger: each call goes straight to android.util.Log with the same tag and message.
 */
public class Log {
	public static void v(String tag, String message) {
		android.util.Log.v(tag, message);
	}

	public static void d(String tag, String message) {
		android.util.Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		android.util.Log.i(tag, message);
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, message);
	}
}
