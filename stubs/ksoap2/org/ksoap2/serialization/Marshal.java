/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.Marshal), written for this app.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes the values of one XML schema type that the envelope does not know itself.
 */
public interface Marshal {
	/** Reads the value of the element at the parser (a start tag), leaving the parser on its end tag. */
	Object readInstance(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException;

	/** Writes the value as the content of the element already started. */
	void writeInstance(XmlSerializer writer, Object instance) throws IOException;

	/** Adds this marshal's types to the envelope. */
	void register(SoapSerializationEnvelope envelope);
}
