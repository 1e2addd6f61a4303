/*
 * Shows the cinemas fetched from a web service and lets the user open a cinema or toggle it as a
 * favorite. onCreate builds the layout, a call-center button with a confirmation dialog, size
 * tweaks for some displays, the adapter and an ad banner. onResume attaches the adapter and starts
 * a background download, whose results are posted into the adapter on the UI thread. onStop
 * empties and detaches the adapter. A row tap either toggles the favorite, when the screen was
 * opened from favorites, or hands the cinema to FilmActivity through the application object.
 */
package it.gardalio.cineworld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;
import com.cinema.model.Region;
import com.cinema.util.PreferitiStorage;
import com.cinema.web.Communicator;
import com.cinema.web.cinema.CinemaResponse;
import com.cinema.web.cinema.CinemaResponseBuilder;
import com.cinema.web.model.Request;
import com.cinema.widget.CinemaAdapter;
import com.cinema.widget.CommonAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class CinemaActivity  extends CommonActivity {
	
    /**
     * The list has the adapter only between onResume and onStop; setList uses this to decide
     * whether downloaded results are still wanted.
     */
    private ListView listView = null;
    private AdView adView;
	private CinemaAdapter<Cinema> adapter;
	private Button btn_call;
	/**
	 * Set in onCreate from the intent extra "fromPreferiti". When true, a row tap toggles the
	 * favorite instead of opening the cinema.
	 */
	private Boolean fromPref = false;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cinema_screen);
        
        final CinemaApplication MyApp = (CinemaApplication)getApplication();
		listView = (ListView)findViewById(R.id.cinemaListView);
		btn_call = (Button)findViewById(R.id.cinema_btn_callcenter);
		// Asks for confirmation before calling. OK fires ACTION_CALL, which places the call
		// directly instead of opening the dialer, so the app needs the CALL_PHONE permission.
		// Annulla only closes the dialog.
		btn_call.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) { 
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext()); 
				 
				alertDialog.setTitle("Call Center"); 
				alertDialog.setMessage("Vuoi effettuare la chiamata al\nCall Center?"); 
				 
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() { 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:555000000"));
						startActivity(callIntent);
					}
				}); 
				 
				alertDialog.setNegativeButton("Annulla", null);
			  
				AlertDialog alert = alertDialog.create();
			  
				alert.show(); 
			}
		});
        
        Typeface font1 = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf");
        TextView customText1 = (TextView)findViewById(R.id.cinema_title);
        customText1.setTypeface(font1);
        
        //graphics settings
        DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
		// The height is the default display's height in pixels. Only the exact values tested below
		// get tuned sizes; every other display keeps the sizes from the layout. Each
		// applyDimension call turns dp into pixels by the display density and truncates to int;
		// for example 52 dp at density 1.5 gives 78 px.
		int height = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		
		if(height == 400) {
			int new_btn = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		52, getResources().getDisplayMetrics());
			
			btn_call.getLayoutParams().height = new_btn;
			btn_call.requestLayout();
			int new_left_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		60, getResources().getDisplayMetrics());
			int new_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		10, getResources().getDisplayMetrics());
			
			ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			// setMargins takes left, top, right and bottom, so the title gets 60 dp on each side,
			// 10 dp above and nothing below.
			mlp2.setMargins(new_left_right, new_top, new_left_right, 0);
			
			//LIST VIEW
	    	int new_left_right2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		5, getResources().getDisplayMetrics());
	    	int new_top2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		70, getResources().getDisplayMetrics());
	    	int new_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		65, getResources().getDisplayMetrics());
			
	    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
	    	// With that argument order, new_bottom becomes the list's top margin and new_top2 its
	    	// bottom margin: 65 dp above the list and 70 dp below it.
	    	mlp.setMargins(new_left_right2, new_bottom, new_left_right2, new_top2);
	    	//display 432
		} else if(height == 432) {
			int new_btn = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		56, getResources().getDisplayMetrics());
			
			btn_call.getLayoutParams().height = new_btn;
			btn_call.requestLayout();
			int new_left_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		60, getResources().getDisplayMetrics());
			int new_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		12, getResources().getDisplayMetrics());
			
			ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(new_left_right, new_top, new_left_right, 0);
			
			//LIST VIEW
	    	int new_left_right2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		5, getResources().getDisplayMetrics());
	    	int new_top2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		75, getResources().getDisplayMetrics());
	    	int new_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		70, getResources().getDisplayMetrics());
			
	    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
	    	mlp.setMargins(new_left_right2, new_bottom, new_left_right2, new_top2);
	    	
		} else if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			int new_btn = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		50, getResources().getDisplayMetrics());
			
			btn_call.getLayoutParams().height = new_btn;
			btn_call.requestLayout();
			int new_left_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		61, getResources().getDisplayMetrics());
			int new_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		10, getResources().getDisplayMetrics());
			
			ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(new_left_right, new_top, new_left_right, 0);
			
			//LIST VIEW
	    	int new_left_right2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		4, getResources().getDisplayMetrics());
	    	int new_top2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		66, getResources().getDisplayMetrics());
	    	int new_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		60, getResources().getDisplayMetrics());
			
	    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
	    	mlp.setMargins(new_left_right2, new_bottom, new_left_right2, new_top2);
	 
		} else if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
	    	int new_btn = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		85, getResources().getDisplayMetrics());
			
			btn_call.getLayoutParams().height = new_btn;
			btn_call.requestLayout();
			int new_left_right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		90, getResources().getDisplayMetrics());
			int new_top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		15, getResources().getDisplayMetrics());
			
			ViewGroup.MarginLayoutParams mlp2 = (ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(new_left_right, new_top, new_left_right, 0);
			
			//LIST VIEW
	    	int new_left_right2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		10, getResources().getDisplayMetrics());
	    	int new_top2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		115, getResources().getDisplayMetrics());
	    	int new_bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		    		105, getResources().getDisplayMetrics());
			
	    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) listView.getLayoutParams();
	    	mlp.setMargins(new_left_right2, new_bottom, new_left_right2, new_top2);
		}
		
		// The intent may carry no extras at all; fromPref then stays false.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.getBoolean("fromPreferiti")) {
				fromPref=true;
			}
		}
		
		// New adapter
		adapter = new CinemaAdapter<Cinema>(this);
		
		// A null item is ignored. In favorites mode the cinema's favorite state is toggled, and
		// notifyDataSetChanged makes the rows redraw their buttons. Otherwise the cinema opens on
		// the next screen.
		adapter.setItemActionClickListener(new CommonAdapter.OnItemActionClickListener() {
			public void onClick(int position) {
				if (adapter.getItem(position)!= null) {
					if (fromPref) {
						// utente in modalita preferiti
				        PreferitiStorage pref = new PreferitiStorage(MyApp);
						Cinema cine = (Cinema) adapter.getItem(position);
						if(pref.isPreferito(cine)) {
							pref.remPreferiti(cine);
						} else {
							pref.addPreferiti(cine);
						}
						adapter.notifyDataSetChanged();
					} else {
						switchToNextScreen((Cinema) adapter.getItem(position));
					}
				}
			}
		});
		
		// The banner spans the full width, is aligned to the bottom of the screen layout and is
		// requested once per onCreate; onDestroy releases it.
		adView = new AdView(this, AdSize.BANNER, getString(R.string.AdmobPublisherId));
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.cinemaScreen);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			
			layout.addView(adView, params);
			
			adView.loadAd(new AdRequest());
			// end AdView
    }
    
    /**
     * Called from the download task's background thread, so the adapter update is posted to the UI
     * thread. If listView is null, nothing happens and the spinner is not dismissed here either.
     */
    private void setList(final ArrayList<Cinema> list) {
		if (listView != null) {
			
			// Results apply only while the list has an adapter, also when the posted update runs;
			// otherwise they are discarded. The spinner is dismissed either way.
			if (listView.getAdapter() != null) {
			
				
				runOnUiThread(new Runnable() {
					public void run() {
						CinemaAdapter<Cinema> adapter = (CinemaAdapter<Cinema>)listView.getAdapter();
						if (adapter != null)
							adapter.setItem(list);
					}
				});
				
			}
			dismissSpinner();
		}
	}
    
    /**
     * Copies the application's current region onto the cinema and stores the cinema in the
     * application object. The intent carries no extras, so the cinema reaches the next screen only
     * through that shared state.
     */
    private void switchToNextScreen(Cinema cinema) {
        Intent intent = new Intent(CinemaActivity.this, FilmActivity.class);
        cinema.setRegion(((CinemaApplication)getApplication()).getRegion());
        
        // Set cinema to application storage
        ((CinemaApplication)getApplication()).setCinema(cinema);
        
        startActivity(intent);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	if (adView != null) {
    		adView.destroy();
    	}
    	
    	System.gc();
    }
    
    /**
     * Rebuilds the background and reattaches the adapter every time the screen comes back, which
     * undoes onStop, and then reloads the list. If the region has no id, the download is skipped
     * and an error is reported at once.
     */
    protected void onResume() {
        super.onResume();
        
        RelativeLayout lay = (RelativeLayout)findViewById(R.id.cinemaScreen);
        Display d = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
        // The display's width and height are passed to the decoder along with the background
        // resource.
        BitmapDrawable bg = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.bg_1, d.getWidth(), d.getHeight()));
        lay.setBackgroundDrawable(bg);
		listView.setAdapter(adapter);
	    
		Region region = ((CinemaApplication)getApplication()).getRegion();
		if (region.getId() != null) {
		    new downloadAsyncTask(this, region.getId()).execute((Void[]) null);
	    
		} else {
			downloadError(this);
		}
    }
    
    /**
     * Removes the background drawable, empties the adapter and detaches it; onResume rebuilds all
     * three. A download that finishes after this finds no adapter and is dropped by setList.
     */
    protected void onStop() {
    	super.onStop();
    	
    	RelativeLayout lay = (RelativeLayout)findViewById(R.id.cinemaScreen);
    	lay.setBackgroundResource(0);
    	
	    adapter.setItem(null);
	    listView.setAdapter(null);
    	
    	System.gc();
    }
    
    /**
     * Runs the fetch off the UI thread: onPreExecute shows the spinner, doInBackground hands the
     * results to setList, and onPostExecute handles failure. The result is "ok" on success and
     * null when invoke throws or the response is null or unsuccessful.
     */
    private class downloadAsyncTask extends AsyncTask<Void, Void, String> {
		private final Context context;
		private final String region_id;
		
		public downloadAsyncTask(Context context, String region_id) {
		    this.context = context;
		    this.region_id = region_id;
		}
		protected void onPreExecute() {
		    showSpinner(); 
		}
		protected String doInBackground(Void... params) {
		    Request request;
		    
		    // Always a POST to the _getCinemasFromGroup operation, with idgruppo fixed to "5".
		    request = new Request("WSC_Iphone.asmx", "_getCinemasFromGroup");
		    request.setParameter("idgruppo", "5");
		    request.setMethod("POST");
	    
		    CinemaResponseBuilder builder = new CinemaResponseBuilder();
		    String result = null;
		    CinemaResponse response = null;
		    try {
				response = Communicator.invoke(request, builder);
				
		    } catch (Exception e) {
				// Any exception from invoke ends the task with a null result, so onPostExecute
				// shows the error.
				return result;
		    }
		    if (response != null && response.isSuccessful()) {
				ArrayList<Cinema> results = response.getResults();
				
				// Set listView
				setList(results);
				
				result = "ok";
		    }
	    
		    return result;
		}
		/**
		 * On success setList has already dismissed the spinner, so only a null result dismisses it
		 * here and calls downloadError with the context given to the constructor.
		 */
		protected void onPostExecute(String result) {
		    if (result == null) {
				dismissSpinner();
				downloadError(context);
		    }
		}
    }

}
