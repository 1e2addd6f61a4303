/*
 * Builds a home view from the splash_screen layout, resizes some of its parts for a few exact
 * display heights, and turns button taps into activity launches. The constructor inflates the
 * layout into this view and looks up the buttons and containers. It then applies at most one block
 * of fixed dip sizes, chosen by the display's raw pixel height and, for 854, also by density. Each
 * of the five numbered buttons calls gotoFilmScreen with its number, which stores a Cinema on the
 * CinemaApplication object before starting FilmActivity, so that activity reads shared application
 * state rather than intent extras. btn_localizza and btn_preferiti start LocalizzaActivity and
 * PreferitiActivity directly.
 */
package com.cinema.screens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;

import it.gardalio.cineworld.FilmActivity;
import it.gardalio.cineworld.LocalizzaActivity;
import it.gardalio.cineworld.PreferitiActivity;
import it.gardalio.cineworld.R;
import it.gardalio.cineworld.RegionActivity;

public class SplashScreen extends LinearLayout {
	
	/**
	 * btn_1 to btn_5 are the numbered buttons; each one's tap calls gotoFilmScreen with the digit
	 * in its field name, 1 to 5.
	 */
	public Button btn_1;
	public Button btn_2;
	public Button btn_3;
	public Button btn_4;
	public Button btn_5;
	/**
	 * btn_ads gets a new height in the 400, 432 and 854 blocks; its tap listener has an empty
	 * body, so a tap is consumed but starts nothing.
	 */
	public Button btn_ads;
	public Button btn_localizza;
	public Button btn_preferiti;
	public RelativeLayout splash;
	/**
	 * splash2 and splash3 are containers whose height or top margin the constructor changes for
	 * particular screen sizes.
	 */
	private LinearLayout splash2;
	private RelativeLayout splash3;

	/**
	 * Only this constructor inflates the layout and wires the listeners, so it is the one to use
	 * when building the view from code.
	 */
	public SplashScreen(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as the root attaches the layout's children to this LinearLayout, and the
		// returned view is this, so the findViewById calls below search the inflated children.
		View v = inflater.inflate(R.layout.splash_screen, this);

		btn_ads = (Button)v.findViewById(R.id.btn_ads);
		btn_localizza = (Button)v.findViewById(R.id.btn_localizza);
		btn_preferiti = (Button)v.findViewById(R.id.btn_preferiti);
		splash = (RelativeLayout)v.findViewById(R.id.splashScreen);
		splash2 = (LinearLayout)v.findViewById(R.id.splashScreen2);
		splash3 = (RelativeLayout)v.findViewById(R.id.splashScreen3);
		btn_1 = (Button)v.findViewById(R.id.btn_cine1);
		btn_2 = (Button)v.findViewById(R.id.btn_cine2);
		btn_3 = (Button)v.findViewById(R.id.btn_cine3);
		btn_4 = (Button)v.findViewById(R.id.btn_cine4);
		btn_5 = (Button)v.findViewById(R.id.btn_cine5);
		
		// metrics supplies densityDpi for the 854 branches, while height is the default display's
		// height in raw pixels.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Heights are tested for exact equality, so any height other than 480, 400, 432 or 854, or
		// 854 at a density other than high or medium, keeps the sizes from the XML.
		int height = display.getHeight();
		
		// Hand-tuned sizes and margins for specific screen heights/densities
		if(height == 480) {
			// applyDimension turns dip into pixels by multiplying by the display density and the
			// cast truncates; at a density of 1.5, 191 dip gives 286.5 and so 286 px.
			int _px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 191, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpSplash3 = (ViewGroup.MarginLayoutParams)splash3.getLayoutParams();
			// setMargins is not followed by requestLayout, but the view has not been laid out yet,
			// so the first layout pass picks up the new top margin.
			mlpSplash3.setMargins(0, _px , 0, 0);

			/** BTN1 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
			// Each of the five numbered buttons gets the same 19 dip height in this block.
			ViewGroup.LayoutParams lp = btn_1.getLayoutParams();
			lp.height = _px;
			btn_1.requestLayout();
			// Despite the variable name, these are btn_2's params, so btn_2 takes the 19 dip
			// height here and its top margin below.
			ViewGroup.MarginLayoutParams mlpBtn1 = (ViewGroup.MarginLayoutParams)btn_2.getLayoutParams();
			mlpBtn1.height = _px;
			btn_2.requestLayout();

			
			/** BTN2 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 26, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn2 = (ViewGroup.MarginLayoutParams)btn_2.getLayoutParams();
			// The top margins for btn_2 to btn_5 in this block are 26, 52, 78 and 104 dip, a step
			// of 26 dip per button.
			mlpBtn2.setMargins(0, _px, 0, 0);
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
			// mlpBtn2 is reused for btn_3's params; the same pattern sets btn_4 and btn_5 heights
			// through mlpBtn3 and mlpBtn4.
			mlpBtn2 = (ViewGroup.MarginLayoutParams)btn_3.getLayoutParams();
			mlpBtn2.height = _px;
			btn_3.requestLayout();
			
			/** BTN3 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn3 = (ViewGroup.MarginLayoutParams)btn_3.getLayoutParams();
			mlpBtn3.setMargins(0, _px, 0, 0);
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
			mlpBtn3 = (ViewGroup.MarginLayoutParams)btn_4.getLayoutParams();
			mlpBtn3.height = _px;
			btn_4.requestLayout();

			
			/** BTN4 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 78, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn4 = (ViewGroup.MarginLayoutParams)btn_4.getLayoutParams();
			mlpBtn4.setMargins(0, _px, 0, 0);
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics());
			mlpBtn4 = (ViewGroup.MarginLayoutParams)btn_5.getLayoutParams();
			mlpBtn4.height = _px;
			btn_5.requestLayout();
			
			/** BTN5 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 104, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn5 = (ViewGroup.MarginLayoutParams)btn_5.getLayoutParams();
			mlpBtn5.setMargins(0, _px, 0, 0);
			
			
		}
		else if(height == 400) {
			// For height 400 the button heights stay as in the XML; only btn_ads, splash2's
			// height, splash3's top margin and the button margins change.
			int _px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams alp = btn_ads.getLayoutParams();
			alp.height = _px;
			btn_ads.requestLayout();
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams slp = splash2.getLayoutParams();
			slp.height = _px;
			splash2.requestLayout();
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 208, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpSplash3 = (ViewGroup.MarginLayoutParams)splash3.getLayoutParams();
			mlpSplash3.setMargins(0, _px , 0, 0);
			
			/** BTN2 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, getResources().getDisplayMetrics());
			// Margins for btn_2 to btn_5 here are 29, 59, 87 and 116 dip, steps of about 29.
			ViewGroup.MarginLayoutParams mlpBtn2 = (ViewGroup.MarginLayoutParams) btn_2.getLayoutParams();
			mlpBtn2.setMargins(0, _px, 0, 0);
			
			/** BTN3 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 59, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn3 = (ViewGroup.MarginLayoutParams) btn_3.getLayoutParams();
			mlpBtn3.setMargins(0, _px, 0, 0);

			
			/** BTN4 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 87, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn4 = (ViewGroup.MarginLayoutParams) btn_4.getLayoutParams();
			mlpBtn4.setMargins(0, _px, 0, 0);
			
			/** BTN5 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 116, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn5 = (ViewGroup.MarginLayoutParams) btn_5.getLayoutParams();
			mlpBtn5.setMargins(0, _px, 0, 0);
		}
		else if(height == 432) {
			// The 432 block follows the 400 one with slightly larger values: btn_ads 56 dip,
			// splash2 110 dip, and button margins 32, 64, 95 and 127 dip.
			int _px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams alp = btn_ads.getLayoutParams();
			alp.height = _px;
			btn_ads.requestLayout();
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams slp = splash2.getLayoutParams();
			slp.height = _px;
			splash2.requestLayout();
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 230, getResources().getDisplayMetrics());
			// splash3 gets both a fixed 230 dip height and, below, a 233 dip top margin; both
			// writes go to the same params object, so both take effect.
			ViewGroup.LayoutParams s3lp = splash3.getLayoutParams();			
			s3lp.height = _px;
			splash3.requestLayout();
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 233, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpSplash3 = (ViewGroup.MarginLayoutParams)splash3.getLayoutParams();
			mlpSplash3.setMargins(0, _px , 0, 0);
			
			/** BTN2 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn2 = (ViewGroup.MarginLayoutParams) btn_2.getLayoutParams();
			mlpBtn2.setMargins(0, _px, 0, 0);
			
			/** BTN3 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn3 = (ViewGroup.MarginLayoutParams) btn_3.getLayoutParams();
			mlpBtn3.setMargins(0, _px, 0, 0);

			
			/** BTN4 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn4 = (ViewGroup.MarginLayoutParams) btn_4.getLayoutParams();
			mlpBtn4.setMargins(0, _px, 0, 0);
			
			/** BTN5 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 127, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn5 = (ViewGroup.MarginLayoutParams) btn_5.getLayoutParams();
			mlpBtn5.setMargins(0, _px, 0, 0);
		}
		else if(height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			int _px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams alp = btn_ads.getLayoutParams();
			alp.height = _px;
			btn_ads.requestLayout();
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 231, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpSplash3 = (ViewGroup.MarginLayoutParams)splash3.getLayoutParams();
			mlpSplash3.setMargins(0, _px , 0, 0);
			
			/** BTN2 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn2 = (ViewGroup.MarginLayoutParams) btn_2.getLayoutParams();
			mlpBtn2.setMargins(0, _px, 0, 0);
			
			/** BTN3 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 57, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn3 = (ViewGroup.MarginLayoutParams) btn_3.getLayoutParams();
			mlpBtn3.setMargins(0, _px, 0, 0);

			
			/** BTN4 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 84, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn4 = (ViewGroup.MarginLayoutParams) btn_4.getLayoutParams();
			mlpBtn4.setMargins(0, _px, 0, 0);
			
			/** BTN5 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 113, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn5 = (ViewGroup.MarginLayoutParams) btn_5.getLayoutParams();
			mlpBtn5.setMargins(0, _px, 0, 0);
		}
		else if(height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			int _px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams alp = btn_ads.getLayoutParams();
			alp.height = _px;
			btn_ads.requestLayout();
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 155, getResources().getDisplayMetrics());
			ViewGroup.LayoutParams slp = splash2.getLayoutParams();
			slp.height = _px;
			splash2.requestLayout();
			
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 366, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpSplash3 = (ViewGroup.MarginLayoutParams)splash3.getLayoutParams();
			mlpSplash3.setMargins(0, _px , 0, 0);
			
			/** BTN2 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 47, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn2 = (ViewGroup.MarginLayoutParams) btn_2.getLayoutParams();
			mlpBtn2.setMargins(0, _px, 0, 0);
			
			/** BTN3 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn3 = (ViewGroup.MarginLayoutParams) btn_3.getLayoutParams();
			mlpBtn3.setMargins(0, _px, 0, 0);

			
			/** BTN4 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 143, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn4 = (ViewGroup.MarginLayoutParams) btn_4.getLayoutParams();
			mlpBtn4.setMargins(0, _px, 0, 0);
			
			/** BTN5 */
			_px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 192, getResources().getDisplayMetrics());
			ViewGroup.MarginLayoutParams mlpBtn5 = (ViewGroup.MarginLayoutParams) btn_5.getLayoutParams();
			mlpBtn5.setMargins(0, _px, 0, 0);
			
		}
		
		btn_ads.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		
		// The numbers passed to gotoFilmScreen select the switch case that fills in the Cinema's
		// id and name.
		btn_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFilmScreen(1);
			}
		});
		btn_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFilmScreen(2);
			}
		});
		btn_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFilmScreen(3);
			}
		});
		btn_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFilmScreen(4);
			}
		});
		btn_5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoFilmScreen(5);
			}
		});
		
		btn_localizza.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoLocalizzaScreen();
			}
		});
		
		btn_preferiti.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoPreferitiScreen();
			}
		});
		
		// Returning false leaves every touch event unconsumed, so the normal touch and click
		// handling of this view still runs.
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
	}

	/**
	 * This constructor only calls super; it inflates nothing and sets no listeners, so every
	 * button and container field stays null.
	 */
	public SplashScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Builds a new Cinema and fills it with a fixed id and name string for val 1 to 5; any other
	 * val breaks out of no case and stores the Cinema with neither setter called.
	 */
	private void gotoFilmScreen(int val){
		Intent filmIntent = new Intent(getContext(), FilmActivity.class);
		Cinema c = new Cinema();
		switch(val) {
			case 1: {
				c.setId("2682");
				c.setName("CINEWORLD CAGLIARI");
				break;
			}
			case 2: {
				c.setId("2680");
				c.setName("CINEWORLD JGLESIAS");
				break;
			}
			case 3: {
				c.setId("4202");
				c.setName("ROMA TRENTO");
				break;
			}
			case 4: {
				c.setId("2640");
				c.setName("CINEWORLD MODENA TRENTO");
				break;
			}
			case 5: {
				c.setId("4200");
				c.setName("VITTORIA TRENTO");
				break;
			}
		}
		((CinemaApplication)((Activity)getContext()).getApplication()).setCinema(c);
		// setCinema runs before startActivity, so the chosen Cinema is already on the application
		// object when FilmActivity starts; the cast to Activity requires this view's context to be
		// an Activity, or it throws ClassCastException.
		getContext().startActivity(filmIntent);
	}
	
	/**
	 * Starts RegionActivity with a bare intent and no extras.
	 */
	private void gotoRegionScreen(){
		Intent regionIntent = new Intent(getContext(), RegionActivity.class);
		getContext().startActivity(regionIntent);
	}
	
	/**
	 * Each of these helpers starts its activity from this view's context with a bare intent and no
	 * extras; unlike gotoFilmScreen, they store nothing on the application.
	 */
	private void gotoLocalizzaScreen(){
		Intent localizaIntent = new Intent(getContext(), LocalizzaActivity.class);
		getContext().startActivity(localizaIntent);
	}
	
	private void gotoPreferitiScreen(){
		Intent pref = new Intent(getContext(), PreferitiActivity.class);
		getContext().startActivity(pref);
	}
}
