/*
 * Each test starts a local HttpServer on a free port, points Requests at it with setHost, and sets
 * answer before invoking. The handler records each call's method, raw query and body, joined by
 * spaces, into calls. The first test checks that reserved characters are encoded, so a value stays
 * a single parameter in the URL and in the body. The second checks that builders trim padded
 * element text and group show times by date.
 */
package com.cinema.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cinema.model.Schedule;
import com.cinema.web.model.Request;
import com.cinema.web.payment.PaymentResponse;
import com.cinema.web.payment.PaymentResponseBuilder;
import com.cinema.web.province.ProvinceResponseBuilder;
import com.cinema.web.schedule.ScheduleResponse;
import com.cinema.web.schedule.ScheduleResponseBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * What every download rests on: how Communicator sends a Request and how the builders read the
 * answer, against a server of the test's own that records each call and answers with its XML.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicatorTest {

	private HttpServer server;
	private String answer;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port; server.getAddress gives the real one later.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", ex -> {
			// The raw, still encoded query and the body are logged, so an encoded value holds no
			// space. For a GET the body is empty, and split with limit -1 keeps it as the third
			// field.
			calls.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
					+ new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// answer is read on every call, so a test can change it between invokes.
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// The length is sent before the body, so the client reads a fixed-length response.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// Stops with no delay, so the next test starts from a fresh server.
		server.stop(0);
	}

	@Test
	public void getSendsItsEncodedValuesInTheUrlAndPostInTheBody() throws Exception {
		answer = "<provinceList/>";
		// The province builder parses both answers; the test only checks what was sent.
		Request get = request("_getProvincie");
		get.setParameter("istat_regione", "Rossi & Figli = 100%");
		Communicator.invoke(get, new ProvinceResponseBuilder());
		Request post = request("_setReservationTRM");
		post.setMethod("POST");
		post.setParameter("nominativo", "Rossi & Figli = 100%");
		Communicator.invoke(post, new ProvinceResponseBuilder());

		assertEquals(2, calls.size());
		String[] sent = calls.get(0).split(" ", -1);
		assertEquals("GET", sent[0]);
		// Decoding the raw query must give back the value with its & and = intact.
		assertEquals("istat_regione=Rossi & Figli = 100%", URLDecoder.decode(sent[1], "UTF-8"));
		// A single piece when split on & shows the & inside the value was encoded and did not
		// start a second parameter.
		assertEquals(1, sent[1].split("&").length);
		sent = calls.get(1).split(" ", -1);
		assertEquals("POST", sent[0]);
		// For a POST the parameters travel in the body, the third field.
		assertEquals("nominativo=Rossi & Figli = 100%", URLDecoder.decode(sent[2], "UTF-8"));
		assertEquals(1, sent[2].split("&").length);
	}

	@Test
	public void buildersReadAPaddedErrorFlagAndADateThatComesBack() {
		// The payment builder must accept whitespace and line breaks around the flag.
		answer = "<ResponsePayment>\n  <Error>\n    true\n  </Error>\n</ResponsePayment>";
		PaymentResponse payment = Communicator.invoke(request("executePayment"), new PaymentResponseBuilder());
		assertTrue(payment.getError());

		// hall 1 shows on both days, then hall 2 on the first day again
		answer = "<programmazioneList>"
				+ show("1", "15/12/2026", "18:00") + show("1", "16/12/2026", "20:00") + show("2", "15/12/2026", "21:30")
				+ "</programmazioneList>";
		ScheduleResponse programme = Communicator.invoke(request("_getProgrammazione"), new ScheduleResponseBuilder());
		// Three shows give two schedules, because hall 1 and hall 2 on the same date merge into
		// one.
		assertEquals(2, programme.getResults().size());
		// A day's times come in arrival order, across halls.
		assertEquals("18:00 21:30", times(programme.getResults().get(0)));
		assertEquals("20:00", times(programme.getResults().get(1)));
	}

	private Request request(String message) {
		Request request = new Request("WSC_Iphone.asmx", message);
		// Only the host changes; the service path and message name stay as given.
		request.setHost("127.0.0.1:" + server.getAddress().getPort());
		return request;
	}

	private static String show(String hall, String date, String time) {
		return "<film><iCodSala>" + hall + "</iCodSala><sDataSolare>" + date + "</sDataSolare><sOraInizio>" + time
				+ "</sOraInizio></film>";
	}

	private static String times(Schedule day) {
		List<String> times = new ArrayList<String>();
		// Joined with single spaces, so a whole day can be compared in one assertion.
		for (int i = 0; i < day.getTimeSchedule().size(); i++)
			times.add(day.getTimeScheduleAtIndex(i).getName());
		return String.join(" ", times);
	}
}
