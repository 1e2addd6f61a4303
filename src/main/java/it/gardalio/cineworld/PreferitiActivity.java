/*
 * Shows the user's saved favourite cinemas, read from PreferitiStorage, and opens FilmActivity for
 * the cinema whose item action is tapped. onCreate wires three buttons (call-center dialog, jump
 * to a fixed region's cinema list, full-screen instructions image). It also hand-tunes sizes and
 * margins for a few exact screen heights, builds the adapter and adds a bottom banner ad. onResume
 * reloads the background, rebinds the adapter and reloads the favourites, while onStop undoes
 * those steps, so the list and background exist only between the two. checkList swaps between an
 * empty-state set of views and the info button, depending on the adapter's item count.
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
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;
import com.cinema.model.Region;
import com.cinema.util.PreferitiStorage;
import com.cinema.widget.CinemaAdapter;
import com.cinema.widget.CommonAdapter;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class PreferitiActivity extends CommonActivity {
	
	private ListView listView = null;
	/**
	 * Holds the last result of pref.getPreferiti(); it is replaced on every refreshData call.
	 */
	private ArrayList<Cinema> list = null;
	private Button btn_call, listaCinema, infoBtn;
	/**
	 * Created in onCreate and read in refreshData, which onResume calls; the activity lifecycle
	 * runs onCreate before the first onResume, so it is set by then.
	 */
	private PreferitiStorage pref = null;
	private CinemaAdapter<Cinema> adapter = null;
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preferiti_screen);
		
		// Kept only to build PreferitiStorage further down.
		CinemaApplication MyApp = (CinemaApplication)getApplication();
		
		 
	       
		listView = (ListView)findViewById(R.id.preferitiListView);
		
		btn_call = (Button)findViewById(R.id.preferiti_btn_callcenter);
		btn_call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Confirmation dialog: OK starts the call, while Annulla has a null listener and
				// so just dismisses the dialog.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
                alertDialog.setTitle("Call Center");
                alertDialog.setMessage("Vuoi effettuare la chiamata al\nCall Center?");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_CALL places the call without showing the dialer, which needs the
                        // CALL_PHONE permission; without it startActivity throws a
                        // SecurityException.
                        Intent callIntent = new Intent(android.content.Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:555010000"));
                        startActivity(callIntent);
                    }
                });
                 
                alertDialog.setNegativeButton("Annulla", null);
         
                AlertDialog alert = alertDialog.create();
                alert.show();
			}
		});
		
		listaCinema = (Button)findViewById(R.id.preferiti_listacinema);
		listaCinema.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoCinemaScreen();
				
			}
		});
		
		infoBtn = (Button)findViewById(R.id.preferiti_infobtn);
		infoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfo();
			}
		});
		
		// createFromAsset fails at runtime if the font asset is not packaged.
		Typeface font1 = Typeface.createFromAsset(getAssets(), "swiss911ultra.ttf"); 
		TextView customText1 = (TextView) findViewById(R.id.preferiti_title);
		customText1.setTypeface(font1);
		
		DisplayMetrics metrics = getBaseContext().getResources().getDisplayMetrics();
		// getHeight and getWidth give the default display's size in pixels, and the branches below
		// match exact values. Any resolution not listed keeps the sizes from the layout XML.
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		int height = d.getHeight();
		android.view.ViewGroup.MarginLayoutParams mlp, mlp1, mlp2, mlp3;
		ViewGroup.LayoutParams params;
		// Only px3 gets an initial value; px and px2 are assigned before use inside each branch.
		int px, px2, px3 = 0;
		
		if(height == 480 && d.getWidth() == 320){
			// applyDimension multiplies dip by the display density and the cast truncates. At
			// density 1.0, 254 dip gives 254 px; at 1.5 it gives 381 px.
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 254, getResources().getDisplayMetrics());	
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 216, getResources().getDisplayMetrics());
			
			ImageView istruzioni = (ImageView)findViewById(R.id.preferiti_istruzioni);
			params = istruzioni.getLayoutParams();
			params.width = px;
			params.height = px2;
			// Changing the params object in place does not lay the view out again; requestLayout
			// asks for a new layout pass.
			istruzioni.requestLayout();
		}else if (height == 400){
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());	
			
			params = btn_call.getLayoutParams();
			params.height = px;
			btn_call.requestLayout();
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			mlp2 = (android.view.ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			// setMargins takes left, top, right and bottom, so the title gets 60 dip on both sides
			// and 10 dip on top. Margin edits here have no requestLayout because they run before
			// the first layout pass.
			mlp2.setMargins(px, px2, px, 0);
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getResources().getDisplayMetrics());
			mlp = (android.view.ViewGroup.MarginLayoutParams) listView.getLayoutParams();
			// The list's top margin is px3 (65 dip) and its bottom margin is px2 (70 dip); the
			// argument order differs from the variable order.
			mlp.setMargins(px, px3, px, px2);
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
			mlp2 = (android.view.ViewGroup.MarginLayoutParams) infoBtn.getLayoutParams();
			// Moves the info button 10 dip down and 75 dip in from the right.
			mlp2.setMargins(0, px, px2, 0);

		}else if (height == 432){
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());	
			
			params = btn_call.getLayoutParams();
			params.height = px;
			btn_call.requestLayout();
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
			mlp2 = (android.view.ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(px, px2, px, 0);
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
			px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			mlp = (android.view.ViewGroup.MarginLayoutParams) listView.getLayoutParams();
			// Same pattern with a 70 dip top and a 75 dip bottom, leaving room for the title and
			// the bottom controls at this height.
			mlp.setMargins(px, px3, px, px2);
			
			ImageView scegli = (ImageView)findViewById(R.id.preferiti_sceglilista);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			mlp1 = (android.view.ViewGroup.MarginLayoutParams) scegli.getLayoutParams();
			// Here px is the top margin (70 dip) and px2 the side margins (15 dip), the reverse of
			// the roles in the list branch.
			mlp1.setMargins(px2, px, px2, 0);
			
			Button lista = (Button)findViewById(R.id.preferiti_listacinema);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 97, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			mlp3 = (android.view.ViewGroup.MarginLayoutParams) lista.getLayoutParams();
			mlp3.setMargins(px2, px, px2, 0);
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
			mlp2 = (android.view.ViewGroup.MarginLayoutParams) infoBtn.getLayoutParams();
			mlp2.setMargins(0, px, px2, 0);
			
		}else if (height== 854 && metrics.densityDpi ==DisplayMetrics.DENSITY_HIGH){
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());	
			
			params = btn_call.getLayoutParams();
			params.height = px;
			btn_call.requestLayout();
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 61, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			mlp2 = (android.view.ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(px, px2, px, 0);
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 66, getResources().getDisplayMetrics());
			px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
			mlp = (android.view.ViewGroup.MarginLayoutParams) listView.getLayoutParams();
			mlp.setMargins(px, px3, px, px2);
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 75, getResources().getDisplayMetrics());
			mlp2 = (android.view.ViewGroup.MarginLayoutParams) infoBtn.getLayoutParams();
			mlp2.setMargins(0, px, px2, 0);


		}else if (height== 854 && metrics.densityDpi ==DisplayMetrics.DENSITY_MEDIUM){
			// At DENSITY_MEDIUM one dip is one pixel, so 85 dip becomes 85 px.
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 85, getResources().getDisplayMetrics());	
			
			params = btn_call.getLayoutParams();
			params.height = px;
			btn_call.requestLayout();
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
			mlp2 = (android.view.ViewGroup.MarginLayoutParams) customText1.getLayoutParams();
			mlp2.setMargins(px, px2, px, 0);
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 115, getResources().getDisplayMetrics());
			px3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 105, getResources().getDisplayMetrics());
			mlp = (android.view.ViewGroup.MarginLayoutParams) listView.getLayoutParams();
			mlp.setMargins(px, px3, px, px2);
			
			ImageView scegli = (ImageView)findViewById(R.id.preferiti_sceglilista);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 108, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22, getResources().getDisplayMetrics());
			mlp1 = (android.view.ViewGroup.MarginLayoutParams) scegli.getLayoutParams();
			mlp1.setMargins(px2, px, px2, 0);
			
			Button lista = (Button)findViewById(R.id.preferiti_listacinema);
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, getResources().getDisplayMetrics());
			mlp3 = (android.view.ViewGroup.MarginLayoutParams) lista.getLayoutParams();
			mlp3.setMargins(px2, px, px2, 0);
			
			px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18, getResources().getDisplayMetrics());
			px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 112, getResources().getDisplayMetrics());
			mlp2 = (android.view.ViewGroup.MarginLayoutParams) infoBtn.getLayoutParams();
			mlp2.setMargins(0, px, px2, 0);
			
		}
		
		adapter = new CinemaAdapter<Cinema>(this);
		// Hands this activity to the adapter.
		adapter.setPreferiti(this);
		adapter.setItemActionClickListener(new CommonAdapter.OnItemActionClickListener() {
			@Override
			public void onClick(int position) {
				// Only a non-null item at that position opens the next screen.
				if(adapter.getItem(position) != null){
					switchToNextScreen((Cinema)adapter.getItem(position));
				}
			}
		});
		
		pref = new PreferitiStorage(MyApp);
		
		// The ad unit id comes from string resources. Adding the view last in the RelativeLayout,
		// aligned to the parent's bottom, draws it above the other children there.
		adView = new AdView(this, AdSize.BANNER, getString(R.string.AdmobPublisherId));
		RelativeLayout layout = (RelativeLayout)findViewById(R.id.preferitiScreen);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
		params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		layout.addView(adView, params2);
		 
		// loadAd returns at once, and the banner fills in when the request completes.
		adView.loadAd(new AdRequest());
        
	}
	
	/**
	 * Reloads favourites from storage. An empty result skips setItem, so the adapter keeps
	 * whatever items it already held; checkList then decides visibility from adapter.getCount(),
	 * not from list.
	 */
	public void refreshData(){
		list = pref.getPreferiti();
		
		if(list.size() == 0){
			checkList();
		}else {
			adapter.setItem(list);
			checkList();
		}
	}
	
	/**
	 * With zero adapter items it shows the choose-list image, the instructions and the cinema-list
	 * button and hides info; otherwise it does the reverse. It is idempotent, so the repeated
	 * calls from onResume are harmless.
	 */
	public void checkList(){
		ImageView scegliLista = (ImageView)findViewById(R.id.preferiti_sceglilista);
		ImageView istruzioni = (ImageView) findViewById(R.id.preferiti_istruzioni);
		
		if(adapter.getCount() == 0){
			scegliLista.setVisibility(View.VISIBLE);
			istruzioni.setVisibility(View.VISIBLE);
			listaCinema.setVisibility(View.VISIBLE);
			infoBtn.setVisibility(View.GONE);
		}else{
			scegliLista.setVisibility(View.GONE);
			istruzioni.setVisibility(View.GONE);
			listaCinema.setVisibility(View.GONE);
			infoBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The cinema reaches FilmActivity through the application object, not the intent. It first
	 * gets the application's current region attached.
	 */
	private void switchToNextScreen(Cinema cinema){
		Intent intent = new Intent(this, FilmActivity.class);
		cinema.setRegion(((CinemaApplication)getApplication()).getRegion());
		((CinemaApplication)getApplication()).setCinema(cinema);
		startActivity(intent);
	}
	
	/**
	 * Apre la lista dei cinema della regione Lombardia
	 */
	public void gotoCinemaScreen(){
		Region region = new Region();
		region.setId("03");
		region.setName("LOMBARDIA");
    	
		// fromPreferiti marks the launch as coming from this screen, and the region is set on the
		// application before the activity starts.
		Intent intent = new Intent(this, CinemaActivity.class);
		((CinemaApplication)getApplication()).setRegion(region);
		intent.putExtra("fromPreferiti", true);
    	
    	startActivity(intent);
	}
	
	private void showInfo(){
		Intent intent = new Intent(this, ImageFullActivity.class);
		// The extra is the drawable's int resource id, not an image.
		intent.putExtra("imageDrawable", R.drawable.preferiti_istruzioni_box);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the call, since onCreate is what assigns adView.
		if (adView != null) {
		    adView.destroy();
		}
		
		// System.gc only asks the VM to collect; it does not force a collection.
		System.gc();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.preferitiScreen);
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		// The background bitmap is decoded again on every resume at about the display's pixel
		// size, because onStop drops it.
		Drawable bg = new BitmapDrawable(decodeSampledBitmapFromResource(getResources(), R.drawable.bg_1, d.getWidth(), d.getHeight()));
		lay.setBackgroundDrawable(bg);
		
		// Restores the button image that onStop cleared.
		btn_call.setBackgroundResource(R.drawable.btn_callcenter);
		
		// Rebinds the adapter that onStop detached, before refreshData fills it.
		listView.setAdapter(adapter);
		refreshData();
		// Tells the list to redraw with the items that refreshData loaded.
		adapter.notifyDataSetChanged();
		checkList();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		RelativeLayout lay = (RelativeLayout)findViewById(R.id.preferitiScreen);
		// Resource id 0 clears the background, releasing the bitmap that onResume decoded.
		lay.setBackgroundResource(0);
		
		// Empties the adapter and unbinds it so the list holds no rows while stopped; onResume
		// rebuilds both.
		adapter.setItem(null);
		listView.setAdapter(null);
		
		btn_call.setBackgroundResource(0);
		
		System.gc();
	}


}
