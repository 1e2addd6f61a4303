/*
 * Opens the splash and checks four things: a pause and resume keep a single splash view, its
 * cinema, nearby and favourites buttons are shown, the ad view is on top, and the first cinema
 * button selects that cinema in the application before its film list starts.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cinema.application.CinemaApplication;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void splashShowsItsButtonsAndTheFirstCinemaOpensItsFilms() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		Screens.idleUntil("splash", () -> main.findViewById(R.id.btn_cine1) != null);
		// paused and resumed without a stop (a dialog over it): still the one splash
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ((ViewGroup) main.findViewById(R.id.screenSwitcher)).getChildCount());

		for (int id : new int[] { R.id.btn_cine1, R.id.btn_cine2, R.id.btn_cine3, R.id.btn_cine4,
				R.id.btn_cine5, R.id.btn_localizza, R.id.btn_preferiti }) {
			assertTrue(main.findViewById(id).isShown());
		}
		RelativeLayout host = (RelativeLayout) main.findViewById(R.id.screenSwitcher).getParent();
		// The AdView is the last child of the switcher's parent, so it is drawn above the splash.
		assertTrue(host.getChildAt(host.getChildCount() - 1) instanceof AdView);

		main.findViewById(R.id.btn_cine1).performClick();
		assertEquals(FilmActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		CinemaApplication app = (CinemaApplication) main.getApplication();
		// The click stores the first cinema, id 2682, as the application's current cinema.
		assertEquals("2682", app.getCinema().getId());
		assertEquals("CINEWORLD CAGLIARI", app.getCinema().getName());
	}
}
