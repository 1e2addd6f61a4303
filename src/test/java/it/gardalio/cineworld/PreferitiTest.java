/*
 * Checks the favourites screen under Robolectric. Cinemas chosen from the group list become
 * favourites, get a coloured marker, open their films, and are read back from storage once the
 * in-memory list is cleared. open builds the Preferiti screen as a controller from the intent the
 * splash starts. This lets chooseFromList stop it while the cinema list is in front and back
 * restart it, as the system would on return. The last test calls PreferitiStorage directly on a
 * cinema added twice.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;
import com.cinema.stub.TicketingServer;
import com.cinema.util.PreferitiStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferitiTest {

	/**
	 * Background colour of a favourite row's marker.
	 */
	private static final int RED = 0xFFC62828;

	@Before
	public void startServer() {
		// Both the splash and the cinema list load their data from the stub server.
		TicketingServer.start();
	}

	@Test
	public void cinemasChosenFromTheListBecomeFavouritesThatOpenTheirFilms() {
		ActivityController<PreferitiActivity> preferiti = open();
		PreferitiActivity screen = preferiti.get();
		// none saved: the instructions and "lista cinema"
		assertTrue(screen.findViewById(R.id.preferiti_istruzioni).isShown());
		assertTrue(screen.findViewById(R.id.preferiti_listacinema).isShown());
		assertEquals(View.GONE, screen.findViewById(R.id.preferiti_infobtn).getVisibility());

		// in the group's list a tap toggles the favourite
		CinemaActivity cinemas = chooseFromList(preferiti, "CINEWORLD MILANO", "ROMA TRENTO", "ROMA TRENTO");
		assertEquals("LOMBARDIA", ((CinemaApplication) cinemas.getApplication()).getRegion().getName());
		ListView all = cinemas.findViewById(R.id.cinemaListView);
		// Builds the list's row views so row and colour can find their children.
		shadowOf(all).populateItems();
		// ROMA TRENTO was tapped twice, on and then off, so only CINEWORLD MILANO shows the
		// favourite colour.
		assertEquals(RED, colour(row(all, "CINEWORLD MILANO")));
		assertNotEquals(RED, colour(row(all, "ROMA TRENTO")));
		back(preferiti, cinemas);

		ListView list = screen.findViewById(R.id.preferitiListView);
		shadowOf(list).populateItems();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("CINEWORLD MILANO", ((Cinema) list.getAdapter().getItem(0)).getName());
		assertEquals(View.GONE, screen.findViewById(R.id.preferiti_istruzioni).getVisibility());

		// the info button shows the instructions full screen
		screen.findViewById(R.id.preferiti_infobtn).performClick();
		// peek leaves the intent queued, so Screens.next below can still start the image screen
		// from it.
		Intent info = shadowOf(screen).peekNextStartedActivity();
		assertEquals(R.drawable.preferiti_istruzioni_box, info.getIntExtra("imageDrawable", 0));
		ImageFullActivity image = Screens.next(screen, ImageFullActivity.class);
		assertEquals(R.drawable.preferiti_istruzioni_box,
				shadowOf(((ImageButton) image.findViewById(R.id.fullScreenImage)).getDrawable()).getCreatedFromResId());

		// a favourite opens its films
		list.getChildAt(0).findViewById(R.id.iconImg).performClick();
		assertEquals(FilmActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Tapping the only favourite's icon starts the films screen and makes that cinema, id
		// 2700, the current one.
		assertEquals("2700", ((CinemaApplication) screen.getApplication()).getCinema().getId());
	}

	@Test
	public void favouritesAreReadBackAfterARestart() {
		ActivityController<PreferitiActivity> preferiti = open();
		// CINEWORLD MILANO is toggled twice and drops out. That leaves two favourites, in the
		// order they were first chosen.
		back(preferiti, chooseFromList(preferiti, "CINEWORLD CAGLIARI", "CINEWORLD MILANO", "VITTORIA TRENTO",
				"CINEWORLD MILANO"));
		preferiti.pause().stop().destroy();

		// a new process starts with no favourites in memory and reads the saved file
		((CinemaApplication) preferiti.get().getApplication()).setPreferiti(null);
		// The application's list was cleared, so this fresh screen must load its favourites from
		// storage.
		ListView list = open().get().findViewById(R.id.preferitiListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("CINEWORLD CAGLIARI", ((Cinema) list.getAdapter().getItem(0)).getName());
		assertEquals("VITTORIA TRENTO", ((Cinema) list.getAdapter().getItem(1)).getName());
	}

	@Test
	public void aCinemaSavedTwiceIsNoLongerAFavouriteOnceRemoved() {
		PreferitiStorage storage = new PreferitiStorage((CinemaApplication) RuntimeEnvironment.getApplication());
		Cinema cinema = new Cinema();
		cinema.setId("2682");
		storage.addPreferiti(cinema);
		storage.addPreferiti(cinema);
		// A single removal after two additions must leave the cinema out, whether or not the
		// second addition stored a copy.
		storage.remPreferiti(cinema);
		assertFalse(storage.isPreferito(cinema));
	}

	/** The splash's Preferiti button and the screen it opens, kept as a controller to come back to. */
	private static ActivityController<PreferitiActivity> open() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.idleUntil("splash", () -> main.findViewById(R.id.btn_preferiti) != null);
		main.findViewById(R.id.btn_preferiti).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(PreferitiActivity.class.getName(), intent.getComponent().getClassName());
		// The screen is built from that intent instead of being started by Robolectric, so the
		// caller controls its lifecycle.
		return Robolectric.buildActivity(PreferitiActivity.class, intent).setup();
	}

	/** "lista cinema", then a tap on each named cinema of the list it opens. */
	private static CinemaActivity chooseFromList(ActivityController<PreferitiActivity> preferiti, String... names) {
		preferiti.get().findViewById(R.id.preferiti_listacinema).performClick();
		// The extra makes the cinema list toggle favourites instead of opening a cinema.
		assertTrue(shadowOf(preferiti.get()).peekNextStartedActivity().getBooleanExtra("fromPreferiti", false));
		CinemaActivity cinemas = Screens.next(preferiti.get(), CinemaActivity.class);
		// The favourites screen goes to the background, as it would under the cinema list.
		preferiti.pause().stop();
		ListView all = cinemas.findViewById(R.id.cinemaListView);
		Screens.idleUntil("the cinemas", () -> all.getAdapter().getCount() > 0);
		for (String name : names) {
			// The rows are populated again before each tap, since the previous tap may have
			// changed them.
			shadowOf(all).populateItems();
			row(all, name).findViewById(R.id.iconImg).performClick();
		}
		// Toggling started no activity.
		assertNull(shadowOf(cinemas).getNextStartedActivity());
		return cinemas;
	}

	private static void back(ActivityController<PreferitiActivity> preferiti, CinemaActivity from) {
		from.finish();
		// Coming back restarts and resumes the screen, which must then show the favourites changed
		// in the list.
		preferiti.restart().start().resume();
	}

	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Cinema) list.getAdapter().getItem(i)).getName())) {
				// Assumes every row is laid out, so that the adapter position equals the child
				// index.
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static int colour(View row) {
		return ((GradientDrawable) row.findViewById(R.id.preferitiImg).getBackground()).getColor().getDefaultColor();
	}
}
