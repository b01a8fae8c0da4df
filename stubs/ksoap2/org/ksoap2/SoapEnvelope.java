/*
 * Stand-in for ksoap2 (org.ksoap2.SoapEnvelope), written for this app: only SOAP 1.1, only what
 * com.zenvilor.util.WebService uses.
 */
package org.ksoap2;

import java.io.IOException;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * A SOAP 1.1 envelope: writes the header elements and the body, and reads a reply back into
 * bodyIn (the body's first element, or a SoapFault).
 */
public abstract class SoapEnvelope {
	/** SOAP 1.1, the only version this stand-in writes. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** The body to send. */
	public Object bodyOut;
	/** The body read from the reply: its first element, or a SoapFault. */
	public Object bodyIn;
	/** Header elements to send, or null for no header. */
	public Element[] headerOut;

	public SoapEnvelope(int version) {
		// Any version other than VER11 throws here, while ksoap2 also accepts SOAP 1.0 and 1.2
		// (VER10 and VER12).
		if (version != VER11) {
			throw new IllegalArgumentException("only SOAP 1.1 (VER11) is supported: " + version);
		}
	}

	/** Writes the whole envelope with the prefixes i, d, c and v. */
	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("i", XSI);
		writer.setPrefix("d", XSD);
		writer.setPrefix("c", ENC);
		writer.setPrefix("v", ENV);
		writer.startTag(ENV, "Envelope");
		if (headerOut != null) {
			writer.startTag(ENV, "Header");
			for (Element element : headerOut) {
				element.write(writer);
			}
			writer.endTag(ENV, "Header");
		}
		writer.startTag(ENV, "Body");
		writeBody(writer);
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	/** Reads a reply; the header is skipped, a Fault becomes a SoapFault in bodyIn. */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if (ENV.equals(parser.getNamespace()) && "Header".equals(parser.getName())) {
			// The whole header is skipped and nothing is kept from it, where ksoap2 reads the
			// reply's header elements into headerIn.
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
				SoapFault fault = new SoapFault();
				fault.parse(parser);
				bodyIn = fault;
			} else {
				bodyIn = parseBody(parser);
			}
			parser.nextTag();
		}
		parser.require(XmlPullParser.END_TAG, ENV, "Body");
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, ENV, "Envelope");
	}

	/** Writes bodyOut inside the Body element. */
	protected abstract void writeBody(XmlSerializer writer) throws IOException;

	/** Reads the element at the parser (a start tag) and leaves the parser on its end tag. */
	protected abstract Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;

	/** Skips the element at the parser (a start tag), leaving the parser on its end tag. */
	protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", parser, null);
			}
		}
	}
}
