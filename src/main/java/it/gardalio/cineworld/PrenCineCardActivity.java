/*
 * Collects either a customer name (reservation) or a card number and PIN (card purchase) for the
 * seats already chosen, then sends them to the web service in a background task. onCreate picks
 * one of two panels from the application's type, and each panel's OK button stays disabled until
 * its first field has text. handleOkButton gathers cinema, showing, device id and the seat list
 * from CinemaApplication and starts reserveSeatTask, whose result is shown in an alert. isSucc,
 * set by that alert or by cancel, decides whether finish() reports RESULT_OK or RESULT_CANCELED to
 * the caller.
 */
package it.gardalio.cineworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.common.Constants;
import com.cinema.common.DeviceUuidFactory;
import com.cinema.model.Film;
import com.cinema.model.SeatMap;
import com.cinema.web.Communicator;
import com.cinema.web.model.Request;
import com.cinema.web.reservation.ReserveResponse;
import com.cinema.web.reservation.ReserveResponseBuilder;

import java.util.ArrayList;

public class PrenCineCardActivity extends CommonActivity {
	private TextView customText1;
	private EditText	fld1;
	private EditText	fld2;
	private Button btnOk;
	private Button btn_call;
	/**
	 * Set by openPrenView or openCinecardView and copied into the task, where it picks the
	 * endpoint and the parameters sent.
	 */
	private int reserveKind;
	/**
	 * Only showAlert sets this true, and only on an OK status; finish() reads it to choose the
	 * result code.
	 */
	private boolean isSucc = false;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pren_cinecard_screen);
		
		// BUTTON CALL
		this.btn_call = (Button) this.findViewById(R.id.prenCinecard_btn_callcenter);
		// Asks for confirmation before dialling, because ACTION_CALL places the call at once
		// without the dialer screen and needs the CALL_PHONE permission.
		this.btn_call.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// pop-up
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext()); 
		    	alertDialog.setTitle("Call Center");
		    	alertDialog.setMessage("Vuoi effettuare la chiamata al\nCall Center?");
		    	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			// chiama
		    			 Intent callIntent = new Intent(Intent.ACTION_CALL);
		    			 callIntent.setData(Uri.parse("tel:0000000000"));
		    			 startActivity(callIntent);
		    		}
		    	});
		    	alertDialog.setNegativeButton("Annulla", null);
		    	final AlertDialog alert = alertDialog.create();
		    	alert.show();
			}
		});
	
		Typeface font1 = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf");

		customText1 = (TextView) findViewById(R.id.prenCinecard_title);
		customText1.setTypeface(font1);
		
		// recupero le misure del device
        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
        Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        
        // Raw pixel height of the default display; the branches below match exact heights only, so
        // any other screen keeps the sizes from the layout file.
        int height = d.getHeight();
        
        if (height == 400)
        {
			// applyDimension converts dp to pixels with the current density, e.g. 52 dp at density
			// 1.5 gives 78 px; requestLayout makes the new button height take effect.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = this.btn_call.getLayoutParams();
			params.height = px;
			this.btn_call.requestLayout();
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			// The params object is changed in place, so the next layout pass picks up these
			// margins; the bottom margin is always zero.
			params2.setMargins(px, px2, px, 0);
        }
        else if (height == 432)
        {
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = this.btn_call.getLayoutParams();
			params.height = px;
			this.btn_call.requestLayout();
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			params2.setMargins(px, px2, px, 0);
        }
        else if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
        {
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = this.btn_call.getLayoutParams();
			params.height = px;
			this.btn_call.requestLayout();
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, getResources().getDisplayMetrics());
			int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			params2.setMargins(px, px2, px, 0);
        }
        else if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
        {
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = this.btn_call.getLayoutParams();
			params.height = px;
			this.btn_call.requestLayout();
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			params2.setMargins(px, px2, px, 0);
        }
        
		// seleziono la view giusta
		if ( ((CinemaApplication)getApplication()).getTipo().equals(Constants.TIPO_PRENOTAZIONE) ) {
			openPrenView();		// view per la prenotazione
		} else {
			openCinecardView();	// view per la cinecard
		}
	}
	
	// carico il layout per la prenotazione
	public void openPrenView() {
		// Both panels live in the same layout; this shows the reservation panel and hides the card
		// panel.
		RelativeLayout cineLayout = (RelativeLayout) findViewById(R.id.cinecard_screen);
		RelativeLayout prenoLayout = (RelativeLayout) findViewById(R.id.prenotazione_screen);
		
		customText1.setText("PRENOTAZIONE");	// title
		cineLayout.setVisibility(View.GONE);	// cinecard
		prenoLayout.setVisibility(View.VISIBLE);// prenotazione
		btnOk = (Button)findViewById(R.id.prenotazione_button);
		// Disabled until TextValidation sees at least one character in fld1.
		btnOk.setEnabled(false);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				handleOkButton();
			}
		});
		fld1 = (EditText)findViewById(R.id.prenotazione_field1);
		fld1.setText("");
		fld1.setHint("Nominativo");
		fld1.addTextChangedListener(new TextValidation());
		fld2 = (EditText)findViewById(R.id.cinecard_field2);
		fld2.setText("");
		// PREN_VIEW makes the task call the reservation endpoint with a name. Any other value uses
		// the card endpoint.
		reserveKind = Constants.PREN_VIEW;
	}
	
	// carico il layout per la cinecard
	public void openCinecardView() {
		RelativeLayout cineLayout = (RelativeLayout) findViewById(R.id.cinecard_screen);
		RelativeLayout prenoLayout = (RelativeLayout) findViewById(R.id.prenotazione_screen);
		
		customText1.setText("ACQUISTA");		// title
		cineLayout.setVisibility(View.VISIBLE);	// cinecard
		prenoLayout.setVisibility(View.GONE);	// prenotazione
		btnOk = (Button)findViewById(R.id.cinecard_button);
		btnOk.setEnabled(false);
		btnOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				handleOkButton();
			}
		});
		fld1 = (EditText)findViewById(R.id.cinecard_field1);
		fld1.setText("");
		fld1.setHint("Numero tessera");
		fld1.addTextChangedListener(new TextValidation());
		fld2 = (EditText)findViewById(R.id.cinecard_field2);
		fld2.setText("");
		fld2.setHint("Numero PIN");
		// Any value other than PREN_VIEW selects the card request.
		reserveKind = Constants.CINECARD_VIEW;
	}
	
	// Effettuo la prenotazione
	private void handleOkButton() {
		// Hides the soft keyboard before the spinner and the result alert appear.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fld1.getWindowToken(), 0);
		// Requires a film, a schedule with a selected time and a seat list in CinemaApplication;
		// if any of them is null this method throws NullPointerException.
		Film film = ( (CinemaApplication) getApplication() ).getFilm();
		String id_cinema = film.getCinema().getId().trim();
		String evento = ( (CinemaApplication) getApplication() ).getSchedule().getSelectedTime().getId();
		String android_id = new DeviceUuidFactory(this.getApplicationContext()).getDeviceUuid().toString();
		ArrayList<SeatMap> list = ( (CinemaApplication) getApplication() ).getSchedule().getSelectedSeats();
		StringBuffer buffer = new StringBuffer();
		SeatMap seat;
		// elenco posti nel formato idposto[idbiglietto];idposto[idbiglietto]...
		for ( int i = 0; i < list.size(); i++ ) {
			seat = list.get(i);
			String str = seat.getPosto().getIdposto() + "[" + seat.getPrezzo().getIdbiglietto() + "]";
			if (i == 0)
			{
				buffer.append(str);
			}
			else
			{
				buffer.append(";"+str);
			}
		}
		// fld1's text is passed both as name and as card number; the task sends only the one its
		// kind needs. The task runs doInBackground on a worker thread and reports back to this
		// activity.
		new reserveSeatTask(this, id_cinema, evento, android_id, (fld1.getEditableText()).toString(), (fld1.getEditableText()).toString(), 
				(fld2.getEditableText()).toString(), buffer.toString(), reserveKind).execute((Void[]) null);
	}

	/**
	 * Clears isSucc before finishing so finish() reports RESULT_CANCELED.
	 */
	public void handleCancelButton() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(fld1.getWindowToken(), 0);
		isSucc = false;
		finish();
	}
	
	/**
	 * status is compared with OK ignoring case; any other value counts as failure. Tapping the
	 * dialog's button finishes the activity, so the caller receives the result right after the
	 * user reads the message.
	 */
	private void showAlert(String status, String messages) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setMessage(messages);
		
		// stato
		if ( status.equalsIgnoreCase("OK") ) {
			isSucc = true;
			builder.setTitle("Info");
		} else {
			isSucc = false;
			builder.setTitle("Attenzione");
		}
		
		// bottoni
		builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
					}
			});
		AlertDialog dlg = builder.create();
		dlg.setOwnerActivity(this);
		dlg.show();
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		if (isSucc) {
			setResult(Activity.RESULT_OK, data);
		} else {
			setResult(Activity.RESULT_CANCELED, data);
		}
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// carico lo sfondo della pagina
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.prenCinecardScreen);
		// calcolo la dimensione dello schermo
	    Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    // Backgrounds are decoded in onResume and removed in onStop, so the bitmaps are held only
	    // while the screen is visible; the display width and height are passed as the target size.
	    Drawable bg = new BitmapDrawable(decodeSampledBitmapFromResource(this.getResources(), R.drawable.bg_1, d.getWidth(), d.getHeight()));
	    lay.setBackgroundDrawable(bg);
		
	    // carico lo sfondo per il pagamento
	    if ( ((CinemaApplication) getApplication()).getTipo().equals(Constants.TIPO_PRENOTAZIONE) ) {
	    	RelativeLayout lay1 = (RelativeLayout) findViewById(R.id.prenotazione_screen);
	    	Drawable bg1 = new BitmapDrawable(decodeSampledBitmapFromResource(this.getResources(), R.drawable.pagamento_prenotazione, d.getWidth(), d.getHeight()));
	    	lay1.setBackgroundDrawable(bg1);
	    	RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.cinecard_screen);
	    	// The hidden panel's background is removed so only one payment bitmap is kept.
	    	lay2.setBackgroundResource(0);
	    } else {
	    	RelativeLayout lay1 = (RelativeLayout) findViewById(R.id.cinecard_screen);
	    	Drawable bg1 = new BitmapDrawable(decodeSampledBitmapFromResource(this.getResources(), R.drawable.pagamento_cinecard, d.getWidth(), d.getHeight()));
	    	lay1.setBackgroundDrawable(bg1);
	    	RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.prenotazione_screen);
	    	lay2.setBackgroundResource(0);
	    }
	    
		// BUTTON CALLCENTER
		btn_call.setBackgroundResource(R.drawable.btn_callcenter);
	    
		// richiamo il garbage collector
		 System.gc();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// svuoto gli sfondi
		RelativeLayout lay = (RelativeLayout) findViewById(R.id.prenCinecardScreen);
	    // Dropping every background here pairs with onResume, which decodes them again when the
	    // screen returns.
	    lay.setBackgroundResource(0);
		
		RelativeLayout lay1 = (RelativeLayout) findViewById(R.id.cinecard_screen);
		lay1.setBackgroundResource(0);
	    RelativeLayout lay2 = (RelativeLayout) findViewById(R.id.prenotazione_screen);
	    lay2.setBackgroundResource(0);
	    
		// BUTTON CALLCENTER
	    btn_call.setBackgroundResource(0);
	    
		// richiamo il garbage collector
		 System.gc();
	}
	
	/**
	 * Holds its own copies of every request value, so edits to the text fields after submission do
	 * not change the request.
	 */
	private class reserveSeatTask extends AsyncTask<Void, Void, ReserveResponse> {
		private final Context context;
		private final String id_cinema;
		private final String evento;
		private final String udid;
		private final String nominativo;
		private final String cardNum;
		private final String cardPin;
		private final String elencoPosti;
		private final int reserveKind;
		
		public reserveSeatTask(Context context, String id_cinema, String evento, String udid, String nominativo, String cardNum, 
									String cardPin, String elencoPosti, int reserveKind) {
			this.context = context;
			this.id_cinema = id_cinema;
			this.evento = evento;
			this.udid = udid;
			this.nominativo = nominativo;
			this.cardNum = cardNum;
			this.cardPin = cardPin;
			this.elencoPosti = elencoPosti;
			this.reserveKind = reserveKind;
		}

		@Override
	    protected void onPreExecute() {
			// Attivo il progress dialog
			((CommonActivity)context).showSpinner();
	    }
		
		@Override
		protected ReserveResponse doInBackground(Void... params) {
			// invio la richiesta e attendo x risultati
			String url;
			// Reservation and card requests share cinema, event, device id and seat list; only the
			// endpoint name and the last parameters differ.
			if (this.reserveKind == Constants.PREN_VIEW)
				url = "_setReservationTRM";
			else
				url = "_setCardReservation";
			Request request = new Request("WSC_Iphone.asmx", url);
			request.setParameter("idcinema", id_cinema);
			request.setParameter("iCodEvento", evento);
			request.setParameter("udid", udid);
			request.setParameter("elencoPosti", elencoPosti);
			if (this.reserveKind == Constants.PREN_VIEW)
			{
				// PRENOTAZIONE
				request.setParameter("nominativo", nominativo);
				request.setParameter("termType", "ANDROID");
			}
			else
			{
				// CINECARD
				request.setParameter("sCardNumber", cardNum);
				request.setParameter("sPin", cardPin);						
			}
			// METHOD: GET/POST
			request.setMethod("POST");

			// invio la richiesta
			ReserveResponseBuilder builder = new ReserveResponseBuilder();
			ReserveResponse response = null;
			// An exception, a null response and an unsuccessful response all become null, which
			// onPostExecute shows as a download error; the server's message is not shown in those
			// cases.
			try {
				response = Communicator.invoke(request, builder);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			if (response != null && response.isSuccessful())
				return response;
			else
				return null;
		}
		
		@Override
		protected void onPostExecute(final ReserveResponse res) {
			// controllo se ci sono stati errori
			if (res == null) {
				// onPostExecute already runs on the UI thread, so runOnUiThread executes the
				// runnable immediately.
				runOnUiThread(new Runnable() {
					public void run() {
						// non mostro la progr. dialog
						dismissSpinner();
						// Download error
						downloadErrorNoBack(context);
				    }
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// recupero i parametri
						String status = res.getStatus().trim();
						String messages = res.getMessage().trim();
						// Nascondo la progress bar
						dismissSpinner();
						// mostro l'alert all'utente
						showAlert(status, messages);
				    }
				});
			}
		}
	}
	
	// TextValidation
	private class TextValidation implements TextWatcher {
		public void afterTextChanged(Editable s) {
			String str = s.toString();
			// One character enables OK and clearing the field disables it again; only fld1 is
			// watched, so an empty PIN does not block submission.
			if (str.length() >= 1) {
				btnOk.setEnabled(true);
			} else {
				btnOk.setEnabled(false);
			}
		}
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
	}
	
}
