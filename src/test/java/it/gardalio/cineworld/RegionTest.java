/*
 * Robolectric tests that walk the app from its region list to a cinema list to a film list while
 * TicketingServer answers. They check each list, the region and cinema kept on CinemaApplication,
 * and the error dialogs shown once that server is stopped. The lists fill from background work, so
 * every check first polls with Screens.idleUntil. Each move to another screen takes the intent the
 * current activity started and builds that activity with Screens.next.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;
import com.cinema.stub.TicketingServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegionTest {

	@Before
	public void startServer() {
		TicketingServer.start();
	}

	/**
	 * Starting again after every test means the test that stops the server still leaves start as
	 * the last call made.
	 */
	@After
	public void restartServer() {
		TicketingServer.start();
	}

	@Test
	public void regionsOpenTheGroupsCinemasAndACinemaOpensItsFilms() {
		RegionActivity regions = Robolectric.buildActivity(RegionActivity.class).setup().get();
		ListView regionList = regions.findViewById(R.id.regionListView);
		// The adapter stays empty until the background load posts its result, so earlier asserts
		// would see no rows.
		Screens.idleUntil("regions", () -> regionList.getAdapter().getCount() > 0);
		// group 5 has cinemas in these regions, by name; PIEMONTE has only group 3's
		assertEquals(Arrays.asList("LOMBARDIA", "SARDEGNA", "TRENTINO-ALTO ADIGE"), titles(regionList));

		// A row built outside the ListView gets no item click from the list, so this reaches only
		// a click listener set on the row itself.
		row(regionList, 0).performClick();
		CinemaActivity cinemas = Screens.next(regions, CinemaActivity.class);
		ListView cinemaList = cinemas.findViewById(R.id.cinemaListView);
		Screens.idleUntil("cinemas", () -> cinemaList.getAdapter().getCount() > 0);
		// the group's seven cinemas by name: logo (nomecine_<logo>), rooms, seats
		String[][] data = { { "ARCOBALENO BERGAMO", "", "2", "410" },
				{ "CINEWORLD CAGLIARI", "cineworldcagliari", "8", "1650" },
				{ "CINEWORLD JGLESIAS", "cineworldjglesias", "4", "620" },
				{ "CINEWORLD MILANO", "cineworldmilano", "10", "2300" },
				{ "CINEWORLD MODENA TRENTO", "cineworldmodenatrento", "6", "1100" },
				{ "ROMA TRENTO", "romatrento", "3", "540" }, { "VITTORIA TRENTO", "vittoriatrento", "2", "360" } };
		assertEquals(data.length, cinemaList.getAdapter().getCount());
		for (int i = 0; i < data.length; i++) {
			View row = row(cinemaList, i);
			// An empty logo column marks a cinema shown by name, here only ARCOBALENO BERGAMO.
			boolean logo = !data[i][1].isEmpty();
			if (logo) {
				// The name is only the failure message; the check is that the icon's background
				// came from drawable nomecine_<logo>, for row 3 nomecine_cineworldmilano.
				assertEquals(data[i][0], cinemas.getResources().getIdentifier("nomecine_" + data[i][1], "drawable",
						cinemas.getPackageName()), shadowOf(row.findViewById(R.id.iconImg).getBackground()).getCreatedFromResId());
			}
			// A logo row has an empty title and a GONE arrow; row 0, with no logo, must show its
			// name and a VISIBLE arrow.
			assertEquals(logo ? "" : data[i][0], text(row, R.id.title));
			assertEquals(logo ? View.GONE : View.VISIBLE, row.findViewById(R.id.arrowImg).getVisibility());
			assertEquals(data[i][2], text(row, R.id.saleTxt));
			assertEquals(data[i][3], text(row, R.id.postiTxt));
		}
		// a recycled row shows only what its new cinema has: a logo, or the name and the arrow
		View recycled = cinemaList.getAdapter().getView(1, row(cinemaList, 0), cinemaList);
		assertEquals("", text(recycled, R.id.title));
		assertEquals(View.GONE, recycled.findViewById(R.id.arrowImg).getVisibility());
		recycled = cinemaList.getAdapter().getView(0, row(cinemaList, 1), cinemaList);
		assertEquals("ARCOBALENO BERGAMO", text(recycled, R.id.title));
		assertNull(recycled.findViewById(R.id.iconImg).getBackground());

		row(cinemaList, 0).findViewById(R.id.iconImg).performClick();
		FilmActivity films = Screens.next(cinemas, FilmActivity.class);
		CinemaApplication app = (CinemaApplication) films.getApplication();
		// Row 0's choice is stored on the application; the test expects id 2710 with region
		// LOMBARDIA.
		assertEquals("2710", app.getCinema().getId());
		assertEquals("LOMBARDIA", app.getCinema().getRegion().getName());
		ListView filmList = films.findViewById(R.id.filmListView);
		// This list's adapter is checked for null as well, since it may not be set yet when
		// polling starts.
		Screens.idleUntil("films", () -> filmList.getAdapter() != null && filmList.getAdapter().getCount() > 0);
		assertEquals(Arrays.asList("CORSA CONTRO IL TEMPO"), titles(filmList));
	}

	@Test
	public void provincesOfTheRegionWhereTheGroupHasCinemas() {
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("region_id", "03").putExtra("region_name", "LOMBARDIA");
		ProvinceActivity provinces = Robolectric.buildActivity(ProvinceActivity.class, intent).setup().get();
		ListView list = provinces.findViewById(R.id.provinceListView);
		Screens.idleUntil("provinces", () -> list.getAdapter().getCount() > 0);

		assertEquals("LOMBARDIA", ((TextView) provinces.findViewById(R.id.province_footerView)).getText().toString());
		// BRESCIA has no cinema of the group
		assertEquals(Arrays.asList("BERGAMO", "MILANO"), titles(list));

		// no region was chosen before: the province screen hands on the one it was started for
		CinemaApplication app = (CinemaApplication) provinces.getApplication();
		assertNull(app.getRegion());
		row(list, 0).performClick();
		CinemaActivity cinemas = Screens.next(provinces, CinemaActivity.class);
		ListView cinemaList = cinemas.findViewById(R.id.cinemaListView);
		Screens.idleUntil("cinemas", () -> cinemaList.getAdapter().getCount() > 0);
		assertEquals(7, cinemaList.getAdapter().getCount());
		assertEquals("03", app.getRegion().getId());
		assertEquals("LOMBARDIA", app.getRegion().getName());
	}

	@Test
	public void anIconNameLosesOnlyItsPngExtension() {
		Cinema cinema = new Cinema();
		cinema.setIconName("Cineworld Milano.png");
		// Traced: "Cineworld Milano.png" loses ".png", its space and its capitals, giving
		// cineworldmilano, the logo name the cinema table above gives CINEWORLD MILANO.
		assertEquals("cineworldmilano", cinema.getIconName());
	}

	@Test
	public void regionsAndProvincesWithTheServiceDownShowTheDownloadErrorAndClose() {
		TicketingServer.stop();
		RegionActivity regions = Robolectric.buildActivity(RegionActivity.class).setup().get();
		// the spinner is an AlertDialog too: wait for the one with the app's error
		Screens.idleUntil("error dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "Errore di connessione, riprova più tardi."
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Attenzione", shadowOf(dialog).getTitle().toString());
		assertEquals(0, ((ListView) regions.findViewById(R.id.regionListView)).getAdapter().getCount());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs what the button click posted; only then must the activity be finishing.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(regions.isFinishing());

		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("region_id", "03").putExtra("region_name", "LOMBARDIA");
		ProvinceActivity provinces = Robolectric.buildActivity(ProvinceActivity.class, intent).setup().get();
		// ShadowAlertDialog still reports the region screen's dialog as latest until a new one
		// appears, so the wait needs a different dialog that is showing.
		Screens.idleUntil("province error", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && "Errore di connessione, riprova più tardi."
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		for (Dialog shown : ShadowDialog.getShownDialogs())
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(provinces.isFinishing());
	}

	/** The row the list's adapter makes for the position. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row on every call.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		// Throws ClassCastException when the view with that id is not a TextView, and
		// NullPointerException when the row has none.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only the title view is read, so a row showing a logo gives an empty string.
			titles.add(text(row(list, i), R.id.title));
		}
		return titles;
	}
}
