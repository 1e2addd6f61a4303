/*
 * Lists the films of the cinema stored in the CinemaApplication and lets the user open a film's
 * dates or details, or call the call center. onCreate wires the views, the row listeners, the
 * layout tweaks for a few display sizes, the adapter and the ad banner. onResume attaches the
 * adapter and, when a cinema with an id is set, starts a chain of two background downloads. The
 * info-cinema task shows the spinner, stores the cinema info on the UI thread and, on success,
 * starts the film task, whose results reach the adapter through setList, which also dismisses the
 * spinner. onStop empties and detaches the adapter, so results that arrive after it are dropped.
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
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;
import com.cinema.model.Film;
import com.cinema.model.InfoCinema;
import com.cinema.web.Communicator;
import com.cinema.web.film.FilmResponse;
import com.cinema.web.film.FilmResponseBuilder;
import com.cinema.web.infocinema.InfoCinemaResponse;
import com.cinema.web.infocinema.InfoCinemaResponseBuilder;
import com.cinema.web.model.Request;
import com.cinema.widget.CommonAdapter;
import com.cinema.widget.FilmAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class FilmActivity extends CommonActivity {

	private ListView filmListView = null;
	private TextView txtView = null;
	private Button btn_call = null;
	
	/**
	 * Application object shared across screens; it holds the selected cinema and receives the
	 * chosen film before each navigation.
	 */
	private CinemaApplication MyApp = null;
	/**
	 * Created once in onCreate and kept across stops; onResume attaches it to the list, and onStop
	 * clears its items and detaches it.
	 */
	private FilmAdapter<Film> adapter = null;
	
	private AdView adView;
	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.film_screen);

		
		MyApp = ((CinemaApplication)this.getApplication());	

		filmListView = (ListView) findViewById(R.id.filmListView);		
		
		txtView = (TextView) findViewById(R.id.filmScreen_txtCinema);
		
		btn_call = (Button) findViewById(R.id.film_btn_callcenter);

		// Asks for confirmation first; only OK fires the call intent, while Annulla just closes
		// the dialog.
		btn_call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
        		alertDialog.setTitle("Call Center");
        		alertDialog.setMessage("Vuoi effettuare la chiamata al\nCall Center?");
        		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				// ACTION_CALL dials at once instead of opening the dialer, which needs the
        				// call-phone permission.
        				Intent callIntent = new Intent(Intent.ACTION_CALL);
        				callIntent.setData(Uri.parse("tel:000000000"));
        				FilmActivity.this.startActivity(callIntent);
        			}
        		});

        		// Setting Negative Button
        		alertDialog.setNegativeButton("Annulla", null);

        		AlertDialog alert = alertDialog.create();
        		alert.show(); 				
			}
		});		
		
		// The asset font is loaded on each onCreate and applied only to the screen title.
		Typeface font1 = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf");  

		TextView customText1 = (TextView)findViewById(R.id.film_title);  
		customText1.setTypeface(font1); 		
		
		
		  DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
		  WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		  Display d = wm.getDefaultDisplay(); 	
			
		  // Raw pixel height of the default display. The branches below test it for exact
		  // equality, so any other height keeps the sizes and margins from the XML layout.
		  int height = d.getHeight();
		    
		  
		  // Each branch sets the call button height and the margins (left, top, right, bottom) of
		  // the title, the film list and the cinema name in dp converted to pixels. The views have
		  // not been laid out yet in onCreate, so the edited params are used at the first layout.
		  if (height == 400)
		  {
			  // applyDimension multiplies dp by the display density and the cast truncates, e.g.
			  // 52 dp at density 1.5 gives 78 px.
			  int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			  
			  android.view.ViewGroup.LayoutParams params;
			  params = btn_call.getLayoutParams();
			  params.height = px;
			  btn_call.requestLayout();
			  
			  //Margins
			  px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());			  
			  int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());			  
			  // The title gets equal side margins, a top margin and no bottom margin.
			  MarginLayoutParams mlp = (MarginLayoutParams) customText1.getLayoutParams();
		      mlp.setMargins(px, px2, px, 0);

			  px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			  px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			  int px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
		      // px3 is the top margin and px2 the bottom one: here 5 dp at the sides, 65 dp at the
		      // top and 90 dp at the bottom.
		      mlp = (MarginLayoutParams) filmListView.getLayoutParams();
		      mlp.setMargins(px, px3, px, px2);
		      
		      px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());			  
			  px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());			  
			  // Only the side and bottom margins of the cinema name are changed; its top margin is
			  // set to zero.
			  mlp = (MarginLayoutParams) txtView.getLayoutParams();
		      mlp.setMargins(px, 0, px, px2);
		  }
		  else
			  if (height == 432) 
			  {
				  
				  int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());				  
				  android.view.ViewGroup.LayoutParams params;
				  params = btn_call.getLayoutParams();
				  params.height = px;
				  btn_call.requestLayout();
				  
				  //Margins
				  px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());			  
				  int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());			  
				  MarginLayoutParams mlp = (MarginLayoutParams) customText1.getLayoutParams();
			      mlp.setMargins(px, px2, px, 0);

				  px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
				  px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
				  int px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			      mlp = (MarginLayoutParams) filmListView.getLayoutParams();
			      mlp.setMargins(px, px3, px, px2);
			      
			      px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());			  
				  px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 71, getResources().getDisplayMetrics());			  
				  mlp = (MarginLayoutParams) txtView.getLayoutParams();
			      mlp.setMargins(px, 0, px, px2);				  
			  }
			  else
				  if (height == 854  && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
				  {
					  int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());	
					  android.view.ViewGroup.LayoutParams params;
					  params = btn_call.getLayoutParams();
					  params.height = px;
					  btn_call.requestLayout();					  
					  
					  //Margins
					  px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, getResources().getDisplayMetrics());			  
					  int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());			  
					  MarginLayoutParams mlp = (MarginLayoutParams) customText1.getLayoutParams();
				      mlp.setMargins(px, px2, px, 0);

					  px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
					  px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 86, getResources().getDisplayMetrics());
					  int px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
				      mlp = (MarginLayoutParams) filmListView.getLayoutParams();
				      mlp.setMargins(px, px3, px, px2);
				      
				      px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());			  
					  px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());			  
					  mlp = (MarginLayoutParams) txtView.getLayoutParams();
				      mlp.setMargins(px, 0, px, px2);					  
				  }
				  else
					  if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
					  {
						  int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());				  
						  android.view.ViewGroup.LayoutParams params;
						  params = btn_call.getLayoutParams();
						  params.height = px;
						  btn_call.requestLayout();
						  
						  //Margins
						  px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());			  
						  int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());			  
						  MarginLayoutParams mlp = (MarginLayoutParams) customText1.getLayoutParams();
					      mlp.setMargins(px, px2, px, 0);

						  px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
						  px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 153, getResources().getDisplayMetrics());
						  int px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
					      mlp = (MarginLayoutParams) filmListView.getLayoutParams();
					      mlp.setMargins(px, px3, px, px2);
					      
					      px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());			  
						  px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, getResources().getDisplayMetrics());			  
						  mlp = (MarginLayoutParams) txtView.getLayoutParams();
					      mlp.setMargins(px, 0, px, px2);
						  
					  }		  		
		  
		  
		  adapter = new FilmAdapter<Film>(this);
		  
		  // A row press opens the date screen for that film; a null item at the position is
		  // ignored.
		  adapter.setItemActionClickListener(new CommonAdapter.OnItemActionClickListener() {
			public void onClick(int position) {				
				if (adapter.getItem(position)!=null)
				{				
					switchToNextScreen((Film) adapter.getItem(position));
				}
			}			
		  });
		  
		  // The info action opens the film details screen instead, with the same null check.
		  adapter.setInfoActionClickListener(new CommonAdapter.OnItemActionClickListener() {
				public void onClick(int position) {				
					if (adapter.getItem(position)!=null)
					{				
						switchToInfoMovie((Film) adapter.getItem(position));
					}
				}			
		  });
		   
		  // Create the adView
	      adView = new AdView(this, AdSize.BANNER, getString(R.string.AdmobPublisherId));

	      // The banner is added in code to the root RelativeLayout, full width and pinned to the
	      // bottom edge.
	      RelativeLayout layout = (RelativeLayout) findViewById(R.id.filmScreen);
	      
	      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

	      layout.addView(adView, params);

	      // Initiate a generic request to load it with an ad
	      adView.loadAd(new AdRequest());		  
		  
	}
	
	
	//viene effettuato dal worker thread
	private void setList(final ArrayList<Film> list) {

			// Results are applied only if the list has an adapter (set in onResume), also when the
			// posted change runs. Otherwise they are discarded; the spinner is dismissed either way.
			if (filmListView != null && filmListView.getAdapter() != null) 
			{
				
				// Posted to the UI thread because setList runs inside doInBackground, and views
				// may be touched only on the main thread.
				runOnUiThread(new Runnable() {
							public void run() {

								// The adapter is read again from the list when the post runs, so a
								// detach in onStop between the post and the run is seen as null
								// and the update is skipped.
								@SuppressWarnings("unchecked")
								FilmAdapter<Film> adapter = (FilmAdapter<Film>) filmListView.getAdapter();

								if (adapter != null)
									adapter.setItem(list);

								
							}
					
						});
				
			}	  
			// Runs on the worker thread after every successful film download, even when the
			// results were discarded.
			dismissSpinner();
	  
	}	
	
	/**
	 * Puts the current cinema on the film and stores the film in the application object; the
	 * Intent carries no extras, so the film is handed over only through the application object.
	 */
	private void switchToNextScreen(Film film)
	{
		Intent intent = new Intent(this, DateActivity.class);
		
		Cinema cinema = MyApp.getCinema();
		film.setCinema(cinema);
		MyApp.setFilm(film);
		
		startActivity(intent);		
	}
	
	/**
	 * Same hand-over as switchToNextScreen, but opens InfoMovieActivity.
	 */
	private void switchToInfoMovie(Film film)
	{
		Intent intent = new Intent(this, InfoMovieActivity.class);
		
		Cinema cinema = MyApp.getCinema();
		film.setCinema(cinema);
		MyApp.setFilm(film);		
		
		startActivity(intent);		
	}	
	
	/**
	 * Runs on the UI thread, posted by the info task; stores the info in the application object,
	 * the same instance held in MyApp.
	 */
	private void setCinemaInformation(InfoCinema info) {

		CinemaApplication myApp = ((CinemaApplication)getApplication());
		myApp.setCinemaInfo(info);

	
	}	
	
	//viene effettuato dal ui thread
	private void downloadFilms() {

		// Reached only after the info task succeeded, and onResume starts that task only for a
		// cinema with a non-null id, so cinema and id are expected to be set here.
		Cinema cinema = MyApp.getCinema();
		String id_cinema = cinema.getId();
		
		//download film
		new downloadAsyncTask(this, id_cinema).execute((Void[])null);
		
	}
	
	/**
	 * Fetches the film list for one cinema id. onPreExecute is empty because the info task already
	 * showed the spinner, which stays up through both downloads.
	 */
	private class downloadAsyncTask extends AsyncTask<Void, Void, String> {
		
		private final Context context;
		private final String id_cinema;
		
	
		public downloadAsyncTask(Context context, String id_cinema) {
			this.context = context;
			this.id_cinema = id_cinema;
		}
	
		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
		}
	
		@Override
		protected String doInBackground(Void... params) {
			
	      FilmResponse filmResponse = null;
	      
	      // POST to _getFilms with the parameter id_cinema; the info request below names its
	      // parameter idcinema instead.
	      Request request = new Request("WSC_Iphone.asmx", "_getFilms");
	      request.setParameter("id_cinema", id_cinema);
	      request.setMethod("POST");
	
	      FilmResponseBuilder builder = new FilmResponseBuilder();
	      
	      // An exception, a null response or an unsuccessful one all end as a null result, which
	      // onPostExecute turns into an error message.
	      try {
	    	  filmResponse = Communicator.invoke(request, builder);
	      } catch (Exception e) {
	    	  return null;
	      }
	      
	      if (filmResponse == null || !filmResponse.isSuccessful()) {
	        	return null;
	      }

	      ArrayList<Film> results = filmResponse.getResults();
	      
	      // Applied from the worker thread; setList posts the adapter update and dismisses the
	      // spinner itself.
	      setList(results);
		  
		  return "ok";
			
		}

		/*
		 * (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(String result) {
			
		// On success there is nothing left to do here, because setList already updated the list
		// and dismissed the spinner.
		if (result == null) {
			dismissSpinner();	
			downloadError(context);
		}

		}
		
	}
	
	/**
	 * First step of the chain started in onResume: it fetches the cinema info, and only when that
	 * succeeds does onPostExecute start the film download.
	 */
	private class downloadAsyncTaskInfoCinema extends AsyncTask<Void, Void, String> {
			
			private final Context context;
			private final String id_cinema;
			
			
			
			public downloadAsyncTaskInfoCinema(Context context, String id_cinema) {
				this.context = context;
				this.id_cinema = id_cinema;
			}
	
		
			/* (non-Javadoc)
			 * @see android.os.AsyncTask#onPreExecute()
			 */
			@Override
			protected void onPreExecute() {
				// The spinner shown here is dismissed by setList once the films arrive, or by
				// either task's onPostExecute on failure.
				showSpinner();
			}
		
			@Override
			protected String doInBackground(Void... params) {
				
				InfoCinemaResponse infoCinemaResponse = null;
			
		      // POST to _getInfoCinema with the parameter idcinema.
		      Request request = new Request("WSC_Iphone.asmx", "_getInfoCinema");
		      request.setParameter("idcinema", id_cinema);	      
		      request.setMethod("POST");
		
		      InfoCinemaResponseBuilder builder = new InfoCinemaResponseBuilder();
		      
		      try {
		    	  infoCinemaResponse = Communicator.invoke(request, builder);
		      } catch (Exception e) {
		    	  return null;
		      }
		      
		      if (infoCinemaResponse == null || !infoCinemaResponse.isSuccessful()) {
		        	return null;
		      }
		      
		      final InfoCinema infoCinema = infoCinemaResponse.getInfoCinema();
		      
		      // A successful response that carries no info also counts as a failure, so the films
		      // are not loaded in that case.
		      if (infoCinema == null)
		      {
		    	  return null;
		      }
		      
		  	  // Posted to the main thread before doInBackground returns, so it runs before
		  	  // onPostExecute. The info is therefore stored before downloadFilms starts.
		  	  runOnUiThread(new Runnable() {
					public void run() {

				  	      //eseguito nel thread dell'interfaccia grafica
						  setCinemaInformation(infoCinema);
						
					}
				});  
		      
				return "ok";
				
			}

			/* (non-Javadoc)
			 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
			 */
			@Override
			protected void onPostExecute(String result) {
				
			// A null result stands for any failure in doInBackground; "ok" chains into
			// downloadFilms on the UI thread.
			if (result == null) {
				
				dismissSpinner();
				downloadError(context);
				
			}
			else
			{
				downloadFilms();
			}
			
			}
	}
	
    /**
     * Releases the banner created in onCreate; adView is null only if onCreate did not reach it.
     */
    @Override
	protected void onDestroy()
	{		
		super.onDestroy();
		
		if (adView != null) {
			adView.destroy();
		}		
		
		// Only a hint to the runtime; it does not force any collection.
		System.gc();
	}    	
	
	/**
	 * Runs on every return to the screen, so the background, the adapter and both downloads are
	 * redone each time.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		
		
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.filmScreen);
		  
		  WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		  Display d = wm.getDefaultDisplay(); 
		  
		  // The background is decoded scaled to the display size on each resume and released again
		  // in onStop.
		  Drawable bg = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.bg_2, d.getWidth(), d.getHeight()));
		  
		  lay.setBackgroundDrawable(bg);
		  
		  // Clearing and then setting the button background pairs with the clear in onStop.
		  btn_call.setBackgroundResource(0);
		  btn_call.setBackgroundResource(R.drawable.btn_callcenter);
		
		// Reattaches the adapter detached in onStop; setList needs an attached adapter to accept
		// results.
		filmListView.setAdapter(adapter);
		
		CinemaApplication myApp = ((CinemaApplication)getApplication());		
		
		Cinema cinema = myApp.getCinema();
		
		// getName is read without a null check, so a cinema with an id is expected to have a name.
		if (cinema!= null && cinema.getId()!=null)
		{
			txtView.setText(cinema.getName().toUpperCase());
			
			new downloadAsyncTaskInfoCinema(this, cinema.getId()).execute((Void[])null);
		}
		else
		{
			// With no cinema selected, an error is shown and no spinner or download is started.
			downloadError(this);
		}
				
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.filmScreen);
		
		lay.setBackgroundResource(0);
		
		btn_call.setBackgroundResource(0);
		
		// Emptied first and then detached, so a late setList finds no adapter and drops its
		// results, and the next onResume starts from an empty list.
		adapter.setItem(null);
		
		filmListView.setAdapter(null);
		
		System.gc();
		
	}
		
}
