/*
 * App-wide settings: the SOAP endpoint and namespace, timeout values, the remote image base
 * address, picture sizes and corner radii, and helpers that resolve paths on external storage.
 */
package com.zenvilor.util;

import android.os.Environment;

import java.io.IOException;

public class Constants {
	/**
	 * Unlike the other fields this is not final, so a change at runtime is seen by every later
	 * reader.
	 */
	public static int PAGE_SIZE = 10;

	public static final String INTERFACE_URL = "http://nn.houseservice.example/webservice/appesf.asmx";
	public static final String NAMESPACE = "http://tempuri.org/";
	public static final int TIMEOUT_SHORT = 20;
	public static final  int TIMEOUT_MIDDLE = 40;
	public static final  int TIMEOUT_LONG = 60;
	public static final int OVER_TIME = 60;

	public static final String IMG_LOCATION = "http://image.houseservice.example/";
	
	public static final int HOUSE_DETAIL_PICTURE_HEIGHT = 88;
	public static final int HOUSE_DETAIL_PICTURE_WIDTH = 112;
	public static final int HOUSE_LIST_PICTURE_WIDTH = 80;
	public static final int HOUSE_LIST_PICTURE_HEIGHT = 80;
	public static final int HOUSE_LIST_PICTURE_RADIUS = 3;
	public static final int BROKER_SHOP_AVATAR_PHOTO_WIDTH = 84;
	public static final int BROKER_SHOP_AVATAR_PHOTO_HEIGHT = 82;
	public static final int BROKER_PHOTO_RADIUS = 27;
	public static final int INFOR_LIST_PICTURE_WIDTH = 120;
	public static final int INFOR_LIST_PICTURE_HEIGHT = 120;
	public static final int INFOR_LIST_PICTURE_RADIUS = 0;
	
	public static final int RECOMMEND_HOUSE_COUNT = 5;
	
	public static final String HTML_CUT_STRING = "<div style=\"page-break-after: always\">";

	
	
	/**
	 * Returns the canonical path of external storage, or null when canonicalisation throws
	 * IOException.
	 */
	public static String getSDDir() {
		String path = null;
		try {
			path = Environment.getExternalStorageDirectory().getCanonicalPath();
		} catch (IOException e) {
		}
		return path;
	}

	/**
	 * The cache folder is the hidden ".zenvilor" directory under the external-storage root. On
	 * IOException this returns null, and new File(null, name) then resolves the name on its own
	 * rather than under the cache folder.
	 */
	public static String getImageCacheDir() {
		String path = null;
		try {
			path = Environment.getExternalStorageDirectory().getCanonicalPath()+"/"+".zenvilor";
		} catch (IOException e) {
		}
		return path;
	}
}
