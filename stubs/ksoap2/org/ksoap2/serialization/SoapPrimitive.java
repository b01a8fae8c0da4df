/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.SoapPrimitive), written for this app.
 */
package org.ksoap2.serialization;

/**
 * A text leaf read from a reply; toString() gives the text.
 */
public class SoapPrimitive {
	private final String namespace;
	private final String name;
	private final String value;

	/** namespace and name are the element's schema type (d:anyType when it has none). */
	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return value;
	}
}
