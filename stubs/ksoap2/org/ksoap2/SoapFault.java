/*
 * Stand-in for ksoap2 (org.ksoap2.SoapFault), written for this app.
 */
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A SOAP 1.1 Fault read from a reply; the message is the faultstring.
 */
public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;

	/** Reads the Fault element at the parser; detail and faultactor are skipped. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, SoapEnvelope.ENV, "Fault");
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if ("faultcode".equals(name)) {
				faultcode = parser.nextText();
			} else if ("faultstring".equals(name)) {
				faultstring = parser.nextText();
			} else {
				// ksoap2 keeps faultactor and the detail element in fields, but here both are
				// skipped.
				SoapEnvelope.skip(parser);
			}
		}
		parser.require(XmlPullParser.END_TAG, SoapEnvelope.ENV, "Fault");
	}

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring + "'";
	}
}
