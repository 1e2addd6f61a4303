/*
 * Tests the nearby screen, which waits for a device location, gets the group's cinemas from the
 * stub server and lists them by distance. The application's LocationManager, driven through its
 * Robolectric shadow, supplies simulated fixes. open() reaches the screen from the splash button,
 * and closesWith() checks the error dialogs that end it. Rows are read both as laid out by the
 * list and as the adapter returns them from a reused view, so stale content left over from reuse
 * is caught.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;
import com.cinema.stub.TicketingServer;
import com.cinema.widget.CommonAdapter;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocalizzaTest {

	/**
	 * Obtained from the application context; its shadow is used to push simulated fixes to the
	 * screen.
	 */
	private final LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
			.getSystemService(Context.LOCATION_SERVICE);

	@Before
	public void startServer() {
		TicketingServer.start();
	}

	/**
	 * One test stops the server, so it is started again after every test.
	 */
	@After
	public void restartServer() {
		TicketingServer.start();
	}

	@Test
	public void nearbyListsTheGroupsCinemasNearestFirstWithTheirKm() throws Exception {
		LocalizzaActivity screen = open();
		// the device is at Trento station
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(46.0724);
		here.setLongitude(11.1196);
		// The simulated fix is what lets the screen go on to load its list.
		shadowOf(locationManager).simulateLocation(here);
		ListView list = screen.findViewById(R.id.localizListView);
		Screens.idleUntil("the nearby cinemas", () -> list.getAdapter().getCount() > 0);
		// populateItems lays out the list's children, so getChildAt below returns real rows.
		shadowOf(list).populateItems();

		// haversine km from the data file's coordinates; MULTISALA ASTI belongs to another group
		String[][] expected = { { "ROMA TRENTO", "0,38" }, { "VITTORIA TRENTO", "0,48" },
				{ "CINEWORLD MODENA TRENTO", "1,82" }, { "ARCOBALENO BERGAMO", "119,15" },
				{ "CINEWORLD MILANO", "160,03" }, { "CINEWORLD CAGLIARI", "778,79" },
				{ "CINEWORLD JGLESIAS", "780,82" } };
		// Distances show two decimals with a comma separator, for example "0,38", and the rows run
		// from nearest to farthest, so order and format are checked together.
		assertEquals(expected.length, list.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i][0], ((Cinema) list.getAdapter().getItem(i)).getName());
			assertEquals(expected[i][1], text(list.getChildAt(i), R.id.kmTxt));
		}
		// a cinema without a logo shows its name
		assertEquals("ARCOBALENO BERGAMO", text(list.getChildAt(3), R.id.title));
		assertTrue(list.getChildAt(3).findViewById(R.id.arrowImg).isShown());
		// a recycled row shows only what its new cinema has: a logo, or the name and the arrow
		View recycled = list.getAdapter().getView(0, list.getAdapter().getView(3, null, list), list);
		assertEquals("", text(recycled, R.id.title));
		assertEquals(View.GONE, recycled.findViewById(R.id.arrowImg).getVisibility());
		// The reverse reuse: a row that showed a logo must drop its icon background when given a
		// cinema without one.
		recycled = list.getAdapter().getView(3, list.getAdapter().getView(0, null, list), list);
		assertEquals("ARCOBALENO BERGAMO", text(recycled, R.id.title));
		assertNull(recycled.findViewById(R.id.iconImg).getBackground());

		// favourite: the button turns red
		View nearest = list.getChildAt(0);
		nearest.findViewById(R.id.preferitiImg).performClick();
		// The tap replaces the favourites icon's GradientDrawable colour with the one asserted
		// here.
		assertEquals(0xFFC62828, ((GradientDrawable) nearest.findViewById(R.id.preferitiImg).getBackground())
				.getColor().getDefaultColor());

		// navigation: without a navigator the app says so, with one it opens at the cinema
		nearest.findViewById(R.id.infoImg).performClick();
		// On this screen infoImg starts navigation. No activity can handle it yet, so the toast
		// appears.
		assertEquals(screen.getString(R.string.missing_navigation_intent), ShadowToast.getTextOfLatestToast());
		ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.Navigate");
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		shadowOf(screen.getPackageManager()).addActivityIfNotPresent(maps);
		// The filter needs the default category for startActivity to resolve to it.
		shadowOf(screen.getPackageManager()).addIntentFilterForActivity(maps, geo);
		nearest.findViewById(R.id.infoImg).performClick();
		Intent navigation = shadowOf(screen).getNextStartedActivity();
		assertEquals(maps, navigation.getComponent());
		// The geo URI carries the cinema's coordinates, not the device's 46.0724, 11.1196.
		assertEquals("geo:46.069,11.1205", navigation.getDataString());

		// the row opens the films of its cinema
		nearest.findViewById(R.id.iconImg).performClick();
		assertEquals(FilmActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// The tap also stores the row's cinema, the nearest one, as the application's current
		// cinema.
		assertEquals("4202", ((CinemaApplication) screen.getApplication()).getCinema().getId());
	}

	@Test
	public void cinemasAFewMetresApartAreStillListedNearestFirst() {
		LocalizzaActivity screen = open();
		ArrayList<Cinema> cinemas = new ArrayList<Cinema>();
		// Each name equals its distance string, so the getName checks reveal the order. The input
		// runs 0.008, 0.004, 0.000 and must come out reversed, even though these distances differ
		// by only a few metres.
		for (String km : new String[] { "0.008", "0.004", "0.000" }) {
			Cinema cinema = new Cinema();
			cinema.setName(km);
			cinema.setDistance(km);
			cinemas.add(cinema);
		}
		@SuppressWarnings("unchecked")
		CommonAdapter<Cinema> adapter = (CommonAdapter<Cinema>) ((ListView) screen.findViewById(R.id.localizListView)).getAdapter();
		// The list is handed straight to setItemKm, skipping location and server, so only the sort
		// is tested.
		adapter.setItemKm(cinemas);
		for (int i = 0; i < 3; i++)
			assertEquals(new String[] { "0.000", "0.004", "0.008" }[i], ((Cinema) adapter.getItem(i)).getName());
	}

	@Test
	public void withoutALocationOrAServerTheErrorClosesTheScreen() {
		// no fix within 20 seconds and no last known location
		LocalizzaActivity screen = open();
		// Advancing the main looper by 20 seconds, with no fix and no last known location, brings
		// up the GPS error.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		closesWith(screen, "Impossibile recuperare l'attuale posizione GPS.");

		// Here the location arrives but the server is down, so the lookup fails with a connection
		// error instead.
		TicketingServer.stop();
		screen = open();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(45.5206);
		here.setLongitude(9.2131);
		shadowOf(locationManager).simulateLocation(here);
		// The dialog shows only after the failed request, so it is polled for.
		Screens.idleUntil("the error", () -> isShowing("Errore di connessione, riprova più tardi."));
		closesWith(screen, "Errore di connessione, riprova più tardi.");
	}

	/** The splash's Localizza button and the screen it opens. */
	private static LocalizzaActivity open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The splash buttons appear after setup, so this one is waited for before the tap.
		Screens.idleUntil("splash", () -> main.findViewById(R.id.btn_localizza) != null);
		main.findViewById(R.id.btn_localizza).performClick();
		return Screens.next(main, LocalizzaActivity.class);
	}

	private static boolean isShowing(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is checked, and it must be showing with exactly this message.
		return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
	}

	private static void closesWith(LocalizzaActivity screen, String message) {
		assertTrue(isShowing(message));
		// The negative button ends the screen. Idling the main looper runs whatever the click
		// posted before isFinishing is checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
