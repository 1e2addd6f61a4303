/*
 * Shows the screening dates for the film and cinema held in CinemaApplication, downloading them
 * from a web service each time the screen resumes with both ids present. onResume sets the
 * backgrounds, attaches the adapter, reads the Film and starts downloadAsyncTask, which posts a
 * request and passes the results to setList for the adapter. onStop detaches the adapter and
 * clears every background, so results can only appear between onResume and onStop. Tapping a row
 * stores that Schedule, with its film set, in the application object and opens TimeActivity.
 */
package it.gardalio.cineworld;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.cinema.model.Film;
import com.cinema.model.Schedule;
import com.cinema.web.Communicator;
import com.cinema.web.model.Request;
import com.cinema.web.schedule.ScheduleResponse;
import com.cinema.web.schedule.ScheduleResponseBuilder;
import com.cinema.widget.CommonAdapter;
import com.cinema.widget.DateAdapter;

import java.util.ArrayList;

public class DateActivity extends CommonActivity {

	private ListView dateListView = null;
	private RelativeLayout listInfo = null;
	/**
	 * Created once in onCreate and reused: onResume attaches it to the list and onStop empties and
	 * detaches it.
	 */
	private DateAdapter<Schedule> adapter = null;

	private Button infoCinemaBtn = null;
	private Button infoFilmBtn = null;

	/**
	 * Reports its outcome as "ok" on success and null on any failure. Only null needs handling
	 * afterwards, because the success path already dismisses the spinner inside setList.
	 */
	private class downloadAsyncTask extends AsyncTask<Void, Void, String> {

		private final Context context;
		private final String id_cinema;
		private final String id_film;

		public downloadAsyncTask(Context context, String id_cinema, String id_film) {

			this.context = context;
			this.id_cinema = id_cinema;
			this.id_film = id_film;
		}

		@Override
		protected void onPreExecute() {
			
			// This spinner is dismissed by setList on success or by onPostExecute on failure.
			showSpinner();	
		}
		
		@Override
		protected String doInBackground(Void... params) {
						
			// Names the service file and operation; the cinema and film ids already trimmed by
			// onResume go in as POST parameters.
			Request request = new Request("WSC_Iphone.asmx", "_getProgrammazione");
			request.setParameter("id_cinema", id_cinema);
			request.setParameter("id_film", id_film);
			request.setMethod("POST");
			
			ScheduleResponse response = null;
			String result = null;
			
			ScheduleResponseBuilder builder = new ScheduleResponseBuilder();
			
			try {
				
				// Any exception from the call ends the task with null, which onPostExecute turns
				// into the download error.
				response = Communicator.invoke(request, builder);
				
			} catch (Exception e) { 
				
				return result;	
			}
			
			// A null response and an unsuccessful one are treated the same, as a failure.
			if((response != null) && (response.isSuccessful())) {
			
				ArrayList<Schedule> results = response.getResults();
				
				// Runs on the background thread; setList posts the adapter update to the UI thread
				// itself.
				setList(results);
				
				result = "ok";
				
			} else {
				
				result = null;
			}		
			
			return result;
		}

		@Override
		protected void onPostExecute(String message) {			
		
			// On "ok" nothing more is done here, since the list and spinner were already handled
			// in setList.
			if(message == null) {
				
				dismissSpinner();
				downloadError(context);
			}	
		}	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);		
		setContentView(R.layout.date_screen);
		
		dateListView = (ListView) findViewById(R.id.dateListView);
		listInfo = (RelativeLayout) findViewById(R.id.dateListInfo);
		
		Typeface font = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf");
		TextView title = (TextView)findViewById(R.id.date_title);
		title.setTypeface(font);
		
		DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();  
		
		// Height of the default display in pixels. Margins are adjusted only for exact heights 400
		// and 432, and for 854 at high or medium density. Any other height keeps the margins from
		// the date_screen layout.
		int screenHeight = d.getHeight(); 
		
		/* margin adjustments for specific screen heights and densities */
		if(screenHeight == 400) {
			
			/* title */
			int px_title = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
			// Each dp value is converted to pixels for the current density, and the cast truncates
			// the result. On a 1.5 scale, 61dp is 91.5, stored as 91 px.
			int px_top = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
			ViewGroup.MarginLayoutParams mpt = (ViewGroup.MarginLayoutParams)title.getLayoutParams();
		    mpt.setMargins(px_title, px_top, px_title, 0);

		    /* list view */
			int px = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
			int px_bottom = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
			int px_top_list = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics()));
		    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)dateListView.getLayoutParams();
		    mp.setMargins(px, px_top_list, px, px_bottom);
		    
		    
		} else if(screenHeight == 432) {
			
			/* title */
			int px_title = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
			int px_top = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics()));
			ViewGroup.MarginLayoutParams mpt = (ViewGroup.MarginLayoutParams)title.getLayoutParams();
		    mpt.setMargins(px_title, px_top, px_title, 0);
			
		    /* list view */
			int px = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
			int px_bottom = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics()));
			int px_top_list = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics()));
		    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)dateListView.getLayoutParams();
		    mp.setMargins(px, px_top_list, px, px_bottom);
			
		}  else if((screenHeight == 854) && (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)){
			
			/* title */
			int px_title = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, getResources().getDisplayMetrics()));
			int px_top = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
			ViewGroup.MarginLayoutParams mpt = (ViewGroup.MarginLayoutParams)title.getLayoutParams();
		    mpt.setMargins(px_title, px_top, px_title, 0);
			
		    /* list view */
			int px = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
			int px_bottom = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86, getResources().getDisplayMetrics()));
			int px_top_list = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
		    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)dateListView.getLayoutParams();
		    mp.setMargins(px, px_top_list, px, px_bottom);
		    
		    /* list info */
			int px_list_info = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, getResources().getDisplayMetrics()));
			// Only this branch also changes the footer height. The params object is changed in
			// place, so requestLayout is needed for the new height to take effect.
			ViewGroup.LayoutParams params = listInfo.getLayoutParams();
			params.height = px_list_info;
			listInfo.requestLayout();
			
		} else if((screenHeight == 854) && (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)) {
			
			/* title */
			int px_title = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics()));
			// At medium density the scale is 1.0, so in this branch each dp value becomes the same
			// number of pixels. For example, 90dp gives 90 px.
			int px_top = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics()));
			ViewGroup.MarginLayoutParams mpt = (ViewGroup.MarginLayoutParams)title.getLayoutParams();
		    mpt.setMargins(px_title, px_top, px_title, 0);
			
		    /* list view */
			int px = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics()));
			int px_bottom = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics()));
			int px_top_list = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics()));
		    ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams)dateListView.getLayoutParams();
		    mp.setMargins(px, px_top_list, px, px_bottom);
		    
		}
		
		
		// Not attached to the ListView yet; onResume does that.
		adapter = new DateAdapter<Schedule>(this);
		
		adapter.setItemActionClickListener(new CommonAdapter.OnItemActionClickListener() {

			public void onClick(int position) {
				
				// Rows without an item are ignored rather than opening the next screen.
				if(adapter.getItem(position)!= null) {
					
					switchToNextScreen((Schedule) adapter.getItem(position));	
				}					
			}
		});
	
		infoCinemaBtn = (Button) findViewById(R.id.dateScreen_btn_infoCinema);
		infoCinemaBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				switchToInfoCinema();				
			}
		});
		
		infoFilmBtn = (Button) findViewById(R.id.dateScreen_btn_infoMovie);
		infoFilmBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				switchToInfoMovie();				
			}
		});		
	}
	
	private void setList(final ArrayList<Schedule> list) {
		
		// The adapter is attached only between onResume and onStop. If the results arrive after
		// onStop has detached it, also before the posted change runs, they are dropped; the
		// spinner is dismissed either way.
		if((dateListView != null) && (dateListView.getAdapter() != null)) {		
			
			runOnUiThread(new Runnable() {
				public void run() {
					// The adapter is read again from the ListView at run time, not from the field,
					// so a detach done in the meantime is seen as null.
					DateAdapter<Schedule> adapter = (DateAdapter<Schedule>) dateListView.getAdapter();
					if (adapter != null)
						adapter.setItem(list);	
				}
			});
			
		}
		// Runs on the calling thread, the background task, whether or not an update was posted.
		dismissSpinner();
	}
	
	/**
	 * The intent carries no extras; the next screen gets nothing from here but the launch.
	 */
	private synchronized void switchToInfoCinema() {
		
		Intent intent = new Intent(this, InfoCinemaActivity.class);
		startActivity(intent);	
	}
	
	private synchronized void switchToInfoMovie() {
		
		Intent intent = new Intent(this, InfoMovieActivity.class);
		startActivity(intent);	
	}
	
	private void switchToNextScreen(Schedule schedule) {
		
		// The Schedule is completed with the current Film before being stored. The intent below
		// carries no extras, so the selection reaches the next screen only through the application
		// object.
		schedule.setFilm(((CinemaApplication) getApplication()).getFilm());
		((CinemaApplication) getApplication()).setSchedule(schedule);
		
		Intent intent = new Intent(this, TimeActivity.class);
		startActivity(intent);
	}
	
	protected void onResume(){

		super.onResume();
				
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.dateScreen);
		
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();  

		// Both backgrounds are decoded sampled to the display size on every resume. onStop clears
		// them, so the bitmaps are only held while the screen is visible.
		Drawable img = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.bg_3, d.getWidth(), d.getHeight()));
		layout.setBackgroundDrawable(img);
		
		RelativeLayout info = (RelativeLayout) findViewById(R.id.dateListInfo);
		
		Drawable img_info = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.bg_3_footer, d.getWidth(), d.getHeight()));
		info.setBackgroundDrawable(img_info);
		
		// The button drawables were removed in onStop. They are cleared here once more and then
		// assigned again.
		infoCinemaBtn.setBackgroundResource(0);
		infoFilmBtn.setBackgroundResource(0);
			
		infoCinemaBtn.setBackgroundResource(R.drawable.btn_infocinema);
		infoFilmBtn.setBackgroundResource(R.drawable.btn_schedafilm);
		
		// Attaching here lets setList deliver results. Before this the adapter check in setList
		// fails.
		dateListView.setAdapter(adapter);

		Film film = (((CinemaApplication) getApplication()).getFilm());
		
		TextView name = (TextView) findViewById(R.id.dateScreen_txtCinema);

		// Without a film, cinema or cinema name the screen closes, and the return skips the
		// download.
		if((film != null) && (film.getCinema() != null) && (film.getCinema().getName() != null)) {
			
			name.setText(film.getCinema().getName().toUpperCase());
			
		} else {
			
			finish();
			return;
		}		
			
		TextView film_name = (TextView) findViewById(R.id.dateScreen_txtFilm);
		film_name.setText(film.getName().toUpperCase());
		
		String id_cinema = film.getCinema().getId();
		String id_film = film.getId();
		
		// A missing id reports the error straight away, without starting the task or showing the
		// spinner.
		if((id_cinema != null) && (id_film != null)) {
		
			new downloadAsyncTask(this, id_cinema.trim(), id_film.trim()).execute((Void[]) null);
		
		} else {
			
			downloadError(this);
		}
	}
	
	protected void onStop(){

		super.onStop();
		
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.dateScreen);	
		layout.setBackgroundResource(0);
		
		RelativeLayout info = (RelativeLayout) findViewById(R.id.dateListInfo);	
		info.setBackgroundResource(0);
		
		infoCinemaBtn.setBackgroundResource(0);
		infoFilmBtn.setBackgroundResource(0);
		
		// Items are cleared before detaching, so the next resume shows an empty list until its
		// download finishes.
		adapter.setItem(null);
		dateListView.setAdapter(null);
		
		// Only asks the runtime to collect the dropped background bitmaps; collection is not
		// guaranteed.
		System.gc();
	}	
}
