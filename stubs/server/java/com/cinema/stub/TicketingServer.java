// Replacement of the ticketing web service, the payment gateway and the trailer feed for tests and
// the start command: one HTTP server on 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443 (key
// from the PKCS12 keystore named by -Dtls.keystore / -Dtls.pass), both routing by path to
// BoxOffice (/iphone/WSC_Iphone.asmx), PaymentGateway (/iphone/WSC_Payment_SSB.asmx) and
// TrailerFeed (/v3.1/cinema/..., /files/...). Their state lives in memory, seeded from the data
// file stubs/data/cinema.xml (or -Dstub.data). The code's host names reach them through
// -Djdk.net.hosts.file=stubs/hosts.
package com.cinema.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class TicketingServer {

	/** One request: its path and its parameters (query string and form body, neither URL-encoded by the app). */
	record Call(String method, String path, Map<String, String> params, String contentType, String soapAction, String body) {
		/** A parameter the operation needs; a missing one fails the call as the web service does. */
		String param(String name) {
			String v = params.get(name);
			if (v == null)
				throw new IllegalArgumentException("Missing parameter: " + name);
			return v.trim();
		}
	}

	/** One answer. */
	record Reply(int status, String type, byte[] body) {
		static Reply xml(Object xml) {
			return new Reply(200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
		}
		static Reply text(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService pool;
	private static volatile CinemaData data;

	private TicketingServer() {}

	/**
	 * The copy of this class that owns the servers. Each Robolectric sandbox loads its own copy of
	 * the test classes; those copies hand every call to the copy of the class loader above them,
	 * so there is one set of servers and one state per JVM.
	 */
	private static final Class<?> OWNER = owner();

	private static Class<?> owner() {
		ClassLoader parent = TicketingServer.class.getClassLoader().getParent();
		try {
			return parent == null ? TicketingServer.class : Class.forName(TicketingServer.class.getName(), true, parent);
		} catch (ClassNotFoundException e) {
			return TicketingServer.class;
		}
	}

	/** Runs the public method on the owning copy; false when this copy is the owner. */
	private static boolean delegated(String method, Class<?>[] types, Object... args) {
		if (OWNER == TicketingServer.class)
			return false;
		try {
			OWNER.getMethod(method, types).invoke(null, args);
			return true;
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts both servers unless they are running, and (re)seeds the state from the data file. */
	public static synchronized void start() {
		if (delegated("start", new Class<?>[0]))
			return;
		reset();
		if (http != null)
			return;
		try {
			SSLContext tls = tls();
			InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
			pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "ticketing-stub");
				t.setDaemon(true);
				return t;
			});
			http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
			https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
			https.setHttpsConfigurator(new HttpsConfigurator(tls));
			for (HttpServer server : new HttpServer[] {http, https}) {
				server.createContext("/", TicketingServer::handle);
				server.setExecutor(pool);
				server.start();
			}
		} catch (Exception e) {
			stop();
			throw new IllegalStateException("ticketing stub cannot start on 127.0.0.1:80/443", e);
		}
	}

	/** Stops both servers; start() brings them back. */
	public static synchronized void stop() {
		if (delegated("stop", new Class<?>[0]))
			return;
		if (http != null)
			http.stop(0);
		if (https != null)
			https.stop(0);
		if (pool != null)
			pool.shutdownNow();
		http = null;
		https = null;
		pool = null;
	}

	/** Reseeds the state from the data file: no bookings, holds or orders, and unpaid. */
	public static void reset() {
		if (delegated("reset", new Class<?>[0]))
			return;
		data = new CinemaData(CinemaData.dataFile());
	}

	/** Switches the billing stand-ins (executePayment, the Cinecard purchase) to paid or unpaid. */
	public static void setPaid(boolean paid) {
		if (delegated("setPaid", new Class<?>[] {boolean.class}, paid))
			return;
		data().paid = paid;
	}

	static CinemaData data() {
		if (data == null) {
			synchronized (TicketingServer.class) {
				if (data == null)
					reset();
			}
		}
		return data;
	}

	private static SSLContext tls() throws Exception {
		String file = System.getProperty("tls.keystore");
		if (file == null)
			throw new IllegalStateException("-Dtls.keystore (PKCS12) is not set");
		char[] pass = System.getProperty("tls.pass", "").toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(file)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			Reply reply;
			try {
				reply = route(call(ex));
				if (reply == null)
					reply = Reply.text(404, "Unknown operation: " + ex.getRequestURI());
			} catch (IllegalArgumentException e) {
				reply = Reply.text(500, e.getMessage());
			} catch (Exception e) {
				e.printStackTrace();
				reply = Reply.text(500, e.toString());
			}
			ex.getResponseHeaders().set("Content-Type", reply.type());
			ex.sendResponseHeaders(reply.status(), reply.body().length == 0 ? -1 : reply.body().length);
			if (reply.body().length > 0)
				ex.getResponseBody().write(reply.body());
		} finally {
			ex.close();
		}
	}

	private static Reply route(Call call) throws Exception {
		String path = call.path();
		CinemaData d = data();
		if (path.startsWith("/iphone/WSC_Iphone.asmx/"))
			return BoxOffice.call(d, path.substring("/iphone/WSC_Iphone.asmx/".length()), call);
		if (path.equals("/iphone/WSC_Iphone.asmx") && "POST".equals(call.method()))
			return BoxOffice.soap(d, call);
		if (path.startsWith("/iphone/WSC_Payment_SSB.asmx/"))
			return PaymentGateway.call(d, path.substring("/iphone/WSC_Payment_SSB.asmx/".length()), call);
		if (path.startsWith("/v3.1/cinema/"))
			return TrailerFeed.feed(d, path.substring("/v3.1/cinema/".length()).split("/", -1)[0]);
		if (path.startsWith("/files/"))
			return TrailerFeed.file(d, path.substring("/files/".length()));
		return null;
	}

	private static Call call(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> params = new LinkedHashMap<>();
		form(ex.getRequestURI().getRawQuery(), params);
		if (type == null || !type.contains("xml"))
			form(body, params);
		return new Call(ex.getRequestMethod(), ex.getRequestURI().getRawPath(), params, type,
				ex.getRequestHeaders().getFirst("SOAPAction"), body);
	}

	/** Reads "a=1&b=2" pairs: split on '&' and the first '='; '+' is a space and %XX a byte. */
	private static void form(String s, Map<String, String> into) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		if (s.indexOf('%') < 0)
			return s.replace('+', ' ');
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+') {
				out.write(' ');
			} else {
				out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}
}
