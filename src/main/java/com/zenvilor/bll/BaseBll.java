/*
 * Static helpers read named fields from ksoap2 SoapObject replies and turn them into plain values,
 * logging and falling back to a default instead of throwing when a field is missing or malformed.
 * The string readers treat the text "anyType{}" as empty and strip a zero fraction, and the image
 * readers add the image host and a thumbnail suffix. Every shown subclass passes NAMESPACE and URL
 * from here to WebService.
 */
package com.zenvilor.bll;

import com.zenvilor.log.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 中介二手房的除此基类
 */
public class BaseBll {

	/**********************数据接口开始*********************/
	//web服务
    protected static final String NAMESPACE = "http://tempuri.org/";
    protected static final String URL = "http://api.example/webservice/appesf.asmx";
    protected static final String HTTP = "http://";
    protected static final String HTTPS = "https://";
    protected static final String IMG_LOCATION = "http://img.example/";
	/**********************数据接口结束*********************/
    protected static final String TAG = "BLL_LOG";
    
	protected Map<String, Object> map = null;
	protected String methodName = "";
	protected Map<String, Object> params = new LinkedHashMap<String, Object>();
	
	/**
	 * Returns null rather than throwing when the field is missing or is not an object, so callers
	 * must null-check.
	 */
	protected static SoapObject getProperty(String field, SoapObject response) {
		SoapObject sub_response = null;
		try {
			sub_response = (SoapObject) response.getProperty(field);
		} catch (Exception e) {
			Log.d(TAG, "没有找到" + field + "这个字段");
		}
		return sub_response;
	}
	protected static String getString(String field, SoapObject response) {
		String res = "";
		try {
			res = response.getProperty(field).toString();
			if("anyType{}".equals(res)){
				res="";
			}else{
				// Whole-valued numbers lose their fraction here, e.g. "3.00" becomes "3", while
				// "3.5" is kept.
				res=floatStr2IntegerStr(res);
			}
		} catch (Exception e) {
			Log.d(TAG, "没有找到" + field + "这个字段");
		}
		return res;
	}
	protected static int getInt(String field,SoapObject response) {
		int res = 0;

		try {
			String tmp = response.getProperty(field).toString();
			// Only the digits before the dot are parsed, so "12.7" gives 12; a missing,
			// "anyType{}" or non-numeric field leaves 0.
			if(!"anyType{}".equals(tmp)){
				if(tmp.indexOf(".")<0){
					res = Integer.parseInt(tmp.trim());
				}else{
					res = Integer.parseInt(tmp.trim().substring(0, tmp.indexOf(".")));
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "没有找到" + field + "这个字段");
		}

		return res;
	}
	protected static String getImagePath(String field,SoapObject response){
		String res = "";
		try {
			res=response.getProperty(field).toString();
			if("anyType{}".equals(res)){
				res="";
			}else{
				if(!hasFullImgUrl(res)){
					res=IMG_LOCATION+res;
				}
			}
			
			
		} catch (Exception e) {
			Log.d(TAG, "没有找到" + field + "这个字段");
		}
		return res;
	}
	protected static String getThumbImagePath(String field,SoapObject response){
		String res=getImagePath(field,response);
		if(res.length()!=0){
			// An "s" is put before the last dot unless the last "s" in the path sits right before
			// it, so a path ending in 12.jpg becomes 12s.jpg and one ending in 12s.jpg is kept; an
			// empty path is returned as it is.
			int dot_index = res.lastIndexOf(".");
			int s_index=res.lastIndexOf("s");
			if(s_index != dot_index-1){
				res=new StringBuilder(res.substring(0,dot_index)).append("s").append(res.substring(dot_index)).toString();
			}
		}
		return res;
	}
    protected static boolean hasFullImgUrl(String url){
    	boolean has=false;
    	if(url.toLowerCase().indexOf(HTTP)>-1 || url.toLowerCase().indexOf(HTTPS)>-1){
    		has=true;
    	}
    	return has;
    }
    protected static String getformatDate(String str_date) throws ParseException{
    	SimpleDateFormat s2d_f=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	SimpleDateFormat d2s_f=new SimpleDateFormat("yyyy-MM-dd");
    	// Only the date part of a "yyyy-MM-dd HH:mm:ss" value is kept; an empty or differently
    	// shaped string throws ParseException to the caller.
    	Date date=s2d_f.parse(str_date);
    	return d2s_f.format(date);
    }
    protected static String floatStr2IntegerStr(String floatStr){
    	try {
			int dot_index = floatStr.indexOf(".");
			if(dot_index>0){
				String temp=floatStr.substring(dot_index+1);
				// The fraction must parse as an int equal to 0, so "89.00" becomes "89"; "89.5",
				// text without a dot, or a dot at index 0 leave the input unchanged.
				int temp_int=Integer.parseInt(temp);
				if(temp_int==0){
					floatStr=floatStr.substring(0,dot_index);
				}
			}
		} catch (Exception e) {//说明是整数字符串，不需要处理
		}
		return floatStr;
    }
    protected static String formatPriceStr(String price){
    	try {
			float floatPrice = Float.parseFloat(price);
			// A price that parses to zero is replaced by the 面议 text; a price that does not parse
			// is kept as given.
			if(floatPrice==0.0f){
				price="面议";
			}
		} catch (Exception e) {
			Log.w(TAG, "price格式错误");
		}
    	return price;
    }
}
