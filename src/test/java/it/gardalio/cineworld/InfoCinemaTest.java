/*
 * Drives the cinema info screen the way a user reaches it: open the first region, then tap the
 * info icon on one row of its cinema list, with data coming from the stub ticketing server.
 * cinemas() builds the region screen and waits for its cinema list, and info() then opens one
 * row's details and waits for them to load. Assertions read views by id and compare images by the
 * drawable resource they were created from. Favourites are checked by deserializing the file the
 * screen writes.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cinema.model.Cinema;
import com.cinema.stub.TicketingServer;

import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InfoCinemaTest {

	/**
	 * Started before every test because all the screens below load their data from it; the third
	 * test stops it mid-way so that only the info download fails.
	 */
	@Before
	public void startServer() {
		TicketingServer.start();
	}

	@Test
	public void infoButtonShowsTheCinemaWithItsFavouriteAndLegendButtons() throws Exception {
		// Position 1 of the cinema list is the cinema checked here, and position 0 is the one the
		// next test opens without a photo.
		InfoCinemaActivity info = info(1);
		assertEquals("CINEWORLD CAGLIARI", text(info, R.id.infocinema_title));
		assertEquals("Via San Benedetto 14", text(info, R.id.infoCinemaScreen_txtIndirizzo));
		assertEquals("070 4567001", text(info, R.id.infoCinemaScreen_txtTelefono));
		assertEquals("8", text(info, R.id.infoCinemaScreen_txtSale));
		assertEquals("1650", text(info, R.id.infoCinemaScreen_txtPosti));
		assertEquals(R.drawable.cineworld_cagliari_schedacinema,
				resource(((ImageView) info.findViewById(R.id.infoCinemaScreen_imgCinema)).getDrawable()));
		assertTrue(info.findViewById(R.id.infoCinemaScreen_btn_mappa).isEnabled());

		Button favourite = info.findViewById(R.id.infoCinemaScreen_btn_preferiti);
		// The first tap turns the background from the green drawable to the red one and writes
		// exactly this cinema's id. A second tap reverts both and leaves the file holding an empty
		// list.
		assertEquals(R.drawable.btn_infocinema_preferiti_green, resource(favourite.getBackground()));
		favourite.performClick();
		assertEquals(R.drawable.btn_infocinema_preferiti_red, resource(favourite.getBackground()));
		assertEquals(Arrays.asList("2682"), saved(info));
		favourite.performClick();
		assertEquals(R.drawable.btn_infocinema_preferiti_green, resource(favourite.getBackground()));
		assertEquals(Arrays.asList(), saved(info));

		// The webtic button has to lead to the legend screen, which Screens.next checks by class.
		info.findViewById(R.id.infoCinemaScreen_btn_webtic).performClick();
		Screens.next(info, InfoCinemaLegendaActivity.class);
	}

	@Test
	public void cinemaWithoutPhotoShowsThePlaceholderAndMapNeedsANavigator() {
		InfoCinemaActivity info = info(0);
		assertEquals("ARCOBALENO BERGAMO", text(info, R.id.infocinema_title));
		assertEquals(R.drawable.nd_schedacinema,
				resource(((ImageView) info.findViewById(R.id.infoCinemaScreen_imgCinema)).getDrawable()));

		// No installed activity can handle the map intent yet, so the tap shows the
		// missing_navigation_intent toast and starts nothing.
		info.findViewById(R.id.infoCinemaScreen_btn_mappa).performClick();
		assertEquals(info.getString(R.string.missing_navigation_intent), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(info).getNextStartedActivity());

		// a navigator that handles geo: links
		ComponentName navigator = new ComponentName("org.example.maps", "org.example.maps.NavigateActivity");
		shadowOf(info.getPackageManager()).addActivityIfNotPresent(navigator);
		// Implicit intents sent with startActivity only match filters that include
		// CATEGORY_DEFAULT. Without the next line the fake navigator would not resolve, and the
		// toast would appear again.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("geo");
		shadowOf(info.getPackageManager()).addIntentFilterForActivity(navigator, filter);

		info.findViewById(R.id.infoCinemaScreen_btn_mappa).performClick();
		Intent started = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		// The data is a geo: URI built from the cinema's latitude and longitude, 45.693 and 9.68
		// here.
		assertEquals("geo:45.693,9.68", started.getDataString());
		assertEquals(navigator, started.getComponent());
	}

	@Test
	public void aCinemaWhoseInfoDidNotLoadCannotBeMadeAFavourite() {
		CinemaActivity cinemas = cinemas();
		// The server is stopped only after the list has loaded, so the list works and only the
		// info request fails.
		TicketingServer.stop();
		ListView cinemaList = cinemas.findViewById(R.id.cinemaListView);
		cinemaList.getAdapter().getView(1, null, cinemaList).findViewById(R.id.infoImg).performClick();
		InfoCinemaActivity info = Screens.next(cinemas, InfoCinemaActivity.class);
		// The dialog is looked up again on every poll because it appears only after the failed
		// download; its title is what tells this error apart.
		Screens.idleUntil("download error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Attenzione".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// With no details loaded, the favourite button stays disabled.
		assertFalse(info.findViewById(R.id.infoCinemaScreen_btn_preferiti).isEnabled());
	}

	/** Regions, LOMBARDIA, then the info button of the group's cinema at that position; its details loaded. */
	private static InfoCinemaActivity info(int position) {
		CinemaActivity cinemas = cinemas();
		ListView cinemaList = cinemas.findViewById(R.id.cinemaListView);
		cinemaList.getAdapter().getView(position, null, cinemaList).findViewById(R.id.infoImg).performClick();
		InfoCinemaActivity info = Screens.next(cinemas, InfoCinemaActivity.class);
		// The address field is empty until the details arrive, so a non-empty address marks the
		// screen as loaded.
		Screens.idleUntil("cinema info", () -> text(info, R.id.infoCinemaScreen_txtIndirizzo).length() > 0);
		return info;
	}

	/** Regions, LOMBARDIA: the group's cinemas listed. */
	private static CinemaActivity cinemas() {
		// setup() takes the activity through create, start and resume, so its list exists before
		// the adapter is polled.
		RegionActivity regions = Robolectric.buildActivity(RegionActivity.class).setup().get();
		ListView regionList = regions.findViewById(R.id.regionListView);
		Screens.idleUntil("regions", () -> regionList.getAdapter().getCount() > 0);
		// getView with a null convertView builds a fresh row from the adapter, and the click goes
		// to that row view.
		regionList.getAdapter().getView(0, null, regionList).performClick();
		CinemaActivity cinemas = Screens.next(regions, CinemaActivity.class);
		ListView cinemaList = cinemas.findViewById(R.id.cinemaListView);
		Screens.idleUntil("cinemas", () -> cinemaList.getAdapter().getCount() > 0);
		return cinemas;
	}

	private static String text(InfoCinemaActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	private static int resource(Drawable drawable) {
		// Robolectric's drawable shadow records the resource id a drawable was loaded from, so
		// images and backgrounds can be compared with R.drawable constants.
		return shadowOf(drawable).getCreatedFromResId();
	}

	/** Ids of the favourites in the app's file. */
	private static List<String> saved(InfoCinemaActivity info) throws Exception {
		List<String> ids = new ArrayList<>();
		// openFileInput throws if the file was never written, so this is only called after a
		// favourite tap. The file holds one serialized List whose elements are Cinema objects.
		try (ObjectInputStream in = new ObjectInputStream(info.openFileInput("preferiti_list"))) {
			for (Object cinema : (List<?>) in.readObject()) {
				ids.add(((Cinema) cinema).getId());
			}
		}
		return ids;
	}
}
