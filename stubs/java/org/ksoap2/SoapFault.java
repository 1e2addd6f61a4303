/*
 * Small SOAP client used in place of the ksoap2 library: the error thrown when the reply's Body
 * holds a SOAP Fault. Its message is the fault's text (faultstring, or Reason/Text in SOAP 1.2).
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {

	private static final long serialVersionUID = 1L;

	public SoapFault(String faultcode, String faultstring) {
		// ksoap2 keeps faultcode and faultstring as fields; here only this message remains.
		super(faultstring != null && faultstring.length() > 0 ? faultstring : faultcode);
	}
}
