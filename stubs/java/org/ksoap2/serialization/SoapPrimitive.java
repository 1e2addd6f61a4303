/*
 * Small SOAP client used in place of the ksoap2 library: a text-only element of a reply. Its
 * toString() is the element's text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String value;

	/**
	 * ksoap2's constructor is public and also takes namespace and name; this one takes only the
	 * text.
	 */
	SoapPrimitive(String value) {
		this.value = value != null ? value : "";
	}

	public String toString() {
		return value;
	}
}
