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
		String Msg="";
		try {
			/* 解析服务器响应数据 */
			SoapObject response = WebService.getSoapObject("http://tempuri.org/","http://api.example/webservice/appesf.asmx", methodName, params);
			response = (SoapObject)response.getProperty(0);
			Msg = getString("Msg",response);
		} catch (IOException e) {
			Log.i("BLL_LOG", "网络异常");
		} catch (XmlPullParserException e) {
			Log.i("BLL_LOG", "xml解析异常");
		} catch(Exception e){
			Log.i("BLL_LOG", "数据异常");
		}
		return Msg;
	}
}
