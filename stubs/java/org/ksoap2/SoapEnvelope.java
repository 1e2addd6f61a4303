/*
 * Small SOAP client used in place of the ksoap2 library: the base of an envelope, with the two
 * SOAP versions, the parsed reply (bodyIn), and the writing and reading that a transport asks of
 * it.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * ksoap2's envelope writes to an XmlSerializer and parses from an XmlPullParser; this one writes
 * and parses raw byte streams.
 */
public abstract class SoapEnvelope {

	/** SOAP 1.1: envelope namespace http://schemas.xmlsoap.org/soap/envelope/. */
	public static final int VER11 = 110;
	/** SOAP 1.2: envelope namespace http://www.w3.org/2003/05/soap-envelope. */
	public static final int VER12 = 120;

	/** The SOAP version, VER11 or VER12. */
	public final int version;

	/**
	 * The content of the reply's Body after a call: the first element of the body, or the
	 * SoapFault it held.
	 */
	public Object bodyIn;

	protected SoapEnvelope(int version) {
		this.version = version;
	}

	/** The envelope namespace of this version. */
	protected String envelopeNamespace() {
		return version == VER12 ? "http://www.w3.org/2003/05/soap-envelope"
				: "http://schemas.xmlsoap.org/soap/envelope/";
	}

	/** Writes the request envelope, UTF-8 encoded. */
	public abstract void write(OutputStream out) throws IOException;

	/**
	 * Reads a reply envelope into bodyIn. A Fault in the body is kept in bodyIn and thrown as a
	 * SoapFault.
	 */
	public abstract void parse(InputStream in) throws IOException, XmlPullParserException;
}
