/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.SoapObject), written for this app.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/**
 * An element with named child properties, kept in insertion (document) order. Sent as the body
 * of a request; read back for every element of a reply that has child elements or is empty.
 * Objects read back are named after their schema type, "anyType" when the reply gives none.
 */
public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<String> propertyNames = new ArrayList<String>();
	private final List<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	/** Adds a property; the value may be null. Returns this object. */
	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/** Returns the first property with this name; throws RuntimeException when there is none. */
	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("illegal property: " + name);
		}
		return propertyValues.get(index);
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	/** name{k=v; k2=v2; }, e.g. "anyType{}" for an empty element. */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyValues.size(); i++) {
			builder.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return builder.append('}').toString();
	}
}
