/*
 * Shows the detail screen for one cinema: address, phone, number of halls and seats, and a
 * picture, with buttons to call a call center, navigate to the cinema, toggle it as a favourite
 * and open a services legend. onCreate binds the views, applies hard-coded margins for a few exact
 * screen sizes, and chooses the cinema id from the intent extras or else from the application's
 * current cinema, then starts downloadAsyncTask. The task fetches the info on a worker thread and
 * posts setCinemaInformation to the UI thread, which fills the texts, stores the coordinates,
 * builds a Cinema when none was given and enables the map and favourites buttons. onResume loads
 * the background and the cinema picture, whose drawable is looked up by a key that onCreate
 * derives from the cinema name, and onStop clears those drawables again. The fields infoCinema,
 * cinema, latitudine, longitudine and cinemaName carry state between these steps.
 */
package it.gardalio.cineworld;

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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cinema.application.CinemaApplication;
import com.cinema.common.NavigationTool;
import com.cinema.model.Cinema;
import com.cinema.model.InfoCinema;
import com.cinema.util.PreferitiStorage;
import com.cinema.web.Communicator;
import com.cinema.web.infocinema.InfoCinemaResponse;
import com.cinema.web.infocinema.InfoCinemaResponseBuilder;
import com.cinema.web.model.Request;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

/**
 * Extends CommonActivity, whose showSpinner, dismissSpinner and downloadError methods drive the
 * loading indicator and the error report during the download.
 */
public class InfoCinemaActivity extends CommonActivity {

	/**
	 * View references are assigned in onCreate; onResume, onStop and setCinemaInformation use them
	 * without null checks, so they rely on onCreate having run first.
	 */
	private Button btn_call;
	private Button btn_map;
	private Button btn_preferiti;
	private Button btnWebtic;
	private ImageView imgCinema;
	private TextView indirizzo;
	private TextView telefono;
	private TextView sale;
	private TextView posti;
	/**
	 * Kept as a field so onDestroy can destroy the same banner that onCreate created.
	 */
	private AdView adView;
	
	/**
	 * Written on the worker thread in doInBackground and read on the UI thread by the posted
	 * Runnable.
	 */
	private InfoCinema infoCinema = null;
	/**
	 * Set in onCreate only when the intent carries no cinemaId; otherwise it stays null until
	 * setCinemaInformation builds it from the downloaded data. The favourites click listener reads
	 * this field at click time, so it sees whichever object is current.
	 */
	private Cinema cinema = null;
	/**
	 * Both stay 0.0 until setCinemaInformation copies them from the response; the map button is
	 * disabled until then, so navigation never starts with these defaults.
	 */
	private double latitudine, longitudine;
	/**
	 * Lower-case key used by onResume to find the drawable named key + "_schedacinema"; for
	 * example "UCI Roma Est" becomes "uci roma est", then "roma est", then "roma_est", giving
	 * "roma_est_schedacinema".
	 */
	private String cinemaName = null;
	
    /**
     * setContentView must come before every findViewById below, or the lookups return null.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infocinema_screen);

        // Used both for the current cinema fallback and to build PreferitiStorage.
        final CinemaApplication MyApp = (CinemaApplication) getApplication();
        
        btn_call = (Button)findViewById(R.id.infocinema_btn_callcenter);
        // The call is placed only after the user confirms in a dialog; "Annulla" has a null
        // listener, so it just dismisses the dialog.
        btn_call.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  
        	  AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
        	    alertDialog.setTitle("Call Center");
        	    alertDialog.setMessage("Vuoi effettuare la chiamata al\nCall Center?");
        	    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        	            public void onClick(DialogInterface dialog,int which) {
        	            	// ACTION_CALL dials straight away instead of opening the dialer, and
        	            	// Android requires the CALL_PHONE permission for it.
        	            	Intent callIntent = new Intent(Intent.ACTION_CALL);
        	            	callIntent.setData(Uri.parse("tel:0123456789"));
        	            	startActivity(callIntent);
        	            }
        	    });
        	    
        	    alertDialog.setNegativeButton("Annulla", null);
        	    AlertDialog alert = alertDialog.create();
        	    alert.show();
          }
        });
        
        // The custom font is applied only to the title view; the other texts keep the layout's
        // typeface.
        Typeface font1 = Typeface.createFromAsset(getAssets(),"swiss911ultra.ttf");
		TextView customText1 = (TextView)findViewById(R.id.infocinema_title);
		customText1.setTypeface(font1);
		
		btnWebtic = (Button) findViewById(R.id.infoCinemaScreen_btn_webtic);
		// Opens the legend screen through switchToWebticPage, with no extras passed.
		btnWebtic.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					switchToWebticPage();
				}
	    });
		
		indirizzo = (TextView) findViewById(R.id.infoCinemaScreen_txtIndirizzo);
		telefono = (TextView) findViewById(R.id.infoCinemaScreen_txtTelefono);
		sale = (TextView) findViewById(R.id.infoCinemaScreen_txtSale);
		posti = (TextView) findViewById(R.id.infoCinemaScreen_txtPosti);
		imgCinema = (ImageView) findViewById(R.id.infoCinemaScreen_imgCinema);

		// metrics is used only for densityDpi in the two 854-pixel branches; display gives the raw
		// pixel size the branches compare against.
		DisplayMetrics metrics = this.getBaseContext().getResources().getDisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		// Each branch below matches exact pixel values, and any other size keeps the margins from
		// the XML layout.
		int height = display.getHeight();
		int width = display.getWidth();
		
		// Scratch values reused from one view to the next. The side a name suggests does not
		// always match its use: the title gets mt as its left and right margins and mr as its top
		// margin, and the map, favourites and legend buttons get mt as their left margin.
		int h = 0;
		int mt = 0;
		int ml = 0;
		int mb = 0;
		int mr = 0;
		// Each cast to MarginLayoutParams throws ClassCastException if a view's parent gives it
		// plain LayoutParams, so these views must sit in a layout that supports margins.
		ViewGroup.MarginLayoutParams marginParams = null;
		ViewGroup.LayoutParams params = null;
		
		// Only the 320x480 case also checks width. It moves the text fields and the picture but
		// leaves the button sizes and the picture height from the XML. applyDimension converts dp
		// to pixels by density: 54 dp is 54 px at density 1.0 and 81 px at 1.5, and the int cast
		// truncates fractions.
		if (height == 480 && width == 320) {
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) indirizzo.getLayoutParams();
			// Margins are changed in place on the existing params; because onCreate runs before
			// the first layout pass, the change is picked up without a requestLayout call.
			marginParams.setMargins(0, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) imgCinema.getLayoutParams();
			marginParams.setMargins(ml, mt, ml, mb);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 299, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) telefono.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 298, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) sale.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 298, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) posti.getLayoutParams();
			marginParams.setMargins(0, mt, mr, 0);
			
		} else if (height == 400) {
			
			h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			params = btn_call.getLayoutParams();
			params.height = h;
			// A changed height on the params object is applied by requesting a new layout of the
			// view.
			btn_call.requestLayout();
			
		    mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		    mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		    marginParams = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			marginParams.setMargins(mt, mr, mt, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) indirizzo.getLayoutParams();
			marginParams.setMargins(0, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) imgCinema.getLayoutParams();
			marginParams.setMargins(mr, mt, mr, 0);
			
			h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 207, getResources().getDisplayMetrics());
			params = imgCinema.getLayoutParams();
			params.height = h;
			imgCinema.requestLayout();
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 338, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) telefono.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 338, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) sale.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 338, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) posti.getLayoutParams();
			marginParams.setMargins(0, mt, mr, 0);
			
			Button btnMappa = (Button) findViewById(R.id.infoCinemaScreen_btn_mappa);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnMappa.getLayoutParams();
			// The map and favourites buttons share a bottom margin, 125 dp here, so they line up
			// on one row; only their left margins differ.
			marginParams.setMargins(mt, 0, 0, mb);
			
			Button btnPref = (Button) findViewById(R.id.infoCinemaScreen_btn_preferiti);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnPref.getLayoutParams();
			marginParams.setMargins(mt, 0, 0, mb);
			
			Button btnLeg = (Button) findViewById(R.id.infoCinemaScreen_btn_webtic);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnLeg.getLayoutParams();
			marginParams.setMargins(mt, 0, mt, mb);
			
		} else if (height == 432) {
			
			h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
			params = btn_call.getLayoutParams();
			params.height = h;
			btn_call.requestLayout();
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			marginParams.setMargins(mt, mr, mt, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) indirizzo.getLayoutParams();
			marginParams.setMargins(0, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) imgCinema.getLayoutParams();
			marginParams.setMargins(mr, mt, mr, 0);
			
			h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 227, getResources().getDisplayMetrics());
			params = imgCinema.getLayoutParams();
			params.height = h;
			imgCinema.requestLayout();
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 368, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) telefono.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 368, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) sale.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 368, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) posti.getLayoutParams();
			marginParams.setMargins(0, mt, mr, 0);
			
			Button btnMappa = (Button) findViewById(R.id.infoCinemaScreen_btn_mappa);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnMappa.getLayoutParams();
			marginParams.setMargins(mt, 0, 0, mb);
			
			Button btnPref = (Button) findViewById(R.id.infoCinemaScreen_btn_preferiti);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnPref.getLayoutParams();
			marginParams.setMargins(mt, 0, 0, mb);
			
			Button btnLeg = (Button) findViewById(R.id.infoCinemaScreen_btn_webtic);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnLeg.getLayoutParams();
			marginParams.setMargins(mt, 0, mt, mb);
			
		} else if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
				
				h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
				params = btn_call.getLayoutParams();
				params.height = h;
				btn_call.requestLayout();
				
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			marginParams.setMargins(mt, mr, mt, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) indirizzo.getLayoutParams();
			marginParams.setMargins(0, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) imgCinema.getLayoutParams();
			marginParams.setMargins(mr, mt, mr, 0);
			
			h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 255, getResources().getDisplayMetrics());
			params = imgCinema.getLayoutParams();
			params.height = h;
			imgCinema.requestLayout();
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) telefono.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 195, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) sale.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 380, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) posti.getLayoutParams();
			marginParams.setMargins(0, mt, mr, 0);
			
			Button btnMappa = (Button) findViewById(R.id.infoCinemaScreen_btn_mappa);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnMappa.getLayoutParams();
			marginParams.setMargins(mt, 0, 0, mb);
			
			Button btnPref = (Button) findViewById(R.id.infoCinemaScreen_btn_preferiti);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 114, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnPref.getLayoutParams();
			marginParams.setMargins(mt, 0, 0, mb);
			
			Button btnLeg = (Button) findViewById(R.id.infoCinemaScreen_btn_webtic);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 77, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnLeg.getLayoutParams();
			marginParams.setMargins(mt, 0, mt, mb);
			
		} else if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			
			h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
			params = btn_call.getLayoutParams();
			params.height = h;
			btn_call.requestLayout();
	
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			marginParams.setMargins(mt, mr, mt, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 103, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) indirizzo.getLayoutParams();
			marginParams.setMargins(0, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 152, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) imgCinema.getLayoutParams();
			marginParams.setMargins(mr, mt, mr, 0);
			
			h = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 352, getResources().getDisplayMetrics());
			params = imgCinema.getLayoutParams();
			params.height = h;
			imgCinema.requestLayout();
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 560, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) telefono.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 560, getResources().getDisplayMetrics());
			ml = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 292, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) sale.getLayoutParams();
			marginParams.setMargins(ml, mt, 0, 0);
			
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 560, getResources().getDisplayMetrics());
			mr = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) posti.getLayoutParams();
			marginParams.setMargins(0, mt, mr, 0);
			
			Button btnMappa = (Button) findViewById(R.id.infoCinemaScreen_btn_mappa);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 232, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnMappa.getLayoutParams();
			marginParams.setMargins(mt, 0, 0, mb);
			
			Button btnPref = (Button) findViewById(R.id.infoCinemaScreen_btn_preferiti);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 171, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 210, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnPref.getLayoutParams();
			marginParams.setMargins(mt, 0, 0, mb);
			
			Button btnLeg = (Button) findViewById(R.id.infoCinemaScreen_btn_webtic);
			mt = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			mb = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics());
			marginParams = (ViewGroup.MarginLayoutParams) btnLeg.getLayoutParams();
			marginParams.setMargins(mt, 0, mt, mb);
		}
	    
	    // A cinemaId extra takes precedence over the application's current cinema. In that branch
	    // cinema stays null, so favourites stay disabled until the download completes.
	    Bundle extras = getIntent().getExtras();
	    String cinemaNameOrg;
		if (extras != null && extras.getString("cinemaId") != null) {
			new downloadAsyncTask(this,
					extras.getString("cinemaId")).execute((Void[]) null);
							
			cinemaNameOrg = extras.getString("cinemaName");
			// toLowerCase is called directly on the cinemaName extra, so any intent carrying
			// cinemaId must also carry cinemaName.
			cinemaName = extras.getString("cinemaName").toLowerCase();
			cinemaName = cinemaName.replace("uci ", "");
					
			// replace(char, char) swaps every space in one call, so the loop body runs at most
			// once and the loop ends when no space is left.
			while (cinemaName.indexOf(" ") != -1) {
				cinemaName = cinemaName.replace(' ', '_');
			}
		} else {
					
			// Fallback to the cinema kept by the application. Here cinema is non-null, so the
			// favourites button is enabled immediately, even before the info arrives.
			cinema = MyApp.getCinema();
			if(cinema.getId() != null) {
						
				new downloadAsyncTask(this, cinema.getId())
							.execute((Void[]) null);
			} else {
				// With no id there is no download; the error is reported, but the name below is
				// still read to set the title and the picture key.
				downloadError(this);
			}
					
			cinemaNameOrg = cinema.getName();
			cinemaName = cinema.getName().toLowerCase();
			
			cinemaName = cinemaName.replace("uci ", "");
			
			while (cinemaName.indexOf(" ") != -1) {
				cinemaName = cinemaName.replace(' ', '_');
			}
		}

		// The title keeps the full original name, upper-cased, so "UCI Roma Est" shows as "UCI
		// ROMA EST", while the picture key has the prefix removed.
		customText1.setText(cinemaNameOrg.toUpperCase());
				
	    btn_map = (Button) findViewById(R.id.infoCinemaScreen_btn_mappa);
	    btn_map.setEnabled(false); // enabled once the cinema info is loaded
		// The listener reads latitudine and longitudine when clicked, so it uses the coordinates
		// stored later by setCinemaInformation. When no navigation app is available it shows a
		// toast instead.
		btn_map.setOnClickListener(new View.OnClickListener() {
	          public void onClick(View v) {
	        	if (NavigationTool.CanNavigate(v.getContext())) {
		          	NavigationTool.Navigate(v.getContext(), latitudine , longitudine);
		        } else {
		        	Toast.makeText(v.getContext(), R.string.missing_navigation_intent,
		        							Toast.LENGTH_LONG).show();
		        }
	          }
	    });
		
		final PreferitiStorage pref = new PreferitiStorage(MyApp);
		btn_preferiti = (Button) findViewById(R.id.infoCinemaScreen_btn_preferiti);
		btn_preferiti.setEnabled(cinema != null); // else enabled once the cinema info is loaded
		// The background follows the stored state after each toggle: red marks a favourite and
		// green a non-favourite, the same mapping setCinemaInformation uses when the data loads.
		btn_preferiti.setOnClickListener(new View.OnClickListener() {
		          public void onClick(View v) {
		        	if(pref.isPreferito(cinema)) {
		        		pref.remPreferiti(cinema);
		        		
		        		btn_preferiti.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.btn_infocinema_preferiti_green));
		        	} else {
		        		pref.addPreferiti(cinema);
		        		
		        		btn_preferiti.setBackgroundDrawable(v.getContext().getResources().getDrawable(R.drawable.btn_infocinema_preferiti_red));
		        	}		          		          		          
		        }
		    });
		 
		// Creo un Ad in fondo allo schermo
        adView = new AdView(this, AdSize.BANNER, getString(R.string.AdmobPublisherId));
        // Aggiungo l'admob all'applicazione
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.infoCinemaScreen);
        // The banner is added in code after the layout is inflated, spanning the full width and
        // pinned to the bottom of the root RelativeLayout.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layout.addView(adView, params1);

        // Avvia una request
        AdRequest request = new AdRequest();

        // The default AdRequest is used, with no targeting set.
        adView.loadAd(request);
    }
    
    /**
     * Runs on the UI thread, posted from doInBackground. The spinner is dismissed first so it
     * closes even when infoCinema is null; in that case nothing else changes and the map button
     * stays disabled.
     */
    private void setCinemaInformation(InfoCinema infoCinema) {
    	
    	dismissSpinner();
    	
    	if (infoCinema != null) {
    		indirizzo.setText(infoCinema.getIndirizzo());
    		telefono.setText(infoCinema.getTelefono());
    		// Halls and seats are numbers in the model, so String.valueOf turns them into text for
    		// the TextViews.
    		sale.setText(String.valueOf(infoCinema.getSale()));
    		posti.setText(String.valueOf(infoCinema.getPosti()));
    		
    		latitudine = infoCinema.getLatitudine();
    		longitudine = infoCinema.getLongitudine();
    		
    		btn_map.setEnabled(true);
    		
    		// When the screen was opened by cinemaId, the Cinema is built here from the downloaded
    		// data so that favourites can store it. The name also serves as the icon name, and the
    		// coordinates become strings through Double.toString, so 45.5 becomes "45.5".
    		if(cinema == null) {
    			
    			cinema = new Cinema();
    			
    			cinema.setId(infoCinema.getId_cinema());
    			cinema.setName(infoCinema.getNome());
    			cinema.setIconName(infoCinema.getNome());
    			cinema.setLatitudine(Double.toString(infoCinema.getLatitudine()));
    			cinema.setLongitudine(Double.toString(infoCinema.getLongitudine()));
    			cinema.setPosti(String.valueOf(infoCinema.getPosti()));
    			cinema.setSale(String.valueOf(infoCinema.getSale()));
    		}
    		btn_preferiti.setEnabled(true);
    					
    		CinemaApplication MyApp = (CinemaApplication) getApplication();
    		final PreferitiStorage pref = new PreferitiStorage(MyApp);
    			
    		// Reads the stored favourite state so the button's starting colour matches it, using
    		// the same red-favourite, green-not mapping as the click listener.
    		if(pref.isPreferito(cinema)) {
	        			
    			btn_preferiti.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_infocinema_preferiti_red));
    		} else {
	        			
    			btn_preferiti.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_infocinema_preferiti_green));
    		}
    	}
    }
    
    /**
     * Starts InfoCinemaLegendaActivity with no extras; this screen stays on the back stack.
     */
    private void switchToWebticPage() {
    	Intent intent = new Intent(this, InfoCinemaLegendaActivity.class);
    	startActivity(intent);
    }
    
    @Override
    protected void onDestroy() {
        // Distruggi l'AdView dell'admob
        super.onDestroy();
        // adView is null only if onCreate did not reach the banner creation; otherwise the banner
        // is destroyed along with the activity.
        if (adView != null) {
          adView.destroy();
        }
        
        // System.gc is only a hint to the runtime to collect the released objects.
        System.gc();
    }
    
    /**
     * Rebuilds the drawables that onStop cleared, so both the background and the cinema picture
     * are loaded again on every return to the screen.
     */
    @Override
    protected void onResume() {
     	super.onResume();
     	
    	RelativeLayout lay = (RelativeLayout) findViewById(R.id.infoCinemaScreen);    	
    	WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = manager.getDefaultDisplay(); 
    	
		// The background is decoded at the display's pixel size through
		// decodeSampledBitmapFromResource and wrapped in a new BitmapDrawable each time.
		Drawable bg = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.bg_6, d.getWidth(), d.getHeight()));
		
		lay.setBackgroundDrawable(bg);
		
		imgCinema.setBackgroundResource(0);
				
		try {
			// The resource is found by name at run time from cinemaName. When no drawable has that
			// name, getIdentifier returns 0 and getDrawable throws Resources.NotFoundException,
			// which the catch turns into the placeholder image.
			int resID = getResources().getIdentifier(cinemaName + "_schedacinema" , "drawable",
					getPackageName());
			Drawable drawable = getResources().getDrawable(resID);

			if (drawable == null) {
				imgCinema.setImageResource(R.drawable.nd_schedacinema);
			} else {
				imgCinema.setImageDrawable(drawable);
			}
		} catch (Exception e) {
			imgCinema.setImageResource(R.drawable.nd_schedacinema);
			e.printStackTrace();
		}
		
		// The button backgrounds are reassigned on each resume because onStop sets them to 0.
		btn_call.setBackgroundResource(0);
		btn_map.setBackgroundResource(0);
		btnWebtic.setBackgroundResource(0);
		
    	btn_call.setBackgroundResource(R.drawable.btn_callcenter);
    	btn_map.setBackgroundResource(R.drawable.btn_infocinema_mappa);
    	btnWebtic.setBackgroundResource(R.drawable.legendaservizi_bot);

    }
    
    /**
     * Removes the large backgrounds while the screen is hidden so their bitmaps can be released,
     * and onResume restores them. The favourites button keeps its background, since the favourite
     * state is not restored in onResume.
     */
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	RelativeLayout lay = (RelativeLayout) findViewById(R.id.infoCinemaScreen);
    	lay.setBackgroundResource(0);
    	imgCinema.setBackgroundResource(0);
    	btn_call.setBackgroundResource(0);
    	btn_map.setBackgroundResource(0);
    	btnWebtic.setBackgroundResource(0);
    	
    	System.gc();
    }
    
    /**
     * A non-static inner class, so it calls the activity's showSpinner, dismissSpinner,
     * downloadError, runOnUiThread and setCinemaInformation and writes the infoCinema field
     * directly.
     */
    private class downloadAsyncTask extends AsyncTask<Void, Void, String> {
		
    	/**
    	 * The activity passed as context, used only to report the error in onPostExecute.
    	 */
    	private final Context context;
    	private final String id_cinema;
    	
    	public downloadAsyncTask(Context context, String id_cinema) {
			this.context = context;
			this.id_cinema = id_cinema;
    	}
		
    	// can use UI thread here
    	protected void onPreExecute() {
    		showSpinner();
    	}
		
    	// automatically done on worker thread (separate from UI thread)
    	protected String doInBackground(final Void... args) {

    		// Describes a POST call to the "_getInfoCinema" method of the "WSC_Iphone.asmx"
    		// service, with the cinema id in the "idcinema" parameter.
    		Request request = new Request("WSC_Iphone.asmx",
    									  "_getInfoCinema");
    			
    		request.setParameter("idcinema", id_cinema);
    			
    		request.setMethod("POST");

    		// The builder is handed to Communicator.invoke, which uses it to produce the typed
    		// InfoCinemaResponse.
    		InfoCinemaResponseBuilder builder = new InfoCinemaResponseBuilder();
    			
    		InfoCinemaResponse response;
    		
    		try {
    			
				// Any exception from the call is turned into a null result, so onPostExecute
				// reports it as a failed download.
				response = Communicator.invoke(request, builder);
    		} catch (Exception e) {
    		
    			return null;
    		}
    		
    		if(response != null && response.isSuccessful()) {
  			
    			// Stored in the activity field; the posted Runnable reads that field when it runs,
    			// not a local copy.
    			infoCinema = response.getInfoCinema();
    	    			
    			if(infoCinema == null) {
    				
    				return null;
    			} else {
    				// On success the UI is updated by this posted Runnable and the method returns
    				// "ok", so onPostExecute does nothing. Each path therefore dismisses the
    				// spinner in only one place: setCinemaInformation on success, onPostExecute on
    				// failure.
    				runOnUiThread(new Runnable() {
						
						public void run() {
					        
							setCinemaInformation(infoCinema);
						}
					});
    				
    				return "ok";
    			}
    		} else {
    			
    			return null;
    		}
    	}
		
    	// can use UI thread here
    	protected void onPostExecute(final String message) {
			
    		// A null message covers every failure path: an exception, a null or unsuccessful
    		// response, or a response without InfoCinema data.
    		if(message == null) {
    			
    			dismissSpinner();
    			downloadError(context);
    		}
    	}
    }
}
