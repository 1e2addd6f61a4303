/*
 * Shows the cinemas near the device's current position. onCreate resizes a few views for some
 * exact screen heights, shows a spinner and asks MyLocation for a fix. The location callback hops
 * to the UI thread and then does one of two things: it starts downloadAsyncTask with the
 * coordinates, or it dismisses the spinner and shows an error. The task posts a web request,
 * passes successful results to setList, which fills the list's adapter, and reports a download
 * error when it ends with no result. Tapping a row stores that cinema in the application object
 * and opens FilmActivity.
 */
package it.gardalio.cineworld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;
import com.cinema.util.MyLocation;
import com.cinema.web.Communicator;
import com.cinema.web.localizza.LocalizzaResponse;
import com.cinema.web.localizza.LocalizzaResponseBuilder;
import com.cinema.web.model.Request;
import com.cinema.widget.CommonAdapter;
import com.cinema.widget.LocalizzaAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Timer;

public class LocalizzaActivity extends CommonActivity {

	private Button btn_call;
	private ListView listView = null;
	private String provider = null;
	private Boolean trig = false;
	/**
	 * Created in onCreate only after the location request has started; setList reads it back
	 * through listView.getAdapter(), so results arriving before setAdapter has run are ignored.
	 */
	private LocalizzaAdapter<Cinema> adapter;
	// Google Ads
	private AdView adView;

	// Timer
	private Timer myTimer;

	/**
	 * The order matters: layout first, then view lookups and sizing, then the spinner and location
	 * request, and only then the adapter and banner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.location_screen);
	    
	    listView = (ListView)findViewById(R.id.localizListView);
	    btn_call = (Button)findViewById(R.id.localiz_btn_callcenter);
	    
	    // Only the dialog's OK button places a call; "Annulla" has a null listener, so it just
	    // closes the dialog.
	    btn_call.setOnClickListener(new View.OnClickListener(){	
	    	public void onClick(View v)
	    	{	
	    		AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
	    		alertDialog.setTitle("Call Center");
	    	    alertDialog.setMessage("Vuoi effettuare la chiamata al\n" +
	    	    					"Call Center?");
	    	    alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    	        public void onClick(DialogInterface dialog, int which) {
	    	        	// ACTION_CALL dials at once instead of opening the dialer, which is why
	    	        	// the platform requires the CALL_PHONE permission for it.
	    	        	Intent callIntent = new Intent(Intent.ACTION_CALL);
	            		callIntent.setData(Uri.parse("tel:555000111"));
						startActivity(callIntent);
	    	        } 
	    	    }); 
	    	    alertDialog.setNegativeButton("Annulla", null); 
	    	    AlertDialog alert = alertDialog.create();
	    		alert.show();	    		 
	    	}
	    });
	    
	    // ***** resolution *****
	    
	    // Settaggio: font-size
		Typeface font1 = Typeface.createFromAsset(getAssets(), 
		    	  "swiss911ultra.ttf");
		    TextView customText1 = (TextView) findViewById(
		    	  R.id.localiz_title);
		    			// The font comes from the app's assets and is applied only to the title
		    			// view.
		    			customText1.setTypeface(font1);		
		
		
		
		// Get the density independent dimensions
		DisplayMetrics dm = getBaseContext().getResources()
				.getDisplayMetrics();
		// These are scratch values reused in every branch. px is the button height, then the left
		// and right margins. px1 and px2 are the top and bottom margins (title: top px1, bottom 0;
		// list: top px2, bottom px1).
		int px; int px1; int px2;
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The display height in pixels. Only the exact heights 400, 432 and 854 get resized below;
		// any other height keeps the sizes from the layout XML.
		int height = display.getHeight();
		
        // 400 px height
		if (height == 400)
		{
			// Btn (call center) settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
					52, getResources().getDisplayMetrics());
		    ViewGroup.LayoutParams layoutParamas = btn_call.getLayoutParams();
		    	layoutParamas.height = px;
		    		// Editing the LayoutParams object in place does not relayout the view by
		    		// itself, so the layout is requested explicitly.
		    		btn_call.requestLayout();
		    
			// Titolo (Localizza) margin settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
						getResources().getDisplayMetrics());
			px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics());			
		        // This cast requires the title's parent layout to give it margin-capable params;
		        // other params would throw ClassCastException here.
		        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) 
				    customText1.getLayoutParams();				    
		            margin.setMargins(px, px1, px, 0);
			
            // Lista margin settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
						getResources().getDisplayMetrics());
			px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
						getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65,
						getResources().getDisplayMetrics());	
				ViewGroup.MarginLayoutParams margin1 = (ViewGroup.MarginLayoutParams)
						listView.getLayoutParams();
					margin1.setMargins(px, px2, px, px1);

		} 
		// 432 px height
		else if (height == 432)
		{
			// Btn (call center) settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
					56, getResources().getDisplayMetrics());
		    ViewGroup.LayoutParams layoutParamas = btn_call.getLayoutParams();
		    	layoutParamas.height = px;
		    		btn_call.requestLayout();
		    
			// Titolo (Localizza) margin settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
						getResources().getDisplayMetrics());
			px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						getResources().getDisplayMetrics());			
		        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) 
				    customText1.getLayoutParams();				    
		            margin.setMargins(px, px1, px, 0);
			
            // Lista margin settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
						getResources().getDisplayMetrics());
			px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75,
						getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70,
						getResources().getDisplayMetrics());	
				ViewGroup.MarginLayoutParams margin1 = (ViewGroup.MarginLayoutParams)
						listView.getLayoutParams();
					margin1.setMargins(px, px2, px, px1);

		} 
		// 854 px height, HDPI
        else if (height == 854 && dm.densityDpi == DisplayMetrics.DENSITY_HIGH)
		{
			// Btn (call center) settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
					50, getResources().getDisplayMetrics());
		    // The 854 branches check both height and density. On a high density screen the scale
		    // is 1.5, so 50 dip becomes 75 px, and the title's 61 dip becomes 91 px because the
		    // int cast drops the .5. An 854 px screen at any other density keeps the XML sizes.
		    ViewGroup.LayoutParams layoutParamas = btn_call.getLayoutParams();
		    	layoutParamas.height = px;
		    		btn_call.requestLayout();
		    
			// Titolo (Localizza) margin settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61,
						getResources().getDisplayMetrics());
			px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics());			
		        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) 
				    customText1.getLayoutParams();				    
		            margin.setMargins(px, px1, px, 0);
			
            // Lista margin settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
						getResources().getDisplayMetrics());
			px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66,
						getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
						getResources().getDisplayMetrics());	
				ViewGroup.MarginLayoutParams margin1 = (ViewGroup.MarginLayoutParams)
						listView.getLayoutParams();
					margin1.setMargins(px, px2, px, px1);
		} 
		// 854 px height, MDPI
		else if (height == 854 && dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
		{
			// Btn (call center) settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
					85, getResources().getDisplayMetrics());
		    // At medium density the scale is 1.0, so each dip value here equals its pixel count,
		    // for example 85 px for the button.
		    ViewGroup.LayoutParams layoutParamas = btn_call.getLayoutParams();
		    	layoutParamas.height = px;
		    		btn_call.requestLayout();
		    
			// Titolo (Localizza) margin settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
						getResources().getDisplayMetrics());
			px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
						getResources().getDisplayMetrics());			
		        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) 
				    customText1.getLayoutParams();				    
		            margin.setMargins(px, px1, px, 0);
			
            // Lista margin settings
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
						getResources().getDisplayMetrics());
			px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115,
						getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105,
						getResources().getDisplayMetrics());	
				ViewGroup.MarginLayoutParams margin1 = (ViewGroup.MarginLayoutParams)
						listView.getLayoutParams();
					margin1.setMargins(px, px2, px, px1);
		} 
	    
		// The spinner stays up until a result reaches setList, the location comes back null, or
		// the download ends with a null result.
		showSpinner();
		
	    MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
	    	     
	    	@Override
	    	public void gotLocation(final Location location) {	    		
					
	    		// gotLocation is not assumed to run on the UI thread. Both the error dialog and
	    		// AsyncTask.execute must run on it, so the whole branch is posted there.
	    		runOnUiThread(new Runnable(){
					public void run() {
						
					    // A null location means no fix was obtained, so no request is sent and the
					    // user gets an error instead.
					    if (location != null) {

					    	// The constructor takes latitude before longitude, the same order as
					    	// the two arguments here.
					    	new downloadAsyncTask(LocalizzaActivity.this, location.getLatitude(),
								location.getLongitude()).execute((Void[]) null);
					    } else {
					    	dismissSpinner();	
					    	customErrorBack(LocalizzaActivity.this, "Impossibile recuperare l'attuale posizione GPS.");	
					    }
					}
	    		});
	    		
	    	};
	    };
	    MyLocation myLocation = new MyLocation();
	    	myLocation.getLocation(this, locationResult);
	
		adapter = new LocalizzaAdapter<Cinema>(this);
			// Rows report only an index, and a null item at that index is skipped, so a tap never
			// opens the next screen without a cinema.
			adapter.setItemActionClickListener(new CommonAdapter.OnItemActionClickListener() {				
				public void onClick(int index) {
					
					if (adapter.getItem(index) != null) {
						switchToNextScreen((Cinema)adapter.getItem(index));						
					}
				}
			});
		listView.setAdapter(adapter);
			
		// Inizializza ADmob
		adView = new AdView(this, AdSize.BANNER, 
				getString(R.string.AdmobPublisherId));
				// trova la view-layout con la possibilità di utilizzare la banner 
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.localizScreen);
				// caratteristiche della banner
				RelativeLayout.LayoutParams adParams = 
			      new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
			          ViewGroup.LayoutParams.WRAP_CONTENT);				
	    			// The banner spans the full width of localizScreen and is pinned to its bottom
	    			// edge.
	    			adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	        layout.addView(adView, adParams);
	        // inizializza la banner
	        AdRequest adRequest = new AdRequest();
	        adView.loadAd(adRequest);	        
	}
//************************************************************************
	
	    private void setList(ArrayList<Cinema> list) {
	    	// This is called from doInBackground, so the adapter update is posted to the UI
	    	// thread. If the list or its adapter is missing, the results are dropped and the
	    	// spinner is not dismissed here.
	    	if(listView != null && listView.getAdapter() != null) {
	    		runOnUiThread(new Runnable(){
					public void run() {
						LocalizzaAdapter<Cinema> adapter =
							(LocalizzaAdapter<Cinema>)listView.getAdapter();
							adapter.setItemKm(list);			
					}
	    		});
	    		dismissSpinner();
	    	}
	    }

//************************************************************************
		
		private class downloadAsyncTask extends AsyncTask<Void, Void, String> {
			private final double longitude;
			private final double latitude;
			/**
			 * The activity itself is passed in. It supplies the shared preferences and is the
			 * context for the error dialog in onPostExecute.
			 */
			private final Context context;

			public downloadAsyncTask(final Context context, final double latitude,
					final double longitude) {
				this.context = context;
				this.latitude = latitude;
				this.longitude = longitude;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Void... params) {
				// When the user never set "dist_max", the string "1000,00" is sent unchanged as
				// max_dist.
				SharedPreferences sharedPrefs = PreferenceManager
						.getDefaultSharedPreferences(context);

				String val = null;

				Request request = new Request("WSC_Iphone.asmx",
						"_getCinemasFromCoordinate");
				// The concatenation uses Double.toString, so 45.5 is sent as "45.5" with a period
				// whatever the device locale.
				request.setParameter("latitudine", ""+latitude);
				request.setParameter("longitudine", ""+longitude);
				request.setParameter("idgruppo", "5");
				request.setParameter("max_dist",
						sharedPrefs.getString("dist_max", "1000,00"));
				request.setMethod("POST");
				LocalizzaResponseBuilder builder = new LocalizzaResponseBuilder();
				LocalizzaResponse response;

				try {
					// Any exception from the call ends the task with null, which onPostExecute
					// turns into a download error.
					response = Communicator.invoke(request, builder);
				} catch (Exception e) {
					return val;
				}

				// val stays null both for a missing response and for an unsuccessful one. "ok"
				// only serves as a non-null success marker.
				if (response != null) {
					if (response.isSuccessful()) {
						ArrayList<Cinema> results = response.getResults();
						setList(results);
						val = "ok";
					}
				}
				return val;
			}

			@Override
			protected void onPostExecute(String result) {
				// Success needs no work here, because setList has already filled the adapter and
				// dismissed the spinner.
				if(result == null) {
					dismissSpinner();
					downloadError(context);
				}
			}
		}
		
//************************************************************************		
		
	    // SWITCH
		private void switchToNextScreen(Cinema cinema)
		{			
			// The chosen cinema is not put into the Intent. It is tagged with the application's
			// current region and then stored on the application object.
			Intent intent = new Intent(LocalizzaActivity.this, FilmActivity.class);
			cinema.setRegion((((CinemaApplication) getApplication()).getRegion()));			
				((CinemaApplication)getApplication()).setCinema(cinema);				
				LocalizzaActivity.this.startActivity(intent);			
		}

//************************************************************************
		
	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        
	        // The ad view is destroyed when the activity goes away so the banner's resources are
	        // released.
	        if (adView != null) {
	            adView.destroy();
	        }
	        
	        // System.gc only asks for a collection; the runtime may ignore it.
	        System.gc();
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        
	        RelativeLayout rl = (RelativeLayout) findViewById(R.id.localizScreen);
	    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
	    		.getDefaultDisplay();
	    	// The background is decoded from bg_1, with the display's width and height as the
	    	// target size, on every resume. onStop clears it, so each visible period loads exactly
	    	// one bitmap.
	    	Drawable globalBackground = new BitmapDrawable(
				decodeSampledBitmapFromResource(getResources(), R.drawable.bg_1,
				display.getWidth(), display.getHeight()));
	    	rl.setBackgroundDrawable(globalBackground);	        
	    }

	    @Override
	    protected void onStop() {
	        super.onStop();
	        
	        // Clear the background and call for the Garbage Collector
	        RelativeLayout rl = (RelativeLayout) findViewById(R.id.localizScreen);
	    	// Resource id 0 removes the background, which drops the reference to the bitmap
	    	// decoded in onResume; onResume must decode it again.
	    	rl.setBackgroundResource(0);
	        System.gc();
	    }
}
