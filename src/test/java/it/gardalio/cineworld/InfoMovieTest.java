/*
 * Checks the film detail screen, reached either from the info icon of a film-list row or through
 * the dates screen, using the stub server and Robolectric's media player. films() opens the first
 * cinema from the splash and waits for its three films, and row() finds a film's row by title. One
 * opening helper builds the detail screen through its own ActivityController so the test can later
 * drive its lifecycle; the other follows the dates screen. Details, poster and trailer load
 * separately, so each has its own wait.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.cinema.model.Film;
import com.cinema.stub.TicketingServer;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class InfoMovieTest {

	@Before
	public void setUp() {
		// Films, details and posters all come from the stub server.
		TicketingServer.start();
	}

	@Test
	public void infoButtonOfTheFilmListShowsTheDetailsAndThePoster() {
		InfoMovieActivity info = openFromFilmList("IL FARO DEL NORD").get();
		idleUntilLoaded(info);

		assertEquals("IL FARO DEL NORD", text(info, R.id.infoFilmScreen_txtMovieTitle));
		assertEquals("Marta Ferri", text(info, R.id.infoFilmScreen_txtRegia));
		assertEquals("Drammatico", text(info, R.id.infoFilmScreen_txtGenere));
		assertEquals("112 min", text(info, R.id.infoFilmScreen_txtDurata));
		assertEquals("2013", text(info, R.id.infoFilmScreen_txtAnno));
		assertEquals("Paolo Serra, Giulia Monti, Anders Holm", text(info, R.id.infoFilmScreen_txtCast));
		assertEquals("Un guardiano del faro su un'isola del Nord accoglie una ragazza naufragata e con lei "
				+ "scopre un segreto che l'isola custodisce da cento anni.", text(info, R.id.infoFilmScreen_txtTramma));
		// the decoded poster_1001.png (120 x 180), not the 40 x 60 placeholder
		ImageView thumb = (ImageView) info.findViewById(R.id.infoFilmScreen_imgPoster);
		// The image view holds a BitmapDrawable only once loading has finished, which is why this
		// cast comes after idleUntilLoaded.
		Bitmap poster = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
		assertEquals(120, poster.getWidth());
		assertEquals(180, poster.getHeight());
		assertTrue(thumb.isEnabled());
		assertEquals(View.GONE, info.findViewById(R.id.imgPosterprogress).getVisibility());

		// its trailer file is one the player cannot open
		Screens.idleUntil("no trailer", () -> info.findViewById(R.id.trailerProgress).getVisibility() == View.GONE);
		assertFalse(info.findViewById(R.id.infoFilmScreen_btn_trailer).isEnabled());
	}

	@Test
	public void posterOpensFullScreenAndATapClosesIt() {
		InfoMovieActivity info = openFromDates("CORSA CONTRO IL TEMPO");
		idleUntilLoaded(info);
		ImageView thumb = (ImageView) info.findViewById(R.id.infoFilmScreen_imgPoster);
		Bitmap poster = ((BitmapDrawable) thumb.getDrawable()).getBitmap();

		thumb.performClick();
		ImageFullActivity full = Screens.next(info, ImageFullActivity.class);
		ImageView image = (ImageView) full.findViewById(R.id.fullScreenImage);
		// assertSame proves the full-screen view shows the same bitmap object as the thumbnail
		// rather than a reloaded one.
		assertSame(poster, ((BitmapDrawable) image.getDrawable()).getBitmap());

		image.performClick();
		assertTrue(full.isFinishing());
	}

	@Test
	public void preparedTrailerEnablesTheButtonThatPlaysItAgainAfterComingBack() {
		// the mp4 file among the trailer files of code 23817 (film 1001)
		String url = "http://it.feed.previewnetworks.com/files/23817_640.mp4";
		// Registers media info for exactly this URL: a 90000 ms duration and a 2000 ms preparation
		// delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(90000, 2000));
		// The controller is kept so the info screen can later be paused, stopped and resumed, as
		// when coming back from the preview.
		ActivityController<InfoMovieActivity> controller = openFromFilmList("IL FARO DEL NORD");
		InfoMovieActivity info = controller.get();
		View trailer = info.findViewById(R.id.infoFilmScreen_btn_trailer);
		// the 2 s preparation goes on while the screen keeps running
		Screens.idleUntil("trailer found", () -> ReflectionHelpers.getField(info, "player") != null);
		assertFalse(trailer.isEnabled());
		assertEquals(View.VISIBLE, info.findViewById(R.id.trailerProgress).getVisibility());
		// Advancing the main looper by 2 s lets the simulated preparation delay pass, which
		// enables the button and hides the progress view.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(trailer.isEnabled());
		assertEquals(View.GONE, info.findViewById(R.id.trailerProgress).getVisibility());

		trailer.performClick();
		MoviePreviewActivity preview = Screens.next(info, MoviePreviewActivity.class);
		VideoView video = (VideoView) preview.findViewById(R.id.videoView);
		assertEquals(url, shadowOf(video).getVideoURIString());
		assertTrue(video.isPlaying());

		// back from the full-screen preview (the info screen was stopped), a second tap plays it again
		controller.pause().stop().restart().resume();
		trailer.performClick();
		preview = Screens.next(info, MoviePreviewActivity.class);
		assertEquals(url, shadowOf((VideoView) preview.findViewById(R.id.videoView)).getVideoURIString());
	}

	@Test
	public void filmWithoutTrailerOrDetailsShowsNDAndTheDisabledTrailerButton() {
		InfoMovieActivity info = openFromDates("LA CASA DEI NONNI");
		idleUntilLoaded(info);
		Screens.idleUntil("no trailer",
				() -> info.findViewById(R.id.trailerProgress).getVisibility() == View.GONE);

		// Fields absent from this film's data read "N.D.", while the genre, duration and year are
		// filled in as usual.
		assertEquals("N.D.", text(info, R.id.infoFilmScreen_txtRegia));
		assertEquals("Commedia", text(info, R.id.infoFilmScreen_txtGenere));
		assertEquals("95 min", text(info, R.id.infoFilmScreen_txtDurata));
		assertEquals("2014", text(info, R.id.infoFilmScreen_txtAnno));
		assertEquals("N.D.", text(info, R.id.infoFilmScreen_txtCast));
		assertEquals("N.D.", text(info, R.id.infoFilmScreen_txtTramma));
		View trailer = info.findViewById(R.id.infoFilmScreen_btn_trailer);
		assertFalse(trailer.isEnabled());
		// Besides being disabled, the button switches to the no-trailer drawable.
		assertEquals(R.drawable.btn_trailer_no, shadowOf(trailer.getBackground()).getCreatedFromResId());
	}

	/** Splash, first cinema (CINEWORLD CAGLIARI), its film list with the films loaded. */
	private static FilmActivity films() {
		// The cinema buttons appear after setup, so the first one is polled for before the tap.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.idleUntil("splash", () -> main.findViewById(R.id.btn_cine1) != null);
		main.findViewById(R.id.btn_cine1).performClick();
		FilmActivity films = Screens.next(main, FilmActivity.class);
		ListView list = (ListView) films.findViewById(R.id.filmListView);
		// The wait ends only when all three films are present, not on a partial list.
		Screens.idleUntil("films", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		return films;
	}

	/** The row of the film with that title, made by the list's own adapter. */
	private static View row(FilmActivity films, String title) {
		ListView list = (ListView) films.findViewById(R.id.filmListView);
		// Matches on the Film objects held by the adapter, so the first row with that title wins.
		// A null convertView makes getView build a fresh row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Film) list.getAdapter().getItem(i)).getName().equals(title)) {
				return list.getAdapter().getView(i, null, list);
			}
		}
		// Fails the test, with the title in the message, when no film matches.
		throw new AssertionError("no film " + title);
	}

	private static ActivityController<InfoMovieActivity> openFromFilmList(String title) {
		FilmActivity films = films();
		row(films, title).findViewById(R.id.infoImg).performClick();
		// The started intent is captured and replayed into a new controller instead of using
		// Screens.next, so the caller gets a controller it can later pause and stop.
		Intent intent = shadowOf(films).getNextStartedActivity();
		assertEquals(InfoMovieActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(InfoMovieActivity.class, intent).setup();
	}

	private static InfoMovieActivity openFromDates(String title) {
		FilmActivity films = films();
		// Tapping the whole row, not its info icon, opens the dates screen; that screen's own info
		// button then leads to the details.
		row(films, title).performClick();
		DateActivity dates = Screens.next(films, DateActivity.class);
		dates.findViewById(R.id.dateScreen_btn_infoMovie).performClick();
		return Screens.next(dates, InfoMovieActivity.class);
	}

	private static void idleUntilLoaded(InfoMovieActivity info) {
		// Both conditions are needed: the director field fills when the details arrive and the
		// poster progress hides when the image is done, and either can finish first.
		Screens.idleUntil("details and poster", () -> text(info, R.id.infoFilmScreen_txtRegia).length() > 0
				&& info.findViewById(R.id.imgPosterprogress).getVisibility() == View.GONE);
	}

	private static String text(InfoMovieActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}
}
