/*
 * Shows a list of regions fetched from a web service and opens the cinema screen for the tapped
 * region. onCreate builds the views and wires a call-center button that asks for confirmation
 * before dialing. It also resizes a few views for some exact screen heights, reads the
 * "fromPreferiti" extra, attaches a CommonAdapter and starts downloadAsyncTask. That task sends a
 * POST request in the background and passes the results to setList, which fills the adapter on the
 * UI thread; on failure onPostExecute calls downloadError. Tapping an item stores the region on
 * the application object and starts CinemaActivity; the background drawable is set in onResume and
 * cleared in onStop.
 */
package it.gardalio.cineworld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Region;
import com.cinema.web.Communicator;
import com.cinema.web.model.Request;
import com.cinema.web.region.RegionResponse;
import com.cinema.web.region.RegionResponseBuilder;
import com.cinema.widget.CommonAdapter;
import com.cinema.widget.CommonAdapter.OnItemActionClickListener;

import java.util.ArrayList;

public class RegionActivity extends CommonActivity {

	/**
	 * Read by setList when the background task finishes; setList does nothing while this view or
	 * its adapter is null.
	 */
	private ListView						listView 	= null;
	private Button							btn_call;
	/**
	 * Becomes true only when the launching intent carries a true "fromPreferiti" extra, and
	 * switchToNextScreen forwards it to the next screen.
	 */
	private Boolean							fromPref	= false;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.region_screen);

		listView = (ListView)findViewById(R.id.regionListView);
		
		btn_call = (Button)findViewById(R.id.region_btn_callcenter);
		btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
		    	alertDialog.setTitle("Call Center");
		    	alertDialog.setMessage("Vuoi effettuare la chiamata al\nCall Center?");
		    	// The call is placed only after the user presses OK; the negative button has a
		    	// null listener, so Annulla just closes the dialog.
		    	alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int which) {
		    			// ACTION_CALL dials at once instead of opening the dialer, so the app
		    			// needs the CALL_PHONE permission for this to work.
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
		
		//SETTINGS WIDTH AND HEIGHT
		Typeface font = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf");
		TextView titleText = (TextView)findViewById(R.id.region_title);
		titleText.setTypeface(font);
		
		DisplayMetrics dm = null;
		dm = getBaseContext().getResources().getDisplayMetrics();
		
		// Width and height are the default display's pixel size, and the branches below match
		// exact heights only, so any other size keeps the dimensions from the layout file.
		Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = d.getWidth();
		int height = d.getHeight();
		Log.w("DISPLAY", "width: " + width + " height: " + height);
		
		// adjust button height and margins for specific screen heights
		if(height == 400){
			// Each size is given in dp and turned into pixels with the current density; for
			// example, 52 dp at a density factor of 1.5 gives 78 px, and the int cast drops any
			// fraction.
			int value = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = btn_call.getLayoutParams();
			params.height = value;
			// Changing the height on the existing params object does not trigger a layout pass by
			// itself, so one is requested here.
			btn_call.requestLayout();
			
			int left = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int top = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			MarginLayoutParams params1 = (MarginLayoutParams)titleText.getLayoutParams();
			params1.setMargins(left, top, left, 0);
			
			int leftList = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			int rightList = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			int bottomList = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
			
			MarginLayoutParams paramsList = (MarginLayoutParams)listView.getLayoutParams();
			paramsList.setMargins(leftList, bottomList, leftList, rightList);
		} 
		else if(height == 432){
			int value = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = btn_call.getLayoutParams();
			params.height = value;
			btn_call.requestLayout();
			
			int left = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int top = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			MarginLayoutParams params1 = (MarginLayoutParams)titleText.getLayoutParams();
			params1.setMargins(left, top, left, 0);
			
			int left2 = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			int top2 = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
			int bottom = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			MarginLayoutParams paramsList = (MarginLayoutParams)listView.getLayoutParams();
			paramsList.setMargins(left2, bottom, left2, top2);
		}
		
		else if(height == 854 && dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
			int value = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = btn_call.getLayoutParams();
			params.height = value;
			btn_call.requestLayout();
			
			int left = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 61, getResources().getDisplayMetrics());
			int top = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			MarginLayoutParams params1 = (MarginLayoutParams)titleText.getLayoutParams();
			params1.setMargins(left, top, left, 0);
			
			int left2 = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			int top2 = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics());
			int bottom = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			MarginLayoutParams paramsList = (MarginLayoutParams)listView.getLayoutParams();
			paramsList.setMargins(left2, bottom, left2, top2);
		}
		else if(height == 854 && dm.densityDpi == DisplayMetrics.DENSITY_MEDIUM){
			int value = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams params = btn_call.getLayoutParams();
			params.height = value;
			btn_call.requestLayout();
			
			int left = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			int top = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			MarginLayoutParams params1 = (MarginLayoutParams)titleText.getLayoutParams();
			params1.setMargins(left, top, left, 0);
			
			int left2 = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			int top2 = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 115, getResources().getDisplayMetrics());
			int bottom = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
			MarginLayoutParams paramsList = (MarginLayoutParams)listView.getLayoutParams();
			paramsList.setMargins(left2, bottom, left2, top2);
		}
		
		
		// Extras are null when the screen is started without any, and the check then leaves
		// fromPref false.
		final Bundle b = getIntent().getExtras();

		if (b != null){
			if(b.getBoolean("fromPreferiti"))
				fromPref = true;
		}
		
		final CommonAdapter<Region> adapter = new CommonAdapter<Region>(this);
		// The listener reads the item at the tapped position again and skips navigation when the
		// adapter gives null for it.
		adapter.setItemActionClickListener(new OnItemActionClickListener() {

			@Override
			public void onClick(final int position) {
				if (adapter.getItem(position) != null) switchToNextScreen((Region) adapter.getItem(position));
			}

		});

		listView.setAdapter(adapter);

		// The task keeps this activity as its Context for the error path; the null Void array
		// means no parameters are passed.
		new downloadAsyncTask(this).execute((Void[]) null);
	}

	/**
	 * Downloads the region list off the UI thread; the String result only marks the outcome, "ok"
	 * on success and null on any failure.
	 */
	private class downloadAsyncTask extends AsyncTask<Void, Void, String> {

		private final Context	context;

		public downloadAsyncTask(final Context context) {
			this.context = context;
		}

		@Override
		protected void onPreExecute() {
			showSpinner();
		}

		@Override
		protected String doInBackground(final Void... unused) {

			// The request names the service path and operation and always sends the same fixed
			// group id; Communicator.invoke parses the reply into a RegionResponse through the
			// builder.
			final Request request = new Request("WSC_Iphone.asmx", "_getRegioni");
			request.setParameter("idgruppo", "5");
			request.setMethod("POST");

			final RegionResponseBuilder builder = new RegionResponseBuilder();

			RegionResponse response;
			// Any exception from the call is handled the same way as an unsuccessful response:
			// null is returned and onPostExecute reports the error.
			try {
				response = Communicator.invoke(request, builder);
			} catch (Exception e) {
				return null;
			}
			if (response != null && response.isSuccessful()) {
				final ArrayList<Region> results = response.getResults();

				// The list is handed over from this background thread; setList posts the adapter
				// update to the UI thread.
				setList(results);
			} else {
				return null;
			}

			return "ok";
		}

		@Override
		protected void onPostExecute(final String result) {
			
			// On success setList takes care of the spinner, so only the failure path dismisses it
			// here before showing the error.
			if(result == null){
				dismissSpinner();
				downloadError(context);
			}
		}

	}

	/** Updates the adapter on the UI thread via runOnUiThread **/
	private void setList(final ArrayList<Region> list) {
		// The adapter is fetched inside the Runnable, on the UI thread, and the same list object
		// is passed to setItem.
		if (listView != null && listView.getAdapter() != null)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final CommonAdapter<Region> adapter = (CommonAdapter<Region>) listView.getAdapter();
					adapter.setItem(list);
				}
			});
		else return;

		dismissSpinner();
	}

	private void switchToNextScreen(final Region region) {
		final Intent intent = new Intent(this, CinemaActivity.class);
		final CinemaApplication app = (CinemaApplication) getApplication();
		// The chosen region is stored on the application object rather than in the intent; only
		// the favourites flag goes into the intent extras.
		app.setRegion(region);
		
		// The extra is added only when true, so without favourites the next screen finds the key
		// absent rather than false.
		if(fromPref)
			intent.putExtra("fromPreferiti", fromPref);

		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The background is attached again on every resume, because onStop removes it.
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.regionScreen);
		lay.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_1));
	}
	
	@Override
	protected void onStop() {
		super.onStop();
			
		RelativeLayout rel = (RelativeLayout) findViewById(R.id.regionScreen);
		// Dropping the drawable while the screen is hidden lets its bitmap be collected; System.gc
		// only asks for a collection and does not force one.
		rel.setBackgroundDrawable(null); 

		System.gc();
	}
	
}
