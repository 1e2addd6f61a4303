/*
 * Small SOAP client used in place of the ksoap2 library: posts an envelope over HTTP or HTTPS
 * (the JVM's own trust) and reads the reply into it.
 *
 * SOAP 1.1 sends Content-Type "text/xml; charset=utf-8" and the header SOAPAction: "<action>";
 * SOAP 1.2 sends Content-Type "application/soap+xml; charset=utf-8; action="<action>"".
 * A SOAP Fault in the reply is thrown as org.ksoap2.SoapFault (an IOException); an HTTP error
 * status without one as an IOException; a reply that is not a SOAP envelope as an
 * XmlPullParserException.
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
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {

	private static final int DEFAULT_TIMEOUT = 20000;

	private final String url;
	private final int timeout;

	/** When set, an HTTP error names the reply's text too. */
	public boolean debug;

	public HttpTransportSE(String url) {
		this(url, DEFAULT_TIMEOUT);
	}

	/** timeout: connect and read timeout in milliseconds. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		envelope.write(buffer);
		byte[] request = buffer.toByteArray();
		if (soapAction == null) {
			soapAction = "";
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			if (envelope.version == SoapEnvelope.VER12) {
				connection.setRequestProperty("Content-Type",
						"application/soap+xml; charset=utf-8; action=\"" + soapAction + "\"");
			} else {
				connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			}
			connection.setFixedLengthStreamingMode(request.length);

			OutputStream out = connection.getOutputStream();
			try {
				out.write(request);
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			byte[] reply = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());

			if (status < 200 || status >= 300) {
				if (reply.length > 0) {
					try {
						envelope.parse(new ByteArrayInputStream(reply));
					} catch (SoapFault fault) {
						throw fault;
					} catch (IOException e) {
						// Not a SOAP reply: reported by status below.
					} catch (XmlPullParserException e) {
						// Not a SOAP reply: reported by status below.
					}
				}
				String message = "HTTP " + status + " from " + url;
				// In this stub, debug only adds the reply text to this error message; ksoap2
				// instead keeps the request and reply text in requestDump and responseDump, which
				// this class does not have.
				if (debug && reply.length > 0) {
					message += ": " + new String(reply, "UTF-8");
				}
				throw new IOException(message);
			}
			envelope.parse(new ByteArrayInputStream(reply));
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		try {
			byte[] chunk = new byte[4096];
			int n;
			while ((n = in.read(chunk)) != -1) {
				out.write(chunk, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
