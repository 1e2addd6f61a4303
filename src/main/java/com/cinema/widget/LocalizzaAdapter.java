/*
 * Binds each cinema to a list row that shows its logo or its name, its distance, and two buttons.
 * One button starts navigation to the cinema's coordinates. The other adds the cinema to the
 * favorites kept by PreferitiStorage or removes it. getView tags every clickable view with the
 * row's holder, and the three listeners read the bound item and position back from that tag. The
 * adapter's context must be an Activity, because getView and the favorites listener both cast it
 * to reach CinemaApplication.
 */
package com.cinema.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cinema.application.CinemaApplication;
import com.cinema.common.NavigationTool;
import com.cinema.model.Cinema;
import com.cinema.util.PreferitiStorage;

import it.gardalio.cineworld.R;

public class LocalizzaAdapter<T extends Cinema> extends CommonAdapter<T> {
	/**
	 * A tap on the logo reports the row position stored in the holder at bind time to the
	 * item-action listener inherited from CommonAdapter. The host screen decides what a tap does.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			CinemaHolder holder = (CinemaHolder)view.getTag();
			itemActionClickListener.onClick(holder.position);
		}
	};
	
	/**
	 * Opens navigation to the bound cinema's latitude and longitude when NavigationTool reports
	 * that navigation is possible. Otherwise it shows a long toast and does nothing else.
	 */
	protected View.OnClickListener infoCinema = new View.OnClickListener() {
		public void onClick(View view) {
			CinemaHolder holder = (CinemaHolder)view.getTag();
			
			if (NavigationTool.CanNavigate( view.getContext() )) {
				NavigationTool.Navigate( view.getContext() , holder.t.getLatitudine() , holder.t.getLongitudine());
				
			} else {
				Toast.makeText( view.getContext() , R.string.missing_navigation_intent, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	/**
	 * Toggles the bound cinema's favorite state and recolors the button straight away, without a
	 * list refresh. The button is red after adding and green after removing, which matches the
	 * colors getView picks when it reads the state back.
	 */
	protected View.OnClickListener preferitiAction = new View.OnClickListener() {
		public void onClick(View view) {
			
			CinemaApplication MyApp = (CinemaApplication)((Activity)context).getApplication();
			CinemaHolder holder = (CinemaHolder)view.getTag();
			Cinema cine = holder.t;
			
			PreferitiStorage pref = new PreferitiStorage(MyApp);
		
			if(pref.isPreferito(cine)) {
				pref.remPreferiti(cine);
				holder.preferitiImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_favorite_green_big));
			} else {
				pref.addPreferiti(cine);
				holder.preferitiImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_favorite_red_big));
			}	
			
		}
	};
	
	public LocalizzaAdapter() {
		super();
	}
	
	public LocalizzaAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Uses the view-holder pattern: a new row is inflated and its child views are looked up once,
	 * then the lookups are cached in the holder stored as the row's tag.
	 */
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		T t = items.get(position);
		
		CinemaHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell_cinema_loc, null);
			
			holder = new CinemaHolder();
			holder.t = t;
			holder.position = position;
			holder.iconName = (TextView)convertView.findViewById(R.id.title);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.iconImg);
			holder.arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);
			holder.infoImg = (Button)convertView.findViewById(R.id.infoImg);
			holder.preferitiImg = (Button)convertView.findViewById(R.id.preferitiImg);
			holder.km = (FontFitTextView)convertView.findViewById(R.id.kmTxt);
			
			convertView.setTag(holder);
			
		} else {
			holder = (CinemaHolder)convertView.getTag();
			// A recycled row must be rebound to the new item and position, because the listeners
			// read both from the holder and would otherwise act on the row's previous cinema.
			holder.t = t;		
			holder.position = position;
		}
		
		CinemaApplication MyApp = (CinemaApplication)((Activity)context).getApplication();
		// The font is created from the asset again on every bind, for both the name and the
		// distance text.
		Typeface font1 = Typeface.createFromAsset(context.getAssets(), "swiss911ultra.ttf");
		holder.iconName.setTypeface(font1);
		// Each clickable view carries the holder as its tag, which is the only way the shared
		// listeners find out which row was tapped.
		holder.iconImg.setTag(holder);
		holder.iconImg.setOnClickListener(onClickListener);
		holder.iconImg.setClickable(true);
		
		holder.infoImg.setTag(holder);
		holder.infoImg.setOnClickListener(infoCinema);
		holder.infoImg.setClickable(true);
		
		holder.preferitiImg.setTag(holder);
		holder.preferitiImg.setOnClickListener(preferitiAction);
		holder.preferitiImg.setClickable(true);
		Cinema cine = holder.t;
		
		// The favorite state is read again on every bind, so a recycled row never keeps the color
		// from the cinema it showed before.
		PreferitiStorage pref = new PreferitiStorage(MyApp);
		
		if(pref.isPreferito(cine)) {
			holder.preferitiImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_favorite_red_big));
		} else {
			holder.preferitiImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_favorite_green_big));
		}
		
		holder.km.setTypeface(font1);
		// The distance comes as a string and must parse as a float; any other text throws
		// NumberFormatException out of getView.
		float dist = Float.parseFloat(t.getDistance());
		// Two decimals are formatted with the default locale, and then a dot becomes a comma; for
		// example 3.456 gives "3.46" and shows as "3,46".
		holder.km.setText(String.format("%.2f", dist).replace('.', ','));
		
		if (t.getIconName() != null) {
			try {
				// The drawable name is "nomecine_" plus the icon name; 0 means no such drawable,
				// so the plain name and the arrow are shown instead. A recycled row drops what the
				// other case set.
				int resourceId = context.getResources().getIdentifier("nomecine_" + t.getIconName(), "drawable", context.getPackageName());
				
				if (resourceId != 0) {	
					Drawable iconDrawable = context.getResources().getDrawable(resourceId);
					holder.iconImg.setBackgroundDrawable(iconDrawable);
					holder.iconName.setText("");
					holder.arrowImg.setVisibility(View.GONE);
				} else {
					holder.iconImg.setBackgroundDrawable(null);
					holder.iconName.setText(t.getName());
					holder.arrowImg.setVisibility(View.VISIBLE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}
	
	/**
	 * Per-row cache that holds the child views together with the item and position last bound to
	 * the row; km is the distance text.
	 */
	private class CinemaHolder {
		public int position;
		public T t;
		public ImageView iconImg;
		public TextView iconName;
		public ImageView arrowImg;
		public Button infoImg;
		public Button preferitiImg;
		public FontFitTextView km;
	}
}
