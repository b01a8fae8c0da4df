/*
 * Checks BaseBll's field readers against a SOAP reply parsed the way ksoap2 parses the app's
 * replies. reply() wraps the given fields in a Body, GetResponse and GetResult envelope, parses it
 * and returns the Result object. The test then reads each field through the BaseBll getters and
 * compares the strings, ints and URLs they produce.
 */
package com.zenvilor.bll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * BaseBll's readings of a reply's fields, read through the same parse path as WebService's replies.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseBllTest {

	@Test
	public void readsEachRuleOnce() throws Exception {
		SoapObject item = reply("<title/><price>120.00</price><size>90.5</size><floor>85.50</floor><zero>0.00</zero>"
				+ "<imgurl>upload/a.jpg</imgurl><thumb>http://img.example/upload/bs.jpg</thumb>"
				+ "<refreshtime>2025-11-09 21:42:00</refreshtime>");
		// 空元素读作 "anyType{}"
		assertEquals("", BaseBll.getString("title", item));
		// The same empty element also reads as 0 through getInt.
		assertEquals(0, BaseBll.getInt("title", item));
		// 小数部分为零才去掉，getInt 截断不四舍五入
		assertEquals("120", BaseBll.getString("price", item));
		assertEquals("90.5", BaseBll.getString("size", item));
		// 85.50 gives 85, so the fraction is dropped before any rounding.
		assertEquals(85, BaseBll.getInt("floor", item));
		// 相对路径加图片主机，缩略图在点前加 s，已有 s 的不变
		assertEquals("http://img.example/upload/a.jpg", BaseBll.getImagePath("imgurl", item));
		assertEquals("http://img.example/upload/as.jpg", BaseBll.getThumbImagePath("imgurl", item));
		assertEquals("http://img.example/upload/bs.jpg", BaseBll.getThumbImagePath("thumb", item));
		// A yyyy-MM-dd HH:mm:ss value keeps only its date part.
		assertEquals("2025-11-09", BaseBll.getformatDate(BaseBll.getString("refreshtime", item)));
		try {
			BaseBll.getformatDate("2025/11/09");
			fail("a date in another layout must throw");
		} catch (ParseException expected) {
		}
		// A price of 0.00 becomes the negotiable-price text. Other prices pass through as
		// getString gave them, so 120.00 stays 120.
		assertEquals("面议", BaseBll.formatPriceStr(BaseBll.getString("zero", item)));
		assertEquals("120", BaseBll.formatPriceStr(BaseBll.getString("price", item)));
	}

	/** Parses a .NET style reply whose Result holds the given fields and returns the Result. */
	private static SoapObject reply(String fields) throws Exception {
		String xml = "<soap:Envelope xmlns:soap=\"" + SoapEnvelope.ENV + "\"><soap:Body>"
				+ "<GetResponse xmlns=\"http://tempuri.org/\"><GetResult>" + fields + "</GetResult></GetResponse>"
				+ "</soap:Body></soap:Envelope>";
		XmlPullParser parser = new KXmlParser();
		// Namespace processing lets the envelope find Envelope and Body by the SOAP namespace
		// rather than by the soap prefix.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(xml.getBytes("UTF-8")), null);
		// VER11 matches SoapEnvelope.ENV, the namespace written into the XML above.
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.parse(parser);
		return (SoapObject) envelope.getResponse();
	}
}
