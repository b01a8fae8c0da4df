/*
 * Stand-in for ksoap2 (org.ksoap2.serialization.MarshalBase64), written for this app.
 */
package org.ksoap2.serialization;

/**
 * byte[] values as base64. No call of this app sends or reads one, so registering adds nothing:
 * the envelope writes only strings and ints.
 */
public class MarshalBase64 {

	/**
	 * ksoap2 registers byte[] as base64Binary here.
	 */
	public void register(SoapSerializationEnvelope envelope) {
	}
}
