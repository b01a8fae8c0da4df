/*
 * Integer status codes for operation outcomes. Every success code is positive and every failure
 * code is negative, so the sign alone separates the two groups.
 */
package com.zenvilor.util;

public class ActionResult {
	
	public static final int SUCCESS = 100;
	public static final int REFRESH_SUCCESS = 102;
	public static final int GET_IMAGE_SUCCESS = 104;
	
	public static final int GEDATA_NEXTPAGE_SUCCESS = 111;
	
	public static final int FAIL = -101;
	public static final int REFRESH_FAIL = -103;
	public static final int GET_IMAGE_FAIL = -105;
	public static final int NET_ERROR = -106;
	public static final int DATA_ERROR = -107;
	public static final int DATA_NULL = -108;
	public static final int NET_SLOW_ERROR = -109;
	public static final int INTERFACE_ERROR = -110;
	public static final int LOAD_OVER_TIME = -999;
	
}
