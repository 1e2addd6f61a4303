/*
 * Shows the screening times of one film on one day at one cinema and lets the user pick a time,
 * then move on to booking or buying. onCreate reads the Schedule held by the application, fills
 * the cinema, film and date labels, preselects the first time and wires the four buttons. onResume
 * loads backgrounds, attaches the time adapter, fills the grid and recomputes which buttons are
 * enabled; onStop releases the backgrounds and empties the grid again. Tapping a time stores it as
 * the selected time on the shared Schedule and recomputes the buttons from cinema flags combined
 * with that time's flags. Booking and buying store a type on the application before starting
 * MappaActivity.
 */
package it.gardalio.cineworld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.common.Constants;
import com.cinema.model.InfoCinema;
import com.cinema.model.Schedule;
import com.cinema.model.TimeSchedule;
import com.cinema.widget.CommonAdapter;
import com.cinema.widget.TimeAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TimeActivity extends CommonActivity {

	private Button infoCinema = null;

	private Button infoFilm = null;

	private Button btnPrenota;

	private Button btnAcquista;

	/**
	 * These three flags are recomputed by checkPren_AcquistaState on every resume and time change;
	 * switchToAcquistaMap reads cinecard and creditcard to decide which payment choices to offer.
	 */
	private Boolean prenotazione = false;

	private Boolean cinecard = false;

	private Boolean creditcard = false;

	/**
	 * The Schedule object owned by the application, not a copy made here, so setting the selected
	 * time on it is visible to anything else that reads the application's schedule.
	 */
	private Schedule schedule;

	private TextView txtTime;

	private GridView gridView = null;

	/**
	 * Created once in onCreate, but attached to the grid only in onResume and detached in onStop,
	 * so the grid holds an adapter only between those two callbacks.
	 */
	private TimeAdapter<TimeSchedule> adapter = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.time_screen);

		gridView = (GridView) findViewById(R.id.timeGridView);

		Typeface swissFont = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf");
		TextView actvTitle = (TextView) findViewById(R.id.time_title);
		actvTitle.setTypeface(swissFont);

		// margini adattati a specifiche altezze/densità di schermo
		DisplayMetrics metrics;
		int screenHeight;
		metrics = getBaseContext().getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// Raw pixel height of the default display; the branches below match exact values only, and
		// any other height keeps the margins defined in the layout.
		screenHeight = display.getHeight();

		// Each branch turns dp values into pixels with applyDimension, which multiplies by the
		// display density, then sets margins on the title and on the grid.
		if (screenHeight == 400) {
			int left, top, right, bottom, my_top;
			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
					.getDisplayMetrics());
			top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
					.getDisplayMetrics());
			right = left;
			ViewGroup.MarginLayoutParams mlp;
			mlp = (ViewGroup.MarginLayoutParams) actvTitle.getLayoutParams();
			mlp.setMargins(left, top, right, 0);

			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
					.getDisplayMetrics());
			right = left;
			bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 178,
					getResources().getDisplayMetrics());
			my_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
					getResources().getDisplayMetrics());

			mlp = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
			mlp.setMargins(left, my_top, right, bottom);
		} else if (screenHeight == 432) {
			int left, top, right, bottom, my_top;
			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
					.getDisplayMetrics());
			top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources()
					.getDisplayMetrics());
			right = left;
			ViewGroup.MarginLayoutParams mlp;
			mlp = (ViewGroup.MarginLayoutParams) actvTitle.getLayoutParams();
			mlp.setMargins(left, top, right, 0);

			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
					.getDisplayMetrics());
			right = left;
			bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 193,
					getResources().getDisplayMetrics());
			my_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
					getResources().getDisplayMetrics());

			mlp = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
			mlp.setMargins(left, my_top, right, bottom);
		} else if (screenHeight == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			int left, top, right, bottom, m_top;
			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, getResources()
					.getDisplayMetrics());
			top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
					.getDisplayMetrics());
			right = left;
			ViewGroup.MarginLayoutParams mlp;
			mlp = (ViewGroup.MarginLayoutParams) actvTitle.getLayoutParams();
			mlp.setMargins(left, top, right, 0);

			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
					.getDisplayMetrics());
			right = left;
			bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 172, getResources()
					.getDisplayMetrics());
			m_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
					.getDisplayMetrics());

			mlp = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
			mlp.setMargins(left, m_top, right, bottom);
		} else if (screenHeight == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			int left, top, right, bottom, my_top;
			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources()
					.getDisplayMetrics());
			top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
					.getDisplayMetrics());
			right = left;
			ViewGroup.MarginLayoutParams mlp;
			mlp = (ViewGroup.MarginLayoutParams) actvTitle.getLayoutParams();
			mlp.setMargins(left, top, right, 0);

			left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
					.getDisplayMetrics());
			right = left;
			bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 295, getResources()
					.getDisplayMetrics());
			my_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources()
					.getDisplayMetrics());

			mlp = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
			mlp.setMargins(left, my_top, right, bottom);

		}

		// init
		adapter = new TimeAdapter<TimeSchedule>(TimeActivity.this);
		// A tap reaches changeTimeSchedule only when the adapter returns an item for that
		// position.
		adapter.setItemActionClickListener(new CommonAdapter.OnItemActionClickListener() {
			@Override
			public void onClick(final int position) {
				if (adapter.getItem(position) != null)
					changeTimeSchedule((TimeSchedule) adapter.getItem(position));
			}
		});

		// modello dati
		schedule = ((CinemaApplication) getApplication()).getSchedule();

		// nome cinema
		TextView txtCinema = (TextView) findViewById(R.id.timeScreen_txtCinema);
		txtCinema.setText(schedule.getFilm().getCinema().getName().toUpperCase());

		// titolo film
		TextView txtFilm = (TextView) findViewById(R.id.timeScreen_txtFilm);
		txtFilm.setText(schedule.getFilm().getName());

		// giorno proiezione
		TextView txtDate = (TextView) findViewById(R.id.timeScreen_txtDate);
		// The schedule name is parsed as year-month-day and shown as day, full Italian month name
		// and year in upper case.
		final SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		Date dateObj;
		try {
			dateObj = curFormater.parse(schedule.getName());
			final SimpleDateFormat postFormater = new SimpleDateFormat("dd MMMM yyyy",
					Locale.ITALY);
			String newDateStr = postFormater.format(dateObj);
			txtDate.setText(newDateStr.toUpperCase());
		} catch (final ParseException e) {
		}

		txtTime = (TextView) findViewById(R.id.timeScreen_txtTime);
		// Preselecting the first time makes the time label and the button state valid before the
		// user taps anything.
		final TimeSchedule firstSelectTime = schedule.getFirstTimeSchedule();
		if (firstSelectTime != null) {
			txtTime.setText(firstSelectTime.getName());
			schedule.setSelectedTime(firstSelectTime);
		}

		infoCinema = (Button) findViewById(R.id.timeScreen_btn_infoCinema);
		infoCinema.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				switchToInfoCinema();
			}
		});

		infoFilm = (Button) findViewById(R.id.timeScreen_btn_infoMovie);
		infoFilm.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				switchToInfoMovie();
			}
		});

		btnPrenota = (Button) findViewById(R.id.timeScreen_btn_prenota);
		btnPrenota.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				switchToPrenotaMap();
			}
		});

		btnAcquista = (Button) findViewById(R.id.timeScreen_btn_acquista);
		btnAcquista.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				switchToAcquistaMap();
			}
		});

	}

	/**
	 * onCreate selects the first time only when one exists; without a selected time every option
	 * is off. Each option needs both the cinema-level flag and the flag on the selected time.
	 */
	private void checkPren_AcquistaState() {
		final InfoCinema info = ((CinemaApplication) getApplication()).getCinemaInfo();
		final TimeSchedule time = schedule.getSelectedTime();
		prenotazione = info.isPrenotazioni() && time != null && time.isPrenEnabled();
		cinecard = info.isCinecard() && time != null && time.isCinecardEnabled();
		creditcard = time != null && time.isCreditCardEnabled() && info.isAcquisti();

		btnPrenota.setEnabled(prenotazione);
		// Buying is enabled when either payment is allowed; with cinecard false and creditcard
		// true the button is on, and switchToAcquistaMap then goes straight to the credit card
		// path without a dialog.
		btnAcquista.setEnabled(cinecard || creditcard);
	}

	private void setList(final ArrayList<TimeSchedule> list) {

		// Does nothing unless onResume has already attached the adapter to the grid, which is why
		// onResume calls setGrid's adapter first.
		if (gridView != null && gridView.getAdapter() != null) {

			// runOnUiThread runs the block at once when called on the main thread, as it is from
			// onResume.
			runOnUiThread(new Runnable() {
				public void run() {

					gridView.setNumColumns(3);
					@SuppressWarnings("unchecked")
					CommonAdapter<TimeSchedule> adapter = (CommonAdapter<TimeSchedule>) gridView.getAdapter();
					adapter.setItem(list);
				}
			});

			// The spinner is dismissed only when the guard passes; with no adapter on the grid it
			// is left as it is.
			dismissSpinner();
		}

	}

	private synchronized void switchToInfoCinema() {
		// avvio nuova activity
		final Intent intent = new Intent(TimeActivity.this, InfoCinemaActivity.class);

		startActivity(intent);
	}

	private synchronized void switchToInfoMovie() {
		// avvio nuova activity
		final Intent intent = new Intent(TimeActivity.this, InfoMovieActivity.class);

		// switch alla pagina di dettaglio film
		startActivity(intent);
	}

	private synchronized void switchToPrenotaMap() {
		// avvio nuova activity
		final Intent intent = new Intent(TimeActivity.this, MappaActivity.class);
		// The title extra and the type stored on the application are what separate booking from
		// the two purchase paths, which all open MappaActivity.
		intent.putExtra(Constants.MAPPA_TITLE, "Prenota");
		((CinemaApplication) getApplication()).setTipo(Constants.TIPO_PRENOTAZIONE);

		startActivity(intent);
	}

	/**
	 * Offers only the payment methods allowed by the current flags: with both allowed a dialog
	 * lets the user choose, with one it starts that path directly, and with none it does nothing.
	 */
	private synchronized void switchToAcquistaMap() {
		final ArrayList<String> arrList = new ArrayList<String>();

		if (cinecard)
			arrList.add("Cinecard");
		if (creditcard)
			arrList.add("Carta di credito");

		if (arrList.size() > 1) {

			final String[] items = new String[arrList.size()];
			for (int i = 0; i < arrList.size(); i++)
				items[i] = arrList.get(i);

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Scegli il metodo di Pagamento.");
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int item) {
					// The choice is matched by its label text, so these strings must match the
					// ones added to arrList above.
					if (items[item].equals("Cinecard"))
						switchToCinecardMap();
					else if (items[item].equals("Carta di credito"))
						switchToCCMap();
				}
			});
			// Cancelling only closes the dialog and leaves the selected time unchanged.
			builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
				}
			});

			final AlertDialog alert = builder.create();
			alert.show();
		} else {
			if (cinecard)
				switchToCinecardMap();
			else if (creditcard)
				switchToCCMap();
		}

	}

	private synchronized void switchToCinecardMap() {
		// avvio nuova activity
		final Intent intent = new Intent(TimeActivity.this, MappaActivity.class);
		intent.putExtra(Constants.MAPPA_TITLE, "Acquista");
		((CinemaApplication) getApplication()).setTipo(Constants.TIPO_CINECARD);

		startActivity(intent);
	}

	private synchronized void switchToCCMap() {
		// avvio nuova activity
		final Intent intent = new Intent(TimeActivity.this, MappaActivity.class);
		intent.putExtra(Constants.MAPPA_TITLE, "Acquista");
		((CinemaApplication) getApplication()).setTipo(Constants.TIPO_ALTRO);

		startActivity(intent);
	}

	private synchronized void changeTimeSchedule(final TimeSchedule newTime) {
		// Reference comparison, so tapping the time already selected causes no refresh.
		if (newTime != schedule.getSelectedTime()) {
			schedule.setSelectedTime(newTime);
			@SuppressWarnings("unchecked")
			final CommonAdapter<TimeSchedule> adapter = (CommonAdapter<TimeSchedule>) gridView.getAdapter();
			// Refreshes the grid cells so they are redrawn against the newly selected time.
			adapter.notifyDataSetChanged();

			// The time label and the enabled state of both buttons are updated together from the
			// new selection.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// aggiorna orario
					txtTime.setText(schedule.getSelectedTime().getName());
					checkPren_AcquistaState();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// sfondo
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.timeScreen);
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		// Each background bitmap is decoded using the display width and height as the target size,
		// and is rebuilt on every resume because onStop drops it.
		final Drawable imageBG = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(),
				R.drawable.bg_4, display.getWidth(), display.getHeight()));
		layout.setBackgroundDrawable(imageBG);

		// sfondo inferiore
		final RelativeLayout layoutInfo = (RelativeLayout) findViewById(R.id.timeScreenInfo);
		final Drawable imageBGInfo = new BitmapDrawable(decodeSampledBitmapFromResource(
				getResources(), R.drawable.bg_4_footer, display.getWidth(), display.getHeight()));
		layoutInfo.setBackgroundDrawable(imageBGInfo);

		// Backgrounds are cleared before the selectors are set again, so each resume starts from
		// an empty background on every button.
		infoCinema.setBackgroundResource(0);
		infoFilm.setBackgroundResource(0);
		btnPrenota.setBackgroundResource(0);
		btnAcquista.setBackgroundResource(0);

		infoCinema.setBackgroundResource(R.drawable.btn_infocinema);
		infoFilm.setBackgroundResource(R.drawable.btn_schedafilm);
		btnPrenota.setBackgroundResource(R.drawable.btn_prenota_selector);
		btnAcquista.setBackgroundResource(R.drawable.btn_acquista_selector);

		// Must come before setList, whose guard requires the grid to have an adapter; an empty
		// time list leaves the grid attached but unfilled.
		gridView.setAdapter(adapter);
		
		if (schedule.getTimeSchedule().size() > 0) {
			setList(schedule.getTimeSchedule());
		}

		// Runs on every resume so the buttons reflect the current cinema info and the time still
		// selected on the shared Schedule.
		checkPren_AcquistaState();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// sfondo
		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.timeScreen);
		// onStop undoes each part of onResume, so a later resume rebuilds backgrounds, adapter
		// contents and button state from scratch.
		layout.setBackgroundResource(0);

		// sfondo inferiore
		final RelativeLayout layoutInfo = (RelativeLayout) findViewById(R.id.timeScreenInfo);
		layoutInfo.setBackgroundResource(0);

		// rimuove sfondi bottoni
		infoCinema.setBackgroundResource(0);
		infoFilm.setBackgroundResource(0);
		btnPrenota.setBackgroundResource(0);
		btnAcquista.setBackgroundResource(0);

		// Empties the adapter and detaches it from the grid; the adapter object itself stays in
		// the field and is reattached in onResume.
		adapter.setItem(null);
		gridView.setAdapter(null);
		
		// Requests a collection right after the bitmaps and list are released.
		System.gc();
	}

	
}
