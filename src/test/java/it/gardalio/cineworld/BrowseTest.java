/*
 * Each test drives the real activities under Robolectric from the splash screen, with
 * TicketingServer answering, and waits with Screens.idleUntil before reading any view. Helpers
 * chain the path. open taps a splash button and passes the main activity to Screens.next. films
 * waits for film rows, and dates taps the second film and waits for its dates. row, titles and
 * green read the children of list and grid views, so they only see rows that have been laid out.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.InfoCinema;
import com.cinema.model.Region;
import com.cinema.model.Schedule;
import com.cinema.stub.TicketingServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Films, dates, times and the call center from the splash, and the download error, checked
 * against stubs/data/cinema.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Before
	public void startServer() {
		// Started before each test, so every screen finds the stub service.
		TicketingServer.start();
	}

	/** The error test stops the servers; the next test finds them running. */
	@After
	public void restartServer() {
		TicketingServer.start();
	}

	@Test
	public void splashCinemaLoadsItsInfoThenListsItsFilms() {
		// films() returns only once the film list has rows, so the cinema name and info are loaded
		// by then.
		FilmActivity films = films();

		assertEquals("CINEWORLD CAGLIARI", text(films, R.id.filmScreen_txtCinema));
		// The cinema info loaded for the splash cinema is read back from the application object.
		InfoCinema info = ((CinemaApplication) films.getApplication()).getCinemaInfo();
		assertEquals("2682", info.getId_cinema());
		assertEquals("Via San Benedetto 14", info.getIndirizzo());
		// Three titles, in the order of the list rows.
		assertEquals(Arrays.asList("CORSA CONTRO IL TEMPO", "IL FARO DEL NORD", "LA CASA DEI NONNI"),
				titles(films, R.id.filmListView, R.id.title));
		// No ProgressDialog may still be showing once loading is done.
		assertNoSpinner();
	}

	@Test
	public void filmListsItsShowDatesInItalian() {
		DateActivity dates = dates(films());

		assertEquals("CINEWORLD CAGLIARI", text(dates, R.id.dateScreen_txtCinema));
		assertEquals("IL FARO DEL NORD", text(dates, R.id.dateScreen_txtFilm));
		// Today and the next two days, formatted by day() with the Italian locale and in upper
		// case, matching the data file's offsets 0, 1 and 2.
		assertEquals(Arrays.asList(day(0, "EEEE dd MMMM yyyy"), day(1, "EEEE dd MMMM yyyy"), day(2, "EEEE dd MMMM yyyy")),
				titles(dates, R.id.dateListView, R.id.title));
		assertNoSpinner();
	}

	@Test
	public void dateListsItsTimesAndTheChosenOneSetsPrenotaAndAcquista() {
		DateActivity dates = dates(films());
		// Row 1, the second date: tomorrow.
		row(dates, R.id.dateListView, 1).performClick();
		TimeActivity times = Screens.next(dates, TimeActivity.class);
		// Idling lets the time screen load its times before the views are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("IL FARO DEL NORD", text(times, R.id.timeScreen_txtFilm));
		// The header uses a shorter pattern than the date list, without the weekday.
		assertEquals(day(1, "dd MMMM yyyy"), text(times, R.id.timeScreen_txtDate));
		assertEquals(Arrays.asList("17:00", "20:30"), titles(times, R.id.timeGridView, R.id.btn_time));
		View prenota = times.findViewById(R.id.timeScreen_btn_prenota);
		View acquista = times.findViewById(R.id.timeScreen_btn_acquista);

		// 17:00: no booking, Cinecard and credit card: Acquista asks which
		assertEquals("17:00", text(times, R.id.timeScreen_txtTime));
		// The first time starts selected, so only its button is green.
		assertEquals(Arrays.asList("17:00"), green(times));
		assertFalse(prenota.isEnabled());
		assertTrue(acquista.isEnabled());
		acquista.performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// The two payment choices, in this order.
		assertArrayEquals(new CharSequence[] { "Cinecard", "Carta di credito" }, shadowOf(chooser).getItems());
		// Choosing the first item opens the map with the cinecard type.
		shadowOf(chooser).clickOnItem(0);
		assertMap(times, "Acquista", "cinecard");

		// 20:30: booking and credit card only: Acquista goes straight to the map
		row(times, R.id.timeGridView, 1).findViewById(R.id.btn_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("20:30", text(times, R.id.timeScreen_txtTime));
		assertEquals(Arrays.asList("20:30"), green(times));
		assertTrue(prenota.isEnabled());
		assertTrue(acquista.isEnabled());
		acquista.performClick();
		assertMap(times, "Acquista", "altro");
		// getNextStartedActivity removes what it returns, so each assertMap checks the intent of
		// the click just before it.
		prenota.performClick();
		assertMap(times, "Prenota", "prenotazione");
	}

	@Test
	public void callButtonAsksThenCallsTheCallCenter() {
		FilmActivity films = films();
		films.findViewById(R.id.film_btn_callcenter).performClick();
		// The call button first asks for confirmation; no intent is started until the user
		// accepts.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertNull(shadowOf(films).getNextStartedActivity());

		// The positive button confirms and must start an ACTION_CALL.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(films).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:000000000", call.getDataString());
	}

	@Test
	public void aDateWithoutTimesOffersNeitherPrenotaNorAcquista() {
		DateActivity dates = dates(films());
		// as when the service lists a date with no time
		AbsListView list = (AbsListView) dates.findViewById(R.id.dateListView);
		((Schedule) list.getAdapter().getItem(0)).getTimeSchedule().clear();
		// The schedule behind row 0 was emptied before the tap, so the time screen gets a date
		// with no times.
		row(dates, R.id.dateListView, 0).performClick();
		TimeActivity times = Screens.next(dates, TimeActivity.class);
		// With no time to choose, both buttons stay disabled.
		assertFalse(times.findViewById(R.id.timeScreen_btn_prenota).isEnabled());
		assertFalse(times.findViewById(R.id.timeScreen_btn_acquista).isEnabled());
	}

	@Test
	public void listsThatArriveWhileTheScreenIsStoppedAreDroppedAndTheSpinnerGoes() throws Exception {
		FilmActivity films = films();
		List<Runnable> held = Screens.holdAsyncTasks();

		// the dates are posted to the screen, which stops before they are applied
		row(films, R.id.filmListView, 1).performClick();
		ActivityController<DateActivity> dates = Robolectric.buildActivity(DateActivity.class,
				shadowOf(films).getNextStartedActivity()).setup();
		// runHeld comes before pause and stop and the idle comes after them, so the posted dates
		// meet a stopped screen.
		Screens.runHeld(held);
		dates.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		// A result dropped by a stopped screen must still leave no spinner showing.
		assertNoSpinner();

		// the same for the films, after the cinema info
		ActivityController<FilmActivity> again = Robolectric.buildActivity(FilmActivity.class).setup();
		// Two rounds with an idle between them, one for the cinema info and one for the films
		// after it, before the screen stops.
		Screens.runHeld(held);
		shadowOf(Looper.getMainLooper()).idle();
		Screens.runHeld(held);
		again.pause().stop();
		shadowOf(Looper.getMainLooper()).idle();
		assertNoSpinner();

		// the group's cinemas arrive after the screen stopped
		Region region = new Region();
		// The region is set before CinemaActivity is built, so the screen starts with it.
		region.setId("03");
		((CinemaApplication) films.getApplication()).setRegion(region);
		ActivityController<CinemaActivity> cinemas = Robolectric.buildActivity(CinemaActivity.class).setup();
		// Here the screen stops before runHeld, the reverse of the order used above.
		cinemas.pause().stop();
		Screens.runHeld(held);
		shadowOf(Looper.getMainLooper()).idle();
		assertNoSpinner();
	}

	@Test
	public void filmsWithTheServiceDownShowTheErrorAndCloseWithIt() {
		// With the stub down, the film screen's download fails.
		TicketingServer.stop();
		FilmActivity films = open(R.id.btn_cine1, FilmActivity.class);
		// Waits for a dialog that is not the spinner: ProgressDialog extends AlertDialog, so the
		// latest AlertDialog could be the spinner itself.
		Screens.idleUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals("Errore di connessione, riprova più tardi.", shadowOf(error).getMessage().toString());
		assertNoSpinner();
		// The screen stays open while the error shows; the negative button is its OK, and
		// dismissing the dialog finishes the screen.
		assertFalse(films.isFinishing());
		error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(films.isFinishing());
	}

	/** FilmActivity of the first splash cinema (CINEWORLD CAGLIARI), once its films are listed. */
	private static FilmActivity films() {
		FilmActivity films = open(R.id.btn_cine1, FilmActivity.class);
		AbsListView list = (AbsListView) films.findViewById(R.id.filmListView);
		// Waits until the list has child views, which means the films were downloaded and bound.
		Screens.idleUntil("films", () -> list.getChildCount() > 0);
		return films;
	}

	/** The dates of "IL FARO DEL NORD", tapped on the film list. */
	private static DateActivity dates(FilmActivity films) {
		// Row 1 is the second film.
		row(films, R.id.filmListView, 1).performClick();
		DateActivity dates = Screens.next(films, DateActivity.class);
		AbsListView list = (AbsListView) dates.findViewById(R.id.dateListView);
		Screens.idleUntil("dates", () -> list.getChildCount() > 0);
		return dates;
	}

	private static <T extends Activity> T open(int button, Class<T> type) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits until the splash screen has laid out the button.
		Screens.idleUntil("splash", () -> main.findViewById(button) != null);
		main.findViewById(button).performClick();
		return Screens.next(main, type);
	}

	private static View row(Activity activity, int list, int position) {
		// position counts the rows currently laid out, not adapter positions.
		return ((ViewGroup) activity.findViewById(list)).getChildAt(position);
	}

	private static List<String> titles(Activity activity, int list, int title) {
		ViewGroup rows = (ViewGroup) activity.findViewById(list);
		List<String> titles = new ArrayList<String>();
		// Every laid-out row must hold a TextView with the given id.
		for (int i = 0; i < rows.getChildCount(); i++)
			titles.add(((TextView) rows.getChildAt(i).findViewById(title)).getText().toString());
		return titles;
	}

	/** The times whose button is green, the selected one's colour. */
	private static List<String> green(TimeActivity times) {
		ViewGroup grid = (ViewGroup) times.findViewById(R.id.timeGridView);
		List<String> green = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			TextView button = (TextView) grid.getChildAt(i).findViewById(R.id.btn_time);
			// The colour is identified by the resource the background drawable was created from.
			if (shadowOf(button.getBackground()).getCreatedFromResId() == R.drawable.btn_orario_green)
				green.add(button.getText().toString());
		}
		return green;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Today plus the data file's day offset, as the app writes it. */
	private static String day(int offset, String pattern) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, offset);
		// Day and month names in Italian, upper-cased with the same locale; e.g. offset 1 with dd
		// MMMM yyyy gives tomorrow's day number, month name and year.
		return new SimpleDateFormat(pattern, Locale.ITALY).format(day.getTime()).toUpperCase(Locale.ITALY);
	}

	private static void assertMap(TimeActivity times, String title, String tipo) {
		Intent map = shadowOf(times).getNextStartedActivity();
		// The started activity must be the map screen, and MAPPA_TITLE must carry the button's
		// title.
		assertEquals(MappaActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(title, map.getStringExtra("MAPPA_TITLE"));
		// The purchase type is read back from the application object.
		assertEquals(tipo, ((CinemaApplication) times.getApplication()).getTipo());
	}

	private static void assertNoSpinner() {
		// Only ProgressDialogs are checked, across every dialog shown so far, so a dismissed
		// spinner passes and an error dialog may stay open.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog)
				assertFalse(dialog.isShowing());
	}
}
