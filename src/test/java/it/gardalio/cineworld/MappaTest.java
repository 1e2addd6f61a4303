/*
 * Drives the app under Robolectric from the splash screen to the seat map of one show, taps seats
 * on the custom hall view, and checks the selection, total, seat images, legend, tariff dialog and
 * booking against the stub ticketing server. openTime and openMap walk the screens in order. Each
 * step waits with Screens.idleUntil for data loaded in the background. They leave the activity and
 * the hall view in the map and hall fields, which every other helper reads. draw repaints the hall
 * on a recording canvas to learn which image each seat got, and book fills the name form and waits
 * for the server's answer. Some tests read or replace the hall's seat data directly through its
 * mappa field.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cinema.model.Film;
import com.cinema.model.Mappa;
import com.cinema.model.Posto;
import com.cinema.model.Prezzo;
import com.cinema.model.SeatMap;
import com.cinema.model.Settore;
import com.cinema.screens.MapCustom;
import com.cinema.stub.TicketingServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The seat map and the booking, from the time screen of CINEWORLD CAGLIARI, IL FARO DEL NORD,
 * today 18:30 (show 300101, hall "grande": NORMALE rows A-G with INTERO 7.50 and RIDOTTO 5.50,
 * VIP rows H-I from column 2 at 9.00 + 1.50; E5 E6 E7 sold).
 */
@RunWith(RobolectricTestRunner.class)
public class MappaTest {

	/**
	 * Set by openMap or by the error test. text, book and legendRow read their views from it, so
	 * they only work after one of those has run.
	 */
	private MappaActivity map;
	/**
	 * The map's seat view. draw, Screens.tapSeat and the reflective reads of its mappa and
	 * seatList fields all go through it.
	 */
	private MapCustom hall;

	@Before
	public void setUp() {
		// Every screen from the splash on loads its data from the stub server, so it must be up
		// before each test. One test stops it to make the map download fail.
		TicketingServer.start();
	}

	@Test
	public void prenotaDrawsTheHallAndTwoFreeSeatsGiveTheirIdsAndTotal() {
		openMap(R.id.timeScreen_btn_prenota);
		assertEquals("CINEWORLD CAGLIARI", text(R.id.mappaScreen_txtCinema));
		assertEquals("IL FARO DEL NORD", text(R.id.mappaScreen_txtFilm));
		// The header date uses a two-digit year, unlike the four-digit year in the booking message
		// further down.
		assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yy")), text(R.id.mappaScreen_txtData));
		assertEquals("18:30", text(R.id.mappaScreen_txtOra));
		Map<String, String> seats = draw();
		// 7 normal rows of 12 seats plus 2 VIP rows of 10 seats give 84 + 20 = 104 seats drawn.
		assertEquals(7 * 12 + 2 * 10, seats.size());
		assertEquals("seat_free_1", seats.get("A1"));
		assertEquals("seat_occupied_1", seats.get("E5"));
		assertEquals("seat_free_2", seats.get("H2"));
		// Nothing is selected yet, so the total is zero in Italian currency format, with a
		// no-break space before the euro sign.
		assertEquals("0,00\u00a0€", text(R.id.mappaScreen_txtPrice));

		// Row 5, column 5 is E5, one of the sold seats. The tap selects nothing and Conferma stays
		// disabled.
		Screens.tapSeat(hall, 5, 5);
		assertEquals("", text(R.id.mappaScreen_txtPosti));
		assertFalse(map.findViewById(R.id.mappaScreen_btn_conferma).isEnabled());

		// Rows count from 1 as A and columns from 1, so (1, 1) is A1 and (8, 2) is H2, the first
		// VIP seat of row H.
		Screens.tapSeat(hall, 1, 1);
		Screens.tapSeat(hall, 8, 2);
		assertEquals("A1 - H2", text(R.id.mappaScreen_txtPosti));
		// 7.50 for A1 plus 9.00 + 1.50 for H2 gives 18.00. With Prenota no tariff dialog appears,
		// so A1 counts at the INTERO price.
		assertEquals("18,00\u00a0€", text(R.id.mappaScreen_txtPrice));
		assertTrue(map.findViewById(R.id.mappaScreen_btn_conferma).isEnabled());
		// Once redrawn, each selected seat switches to the booking image of its own sector, while
		// the sold seat keeps its image.
		seats = draw();
		assertEquals("seat_booking_1", seats.get("A1"));
		assertEquals("seat_booking_2", seats.get("H2"));
		assertEquals("seat_occupied_1", seats.get("E5"));

		// A second tap on a selected seat releases it: 18.00 - 7.50 leaves 10.50 for H2 alone.
		Screens.tapSeat(hall, 1, 1);
		assertEquals("H2", text(R.id.mappaScreen_txtPosti));
		assertEquals("10,50\u00a0€", text(R.id.mappaScreen_txtPrice));

		assertTrue(map.findViewById(R.id.mappaScreen_btn_legmap).isEnabled());
		map.findViewById(R.id.mappaScreen_btn_legmap).performClick();
		// The legend opens as a popup window, so it is found through the application's shadow and
		// not among the activity's views.
		PopupWindow legend = shadowOf(map.getApplication()).getLatestPopupWindow();
		assertTrue(legend.isShowing());
		ViewGroup rows = (ViewGroup) legend.getContentView();
		// One row per sector, in the same order as the image suffixes 1 and 2.
		assertEquals(2, rows.getChildCount());
		assertEquals("seat_free_1 NORMALE", legendRow(rows, 0));
		assertEquals("seat_free_2 VIP", legendRow(rows, 1));
	}

	@Test
	public void creditCardAsksTheTariffOnlyInASectorWithSeveralPrices() {
		// Acquista goes through the payment chooser in openMap and picks the credit card. Unlike
		// Prenota, a tap in a sector with several prices then asks which price to use.
		openMap(R.id.timeScreen_btn_acquista);
		draw();
		Screens.tapSeat(hall, 1, 1);
		AlertDialog tariff = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Scegli la tariffa.", shadowOf(tariff).getTitle());
		assertEquals("INTERO", shadowOf(tariff).getItems()[0]);
		assertEquals("RIDOTTO", shadowOf(tariff).getItems()[1]);
		// The second item applies RIDOTTO, so A1 counts 5.50 instead of 7.50.
		shadowOf(tariff).clickOnItem(1);
		assertEquals("A1", text(R.id.mappaScreen_txtPosti));
		assertEquals("5,50\u00a0€", text(R.id.mappaScreen_txtPrice));

		Screens.tapSeat(hall, 8, 2);
		// The latest dialog is still the tariff one, so the single-priced VIP seat was added
		// without asking: 5.50 + 10.50 = 16.00.
		assertEquals(tariff, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("A1 - H2", text(R.id.mappaScreen_txtPosti));
		assertEquals("16,00\u00a0€", text(R.id.mappaScreen_txtPrice));
	}

	@Test
	public void confermaAsksANameBooksAndTheMapShowsTheSeatsTaken() {
		openMap(R.id.timeScreen_btn_prenota);
		draw();
		Screens.tapSeat(hall, 1, 1);
		Screens.tapSeat(hall, 8, 2);
		// Books A1 and H2 under the given name and returns once the server's answer dialog is
		// showing.
		PrenCineCardActivity pren = book("Mario Rossi");
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Info", shadowOf(answer).getTitle());
		assertEquals("Prenotazione effettuata a nome di Mario Rossi. IL FARO DEL NORD, "
				+ LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
				+ " ore 18:30, posti A1, H2. Codice P000001: ritirare i biglietti in cassa almeno 30 minuti"
				+ " prima dell'inizio dello spettacolo.", shadowOf(answer).getMessage());
		// The negative button dismisses the answer. Idling the main looper lets the booking screen
		// finish with RESULT_OK.
		answer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(pren).getResultCode());

		// Keeps the current seat data so the wait below can tell when a fresh download has
		// replaced it.
		Object before = ReflectionHelpers.getField(hall, "mappa");
		// Robolectric does not deliver activity results by itself, so the booking screen's result
		// is handed to the map by hand. The map reloads on it.
		shadowOf(map).receiveResult(pren.getIntent(), Activity.RESULT_OK, shadowOf(pren).getResultIntent());
		// This compares references, so any new Mappa object ends the wait, even one with the same
		// content.
		Screens.idleUntil("map reload", () -> ReflectionHelpers.getField(hall, "mappa") != before);
		Map<String, String> seats = draw();
		// The booked seats now come back sold, each with its own sector's image, and the earlier
		// selection is cleared.
		assertEquals("seat_occupied_1", seats.get("A1"));
		assertEquals("seat_occupied_2", seats.get("H2"));
		assertEquals("", text(R.id.mappaScreen_txtPosti));
		// A1 is sold now, so tapping it adds nothing to the selection.
		Screens.tapSeat(hall, 1, 1);
		assertEquals("", text(R.id.mappaScreen_txtPosti));
	}

	@Test
	public void aSeatBookedMeanwhileIsRefusedWithTheServersMessage() throws Exception {
		openMap(R.id.timeScreen_btn_prenota);
		draw();
		Screens.tapSeat(hall, 1, 1);
		Screens.tapSeat(hall, 8, 2);
		// Another client reserves A1 directly on the stub server, between the selection and the
		// booking, so the app's request for A1 and H2 must fail on A1.
		HttpURLConnection other = (HttpURLConnection) new URL(
				"http://api.boxoffice.example/iphone/WSC_Iphone.asmx/_setReservationTRM").openConnection();
		other.setDoOutput(true);
		try (OutputStream out = other.getOutputStream()) {
			out.write(("idcinema=2682&iCodEvento=300101&udid=other&elencoPosti=A1[101]&nominativo=Luigi"
					+ "&termType=ANDROID").getBytes(StandardCharsets.UTF_8));
		}
		// A 200 answer shows that the competing reservation was taken before the app books.
		assertEquals(200, other.getResponseCode());

		PrenCineCardActivity pren = book("Mario Rossi");
		AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Attenzione", shadowOf(answer).getTitle());
		assertEquals("Il posto A1 non è più disponibile, si prega di selezionarne altri.",
				shadowOf(answer).getMessage());
		answer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the refusal closes the booking screen with RESULT_CANCELED, so the map
		// receives no success result.
		assertTrue(pren.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pren).getResultCode());
	}

	@Test
	public void aHallOfVipSeatsAloneDrawsThemWithTheFirstImagesAndLegendRow() {
		openMap(R.id.timeScreen_btn_prenota);
		// Replaces the downloaded hall with a two-seat hall whose only sector is VIP.
		hall.setMappa(hall(sector("VIP", price("INTERO VIP", 10.5f))));
		// As the first and only sector, VIP gets the images with suffix 1. The image follows the
		// sector's position, not its name.
		assertEquals("seat_free_1", draw().get("A1"));
		map.findViewById(R.id.mappaScreen_btn_legmap).performClick();
		ViewGroup rows = (ViewGroup) shadowOf(map.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(1, rows.getChildCount());
		assertEquals("seat_free_1 VIP", legendRow(rows, 0));
	}

	@Test
	public void theTariffChosenIsTheOneListedWhenAPriceHasNoTicketName() {
		openMap(R.id.timeScreen_btn_acquista);
		// A NORMALE sector holding INTERO 7.50, an unnamed 6.00 price and RIDOTTO 5.50, in that
		// order.
		hall.setMappa(hall(sector("NORMALE", price("INTERO", 7.5f), price(null, 6f), price("RIDOTTO", 5.5f))));
		draw();
		Screens.tapSeat(hall, 1, 1);
		AlertDialog tariff = ShadowAlertDialog.getLatestAlertDialog();
		// The unnamed price is left out of the dialog, which therefore lists two items instead of
		// three.
		assertEquals(2, shadowOf(tariff).getItems().length);
		assertEquals("RIDOTTO", shadowOf(tariff).getItems()[1]);
		shadowOf(tariff).clickOnItem(1);
		// Item 1 must map to RIDOTTO 5.50, not to the unnamed 6.00 that sits at position 1 among
		// the sector's prices.
		assertEquals("5,50\u00a0€", text(R.id.mappaScreen_txtPrice));
	}

	@Test
	public void aMapThatCannotBeDownloadedShowsTheErrorAndClosesWithIt() {
		TimeActivity time = openTime();
		// Stopped after the time screen has loaded, so only the seat map download fails.
		TicketingServer.stop();
		time.findViewById(R.id.timeScreen_btn_prenota).performClick();
		map = Screens.next(time, MappaActivity.class);
		// The progress spinner is an AlertDialog too, so the wait passes over it until the error
		// dialog shows.
		Screens.idleUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Errore di connessione, riprova più tardi.", shadowOf(error).getMessage().toString());
		error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Dismissing the error also finishes the map screen.
		assertTrue(map.isFinishing());
	}

	/** A hall of one row, A1 and A2 free, in the given sector. */
	private static Mappa hall(Settore sector) {
		Mappa hall = new Mappa();
		// One row of two columns, matching the two seats added below.
		hall.setMax_colonna(2);
		hall.setMax_fila(1);
		for (int col = 1; col <= 2; col++) {
			Posto seat = new Posto();
			seat.setIdposto("A" + col);
			seat.setFila(1);
			seat.setColonna(col);
			// Seats are added to the sector, not to the hall. They sit in row 1, columns 1 and 2,
			// named A1 and A2.
			sector.addPosto(seat);
		}
		hall.addSettore(sector);
		return hall;
	}

	private static Settore sector(String name, Prezzo... prices) {
		Settore sector = new Settore();
		sector.setNome(name);
		for (Prezzo price : prices)
			sector.addPrezzo(price);
		return sector;
	}

	/** A price; without a ticket name, as when the map's price has none. */
	private static Prezzo price(String ticket, float amount) {
		Prezzo price = new Prezzo();
		if (ticket != null)
			price.setBiglietto(ticket);
		price.setPrezzo(amount);
		return price;
	}

	/** Splash, first cinema, IL FARO DEL NORD, today; the button opens the map of the first time. */
	private void openMap(int button) {
		TimeActivity time = openTime();
		time.findViewById(button).performClick();
		// Acquista first asks for the payment method, and item 1 is the credit card. Prenota opens
		// the map directly.
		if (button == R.id.timeScreen_btn_acquista) {
			AlertDialog payment = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Carta di credito", shadowOf(payment).getItems()[1]);
			shadowOf(payment).clickOnItem(1);
		}
		map = Screens.next(time, MappaActivity.class);
		hall = map.findViewById(R.id.mappaScreen_scrollview);
		// The seat data arrives in the background. Until the view's mappa field is set, draws and
		// taps would find no seats.
		Screens.idleUntil("seat map", () -> ReflectionHelpers.getField(hall, "mappa") != null);
	}

	/** The time screen of IL FARO DEL NORD today at the first splash cinema. */
	private TimeActivity openTime() {
		// setup takes the splash through create, start and resume.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.idleUntil("splash", () -> main.findViewById(R.id.btn_cine1) != null);
		main.findViewById(R.id.btn_cine1).performClick();
		FilmActivity films = Screens.next(main, FilmActivity.class);
		ListView filmList = films.findViewById(R.id.filmListView);
		Screens.idleUntil("films", () -> filmList.getAdapter().getCount() > 0);
		ListAdapter filmRows = filmList.getAdapter();
		// Clicks every row with the film's name. The loop does not stop after the first match.
		for (int i = 0; i < filmRows.getCount(); i++) {
			if (((Film) filmRows.getItem(i)).getName().equals("IL FARO DEL NORD")) {
				filmRows.getView(i, null, filmList).performClick();
			}
		}
		DateActivity dates = Screens.next(films, DateActivity.class);
		ListView dateList = dates.findViewById(R.id.dateListView);
		Screens.idleUntil("dates", () -> dateList.getAdapter().getCount() > 0);
		// Row 0 of the dates is taken. The date assertions above expect it to be today.
		dateList.getAdapter().getView(0, null, dateList).performClick();
		return Screens.next(dates, TimeActivity.class);
	}

	/**
	 * Draws the hall as the screen does, again while it asks for it, and tells each seat's image
	 * by its id (the seats are listed in the order they are drawn).
	 */
	private Map<String, String> draw() {
		List<String> images = new ArrayList<>();
		// A canvas that draws nothing. For each bitmap it only records the name of the resource
		// the bitmap was made from.
		Canvas screen = new Canvas() {
			@Override
			public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
				images.add(hall.getResources().getResourceEntryName(shadowOf(bitmap).getCreatedFromResId()));
			}
		};
		// The hall may ask for another pass after drawing. images is cleared on each pass so only
		// the last full pass is kept.
		do {
			images.clear();
			hall.draw(screen);
		} while (hall.isDirty());
		// seatList is read after drawing, in the same order as the recorded images, so index i
		// pairs each seat with its image.
		List<SeatMap> drawn = ReflectionHelpers.getField(hall, "seatList");
		Map<String, String> seats = new HashMap<>();
		for (int i = 0; i < drawn.size(); i++) {
			seats.put(drawn.get(i).getPosto().getIdposto(), images.get(i));
		}
		return seats;
	}

	/** Conferma, the name (OK only with one), OK; waits for the server's answer. */
	private PrenCineCardActivity book(String name) {
		// Conferma opens the booking screen from the map.
		map.findViewById(R.id.mappaScreen_btn_conferma).performClick();
		PrenCineCardActivity pren = Screens.next(map, PrenCineCardActivity.class);
		Button ok = pren.findViewById(R.id.prenotazione_button);
		EditText field = pren.findViewById(R.id.prenotazione_field1);
		// OK follows the name field: disabled when the field is empty, enabled with text, and
		// disabled again once it is cleared.
		assertFalse(ok.isEnabled());
		field.setText(name);
		assertTrue(ok.isEnabled());
		field.setText("");
		assertFalse(ok.isEnabled());
		field.setText(name);
		// Records the dialog showing before OK, so an earlier answer cannot end the wait.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		ok.performClick();
		// Waits for a new dialog that is showing and is not the progress spinner shown during the
		// request.
		Screens.idleUntil("booking answer", () -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return pren;
	}

	private String text(int id) {
		return ((TextView) map.findViewById(id)).getText().toString();
	}

	/** The legend row's icon and sector name. */
	private String legendRow(ViewGroup rows, int i) {
		ViewGroup row = (ViewGroup) rows.getChildAt(i);
		// The icon's resource id, read through Robolectric's drawable shadow, then turned into its
		// entry name.
		int icon = shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId();
		return map.getResources().getResourceEntryName(icon) + " " + ((TextView) row.getChildAt(1)).getText();
	}
}
