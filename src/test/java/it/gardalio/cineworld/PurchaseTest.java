/*
 * Runs the Acquista path of one show under Robolectric against the stub ticketing server. It
 * covers the seat map, the Cinecard form, and the credit-card screen with its form checks, refused
 * and accepted payments, and the holding and release of seats. openMap, selectSeats and payByCard
 * walk the screens in order. They leave in fields the map, the intent that started the card screen
 * and that screen's controller. seatStatus reads each seat's state straight from the server, so
 * tests check what the app held, sold or released there. alert waits past spinners and list
 * dialogs to the next message. Some tests steer the server directly: TicketingServer.setPaid, a
 * hold from another session, or a stopped server with a bare listener in its place.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cinema.model.Property;
import com.cinema.stub.TicketingServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Acquista on CORSA CONTRO IL TEMPO at CINEWORLD CAGLIARI today at 20:00 (show 300201, the 8 x 6
 * hall "piccola": NORMALE rows A-E at 6.50, VIP row F at 9.00 or 7.00), paid with a Cinecard or a
 * credit card.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

	/**
	 * 6.50 for A1 plus 7.00 for F3 at RIDOTTO VIP, formatted the way the screens show it.
	 */
	private static final String EURO_13_50 = NumberFormat.getCurrencyInstance(Locale.ITALY).format(13.5);

	private MappaActivity map;

	/**
	 * The intent that started the card screen, kept so its result can be handed back to the map.
	 */
	private Intent started;

	/**
	 * Lets a test take the card screen through pause, stop and restart.
	 */
	private ActivityController<CreditCardActivity> ccController;

	@Before
	public void setUp() {
		TicketingServer.start();
	}

	@Test
	public void cinecardSendsNumberAndPinAndShowsTheUnpaidAnswer() {
		openMap("Cinecard");
		// Column 3 of row 6 is F3, in the VIP row.
		tap(3, 6);
		assertEquals("F3", text(map, R.id.mappaScreen_txtPosti));
		// With Cinecard the map shows a zero total even with a seat selected.
		assertEquals(NumberFormat.getCurrencyInstance(Locale.ITALY).format(0), text(map, R.id.mappaScreen_txtPrice));
		map.findViewById(R.id.mappaScreen_btn_conferma).performClick();
		PrenCineCardActivity card = Screens.next(map, PrenCineCardActivity.class);
		assertEquals("ACQUISTA", text(card, R.id.prenCinecard_title));
		View ok = card.findViewById(R.id.cinecard_button);
		// OK stays disabled until both the card number and the PIN are filled in.
		assertFalse(ok.isEnabled());
		((EditText) card.findViewById(R.id.cinecard_field1)).setText("7001234567");
		((EditText) card.findViewById(R.id.cinecard_field2)).setText("4321");
		ok.performClick();

		AlertDialog answer = alert();
		assertEquals("Attenzione", shadowOf(answer).getTitle().toString());
		assertEquals("Pagamento con Cinecard non autorizzato: la tessera 7001234567 non ha credito sufficiente.",
				shadowOf(answer).getMessage().toString());
		// The refused Cinecard payment leaves F3 free on the server.
		assertEquals(0, seatStatus("F3"));
		answer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(card).getResultCode());
	}

	@Test
	public void refusedCardPaymentShowsTheCardErrorAndReleasesTheSeats() {
		CreditCardActivity cc = payByCard();
		assertEquals("A1 - F3", text(map, R.id.mappaScreen_txtPosti));
		assertEquals(EURO_13_50, text(map, R.id.mappaScreen_txtPrice));
		// Opening the card screen has already held both seats. A status of 2 for each gives "22".
		assertEquals("22", seatStatus("A1") + "" + seatStatus("F3"));
		Spinner cards = (Spinner) cc.findViewById(R.id.ccScreen_CCtype);
		assertEquals(3, cards.getAdapter().getCount());
		assertEquals("Visa", cards.getAdapter().getItem(0).toString());
		assertEquals("American Express", cards.getAdapter().getItem(2).toString());
		// No card type is preselected.
		assertEquals(AdapterView.INVALID_POSITION, cards.getSelectedItemPosition());

		fill(cc, "4111111111111111", "123", "Mario Rossi", "mario@example.it");
		cards.setSelection(0);
		cc.findViewById(R.id.ccScreen_button).performClick();
		assertEquals("Pagamento con carta di credito non riuscito. Verifica i dati della carta e riprova.",
				shadowOf(alert()).getMessage().toString());
		// The refusal releases the held seats in the background, so the wait runs until both read
		// 0.
		Screens.idleUntil("seats released", () -> seatStatus("A1") + seatStatus("F3") == 0);

		cc.finish();
		// The card screen was built by a controller, so its result is handed to the map by hand.
		// The map then reloads and clears its selection.
		shadowOf(map).receiveResult(started, shadowOf(cc).getResultCode(), shadowOf(cc).getResultIntent());
		Screens.idleUntil("map reloaded", () -> text(map, R.id.mappaScreen_txtPosti).isEmpty());
		draw(map);
		// A1 is free again and can be selected anew.
		tap(1, 1);
		assertEquals("A1", text(map, R.id.mappaScreen_txtPosti));
	}

	@Test
	public void okIsEnabledOnlyForACompleteValidCardForm() {
		CreditCardActivity cc = payByCard();
		View ok = cc.findViewById(R.id.ccScreen_button);
		assertFalse(ok.isEnabled());
		fill(cc, "4111111111111111", "123", "Mario Rossi", "mario@example.it");
		// With every field valid but no card type chosen, OK is still disabled.
		assertFalse("no card type chosen", ok.isEnabled());
		((Spinner) cc.findViewById(R.id.ccScreen_CCtype)).setSelection(0);
		// Idling runs the work the selection posts on the main looper before OK is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ok.isEnabled());
		// Each form breaks one field: a 15-digit number, a 2-digit CVV, a short name, an e-mail
		// with no dot after the at sign, and one with no at sign.
		String[][] bad = { { "411111111111111", "123", "Mario Rossi", "mario@example.it" },
				{ "4111111111111111", "12", "Mario Rossi", "mario@example.it" },
				{ "4111111111111111", "123", "Mo", "mario@example.it" },
				{ "4111111111111111", "123", "Mario Rossi", "mario@example" },
				{ "4111111111111111", "123", "Mario Rossi", "mario.example.it" } };
		for (String[] form : bad) {
			fill(cc, form[0], form[1], form[2], form[3]);
			// The card type stays selected throughout, so each failure comes from the one changed
			// field.
			assertFalse(String.join(" ", form), ok.isEnabled());
		}
	}

	@Test
	public void paidRetryHoldsTheSeatsAgainAndShowsTheConfirmation() {
		CreditCardActivity cc = payByCard();
		fill(cc, "4111111111111111", "123", "Mario Rossi", "mario@example.it");
		((Spinner) cc.findViewById(R.id.ccScreen_CCtype)).setSelection(0);
		cc.findViewById(R.id.ccScreen_button).performClick();
		alert();
		// The first attempt is refused and, as in the refusal test, the seats are released.
		Screens.idleUntil("seats released", () -> seatStatus("A1") + seatStatus("F3") == 0);
		// The stub now accepts payment. The retry on the same screen has to hold the seats again
		// before paying.
		TicketingServer.setPaid(true);
		cc.findViewById(R.id.ccScreen_button).performClick();
		Screens.idleUntil("confirmation", () -> cc.findViewById(R.id.ccConfirm_screen).isShown());
		assertFalse(cc.findViewById(R.id.ccPay_screen).isShown());
		assertEquals("CINEWORLD CAGLIARI", text(cc, R.id.ccConfirm_ccValueCinema));
		assertEquals("CORSA CONTRO IL TEMPO", text(cc, R.id.ccConfirm_ccValueFilm));
		assertEquals(new SimpleDateFormat("dd MMMM yyyy", Locale.ITALY).format(new Date()).toUpperCase(),
				text(cc, R.id.ccConfirm_ccValueData));
		assertEquals("20:00", text(cc, R.id.ccConfirm_ccValueOra));
		assertEquals("2", text(cc, R.id.ccConfirm_ccValuePosti));
		assertEquals("A1 F3", text(cc, R.id.ccConfirm_ccValuePoltrone));
		assertEquals(EURO_13_50, text(cc, R.id.ccConfirm_ccValueImporto));
		// After payment both seats are sold on the server.
		assertEquals("11", seatStatus("A1") + "" + seatStatus("F3"));

		// back from another app, the confirmation keeps its background
		ccController.pause().stop().restart().start().resume();
		// After a full pause-to-resume round trip, the confirmation view must still show its
		// background image.
		Bitmap confirm = ((BitmapDrawable) cc.findViewById(R.id.ccConfirm_screen).getBackground()).getBitmap();
		assertEquals(R.drawable.pagamento_conferma, shadowOf(confirm).getCreatedFromResId());
		cc.finish();
		// Finishing after a confirmed payment gives RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(cc).getResultCode());
	}

	@Test
	public void aReleaseThatCannotReachTheServiceIsTriedThreeTimes() throws Exception {
		CreditCardActivity cc = payByCard();
		// With the stub stopped, each connection counted by the local listener below is a release
		// attempt that gets no answer.
		TicketingServer.stop();
		AtomicInteger tries = new AtomicInteger();
		try (ServerSocket https = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
			// Accepts each connection, closes it at once and counts it. Closing the server socket
			// at the end of the try breaks the loop through the caught exception.
			new Thread(() -> {
				try {
					while (true) {
						https.accept().close();
						tries.incrementAndGet();
					}
				} catch (java.io.IOException closed) {
				}
			}).start();
			// Finishing the card screen while the seats are held starts their release.
			cc.finish();
			Screens.idleUntil("three tries", () -> tries.get() >= 3);
			// One more second of idling shows that no fourth try follows the third.
			long end = System.currentTimeMillis() + 1000;
			while (System.currentTimeMillis() < end)
				shadowOf(Looper.getMainLooper()).idle();
			assertEquals(3, tries.get());
		}
	}

	@Test
	public void seatsHeldByAnotherSessionAreNotAvailable() throws Exception {
		selectSeats();
		// Another session, with its own session id, holds F3 directly through the SOAP service.
		// The test expects the answer 1.
		SoapObject hold = new SoapObject("http://ticketing.example/", "setBloccoPostiIPH").addProperty("idcinema", "2682")
				.addProperty("listaPosti", "F3").addProperty("iCodEvento", "300201").addProperty("sSessionId", "altra");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(hold);
		new HttpTransportSE("https://mobile.ticketing.example/iphone/WSC_Iphone.asmx?op=setBloccoPostiIPH")
				.call("http://ticketing.example/setBloccoPostiIPH", envelope);
		assertEquals("1", envelope.getResponse().toString());

		map.findViewById(R.id.mappaScreen_btn_conferma).performClick();
		// The card screen opens, then reports that the seats cannot be held.
		CreditCardActivity cc = Screens.next(map, CreditCardActivity.class);
		AlertDialog answer = alert();
		assertEquals("I posti selezionati non sono disponibili, si prega di selezionarne altri.",
				shadowOf(answer).getMessage().toString());
		answer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cc.isFinishing());
		// A1 is left free and F3 stays held by the other session: 0 and 2.
		assertEquals("02", seatStatus("A1") + "" + seatStatus("F3"));
	}

	/** From the splash through films, dates and times to the seat map, drawn, of the chosen payment. */
	private void openMap(String payment) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.idleUntil("splash", () -> main.findViewById(R.id.btn_cine1) != null);
		main.findViewById(R.id.btn_cine1).performClick();
		FilmActivity films = Screens.next(main, FilmActivity.class);
		click(films, R.id.filmListView, "CORSA CONTRO IL TEMPO");
		DateActivity dates = Screens.next(films, DateActivity.class);
		// Date rows are matched by their start, which is today's date in yyyy-MM-dd form.
		click(dates, R.id.dateListView, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		TimeActivity time = Screens.next(dates, TimeActivity.class);
		assertEquals("20:00", text(time, R.id.timeScreen_txtTime));
		time.findViewById(R.id.timeScreen_btn_acquista).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the chooser is Cinecard and item 1 is the credit card.
		int item = payment.equals("Cinecard") ? 0 : 1;
		assertEquals(payment, chooser.getListView().getAdapter().getItem(item));
		shadowOf(chooser).clickOnItem(item);
		map = Screens.next(time, MappaActivity.class);
		// Waits for the hall view's seat data, which is loaded in the background.
		Screens.idleUntil("seat map", () -> ReflectionHelpers.getField(map.findViewById(R.id.mappaScreen_scrollview), "mappa") != null);
		// Drawn a second time so any redraw the first pass asks for is done before the seats are
		// tapped.
		draw(map);
		draw(map);
	}

	/** Credit card: A1 (NORMALE, one price) and F3 (VIP: its second price, RIDOTTO VIP) tapped. */
	private void selectSeats() {
		openMap("Carta di credito");
		tap(1, 1);
		tap(3, 6);
		AlertDialog prices = ShadowAlertDialog.getLatestAlertDialog();
		// Only F3's VIP sector asks, listing RIDOTTO VIP second. A1's single-price sector asked
		// nothing.
		assertEquals("RIDOTTO VIP", prices.getListView().getAdapter().getItem(1));
		shadowOf(prices).clickOnItem(1);
	}

	/** Conferma on those seats: the card screen, once it holds them and has its card types. */
	private CreditCardActivity payByCard() {
		selectSeats();
		map.findViewById(R.id.mappaScreen_btn_conferma).performClick();
		// The started intent is taken instead of using Screens.next, so the card screen can be
		// built with a controller.
		started = shadowOf(map).getNextStartedActivity();
		assertEquals(CreditCardActivity.class.getName(), started.getComponent().getClassName());
		ccController = Robolectric.buildActivity(CreditCardActivity.class, started).setup();
		CreditCardActivity cc = ccController.get();
		// Card types load in the background, and the spinner has no adapter until they arrive.
		Screens.idleUntil("card types", () -> ((Spinner) cc.findViewById(R.id.ccScreen_CCtype)).getAdapter() != null);
		return cc;
	}

	/** A tap on the seat at column col, row row, and the map drawn again. */
	private void tap(int col, int row) {
		// Screens.tapSeat takes the row before the column, hence the swapped arguments.
		Screens.tapSeat(map.findViewById(R.id.mappaScreen_scrollview), row, col);
		draw(map);
	}

	/** The screen drawn, as the display does after each change. */
	private static void draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// A bitmap the size of the window, so the whole view tree is drawn.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Waits for the list and clicks the row whose name starts so. */
	private static void click(Activity activity, int listId, String name) {
		AdapterView<?> list = (AdapterView<?>) activity.findViewById(listId);
		Screens.idleUntil(name, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The first row whose name starts with the text wins. If no row matches, the test
			// fails.
			if (((Property) adapter.getItem(i)).getName().startsWith(name)) {
				adapter.getView(i, null, list).performClick();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The card form filled in, with an expiry in January of next year. */
	private static void fill(CreditCardActivity cc, String number, String cvv, String name, String email) {
		((Spinner) cc.findViewById(R.id.ccScreen_CCmese)).setSelection(0);
		((Spinner) cc.findViewById(R.id.ccScreen_CCanno)).setSelection(1);
		((EditText) cc.findViewById(R.id.ccScreen_CCnum)).setText(number);
		((EditText) cc.findViewById(R.id.ccScreen_CCcvv)).setText(cvv);
		((EditText) cc.findViewById(R.id.ccScreen_CCnome)).setText(name);
		((EditText) cc.findViewById(R.id.ccScreen_CCemail)).setText(email);
		// Lets work posted on the main looper by the edits and selections run before OK is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The message dialog that shows next, once the waiting spinner is gone. */
	private static AlertDialog alert() {
		Screens.idleUntil("a message", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// List dialogs, such as the payment chooser and the tariff dialog, and the progress
			// spinner are all skipped.
			return d.isShowing() && !(d instanceof ProgressDialog) && d.getListView() == null;
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The seat's status in the ticketing service's map of the show: 0 free, 1 sold, 2 held. */
	private static int seatStatus(String seat) {
		try (InputStream in = new URL("http://api.boxoffice.example/iphone/WSC_Iphone.asmx/_getMappaPerformance"
				+ "?idcinema=2682&icodevento=300201&reservation_type=0").openStream()) {
			// Captures the status digit within the same tag as that seat's id. A seat missing from
			// the map fails the assertion.
			Matcher m = Pattern.compile("idposto=\"" + seat + "\"[^>]*status=\"(\\d)\"")
					.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return Integer.parseInt(m.group(1));
		} catch (java.io.IOException e) {
			// Wrapping the IOException keeps callers and the idleUntil conditions free of the
			// checked exception.
			throw new AssertionError(e);
		}
	}
}
