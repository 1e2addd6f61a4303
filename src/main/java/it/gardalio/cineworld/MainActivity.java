package it.gardalio.cineworld;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bugsense.trace.BugSenseHandler;
import com.cinema.application.CinemaApplication;
import com.cinema.screens.SplashScreen;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Host screen that shows the SplashScreen inside the screenSwitcher FrameLayout, with an ad banner
 * added to the switcher's parent.
 */
public class MainActivity extends CommonActivity {

	private LocationManager locationManager;
	private SplashScreen splashScreen;
	private Handler handler;
	// Screen
	private FrameLayout screenSwitcher;

	// Google Ads
	private AdView adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		// Inizializza BugSense
		BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");

		/* Inizializza il LocationManager */
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		/* Salva il LocationManager nell'applicazione */
		((CinemaApplication) getApplication())
				.setLocationManager(locationManager);

		handler = new Handler();

		// A wrong view type throws ClassCastException here and ends the activity before the banner
		// code, which depends on the switcher's parent.
		try {
			// Recupera l'"interruttore" fra le schermate
			screenSwitcher = (FrameLayout) findViewById(R.id.screenSwitcher);
		} catch (Throwable exception) {
			// Stampa l'eccezione
			exception.printStackTrace();
			// Ferma questa activity
			finish();
			return;
		}

		// Inizializza ADmob
		adView = new AdView(this, AdSize.BANNER, 
				getString(R.string.AdmobPublisherId));
				// trova la view-layout con la possibilità di utilizzare la banner 
				RelativeLayout layout = (RelativeLayout) screenSwitcher.getParent();
				// caratteristiche della banner
				RelativeLayout.LayoutParams adParams = 
			      new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
			          RelativeLayout.LayoutParams.WRAP_CONTENT);				
	    			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	        layout.addView(adView, adParams);
	        // inizializza la banner
	        AdRequest adRequest = new AdRequest();
	        adView.loadAd(adRequest);  
	}

	/**
	 * Only the given child stays visible; every other child becomes GONE. Nothing happens while
	 * the switcher is null.
	 */
	private void displayScreen(View view) {
		if (screenSwitcher != null) {
			int numberOfChilds = screenSwitcher.getChildCount();

			for (int index = 0; index < numberOfChilds; index++) {
				// Recupera la schermata figlia
				View child = screenSwitcher.getChildAt(index);
				// Controlla se deve mostrare questa pagina
				child.setVisibility(child == view ? View.VISIBLE : View.GONE);

			}
		}
	}

	private void initScreens() {
		// Inizializza la Splash Screen
		splashScreen = new SplashScreen(this);
		// Aggiunge la Splash Screen
		addScreen(splashScreen);
	}

	private void addScreen(View screen) {
		screenSwitcher.addView(screen, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}

	/**
	 * Posts to the main-thread handler and prints any exception instead of crashing. Nothing runs
	 * if the handler is null.
	 */
	private void runOnUiThreadSilently(final Runnable runnable) {
		if (handler != null) {
			handler.post(new Runnable() {
				public void run() {
					try {
						runnable.run();
					} catch (Throwable exception) {
						// Stampa l'eccezione
						exception.printStackTrace();
					}
				}

			});
		}
	}

	private void switchToSplashScreen() {

		runOnUiThreadSilently(new Runnable() {

			public void run() {
				// Inizializza le pagine, unless a resume without onStop kept them
				if (splashScreen == null)
					initScreens();
				// Mostra la Splash Screen
				displayScreen(splashScreen);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
		splashScreen = null;
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A resume after onStop builds a new SplashScreen, because onStop removes and discards
		// the previous one; a resume after a pause alone shows the one still there.
		switchToSplashScreen();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
//		Clear the background and call for the Garbage Collector
		splashScreen.splash.setBackgroundDrawable(null);
		splashScreen.btn_ads.setBackgroundDrawable(null);
		splashScreen.btn_1.setBackgroundDrawable(null);
		splashScreen.btn_2.setBackgroundDrawable(null);
		splashScreen.btn_3.setBackgroundDrawable(null);
		splashScreen.btn_4.setBackgroundDrawable(null);
		splashScreen.btn_5.setBackgroundDrawable(null);
		splashScreen.btn_localizza.setBackgroundDrawable(null);		
		splashScreen.btn_preferiti.setBackgroundDrawable(null);
		
		// Remove all view and bitmaps
		screenSwitcher.removeView(splashScreen);
		splashScreen = null;
	    System.gc();
	}
}
