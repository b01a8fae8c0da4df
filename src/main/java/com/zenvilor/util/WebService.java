/*
 * Sends SOAP 1.1 requests through ksoap2 to the given URL, using namespace plus method name as the
 * SOAP action, and returns the parsed response body. The variants differ in how parameters are
 * added and whether a header carrying the service user name and password is attached. With
 * transport.debug on, ksoap2 keeps dumps of the request and response.
 */
package com.zenvilor.util;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.MarshalBase64;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

public class WebService {
	private static final String USERNAME = "YOUR_USERNAME";
	private static final String PASSWORD = "YOUR_PASSWORD";
	
	/**
	 * Sends no parameters and no header, and does not set dotNet. The cast throws
	 * ClassCastException when the service returns a primitive instead of an object.
	 */
	public static SoapObject getSoapObject(String namespace, String url, String methodName) throws IOException, XmlPullParserException {
		SoapObject rpc = new SoapObject(namespace, methodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		new MarshalBase64().register(envelope);
		AndroidHttpTransport transport = new AndroidHttpTransport(url);
		
		transport.debug = true;
		transport.call(namespace + methodName, envelope);
		
		return (SoapObject) envelope.getResponse();
	}

	/**
	 * Every map entry becomes a request property, in the map's iteration order. A null map sends
	 * the method with no parameters.
	 */
	public static SoapObject getSoapObject(String namespace, String url, String methodName, Map<String, Object> params) throws IOException, XmlPullParserException {
		SoapObject rpc = new SoapObject(namespace, methodName);
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String paraName : keySet) {
				rpc.addProperty(paraName, params.get(paraName));
			}
		}
		
		// SOAP header carrying the service credentials
		Element[] header = new Element[1];  
		// The credentials go in as two text child elements, CheckUserName and CheckPwd, under one
		// WebServiceSoaps element in the request namespace.
		header[0] = new Element().createElement(namespace, "WebServiceSoaps");  
		
		Element element = new Element().createElement(namespace, "CheckUserName");
		element.addChild(Node.TEXT, USERNAME);
		header[0].addChild(Node.ELEMENT, element);
		
		element = new Element().createElement(namespace, "CheckPwd");
		element.addChild(Node.TEXT, PASSWORD);
		header[0].addChild(Node.ELEMENT, element);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.headerOut = header;
		envelope.bodyOut = rpc;
		// Switches ksoap2 to the encoding it uses for .NET services.
		envelope.dotNet = true;
		new MarshalBase64().register(envelope);
		AndroidHttpTransport transport = new AndroidHttpTransport(url);
		
		transport.debug = true;
		transport.call(namespace + methodName, envelope);
		
		return (SoapObject)envelope.getResponse();
	}
	
	/**
	 * Reads only fixed search keys from params. The three numeric fields are parsed to int, so a
	 * missing key throws NullPointerException and a non-numeric value throws
	 * NumberFormatException. The string fields are passed as found, which may be null.
	 */
	public static SoapObject getSoapObject2(String namespace, String url, String methodName, Map<String, Object> params, String[] paramName) throws IOException, XmlPullParserException {
		SoapObject rpc = new SoapObject(namespace, methodName);
		if (params != null) {
			rpc.addProperty("HouseName", params.get("HouseName"));
			rpc.addProperty("PropertyType", params.get("PropertyType"));
			rpc.addProperty("AreaCode", params.get("AreaCode"));
			rpc.addProperty("HousePrice", params.get("HousePrice"));
			rpc.addProperty("WebsiteID", Integer.parseInt(params.get("WebsiteID").toString()));
			rpc.addProperty("PageSize", Integer.parseInt(params.get("PageSize").toString()));
			rpc.addProperty("CurrentPageIndex", Integer.parseInt(params.get("CurrentPageIndex").toString()));
		}
		
		// SOAP header carrying the service credentials
		Element[] header = new Element[1];  
		header[0] = new Element().createElement(namespace, "WebServiceSoaps");  
		
		Element element = new Element().createElement(namespace, "CheckUserName");
		element.addChild(Node.TEXT, USERNAME);
		header[0].addChild(Node.ELEMENT, element);
		
		element = new Element().createElement(namespace, "CheckPwd");
		element.addChild(Node.TEXT, PASSWORD);
		header[0].addChild(Node.ELEMENT, element);
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.headerOut = header;
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		new MarshalBase64().register(envelope);
		AndroidHttpTransport transport = new AndroidHttpTransport(url);
		
		transport.debug = true;
		transport.call(namespace + methodName, envelope);
		
		return (SoapObject)envelope.getResponse();
	}
	
	/**
	 * Returns the response as text rather than casting it, so a primitive result is handled as
	 * well as an object.
	 */
	public static String getTestSoapObject(String namespace, String url, String methodName) throws IOException, XmlPullParserException {
		SoapObject rpc = new SoapObject(namespace, methodName);
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.bodyOut = rpc;
		envelope.dotNet = true;
		new MarshalBase64().register(envelope);
		AndroidHttpTransport transport = new AndroidHttpTransport(url);
		
		transport.debug = true;
		transport.call(namespace + methodName, envelope);
		
		return envelope.getResponse().toString();
	}
}
