package it.gardalio.cineworld;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cinema.application.CinemaApplication;
import com.cinema.common.Constants;
import com.cinema.model.Schedule;
import com.cinema.model.SeatMap;
import com.cinema.screens.MappaView;

import java.util.ArrayList;

/**
 * Seat map screen. It hosts MappaView, collects the selected seats, and starts the payment flows,
 * which receive the seats through the shared Schedule.
 */
public class MappaActivity extends CommonActivity {

	private static final int REQUEST_CODE = 10;
	private FrameLayout mapSwitcher;
	private MappaView mapScreen = null;
	private Handler handler;
	private String title;
	private Schedule schedule;
	ArrayList<SeatMap> selectedSeats;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inizializza la vista da R.layout.mappa_framelayout
		View mainView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.mappa_framelayout, null);
		// Imposta la vista precedentemente istanziata
		setContentView(mainView);

		// Handler del thread principale
		handler = new Handler();

		mapSwitcher = (FrameLayout) findViewById(R.id.mapSwitcher);

		// The caller must pass MAPPA_TITLE; without it, trim() throws NullPointerException.
		title = getIntent().getStringExtra(Constants.MAPPA_TITLE).trim();

		// initScreens needs title, so it must run after it is read. MappaView is built only once
		// per activity instance.
		initScreens();

		selectedSeats = new ArrayList<SeatMap>();

		schedule = ((CinemaApplication) getApplication()).getSchedule();
	}

	private void initScreens() {
		// Inizializza le schermate dei flussi di UI dell'applicazione
		if (mapScreen == null)
			mapScreen = new MappaView(this, title);
	}

	// Questa funzione mantiene e gestisce all'interno del layout i cambiamenti
	// grafici che comportano un nuovo oggetto visualizzato sullo schermo
	private void addScreen(View view) {
		// onResume adds the same MappaView every time, and a view that still has a parent cannot
		// be added again, so the old children are removed first.
		mapSwitcher.removeAllViews();
		mapSwitcher.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
	}

	public void openCreditCardPayment() {

		// The seats are copied onto the shared Schedule because the started activity gets no
		// extras.
		schedule.setSelectedSeats(selectedSeats);

		// Lancia l'intent per aprire il pagamento con carta di credito
		Intent intent = new Intent(MappaActivity.this, CreditCardActivity.class);
		// Both flows use the same REQUEST_CODE, and onActivityResult never checks it.
		startActivityForResult(intent, REQUEST_CODE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// OK and CANCELED both reload the map through reGetMappa; any other result only dismisses
		// the spinner.
		if (resultCode == RESULT_OK) {
			dismissSpinner();
			mapScreen.reGetMappa();
		} else if (resultCode == RESULT_CANCELED) {
			dismissSpinner();
			mapScreen.reGetMappa();
		} else {
			dismissSpinner();
		}
	}

	public void openPrenCinecard(int viewType) {

		schedule.setSelectedSeats(selectedSeats);

		// ** Lancia l'intent per aprire un workflow per la prenotazione con
		// CineCard **
		Intent intent = new Intent(MappaActivity.this,
				PrenCineCardActivity.class);
		startActivityForResult(intent, REQUEST_CODE);
	}

	public Schedule getSchedule() {
		return schedule;
	}

	public void setSelectedSeats(ArrayList<SeatMap> list) {
		selectedSeats = list;
	}

	public ArrayList<SeatMap> getSelectedSeats() {
		return selectedSeats;
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissSpinner();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Add the main screen to the switcher
		addScreen(mapScreen);

		Display display;

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		// Width less than height picks the bg_7 images; landscape or square picks bg_7_h.
		if (display.getWidth() < display.getHeight()) {
			// Set the background drawable
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.mappaScreen);
			Drawable globalBackground = new BitmapDrawable(
					decodeSampledBitmapFromResource(getResources(),
							R.drawable.bg_7, display.getWidth(),
							display.getHeight()));
			rl.setBackgroundDrawable(globalBackground);

			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.mappaScreenInfo);
			Drawable globalBackground1 = new BitmapDrawable(
					decodeSampledBitmapFromResource(getResources(),
							R.drawable.bg_7_footer, display.getWidth(),
							display.getHeight()));
			rl1.setBackgroundDrawable(globalBackground1);

		} else {
			// Set the background drawable
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.mappaScreen);
			Drawable globalBackground = new BitmapDrawable(
					decodeSampledBitmapFromResource(getResources(),
							R.drawable.bg_7_h, display.getWidth(),
							display.getHeight()));
			rl.setBackgroundDrawable(globalBackground);

			RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.mappaScreenInfo);
			Drawable globalBackground1 = new BitmapDrawable(
					decodeSampledBitmapFromResource(getResources(),
							R.drawable.bg_7_h_right, display.getWidth(),
							display.getHeight()));
			rl1.setBackgroundDrawable(globalBackground1);

		}

		// Does nothing here, because mapScreen already exists from onCreate.
		initScreens();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Clear the background and call for the Garbage Collector
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.mappaScreen);
		// Clearing the backgrounds drops the decoded bitmaps. onResume decodes them again and
		// re-adds the map screen.
		rl.setBackgroundResource(0);

		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.mappaScreenInfo);
		rl1.setBackgroundResource(0);

		mapSwitcher.removeAllViews();
		System.gc();

	}
}
