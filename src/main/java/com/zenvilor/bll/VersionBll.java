/*
 * Asks the server for the current version string through GetVersion and falls back to
 * AppInfo.appVersion when the reply is missing or cannot be parsed.
 */
package com.zenvilor.bll;

import com.zenvilor.util.AppInfo;
import com.zenvilor.util.WebService;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

public class VersionBll extends BaseBll{
	/**
	 * An IOException still propagates; only a null response, a null version or an
	 * XmlPullParserException produces the fallback.
	 */
	public static String getVersion() throws IOException {
		String methodName = "GetVersion";
		SoapObject response = null;
		String version = null;
		try {
			response=WebService.getSoapObject(NAMESPACE, URL, methodName, null);
			if (response != null) {
				version = ((SoapObject)response.getProperty(0)).getProperty("item").toString();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			version = AppInfo.appVersion;
			return version;
		}
		return version==null?AppInfo.appVersion:version;
	}
}
