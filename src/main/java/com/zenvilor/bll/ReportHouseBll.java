/*
 * Sends a listing error report through the ListingsReport SOAP call and returns the server's Msg
 * text; it never throws.
 */
package com.zenvilor.bll;

import android.util.Log;

import com.zenvilor.util.WebService;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class ReportHouseBll extends BaseBll {
	/**
	 * 向服务器发送“报错”信息
	 */
	public static String ReportHouse(int saleid,int typeid ,String tel, String contents){
		/* 向服务器请求参数封装 */
		String methodName = "ListingsReport";
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("SaleID", saleid);
		params.put("typeId", typeid);
		params.put("Tel", tel);
		params.put("Contents", contents);
		// Msg stays empty on any failure, including a null response, which fails at getProperty
		// and falls into the generic catch. Callers therefore get an empty string both for
		// failures and for an empty server message.
		String Msg="";
		try {
			/* 解析服务器响应数据 */
			SoapObject response = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
			response = (SoapObject)response.getProperty(0);
			Msg = getString("Msg",response);
		} catch (IOException e) {
			Log.i(TAG, "网络异常");
		} catch (XmlPullParserException e) {
			Log.i(TAG, "xml解析异常");
		} catch(Exception e){
			Log.i(TAG, "数据异常");
		}
		return Msg;
	}
}
