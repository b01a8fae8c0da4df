/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.MarshalBase64), written for this app.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.util.Base64;

/**
 * byte[] values as base64: written as d:base64Binary, read from d:base64Binary or c:base64.
 */
public class MarshalBase64 implements Marshal {

	public Object readInstance(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
		return Base64.decode(parser.nextText(), Base64.DEFAULT);
	}

	public void writeInstance(XmlSerializer writer, Object instance) throws IOException {
		writer.text(Base64.encodeToString((byte[]) instance, Base64.NO_WRAP));
	}

	public void register(SoapSerializationEnvelope envelope) {
		envelope.addMapping(SoapEnvelope.XSD, "base64Binary", byte[].class, this);
		envelope.addMapping(SoapEnvelope.ENC, "base64", byte[].class, this);
	}
}
