/*
 * Stand-in for ksoap2 (org.ksoap2.transport.AndroidHttpTransport), written for this app.
 */
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Posts a SOAP envelope over HttpURLConnection (so the JVM's proxy settings apply) and reads
 * the reply into it.
 */
public class AndroidHttpTransport {
	private static final int TIMEOUT = 20 * 1000;

	private final String url;
	/** Set by the app; nothing is kept for it. */
	public boolean debug;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	/**
	 * Sends the envelope with the given SOAPAction and parses the reply into it. A reply with
	 * an HTTP error status is still parsed, since a SOAP Fault comes with status 500.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		XmlSerializer writer = new KXmlSerializer();
		writer.setOutput(buffer, "UTF-8");
		envelope.write(writer);
		writer.flush();
		byte[] request = buffer.toByteArray();

		byte[] response;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("SOAPAction", soapAction);
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setFixedLengthStreamingMode(request.length);
			OutputStream out = connection.getOutputStream();
			out.write(request);
			out.close();
			InputStream in;
			try {
				in = connection.getInputStream();
			} catch (IOException e) {
				in = connection.getErrorStream();
				if (in == null) {
					throw e;
				}
			}
			response = readAll(in);
		} finally {
			connection.disconnect();
		}

		XmlPullParser parser = new KXmlParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new ByteArrayInputStream(response), null);
		envelope.parse(parser);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int count;
			while ((count = in.read(chunk)) != -1) {
				bytes.write(chunk, 0, count);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}
}
