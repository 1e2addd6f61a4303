/*
 * Sends a Request over HTTP or HTTPS and turns the XML reply into a typed Response. invoke opens
 * the connection and, for POST, writes the form-encoded parameters as the body. It then passes the
 * reply stream to parse, which runs a SAX handler whose callbacks forward each element and
 * attribute to the caller's IResponseBuilder, acting on one Response that the builder created. The
 * HTTP status code and message are added to that response after parsing. A static block replaces
 * the default HTTPS socket factory once, when the class is first loaded.
 */
package com.cinema.web;

import com.cinema.util.SAXParser;
import com.cinema.web.model.Request;
import com.cinema.web.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Componente della comunicazione web con il server
 *
 */
public class Communicator {
	
	static {
		installTrustManager();
	}
	
	//installa la socket factory TLS con la validazione standard dei certificati
	private static void installTrustManager() {
		try {
			// If the TLS context cannot be set up, the error is ignored and the existing default
			// socket factory stays in place.
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {

		}
	}
	
	/**
	 * Joins the parameters as name=value pairs with '&', each value URL-encoded in UTF-8. For
	 * example, a=1 and b="x y" give "a=1&b=x+y", and no parameters give "".
	 */
	private static String serialize(Request request) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (String name : request.getParameterNames()) {
			if (sb.length()==0) {
				sb.append(name + "=" + URLEncoder.encode(String.valueOf(request.getParameterValue(name)), "UTF-8"));
			} else {
				sb.append("&" + name + "=" + URLEncoder.encode(String.valueOf(request.getParameterValue(name)), "UTF-8"));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Invoca una URL
	 */
	public static <T extends Response> T invoke(Request request, IResponseBuilder<T> builder) {
		try {
			URL url = new URL(request.getUrl());
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setConnectTimeout(5000);
			// Only POST sends a request body; any other method reads the reply directly.
			connection.setDoOutput("POST".equals(request.getMethod()));
			
			if ("POST".equals(request.getMethod())) {
				OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
				String message = serialize(request);
				out.write(message);
				out.close();
			}
			
			// HttpURLConnection throws here for error statuses, so those reach the caller as a
			// RuntimeException rather than as a parsed response.
			InputStream inputStream = connection.getInputStream();
			try {
				return parse(inputStream, builder, connection);
			} finally {
				inputStream.close();
				connection.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including parse errors passed up from parse, is logged and rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}
	
	private static <T extends Response> T parse(InputStream inputStream, IResponseBuilder<T> builder, URLConnection connection) {
		ResponseSAXHandler<T> handler = new ResponseSAXHandler<T>();
		handler.setBuilder(builder);
		
		SAXParser parser = new SAXParser(handler);
		
		try {
			parser.parse(inputStream);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		
		HttpURLConnection httpConnection = (HttpURLConnection)connection;
		// A failure to read the status is only logged, and the parsed response is still returned
		// without a code or message.
		try {
			handler.response.setResponseCode(httpConnection.getResponseCode());
			handler.response.setResponseMessage(httpConnection.getResponseMessage());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return handler.response;
	}
	
	private static class ResponseSAXHandler<T extends Response> extends BaseSAXHandler {

		private T response = null;
	
		private IResponseBuilder<T> builder = null;
		
		public void setBuilder(IResponseBuilder<T> builder) {
			this.builder = builder;
			// setBuilder must run before parsing: it creates the one response that all callbacks
			// fill in, and without it the builder is null.
			this.response = this.builder.create();
		}
		
		@Override
		protected void onStartElement(String path, String name) {
			this.builder.onStartElement(path, name, this.response);
		}

		@Override
		protected void onAttribute(String path, String name, String value) {
			this.builder.onAttribute(path, name, value, this.response);
		}
		
		@Override
		protected void onEndElement(String path, String name, String text) {
			this.builder.onEndElement(path, name,text, this.response);
		}
		
	}

}
