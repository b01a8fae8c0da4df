/*
 * Registers and logs in members through two SOAP calls that share one response shape. The response
 * is a Root node wrapping an Item node whose Return and UID fields are copied into a map keyed by
 * RES_STR and RES_UID.
 */
package com.zenvilor.bll;

import com.zenvilor.util.WebService;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class UserBll extends BaseBll{
	/**
	 * Public keys for the maps returned by registMember and login: RES_STR holds the server's
	 * Return text and RES_UID holds the UID.
	 */
	public static final int RES_STR = 0;		// 返回值0-->返回结果
	public static final int RES_UID = 1;		// 返回值1-->用户uid
	private static final String METHOD_REGISTER = "RegisterMember";	// 注册
	private static final String METHOD_LOGIN = "CheckMemberLogin";	// 登录

	/**
	 * 用户注册
	 * @param username 用户名
	 * @param password 密码
	 * @param email 邮箱
	 * @param phone 手机
	 * @return RES_STR--> 返回值<br/><br/>RES_UID--> uid
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static HashMap<Integer,String> registMember(String username, String password, String email, String phone) 
		throws IOException, XmlPullParserException{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Stays null unless the response, Root and Item all exist. A null result means there was
		// no usable reply, while the Return value carries the server's own outcome.
		HashMap<Integer,String> res_map = null;
		params.put("username", username);
		params.put("password", password);
		// Parameter names are sent exactly as written, with mixed capitalisation, and the
		// LinkedHashMap keeps this insertion order in the request.
		params.put("Email", email);
		params.put("Phone", phone);
		SoapObject response = WebService.getSoapObject(NAMESPACE, URL, METHOD_REGISTER, params);
		if(response!=null){
			response = getProperty("Root",response);
			if(response!=null){
				response = getProperty("Item",response);
				if(response!=null){
					res_map = new HashMap<Integer,String>();
					res_map.put(RES_STR, getString("Return",response));
					res_map.put(RES_UID, getString("UID", response));
				}
			}
		}
		return res_map;
	}
	
	/**
	 * 用户登录
	 * @param username 用户名
	 * @param password 密码
	 * @return RES_STR--> 返回值<br/><br/>RES_UID--> uid
	 * @throws IOException
	 * @throws XmlPullParserException
	 */
	public static HashMap<Integer,String> login(String username, String password) throws IOException, XmlPullParserException{
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		// Follows the same null rule as registMember: a map is built only when the response, Root
		// and Item are all present.
		HashMap<Integer,String> res_map = null;
		params.put("username", username);
		params.put("password", password);
		SoapObject response =  WebService.getSoapObject(NAMESPACE, URL, METHOD_LOGIN, params);
		if(response!=null){
			response = getProperty("Root",response);
			if(response!=null){
				response = getProperty("Item",response);
				if(response!=null){
					res_map = new HashMap<Integer,String>();
					res_map.put(RES_STR, getString("Return",response));
					res_map.put(RES_UID, getString("UID", response));
				}
			}
		}
		return res_map;
	}
}
