/*
 * Shows the seat-selection screen for one screening. It fills the cinema, film, date and time
 * labels from the application's shared Schedule. It then downloads the seat map on a background
 * thread and passes it to the zoomable map view on the UI thread. The map view calls back into
 * updateBookedSeat whenever the selection changes. That call rebuilds the seat list text and total
 * price, enables confirmation only when a seat is chosen, and records the seats on the activity
 * and the price on the Schedule. Confirming opens one of three flows, picked by the application's
 * booking type string.
 */
package com.cinema.screens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.common.Constants;
import com.cinema.model.Mappa;
import com.cinema.model.Schedule;
import com.cinema.model.SeatMap;
import com.cinema.web.Communicator;
import com.cinema.web.mappa.MappaResponse;
import com.cinema.web.mappa.MappaResponseBuilder;
import com.cinema.web.model.Request;

import it.gardalio.cineworld.MappaActivity;
import it.gardalio.cineworld.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

public class MappaView extends LinearLayout {

	private MappaActivity mappaActivity;
	private MapCustom zoomView;
	private TextView txtNumSeat, txtCinema, txtFilm, txtData, txtOra, txtPrice;
	private Button btnConferma, legMap;
	private QuickAction quickAction; 
	
	/**
	 * Written by the download thread and read inside the UI-thread runnables that follow it.
	 */
	private Mappa mappa = null;
	private Schedule schedule;
	private NumberFormat nf;
	/**
	 * Both totals are recomputed from scratch by updateBookedSeat on every call, never adjusted
	 * one step at a time.
	 */
	private float fPrice = 0;
	private int numSeat = 0;
	
	private int fila_count;
	
	private boolean isHasTipo = false;
	private boolean isNotHasTipo = true;
	
	
	/**
	 * Sets no activity and inflates no layout; only the MappaActivity constructor wires up the
	 * screen and its callbacks.
	 */
	public MappaView(Context context) {
		super(context);
		
		
	}
	
	public MappaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MappaView(MappaActivity context, String title) {
		super(context);
		
		this.mappaActivity = context;
		
		View view = null;
		
		fila_count = 0;
		try {
			// The layout is inflated into this view itself; if inflation throws, view stays null
			// and all setup below is skipped.
			view = LayoutInflater.from(context).inflate(R.layout.mappa_screen, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (view != null) {
			final Typeface font1 = Typeface.createFromAsset(context.getAssets(), "swiss911ultra.ttf");
			final TextView customText1 = (TextView) view.findViewById(R.id.mappa_title);
			customText1.setTypeface(font1);
			
			final DisplayMetrics metrics = mappaActivity.getResources().getDisplayMetrics();
			final WindowManager wm = (WindowManager) this.mappaActivity.getSystemService(Context.WINDOW_SERVICE);
			final Display d = wm.getDefaultDisplay();
			// Raw pixel height of the default display; only the exact heights below change the
			// title margins, and any other height keeps the layout's own margins. For example,
			// 60dp at high density (scale 1.5) becomes 90px.
			final int height = d.getHeight();
			// Title margins tuned for specific screen heights and densities
			if (height == 400) {
				final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				final int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				final MarginLayoutParams mlp2 = (MarginLayoutParams) customText1.getLayoutParams();
				mlp2.setMargins(px, px2, px, 0);
			} else if (height == 432) {
				final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				final int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				final MarginLayoutParams mlp2 = (MarginLayoutParams) customText1.getLayoutParams();
				mlp2.setMargins(px, px2, px, 0);
			} else if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
				final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, getResources().getDisplayMetrics());
				final int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				final MarginLayoutParams mlp2 = (MarginLayoutParams) customText1.getLayoutParams();
				mlp2.setMargins(px, px2, px, 0);
			} else if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				final int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
				final int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
				final MarginLayoutParams mlp2 = (MarginLayoutParams) customText1.getLayoutParams();
				mlp2.setMargins(px, px2, px, 0);
			}
			// The map view gets both the activity and this view so it can report seat changes back
			// through updateBookedSeat.
			zoomView = (MapCustom) view.findViewById(R.id.mappaScreen_scrollview);
			zoomView.setMappaActivity(mappaActivity);
			zoomView.setMappaView(this);
			txtNumSeat =(TextView)view.findViewById(R.id.mappaScreen_txtPosti);
			txtCinema =(TextView)view.findViewById(R.id.mappaScreen_txtCinema);
			txtFilm =(TextView)view.findViewById(R.id.mappaScreen_txtFilm);
			txtData =(TextView)view.findViewById(R.id.mappaScreen_txtData);
			txtOra =(TextView)view.findViewById(R.id.mappaScreen_txtOra);
			txtPrice =(TextView)view.findViewById(R.id.mappaScreen_txtPrice);
			btnConferma = (Button)view.findViewById(R.id.mappaScreen_btn_conferma);
			// Stays disabled until updateBookedSeat counts at least one seat.
			btnConferma.setEnabled(false);
			btnConferma.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					handleConfermaBtn();
				}
			});
			
			legMap = (Button)view.findViewById(R.id.mappaScreen_btn_legmap);
			
			legMap.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// quickAction is null until setLegMap runs, so tapping the legend before then
					// does nothing.
					if (quickAction != null) {
						quickAction.show(v);	
					}
				}
			});
			
			// The shared Schedule and its film, cinema and selected time are dereferenced without
			// checks, so they must be set before this view is built.
			schedule = ((CinemaApplication)((Activity)this.getContext()).getApplication()).getSchedule();
			nf = NumberFormat.getCurrencyInstance(Locale.ITALY);
			
			// Shows an empty seat list and a zero price before the map arrives.
			updateBookedSeat(null);
			
			SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy");  
	        Date dateObj;
		
			try {
				// Reformats the day/month/four-digit-year string to a two-digit year; if parsing
				// fails, the date label keeps its layout text.
				dateObj = curFormater.parse(schedule.getDataSolare());  
			
			SimpleDateFormat postFormater = new SimpleDateFormat("dd/MM/yy", Locale.ITALY);  
			txtData.setText(postFormater.format(dateObj));
			} catch (ParseException e) {
			}
			txtCinema.setText(schedule.getFilm().getCinema().getName().toUpperCase());
			txtFilm.setText(schedule.getFilm().getName());
			txtOra.setText(schedule.getSelectedTime().getName());
			
			String cinema_id = schedule.getFilm().getCinema().getId();
			String icodevento = schedule.getSelectedTime().getId();
			
			// The spinner and download start only when both ids are present; otherwise the map
			// stays empty.
			if (cinema_id != null && icodevento != null) {
				mappaActivity.showSpinner();
				downloadMappa(cinema_id, icodevento);
			}  	
		}
	}

	/**
	 * Compares the booking type case-insensitively; a type matching none of the three constants
	 * makes the click do nothing.
	 */
	private void handleConfermaBtn() {
		if (Constants.TIPO_PRENOTAZIONE.equalsIgnoreCase(((CinemaApplication)this.mappaActivity.getApplication()).getTipo())){
			this.mappaActivity.openPrenCinecard(Constants.PREN_VIEW);
		} else if (Constants.TIPO_CINECARD.equalsIgnoreCase(((CinemaApplication)this.mappaActivity.getApplication()).getTipo())){
			this.mappaActivity.openPrenCinecard(Constants.CINECARD_VIEW);
		} else if (Constants.TIPO_ALTRO.equalsIgnoreCase(((CinemaApplication)this.mappaActivity.getApplication()).getTipo())){
			this.mappaActivity.openCreditCardPayment();
		} 
	}

	/**
	 * Replaces any earlier legend. Entry i uses the drawable named seat_free_(i+1), so the first
	 * label pairs with seat_free_1.
	 */
	public void setLegMap(ArrayList<String> setImgMap) {
		quickAction = new QuickAction(mappaActivity, 1);
		for ( int i = 0; i < setImgMap.size(); i++ ) {
			final int resId = getResources().getIdentifier("seat_free_" + (i + 1), "drawable", getContext().getPackageName());
			quickAction.addActionItem(new ActionItem(i, setImgMap.get(i), getResources().getDrawable(resId)));
		}
	}
	
	/**
	 * Each call starts a new thread, so calling reGetMappa twice runs two downloads whose results
	 * both post to the UI thread.
	 */
	private void downloadMappa(final String id_cinema, final String icodevento) {
		
		Thread t = new Thread() {
			public void run() {
				Request request = new Request("WSC_Iphone.asmx", "_getMappaPerformance");
				request.setParameter("idcinema", id_cinema); 
				request.setParameter("icodevento", icodevento);
				// Reservation type is always sent as "0".
				request.setParameter("reservation_type", "0");
				request.setMethod("POST");
				
				MappaResponseBuilder builder = new MappaResponseBuilder();
				MappaResponse response;
				try {
					response = Communicator.invoke(request, builder);
				} catch (Exception e) {
					mappaActivity.dismissSpinner();
					mappaActivity.downloadError(mappaActivity);
					return;
				}
				
				if (response == null || !response.isSuccessful()) {
					// The message is read here because response may be null, and the runnable
					// needs a final value.
					final String message = response != null ? response.getResponseMessage() : null;
					mappaActivity.runOnUiThread(new Runnable() {
						public void run() {
							mappaActivity.dismissSpinner();
							showError(message);
						}
					});
					
					return;
				}
				
				mappa = response.getMappa();
				
				// A successful response with no sectors is still shown as a server error, and the
				// map is not set.
				if (mappa.getSettori().size() == 0) {
					mappaActivity.runOnUiThread(new Runnable() {
						public void run() {
							mappaActivity.dismissSpinner();
							showError("Ci sono problemi con il server. Riprovi più tardi. Ci scusiamo per il disagio.");		
						}
					});
				} else {
					mappaActivity.runOnUiThread(new Runnable() {
						public void run() {
							// Clears the previous selection first, so the count and price from an
							// earlier map do not carry over.
							resetMap();
							zoomView.setMappa(mappa);
							// The sector legend is enabled only with two or more sectors; a
							// single-sector hall disables it.
							legMap.setEnabled(mappa.getSettori().size() > 1);
							mappaActivity.dismissSpinner();
						}
					});
				}
			}
		};
		t.start();
	}

	/**
	 * A null or empty list clears the text and sets the price to zero. Otherwise the seat ids are
	 * joined with " - ". For two seats priced 7.5 and 8 under a non-cinecard type, this gives "id1
	 * - id2" and a total of 15.5.
	 */
	public void updateBookedSeat(final ArrayList<SeatMap> seats) {
		String tipo = ((CinemaApplication)this.mappaActivity.getApplication()).getTipo();
		
		StringBuilder s = new StringBuilder();
		numSeat = 0;
		fPrice = 0;
		if(seats != null && seats.size() > 0) {
			final Iterator<SeatMap> iterator = seats.iterator();
			while (iterator.hasNext()) {
				final SeatMap seat = iterator.next();
				s.append(seat.getPosto().getIdposto());
				// Seats with no price add nothing. The cinecard check uses equals, so only an
				// exact-case match leaves prices out.
				if (seat.getPrezzo() != null && !tipo.equals(Constants.TIPO_CINECARD)) {
					fPrice += seat.getPrezzo().getPrice();
				}
				// numSeat is still the index of the current seat here, so the separator goes after
				// every seat except the last.
				if (numSeat < seats.size() - 1) {
					s.append(" - ");
				}
				numSeat++;
			}
			if(seats.size() > 0){
				txtNumSeat.setText(s.toString());
			} else {
				txtNumSeat.setText("");
			}
		} else {
			txtNumSeat.setText("");
		}
			
		txtPrice.setText(nf.format(fPrice));
		btnConferma.setEnabled(numSeat > 0 );
		// The list is passed as given, including null when the selection is cleared.
		mappaActivity.setSelectedSeats(seats);
		
		final Schedule sched = ((CinemaApplication)((Activity)this.getContext()).getApplication()).getSchedule();
		if (sched != null) {
			// Stores the total on the shared Schedule so other code holding it can read the price.
			sched.setPrice(fPrice);
		}	
	}
	
	/**
	 * Shows a dialog with one dismiss button; the message can be null when the server gave no
	 * response.
	 */
	private void showError(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());  
		builder.setMessage(message);  
		builder.setTitle("Error");
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {  
			public void onClick(DialogInterface dialog, int which) {  
				
			}  
		});  
		AlertDialog dlg = builder.create();
		dlg.setOwnerActivity(this.mappaActivity);
		dlg.show();
	}
	
	private void resetMap() {
		fPrice = 0;
		numSeat = 0;
		
		updateBookedSeat(null);
	}
	
	/**
	 * Reads the Schedule again, so a changed selected time loads its own map through the same path
	 * as the constructor.
	 */
	public void reGetMappa() {
		final Schedule schedule = ((CinemaApplication)((Activity)this.getContext()).getApplication()).getSchedule();
		
		String cinema_id = schedule.getFilm().getCinema().getId();
		String icodevento = schedule.getSelectedTime().getId();
		
		if (cinema_id != null && icodevento != null) {
			mappaActivity.showSpinner();
			downloadMappa(cinema_id, icodevento);
		}  
	}
}
