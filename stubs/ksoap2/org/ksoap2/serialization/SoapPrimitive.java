/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.SoapPrimitive), written for this app.
 */
package org.ksoap2.serialization;

/**
 * A text leaf read from a reply; toString() gives the text.
 */
public class SoapPrimitive {
	private final String value;

	/**
	 * Only the text is kept, while ksoap2's SoapPrimitive also carries a namespace and a type
	 * name.
	 */
	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
