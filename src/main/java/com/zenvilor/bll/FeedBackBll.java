/*
 * Sends the user's feedback text to the UserFeedback service and returns the Return field of the
 * reply's first item, or an empty string when anything goes wrong.
 */
package com.zenvilor.bll;

import android.util.Log;

import com.zenvilor.util.WebService;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class FeedBackBll extends BaseBll {
	/**
	 * 上传用户的意见
	 * @param feedBackMessage 用户意见
	 * @return 接口返回的结果，出错时为空串
	 */
	public static String uploadFeedBackMessage(String feedBackMessage){
		String res="";
		// 方法名
		String methodName = "UserFeedback";
		// 参数列表
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("msg", feedBackMessage);
	
		// 调用接口
		SoapObject rootAll;
		// A null reply throws NullPointerException at getProperty, which the last catch logs like
		// any other data error, so the method does not throw.
		try {
			rootAll = WebService.getSoapObject(NAMESPACE, URL, methodName, params);
		// 处理返回数据
			SoapObject root=(SoapObject)rootAll.getProperty(0);//长度=1
			SoapObject item_obj=(SoapObject) root.getProperty(0);
			res=BaseBll.getString("Return", item_obj);
		} catch (IOException e) {
			Log.i(BaseBll.TAG, "网络异常");
		} catch (XmlPullParserException e) {
			Log.i(BaseBll.TAG, "xml解析异常");
		}catch (Exception e){
			Log.i(BaseBll.TAG, "数据异常");
		}
		return res;
	}
}
