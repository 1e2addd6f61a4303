/*
 * Shows a static legend screen with a call-center button, the custom title font and an ad banner
 * at the bottom. onCreate adjusts the button height and the title margins for a few exact display
 * heights, onResume sets the scaled background and the button background, and onStop clears both
 * again. No data is loaded here.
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
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class InfoCinemaLegendaActivity extends CommonActivity{
	
	private Button btn_call = null;
	
	
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.infocinemalegenda_screen);
		
		btn_call = (Button) findViewById(R.id.infocinemaLegenda_btn_callcenter);

		// Only the OK button of the confirmation dialog starts the call, and ACTION_CALL dials
		// directly.
		btn_call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        		AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
        		alertDialog.setTitle("Call Center");
        		alertDialog.setMessage("Vuoi effettuare la chiamata al\nCall Center?");
        		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        			public void onClick(DialogInterface dialog, int which) {
        				Intent callIntent = new Intent(Intent.ACTION_CALL);
        				callIntent.setData(Uri.parse("tel:000000000"));
        				InfoCinemaLegendaActivity.this.startActivity(callIntent);
        			}
        		});

        		// Setting Negative Button
        		alertDialog.setNegativeButton("Annulla", null);

        		AlertDialog alert = alertDialog.create();
        		alert.show(); 				
			}
		});		
		
		
		Typeface font1 = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf");  

		TextView customText1 = (TextView)findViewById(R.id.infocinemaLegenda_title);  
		customText1.setTypeface(font1); 
		
		  DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
		  WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		  Display d = wm.getDefaultDisplay(); 	
			
		  // Pixel height of the default display, tested for exact equality; any other height
		  // leaves the XML sizes untouched. Unlike FilmActivity, only the button and the title are
		  // adjusted here.
		  int height = d.getHeight();
		    
		  if (height == 400)
		  {
			  // dp values are converted with the display density and truncated; at density 1.5, 52
			  // dp becomes 78 px.
			  int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
			  
			  android.view.ViewGroup.LayoutParams params;
			  params = btn_call.getLayoutParams();
			  params.height = px;
			  btn_call.requestLayout();
			  
			  //Margins
			  px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());			  
			  int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());			  
			  // setMargins takes left, top, right and bottom: equal side margins, a small top
			  // margin and none at the bottom.
			  MarginLayoutParams mlp = (MarginLayoutParams) customText1.getLayoutParams();
		      mlp.setMargins(px, px2, px, 0);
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
			  }
			  else
				  if (height == 854  && metrics.densityDpi == DisplayMetrics.DENSITY_HIGH)
				  {
					  
						  // At 854 px the density picks the branch: DENSITY_HIGH (1.5) turns 50 dp
						  // into 75 px, while DENSITY_MEDIUM below turns 85 dp into 85 px.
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
			
				  }
				  else
					  if (height == 854 && metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM)
					  {
						  // Medium density uses larger dp values, e.g. 90 dp side margins and a 15
						  // dp top margin for the title.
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
						  
					  }		  
		
		  // Create the adView
	      adView = new AdView(this, AdSize.BANNER, getString(R.string.AdmobPublisherId));

	      // The banner is added in code to the root layout, full width and pinned to the bottom
	      // edge.
	      RelativeLayout layout = (RelativeLayout) findViewById(R.id.infocinemaLegendaScreen);
	      
	      RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

	      layout.addView(adView, params);

	      // Initiate a generic request to load it with an ad
	      adView.loadAd(new AdRequest());		  
		  
	}
	
    @Override
	protected void onDestroy()
	{		
		super.onDestroy();
		
		// adView is null only if onCreate did not reach the banner.
		if (adView != null) {
			adView.destroy();
		}		
		
		// Only a hint to the runtime; it does not force any collection.
		System.gc();
	}    	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.infocinemaLegendaScreen);
		
		
		  WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		  Display d = wm.getDefaultDisplay(); 
		  
		  // The background is decoded scaled to the display size on each resume and dropped again
		  // in onStop, so it is held only between the two.
		  Drawable bg = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.bg_1, d.getWidth(), d.getHeight()));
		  
  		  lay.setBackgroundDrawable(bg);
		  
		  // Reset to 0 first and then to the call-center drawable, matching the clear in onStop.
		  btn_call.setBackgroundResource(0);
		  btn_call.setBackgroundResource(R.drawable.btn_callcenter);
				
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.infocinemaLegendaScreen);
		
		// Clearing both backgrounds drops the views' references to their images while the screen
		// is stopped; onResume sets them again.
		lay.setBackgroundResource(0);
		
		btn_call.setBackgroundResource(0);
		
		System.gc();
		
	}	
	
}
