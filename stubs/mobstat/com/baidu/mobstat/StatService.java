/*
 * Stand-in for Baidu mobstat (com.baidu.mobstat.StatService), written for this app. Analytics is
 * not rebuilt: both calls do nothing and accept null.
 */
package com.baidu.mobstat;

import android.content.Context;

/**
 * 百度移动统计: page start and end of an activity. Nothing is recorded.
 */
public class StatService {

	/**
	 * Baidu's version starts timing this page for its statistics.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
