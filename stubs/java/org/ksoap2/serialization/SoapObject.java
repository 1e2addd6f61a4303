/*
 * Small SOAP client used in place of the ksoap2 library: an element with named, ordered
 * properties. A request's operation is one (its properties become the parameters); in a reply an
 * element with child elements becomes one, each child a property (a nested SoapObject, or a
 * SoapPrimitive when it holds only text).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	private final String namespace;
	private final String name;
	private final ArrayList<String> propertyNames = new ArrayList<String>();
	private final ArrayList<Object> propertyValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	/** Adds a property at the end; the value is written as its toString(), or as nil when null. */
	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	/** The first property of that name; a RuntimeException when there is none. */
	public Object getProperty(String name) {
		int index = propertyNames.indexOf(name);
		if (index < 0) {
			throw new RuntimeException("No property " + name + " in " + this.name);
		}
		return propertyValues.get(index);
	}

	/**
	 * ksoap2's SoapObject offers these publicly as getNamespace, getName and getPropertyCount;
	 * here they are package-private.
	 */
	String namespace() {
		return namespace;
	}

	String name() {
		return name;
	}

	int propertyCount() {
		return propertyNames.size();
	}

	String propertyName(int index) {
		return propertyNames.get(index);
	}

	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < propertyNames.size(); i++) {
			sb.append(propertyNames.get(i)).append('=').append(propertyValues.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
