/*
 * Shows details for the film held by CinemaApplication: poster, text fields, a trailer button, a
 * call-center button and an ad banner. onCreate wires the views and applies fixed dp layouts for a
 * few exact screen heights. It then starts three worker threads that fetch the info, the
 * Base64-encoded poster and the trailer URL through Communicator. Each worker stores its result in
 * a field (infoMovie, poster, videoLink) and hands view changes to runOnUiThread. The trailer URL
 * is probed with a MediaPlayer whose prepared callback enables the button, and playback itself
 * happens in MoviePreviewActivity. onStop frees the player, thumbnail and background; onResume
 * rebuilds the background and probes an interrupted trailer again.
 */
package it.gardalio.cineworld;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.common.Constants;
import com.cinema.model.Film;
import com.cinema.model.InfoMovie;
import com.cinema.web.Communicator;
import com.cinema.web.infomovie.EventImageResponse;
import com.cinema.web.infomovie.EventImageResponseBuilder;
import com.cinema.web.infomovie.InfoMovieResponse;
import com.cinema.web.infomovie.InfoMovieResponseBuilder;
import com.cinema.web.infomovie.TrailerResponse;
import com.cinema.web.infomovie.TrailerResponseBuilder;
import com.cinema.web.model.Request;
import com.cinema.web.model.TrailerRequest;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.Arrays;

/**
 * Uses showSpinner, dismissSpinner and decodeSampledBitmapFromResource, which this class calls but
 * does not define, so they come from its superclass chain.
 */
public class InfoMovieActivity extends CommonActivity {

	private Button btn_call;
	private TextView txtRegia;
	private TextView txtGenere;
	private TextView txtDurata;
	private TextView txtAnno;
	private TextView txtCast;
	private TextView txtTramma;
	private TextView title;
	
	/**
	 * Read once from the application in onCreate. Whether any download starts depends on its id
	 * and its cinema's id.
	 */
	private Film film;
	/**
	 * Written on the info worker thread and read later by the runnable it posts to the UI thread.
	 * onStop sets it to null, and updateInfoMovie checks for that.
	 */
	private InfoMovie infoMovie;
	/**
	 * Null until the trailer worker finds a trailer. onResume treats null as nothing to probe, and
	 * playTrailer sends whatever value it holds.
	 */
	private String videoLink;
	/**
	 * Set on the image worker thread and shown by setPosterImageView. showThumbFull passes the
	 * whole Bitmap on. It stays null when the downloaded bytes cannot be decoded.
	 */
	private Bitmap poster;
	private ImageView imgThumb;
	private Button btnTrailer;
	/**
	 * Probe player created on the UI thread by prepareToPlayTrailer. The back-key thread and
	 * onStop both touch it only while holding the activity's monitor.
	 */
	private MediaPlayer player;
	
	/**
	 * Banner built in code at the end of onCreate and destroyed in onDestroy.
	 */
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.infofilm_screen);
		

		btn_call = (Button) findViewById(R.id.infofilm_btn_callcenter);
		btn_call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The builder takes the clicked view's context. ACTION_CALL places the call
				// without the dialer asking again, so this dialog is the only confirmation step.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
				alertDialog.setTitle("Call Center");
				alertDialog.setMessage("Vuoi effettuare la chiamata al\nCall Center?");
				alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent callIntent = new Intent(Intent.ACTION_CALL);
						callIntent.setData(Uri.parse("tel:000000000"));
						startActivity(callIntent);
					}
				});
				// A null listener makes the negative button just dismiss the dialog.
				alertDialog.setNegativeButton("Annulla", null);
				AlertDialog alert = alertDialog.create();
				alert.show();
			}
		});
		imgThumb = (ImageView)findViewById(R.id.infoFilmScreen_imgPoster);
		// Disabled views do not deliver clicks, so the full-size view cannot open until
		// downloadEventImage enables the thumbnail after a successful decode.
		imgThumb.setEnabled(false);
		imgThumb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showThumbFull();
			}
		});
		// The custom font applies only to the header label, not to the movie title or the detail
		// fields.
		Typeface font1 = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf");
		TextView customText1 = (TextView)findViewById(R.id.infofilm_title);
		customText1.setTypeface(font1);
		btnTrailer = (Button)findViewById(R.id.infoFilmScreen_btn_trailer);
		btnTrailer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				playTrailer();
				
			}
		});
		// Stays disabled until the player's onPrepared callback calls enableTrailerButton(true).
		// noTrailer leaves it disabled.
		btnTrailer.setEnabled(false);
		title = (TextView)findViewById(R.id.infoFilmScreen_txtMovieTitle);
		txtRegia = (TextView)findViewById(R.id.infoFilmScreen_txtRegia);
		txtGenere = (TextView)findViewById(R.id.infoFilmScreen_txtGenere);
		txtDurata = (TextView)findViewById(R.id.infoFilmScreen_txtDurata);
		txtAnno = (TextView)findViewById(R.id.infoFilmScreen_txtAnno);
		txtCast = (TextView)findViewById(R.id.infoFilmScreen_txtCast);
		txtTramma = (TextView)findViewById(R.id.infoFilmScreen_txtTramma);
		// ScrollingMovementMethod lets the plot and cast text scroll inside the fixed heights that
		// some of the branches below assign.
		txtTramma.setMovementMethod(new ScrollingMovementMethod());
		txtCast.setMovementMethod(new ScrollingMovementMethod());
		// adjust the layout for a few specific screen heights and densities
		DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
       
        // getHeight is the default display's height in pixels, and the branches compare it for
        // exact equality. Any height other than 400, 432 or 854 keeps the XML layout unchanged.
        Display d = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
        int height = d.getHeight();
        int densityDPI = metrics.densityDpi;

		// Each branch converts dp to pixels with applyDimension, and the int cast truncates: at
		// density 1.5, 52 dp is 78.0 and becomes 78 px. The params objects are changed in place
		// during onCreate, before the first layout pass measures them.
		if(height==400){
			int DPheight = 52;
			int sizeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DPheight, getResources().getDisplayMetrics());
			LayoutParams params = btn_call.getLayoutParams();
			params.height = sizeHeight;
			btn_call.requestLayout();		
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			// The cast assumes each view's parent gives it margin-capable layout params; any other
			// params type would throw ClassCastException here.
			MarginLayoutParams mlp2 = (MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(px, py, px, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			MarginLayoutParams mlp21 = (MarginLayoutParams) btnTrailer.getLayoutParams();
			// setMargins takes left, top, right, bottom. Here py gives the trailer button 5 dp on
			// both sides and px gives it 56 dp at the bottom.
			mlp21.setMargins(py, 0, py, px);
			ProgressBar pbTrailer = (ProgressBar)findViewById(R.id.trailerProgress);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
			MarginLayoutParams mlp22 = (MarginLayoutParams) pbTrailer.getLayoutParams();
			// Sets a 150 dp left margin and a 56 dp bottom margin, which puts the trailer spinner
			// on the same bottom line as the trailer button.
			mlp22.setMargins(py, 0, 0, px);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
			MarginLayoutParams mlp23 = (MarginLayoutParams) title.getLayoutParams();
			mlp23.setMargins(0, px, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 98, getResources().getDisplayMetrics());
			MarginLayoutParams mlp24 = (MarginLayoutParams) txtRegia.getLayoutParams();
			// From here the detail fields are placed by absolute top margins. Director, genre and
			// duration share a 55 dp left edge at tops of 98, 123 and 149 dp, and the year sits on
			// the duration's row at 137 dp.
			mlp24.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 123, getResources().getDisplayMetrics());
			MarginLayoutParams mlp25 = (MarginLayoutParams) txtGenere.getLayoutParams();
			mlp25.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 149, getResources().getDisplayMetrics());
			MarginLayoutParams mlp26 = (MarginLayoutParams) txtDurata.getLayoutParams();
			mlp26.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 137, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 149, getResources().getDisplayMetrics());
			MarginLayoutParams mlp27 = (MarginLayoutParams) txtAnno.getLayoutParams();
			mlp27.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 188, getResources().getDisplayMetrics());
			MarginLayoutParams mlp28 = (MarginLayoutParams) txtCast.getLayoutParams();
			// Cast and plot both start 12 dp from the left. Their heights, 70 dp and 100 dp, are
			// fixed so that the scrolling set above has a bound to scroll within.
			mlp28.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			params = txtCast.getLayoutParams();
			params.height = px;
			txtCast.requestLayout();
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 285, getResources().getDisplayMetrics());
			MarginLayoutParams mlp29 = (MarginLayoutParams) txtTramma.getLayoutParams();
			mlp29.setMargins(px, py, px, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
			params = txtTramma.getLayoutParams();
			params.height = px;
			txtTramma.requestLayout();
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 98, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 199, getResources().getDisplayMetrics());
			int pz = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			MarginLayoutParams mlp210 = (MarginLayoutParams) imgThumb.getLayoutParams();
			// The poster gets 199 dp on the left, 98 dp on top and 12 dp on the right, so it sits
			// to the right of the detail fields.
			mlp210.setMargins(py, px, pz, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 162, getResources().getDisplayMetrics());
			params = imgThumb.getLayoutParams();
			params.height = px;
			imgThumb.requestLayout();
			ProgressBar pbThumb = (ProgressBar)findViewById(R.id.imgPosterprogress);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getResources().getDisplayMetrics());
			MarginLayoutParams mlp211 = (MarginLayoutParams) pbThumb.getLayoutParams();
			// Places the poster's spinner 165 dp down and 58 dp in from the right, over the poster
			// area.
			mlp211.setMargins(0, py, px, 0);
		
		}else if(height==432){
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
			LayoutParams params = btn_call.getLayoutParams();
			params.height = px;
			btn_call.requestLayout();		
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			int py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			MarginLayoutParams mlp2 = (MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(px, py, px, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			MarginLayoutParams mlp21 = (MarginLayoutParams) btnTrailer.getLayoutParams();
			mlp21.setMargins(py, 0, py, px);
			ProgressBar pbTrailer = (ProgressBar)findViewById(R.id.trailerProgress);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
			MarginLayoutParams mlp22 = (MarginLayoutParams) pbTrailer.getLayoutParams();
			mlp22.setMargins(py, 0, 0, px);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 74, getResources().getDisplayMetrics());
			MarginLayoutParams mlp23 = (MarginLayoutParams) title.getLayoutParams();
			mlp23.setMargins(0, px, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, getResources().getDisplayMetrics());
			MarginLayoutParams mlp24 = (MarginLayoutParams) txtRegia.getLayoutParams();
			mlp24.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 135, getResources().getDisplayMetrics());
			MarginLayoutParams mlp25 = (MarginLayoutParams) txtGenere.getLayoutParams();
			mlp25.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164, getResources().getDisplayMetrics());
			MarginLayoutParams mlp26 = (MarginLayoutParams) txtDurata.getLayoutParams();
			mlp26.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 137, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164, getResources().getDisplayMetrics());
			MarginLayoutParams mlp27 = (MarginLayoutParams) txtAnno.getLayoutParams();
			mlp27.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 206, getResources().getDisplayMetrics());
			MarginLayoutParams mlp28 = (MarginLayoutParams) txtCast.getLayoutParams();
			mlp28.setMargins(px, py, 0, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
			params = txtCast.getLayoutParams();
			params.height = px;
			txtCast.requestLayout();
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 308, getResources().getDisplayMetrics());
			MarginLayoutParams mlp29 = (MarginLayoutParams) txtTramma.getLayoutParams();
			mlp29.setMargins(px, py, px, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
			params = txtTramma.getLayoutParams();
			params.height = px;
			txtTramma.requestLayout();
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 199, getResources().getDisplayMetrics());
			int pz = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			MarginLayoutParams mlp210 = (MarginLayoutParams) imgThumb.getLayoutParams();
			mlp210.setMargins(py, px, pz, 0);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 172, getResources().getDisplayMetrics());
			params = imgThumb.getLayoutParams();
			params.height = px;
			imgThumb.requestLayout();
			ProgressBar pbThumb = (ProgressBar)findViewById(R.id.imgPosterprogress);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, getResources().getDisplayMetrics());
			py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 185, getResources().getDisplayMetrics());
			MarginLayoutParams mlp211 = (MarginLayoutParams) pbThumb.getLayoutParams();
			mlp211.setMargins(0, py, px, 0);
		
		}else if(height==854){ 
			// DENSITY_HIGH is 240 dpi, a scale of 1.5, so the 50 dp call button becomes 75 px.
			if(densityDPI==DisplayMetrics.DENSITY_HIGH){
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
				LayoutParams params = btn_call.getLayoutParams();
				params.height = px;
				btn_call.requestLayout();		
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, getResources().getDisplayMetrics());
				int py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
				MarginLayoutParams mlp2 = (MarginLayoutParams) customText1.getLayoutParams();
				mlp2.setMargins(px, py, px, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
				MarginLayoutParams mlp21 = (MarginLayoutParams) btnTrailer.getLayoutParams();
				mlp21.setMargins(py, 0, py, px);
				ProgressBar pbTrailer = (ProgressBar)findViewById(R.id.trailerProgress);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
				MarginLayoutParams mlp22 = (MarginLayoutParams) pbTrailer.getLayoutParams();
				mlp22.setMargins(py, 0, 0, px);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 63, getResources().getDisplayMetrics());
				MarginLayoutParams mlp23 = (MarginLayoutParams) title.getLayoutParams();
				mlp23.setMargins(0, px, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, getResources().getDisplayMetrics());
				MarginLayoutParams mlp24 = (MarginLayoutParams) txtRegia.getLayoutParams();
				mlp24.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 119, getResources().getDisplayMetrics());
				MarginLayoutParams mlp25 = (MarginLayoutParams) txtGenere.getLayoutParams();
				mlp25.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 143, getResources().getDisplayMetrics());
				MarginLayoutParams mlp26 = (MarginLayoutParams) txtDurata.getLayoutParams();
				mlp26.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 137, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 143, getResources().getDisplayMetrics());
				MarginLayoutParams mlp27 = (MarginLayoutParams) txtAnno.getLayoutParams();
				mlp27.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 181, getResources().getDisplayMetrics());
				MarginLayoutParams mlp28 = (MarginLayoutParams) txtCast.getLayoutParams();
				mlp28.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
				params = txtCast.getLayoutParams();
				params.height = px;
				txtCast.requestLayout();
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 275, getResources().getDisplayMetrics());
				MarginLayoutParams mlp29 = (MarginLayoutParams) txtTramma.getLayoutParams();
				mlp29.setMargins(px, py, px, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 148, getResources().getDisplayMetrics());
				params = txtTramma.getLayoutParams();
				params.height = px;
				txtTramma.requestLayout();
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 98, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 197, getResources().getDisplayMetrics());
				int pz = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
				MarginLayoutParams mlp210 = (MarginLayoutParams) imgThumb.getLayoutParams();
				mlp210.setMargins(py, px, pz, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
				params = imgThumb.getLayoutParams();
				params.height = px;
				imgThumb.requestLayout();
				ProgressBar pbThumb = (ProgressBar)findViewById(R.id.imgPosterprogress);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 165, getResources().getDisplayMetrics());
				MarginLayoutParams mlp211 = (MarginLayoutParams) pbThumb.getLayoutParams();
				mlp211.setMargins(0, py, px, 0);
				
			}else if(densityDPI==DisplayMetrics.DENSITY_MEDIUM){
				int DPheight = 85;
				int sizeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DPheight, getResources().getDisplayMetrics());
				LayoutParams params = btn_call.getLayoutParams();
				params.height = sizeHeight;
				btn_call.requestLayout();		
				int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
				int py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
				MarginLayoutParams mlp2 = (MarginLayoutParams) customText1.getLayoutParams();
				mlp2.setMargins(px, py, px, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
				MarginLayoutParams mlp21 = (MarginLayoutParams) btnTrailer.getLayoutParams();
				mlp21.setMargins(py, 0, py, px);
				ProgressBar pbTrailer = (ProgressBar)findViewById(R.id.trailerProgress);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 225, getResources().getDisplayMetrics());
				MarginLayoutParams mlp22 = (MarginLayoutParams) pbTrailer.getLayoutParams();
				mlp22.setMargins(py, 0, 0, px);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
				MarginLayoutParams mlp23 = (MarginLayoutParams) title.getLayoutParams();
				mlp23.setMargins(0, px, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 164, getResources().getDisplayMetrics());
				MarginLayoutParams mlp24 = (MarginLayoutParams) txtRegia.getLayoutParams();
				mlp24.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 206, getResources().getDisplayMetrics());
				MarginLayoutParams mlp25 = (MarginLayoutParams) txtGenere.getLayoutParams();
				mlp25.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 82, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 249, getResources().getDisplayMetrics());
				MarginLayoutParams mlp26 = (MarginLayoutParams) txtDurata.getLayoutParams();
				mlp26.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 207, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 249, getResources().getDisplayMetrics());
				MarginLayoutParams mlp27 = (MarginLayoutParams) txtAnno.getLayoutParams();
				mlp27.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 311, getResources().getDisplayMetrics());
				MarginLayoutParams mlp28 = (MarginLayoutParams) txtCast.getLayoutParams();
				mlp28.setMargins(px, py, 0, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 118, getResources().getDisplayMetrics());
				params = txtCast.getLayoutParams();
				params.height = px;
				txtCast.requestLayout();
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 472, getResources().getDisplayMetrics());
				MarginLayoutParams mlp29 = (MarginLayoutParams) txtTramma.getLayoutParams();
				mlp29.setMargins(px, py, px, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 172, getResources().getDisplayMetrics());
				params = txtTramma.getLayoutParams();
				params.height = px;
				txtTramma.requestLayout();
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 167, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 299, getResources().getDisplayMetrics());
				int pz = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
				MarginLayoutParams mlp210 = (MarginLayoutParams) imgThumb.getLayoutParams();
				mlp210.setMargins(py, px, pz, 0);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 265, getResources().getDisplayMetrics());
				params = imgThumb.getLayoutParams();
				params.height = px;
				imgThumb.requestLayout();
				ProgressBar pbThumb = (ProgressBar)findViewById(R.id.imgPosterprogress);
				px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 87, getResources().getDisplayMetrics());
				py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 277, getResources().getDisplayMetrics());
				MarginLayoutParams mlp211 = (MarginLayoutParams) pbThumb.getLayoutParams();
				mlp211.setMargins(0, py, px, 0);
				
			}	
		}
		
		// The application must already hold a film with a cinema. A null film or cinema throws on
		// the next two lines.
		film = ((CinemaApplication) getApplication()).getFilm();
		title.setText(film.getName());
		// Without both ids, no spinner is shown and no request is sent, so only the title is
		// filled.
		if(film.getId() != null && film.getCinema().getId() != null){
			// updateInfoMovie dismisses this spinner. The info worker always posts that call from
			// its finally block, so the spinner ends even after a failure.
			showSpinner();
			downloadInfoMovie(film.getCinema().getId(), film.getId());
			downloadEventImage(film.getCinema().getId(), film.getId());
			// Runs alongside downloadInfoMovie and keeps the trailer URL in its own field.
			downloadTrailer(film.getCodTrailer());
		}
		// The banner is created after the layout changes above and added to the root
		// RelativeLayout, pinned to the parent's bottom with full width.
		adView = new AdView(this, AdSize.BANNER, getString(R.string.AdmobPublisherId));
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.infoFilmScreen);
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        layout.addView(adView,params);
        adView.loadAd(new AdRequest());
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only matters once a trailer player exists. The reset runs on its own thread, and the
		// back key still goes on to the default handling below. It holds the activity's lock, as
		// onStop does to release the player, and skips a player already released.
		if(keyCode == KeyEvent.KEYCODE_BACK && player != null){
			Thread thread = new Thread(new Runnable(){ 
				@Override
				public void run() { 
					synchronized (InfoMovieActivity.this) {
						if (player != null)
							player.reset();
					}
					}
				});
				thread.start();
		}
		// The event is never consumed here, so the default back handling always runs.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Sends the info request on a worker thread. The field always ends up non-null: it holds the
	 * first result when the response is successful and non-empty, and a newly constructed
	 * InfoMovie otherwise, including after any exception.
	 */
	private void downloadInfoMovie(final String id_cinema, final String id_film) {
        Thread t = new Thread() {
            @Override
            public void run() {
                // POST to the info operation, with the cinema and film ids as parameters.
                Request request = new Request("WSC_Iphone.asmx", "_getInfoFilm"); //$NON-NLS-1$
                request.setParameter("idcinema", id_cinema);
                request.setParameter("idfilm", id_film);
                request.setMethod("POST");
                InfoMovieResponseBuilder builder = new InfoMovieResponseBuilder();

                try {
                    InfoMovieResponse response = Communicator.invoke(request, builder);

                    // Only the first result is used, and any further results are ignored.
                    if (response != null && response.isSuccessful() && response.getResults().size() > 0) {
                        infoMovie = response.getResults().get(0);
                    } else
                        infoMovie = new InfoMovie();
                } catch (Exception e) {
                    infoMovie = new InfoMovie();
                } finally {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            // Reads the field when the runnable runs, not when it was posted, so a
                            // value cleared by onStop in between arrives here as null.
                            updateInfoMovie(infoMovie);

                        }
                    });
                }

            }
        };
        t.start();
    }
	
	/**
	 * Fetches the poster as encoded text and decodes it to bytes, then to a Bitmap. A missing
	 * image, an unsuccessful response, undecodable text or any exception falls back to
	 * getDefaultPoster, which also disables the thumbnail. When BitmapFactory cannot decode the
	 * bytes it returns null, and setPosterImageView then leaves the spinner showing.
	 */
	private void downloadEventImage(final String id_cinema, final String id_film) {
        Thread t = new Thread() {

            @Override
            public void run() {
                Request request = new Request("WSC_Iphone.asmx", "_getEventImageJpg"); //$NON-NLS-1$
                request.setParameter("idcinema", id_cinema);
                request.setParameter("idfilm", id_film);
                request.setMethod("POST");
                EventImageResponseBuilder builder = new EventImageResponseBuilder();
                // Cleared first so that a result from an earlier call is never shown for this one.
                poster = null;
                try {
                    EventImageResponse response = Communicator.invoke(request, builder);

                    if (response != null && response.isSuccessful() && response.getImageData() != null) {
                    	byte[] decodedData = decodeImageData(response.getImageData());
                    	if(decodedData != null){
                    		poster = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length);
                    		// Enabling is posted before the finally block posts
                    		// setPosterImageView, so the UI thread runs the two in that order.
                    		runOnUiThread(new Runnable() {

    							@Override
    							public void run() {
    								imgThumb.setEnabled(true);
    							}

    							
    						});
                    	}else
                        poster = getDefaultPoster();
                    } else
                        poster = getDefaultPoster();
                } catch (Exception e) {
                    poster = getDefaultPoster();
                } finally {
                    // Posted on every path, so the thumbnail view always gets either the decoded
                    // poster, the default poster or null.
                    runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setPosterImageView(poster);
						}

						
					});
                }
            }
        };
        t.start();
    }
	
	/**
	 * Reachable only while the thumbnail is enabled, that is, after a successful decode. The
	 * Bitmap goes into the Intent as a Parcelable extra under the key imageData.
	 */
	private void showThumbFull() {
        Intent intent = new Intent(this, ImageFullActivity.class);
        intent.putExtra("imageData", poster);
        
        startActivity(intent);
	}
	       
	/**
	 * Looks up the trailer by its code with a GET request. A response that carries a trailer
	 * stores its URL and posts prepareToPlayTrailer. A null or failed response, one without a
	 * trailer, or any exception (including one from reading the trailer's details) posts noTrailer
	 * instead.
	 */
	private void downloadTrailer(final String iCodTrailer) {
		Thread t = new Thread() {
            @Override
            public void run() {
                TrailerRequest request = new TrailerRequest();
                request.setMethod("GET"); //$NON-NLS-1$
                request.setCodTrailer(iCodTrailer);
                TrailerResponseBuilder builder = new TrailerResponseBuilder();
                
                try {
                    TrailerResponse response = Communicator.invoke(request, builder);

                    if (response != null && response.isSuccessful() && response.getCorrectTrailer() != null) {
                    	 // Stores the URL in videoLink. prepareToPlayTrailer and playTrailer both
                    	 // read it from there later.
                    	 videoLink = response.getCorrectTrailer().getTrailerDetail().geturl();
                    	 runOnUiThread(new Runnable() {
                    		 
                             @Override
                             public void run() {
                                 prepareToPlayTrailer();
                                 
                             }
                         });
                    } else{
                    	runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noTrailer();

                            }
                        });
                    }
                } catch (Exception e) {
                	runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noTrailer();

                        }
                    });           	
                }
            }
		};
        t.start();
    }
	
	/**
	 * Only null and the empty string are invalid. Whitespace counts as valid, so a value of " " is
	 * shown as is.
	 */
	private boolean isValidValue(String text){
		return text == null || text.equals("") ? false : true;
	}
	
	/**
	 * Runs on the UI thread. The spinner is dismissed before the null check, so loading ends even
	 * when onStop has cleared the field.
	 */
	private void updateInfoMovie(InfoMovie infoMovie) {
        dismissSpinner();

        if (infoMovie != null) {

            // Each field shows its value, or Constants.NOT_DEFINED when isValidValue rejects it.
            txtRegia.setText(isValidValue(infoMovie.getregista()) ?  infoMovie.getregista() : Constants.NOT_DEFINED);
            txtGenere.setText(isValidValue(infoMovie.getgenere()) ?  infoMovie.getgenere() : Constants.NOT_DEFINED);
            txtDurata.setText(isValidValue(infoMovie.getdurata()) ?  infoMovie.getdurata() : Constants.NOT_DEFINED);
            txtAnno.setText(isValidValue(infoMovie.getanno()) ?  infoMovie.getanno() : Constants.NOT_DEFINED);
            txtCast.setText(isValidValue(infoMovie.getattori()) ?  infoMovie.getattori() : Constants.NOT_DEFINED);
            txtCast.setScrollContainer(true);
            txtTramma.setText(isValidValue(infoMovie.gettrama()) ?  infoMovie.gettrama() : Constants.NOT_DEFINED);
            txtTramma.setScrollContainer(true);

        }
    }
	
	/**
	 * Finds the default drawable by name at run time; getIdentifier returns 0 when no drawable has
	 * that name. Any exception is printed and the method returns null. It is called from the image
	 * worker thread, which is why the thumbnail change is posted.
	 */
	private Bitmap getDefaultPoster(){
		Bitmap defaultImg = null;
		try{
	        int no_image_id = getResources().getIdentifier("non_poster", "drawable", getPackageName());
	        defaultImg = BitmapFactory.decodeResource(getResources(), no_image_id);
		}catch(Exception e){
			e.printStackTrace();
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				imgThumb.setEnabled(false);
			}
			
		});
        return defaultImg;
	}

	/**
	 * Touches views, so it must run on the UI thread; callers either post it or already run there.
	 * Hiding the spinner also stops onResume from starting the probe again.
	 */
	public void noTrailer(){
		btnTrailer.setEnabled(false);
		btnTrailer.setBackgroundResource(R.drawable.btn_trailer_no);
		ProgressBar pbTrailer = (ProgressBar)findViewById(R.id.trailerProgress);
		pbTrailer.setVisibility(android.view.View.GONE);
	}
	
	/**
	 * The player only probes the trailer URL. Its onPrepared callback is what enables the button,
	 * and actual playback happens in MoviePreviewActivity. prepareAsync() returns at once; a
	 * source that cannot be set or prepared shows the no-trailer state.
	 */
	public void prepareToPlayTrailer(){
		// Each call creates a new player and stores it in the field, which is the one onStop later
		// releases.
		player = new MediaPlayer();
		try {
			player.reset();
			player.setOnPreparedListener(onPrepareListener);
			player.setOnErrorListener(onErrorListener);
			// Reads the URL stored by the trailer worker. The catch blocks below cover a bad URL,
			// a player in the wrong state and an I/O failure while setting the source.
			player.setDataSource(videoLink);
			player.prepareAsync();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			noTrailer();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			noTrailer();
		} catch (IOException e) {
			e.printStackTrace();
			noTrailer();
		}
	}
	
	/**
	 * Reachable only through the trailer button, which is enabled only after a successful probe.
	 * The URL goes to MoviePreviewActivity under Constants.TRAILER_URL_EXTRA, and the Intent
	 * carries FLAG_ACTIVITY_NEW_TASK.
	 */
	public void playTrailer(){
		Intent intent = new Intent(this, MoviePreviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Constants.TRAILER_URL_EXTRA, videoLink);
		startActivity(intent);
	}
	/**
	 * The spinner is hidden whatever the argument is. Only onPrepared calls this, and it passes
	 * true.
	 */
	public void enableTrailerButton(boolean enabled){
		btnTrailer.setEnabled(enabled);
		ProgressBar pbTrailer = (ProgressBar)findViewById(R.id.trailerProgress);
		pbTrailer.setVisibility(android.view.View.GONE);
	}
	/**
	 * A null bitmap changes nothing, so the thumbnail keeps its current image and its spinner
	 * keeps turning.
	 */
	public void setPosterImageView(Bitmap poster){
		if(poster != null){
			imgThumb.setImageBitmap(poster);
			ProgressBar pbThumb = (ProgressBar)findViewById(R.id.imgPosterprogress);
			pbThumb.setVisibility(android.view.View.GONE);
		}	
	}
	private MediaPlayer.OnPreparedListener onPrepareListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			
			// runOnUiThread runs at once when already on the UI thread and posts otherwise, so the
			// button changes on the UI thread either way.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					enableTrailerButton(true);
				}
			});
		}
	};
	/**
	 * Returning true marks the error as handled. The trailer button then stays disabled, because
	 * only onPrepared enables it, and the no-trailer state is shown.
	 */
	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					noTrailer();
				}
			});
			return true;
		}
	};
	/**
	 * The 64-character Base64 alphabet, where each character's position is its 6-bit value; for
	 * example 'a' is at index 26.
	 */
	private static final char[] encodingTable =
        {
            'A','B','C','D','E','F','G','H',
            'I','J','K','L','M','N','O','P',
            'Q','R','S','T','U','V','W','X',
            'Y','Z','a','b','c','d','e','f',
            'g','h','i','j','k','l','m','n',
            'o','p','q','r','s','t','u','v',
            'w','x','y','z','0','1','2','3',
            '4','5','6','7','8','9','+','/'
        };

    /**
     * Reverse lookup indexed by character code from 0 to 255. An entry of -1 marks a character
     * outside the alphabet, which decodeImageData skips as a separator.
     */
    private static final int[] decodingTable = new int[256];

    static
    {
        // The fill must come before the loop, or characters outside the alphabet would read as 0,
        // a valid value.
        Arrays.fill(decodingTable, -1);
        for (int i = 0; i < encodingTable.length; i++)
            decodingTable[encodingTable[i]] = i;
        // Mapping '=' to 0 lets padding add zero bits instead of being skipped, so it still counts
        // toward the multiple-of-four check.
        decodingTable['='] = 0;
    }

	/**
	 * Returns null when the number of alphabet and '=' characters is not a multiple of four, and a
	 * zero-length array for null or empty input. A character code above 255 would index past the
	 * table and throw; downloadEventImage catches that and uses the default poster.
	 */
	private byte[] decodeImageData(String string)
	{
		if(string == null)
			string = "";
	    byte[] bytes;
	    int length = string != null? string.length() : 0;
	    if (length != 0)
	    {
	        int numberOfSeparatorsToSkip = 0;
	        for (int i = 0; i < length; i++)
	        {
	            // Counts characters outside the alphabet. They are left out of the length check
	            // and skipped during decoding.
	            if (decodingTable[string.charAt(i)] < 0)
	                numberOfSeparatorsToSkip++;
	        }

	        // Every four valid ascii inputs results in 3 bytes output
	        if (((length - numberOfSeparatorsToSkip) % 4) != 0)
	            return null;

	        int endIndex = length;
	        int numberOfEquals = 0;
	        // Walks back from the end, counting '=' characters, until it reaches a character whose
	        // value is above 0.
	        while (endIndex > 1)
	        {
	            if (decodingTable[string.charAt(--endIndex)] > 0)
	                break;
	            if (string.charAt(endIndex) == '=')
	                numberOfEquals++;
	        }

	        // Six bits per valid character, divided by 8 with the shift, minus padding. For four
	        // valid characters ending in '==', 24 >> 3 is 3 and 3 - 2 is 1 byte; with no padding
	        // the result is 3 bytes.
	        int blockCount = ((length - numberOfSeparatorsToSkip) * 6 >> 3) - numberOfEquals;
	        bytes = new byte[blockCount];

	        int byteIndex = 0;

	        // Each pass builds one 24-bit group from four valid characters. The counter i advances
	        // per output byte, not per pass.
	        for (int i = 0; i < blockCount;)
	        {
	            int result = 0;
	            for (int j = 0; j < 4; j++)
	            {
	                // byteIndex is a position in the input string. j-- gives back the slot when
	                // the character is skipped, so only valid characters fill the four slots.
	                int value = decodingTable[string.charAt(byteIndex++)];
	                if (value >= 0)
	                {
	                    // The four 6-bit values land at bit offsets 18, 12, 6 and 0, which fills
	                    // 24 bits.
	                    result |= value << (18 - j * 6);
	                }
	                else
	                {
	                    j--;
	                }
	            }

	            // Writes the high, middle and low bytes. The checks against blockCount stop early,
	            // so bytes that come only from '=' padding are never written; with blockCount 1,
	            // only result >> 16 is kept.
	            bytes[i++] = (byte) (result >> 16);
	            if (i < blockCount)
	            {
	                bytes[i++] = (byte) (result >> 8);
	                if (i < blockCount)
	                {
	                    bytes[i++] = (byte) result;
	                }
	            }
	        }
	    }
	    else
	    {
	        bytes = new byte[0];
	    }
	    return bytes;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The banner is destroyed after super.onDestroy so that it stops its work; System.gc is
        // only a request for collection.
        if (adView != null) {
            adView.destroy();
        }
        System.gc();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.infoFilmScreen);
		Display d = ((WindowManager)this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		// Rebuilt on every resume because onStop sets the background to null. The display's pixel
		// width and height are passed as the requested size.
		Drawable bg = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.bg_5, d.getWidth(),  d.getHeight()));
		lay.setBackgroundDrawable(bg);
		// A trailer preparation that onStop cut short starts again.
		if (videoLink != null && findViewById(R.id.trailerProgress).getVisibility() == View.VISIBLE) {
			prepareToPlayTrailer();
		}
	}
	
	@Override
    protected void onStop() {
        super.onStop();   
        infoMovie = null;
        // Holds the same monitor as the back-key thread. Once this block sets the field to null,
        // that thread skips the reset instead of using a released player.
        synchronized (this) {
        	if(player != null){
        		player.release();
        	}
        	player = null;
        }
        // Drops the thumbnail and background bitmaps while the activity is stopped. The poster
        // field still holds its Bitmap, so showThumbFull can pass it on later.
        imgThumb.setImageBitmap(null);
        RelativeLayout lay = (RelativeLayout)findViewById(R.id.infoFilmScreen);
		lay.setBackgroundDrawable(null);
		System.gc();
    }
}
