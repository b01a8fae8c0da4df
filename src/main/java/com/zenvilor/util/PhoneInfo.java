/*
 * Network and screen queries built on the platform services. isNetworkAvailable reports whether
 * the active network is usable and, as a side effect, refreshes AppInfo.netWorkdType through
 * checkAndSetNewWorkType. The screen methods return pixel sizes from the current display metrics.
 */
package com.zenvilor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

public class PhoneInfo {
	/**
	 * A null context, or no active network, gives false. Otherwise the network must be both
	 * available and connected. If that check throws, the result falls back to availability alone.
	 */
	public static boolean isNetworkAvailable(Context context) {
		if (context == null) {
			return false;
		}
		
    	boolean isNetAvaible = false;
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null){
        	checkAndSetNewWorkType(context);
        try {
        	if ((!cm.getActiveNetworkInfo().isAvailable()) || (!cm.getActiveNetworkInfo().isConnected())) {
        		isNetAvaible = false;
        	} else {
        		isNetAvaible = true;
        	}
		    } catch (Exception e) {
			    isNetAvaible = cm.getActiveNetworkInfo().isAvailable();
		    }
        }
        return isNetAvaible;
    }
	
	/**
	 * The mobile state takes precedence: when it is connected or connecting the field is set to
	 * 2002. When no mobile network info is reported, the field is left as it was, whatever the
	 * wifi state.
	 */
	public static void checkAndSetNewWorkType(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State mobile = null;
		
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}
		NetworkInfo.State wifi = null;
		if (conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		}
		if (mobile != null) {
			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
				AppInfo.netWorkdType = 2002;
			} else if (wifi != null) {
				if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
					AppInfo.netWorkdType = 2001;
				} else {
					AppInfo.netWorkdType = 2001;
				}
			}
		}
	}
	
	/**
	 * Width in pixels as reported by the display metrics of this context's resources.
	 */
	public static int getScreenWidth(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		
		
		return dm.widthPixels;
	}
	
	public static int getScreenHeight(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	
}
