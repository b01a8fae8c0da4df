/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.SoapSerializationEnvelope), written for this app.
 */
package org.ksoap2.serialization;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Writes a SoapObject body with typed properties (i:type="d:int" and so on) and reads the reply
 * into SoapObjects and SoapPrimitives.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET style: the body's child elements take the method's namespace as default namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/**
	 * Returns the first child of the reply's body element (the method's Result), or null when
	 * it has none. A Fault in the reply is thrown.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject body = (SoapObject) bodyIn;
		return body == null || body.getPropertyCount() == 0 ? null : body.getProperty(0);
	}

	@Override
	protected void writeBody(XmlSerializer writer) throws IOException {
		SoapObject body = (SoapObject) bodyOut;
		String namespace = dotNet ? "" : body.getNamespace();
		writer.startTag(namespace, body.getName());
		if (dotNet) {
			writer.attribute(null, "xmlns", body.getNamespace());
		}
		writer.attribute(null, "id", "o0");
		writer.attribute(ENC, "root", "1");
		for (int i = 0; i < body.getPropertyCount(); i++) {
			writeProperty(writer, body.getPropertyName(i), body.getProperty(i));
		}
		writer.endTag(namespace, body.getName());
	}

	/** The app's parameters are Strings and ints. */
	private void writeProperty(XmlSerializer writer, String name, Object value) throws IOException {
		writer.startTag(null, name);
		if (value == null) {
			writer.attribute(XSI, "null", "true");
		} else {
			// Only an Integer is typed d:int, and every other value is written as its toString()
			// text typed d:string, including a Long, a Boolean or a nested SoapObject. ksoap2
			// gives each of these its own type or writes out its properties.
			String type = value instanceof Integer ? "int" : "string";
			writer.attribute(XSI, "type", writer.getPrefix(XSD, true) + ":" + type);
			writer.text(value.toString());
		}
		writer.endTag(null, name);
	}

	@Override
	protected Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
		return readElement(parser);
	}

	/**
	 * Reads the element at the parser: null for i:null/i:nil, a SoapObject when it has child
	 * elements or is empty, otherwise a SoapPrimitive.
	 */
	private Object readElement(XmlPullParser parser) throws IOException, XmlPullParserException {
		if ("true".equals(parser.getAttributeValue(XSI, "null")) || "true".equals(parser.getAttributeValue(XSI, "nil"))) {
			skip(parser);
			return null;
		}
		String typeNamespace = XSD;
		String typeName = "anyType";
		String type = parser.getAttributeValue(XSI, "type");
		if (type != null) {
			int colon = type.indexOf(':');
			typeName = type.substring(colon + 1);
			typeNamespace = parser.getNamespace(colon < 0 ? "" : type.substring(0, colon));
		}
		SoapObject object = null;
		StringBuilder text = null;
		int event;
		// href references to multiRef elements are not resolved here, unlike in ksoap2.
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(typeNamespace, typeName);
				}
				String name = parser.getName();
				object.addProperty(name, readElement(parser));
			} else if (event == XmlPullParser.TEXT) {
				text = (text == null ? new StringBuilder() : text).append(parser.getText());
			}
		}
		if (object == null && text != null) {
			return new SoapPrimitive(text.toString());
		}
		return object != null ? object : new SoapObject(typeNamespace, typeName);
	}
}
