/*
 * Shows cinemas as list rows with a logo or name, hall and seat text, and info and favourite
 * buttons, reusing recycled rows through a holder kept in each view's tag. Every button's tag
 * points to the same holder, which getView refreshes with the current item and position, so the
 * shared click listeners act on whatever cinema the row shows now. The favourite button toggles
 * the cinema in PreferitiStorage, swaps its own icon, redraws the list and, when a
 * PreferitiActivity was registered, asks it to recheck its list. The context must be an Activity,
 * because getView and the favourite click both cast it to reach the CinemaApplication.
 */
package com.cinema.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cinema.application.CinemaApplication;
import com.cinema.model.Cinema;
import com.cinema.util.PreferitiStorage;

import it.gardalio.cineworld.InfoCinemaActivity;
import it.gardalio.cineworld.PreferitiActivity;
import it.gardalio.cineworld.R;

public class CinemaAdapter<T extends Cinema> extends CommonAdapter<T> {

	/**
	 * Set through setPreferiti and null otherwise; while it is null, a favourite toggle only
	 * redraws this adapter.
	 */
	private PreferitiActivity preferiti = null;
	
	public CinemaAdapter() {
		super();
	}

	public CinemaAdapter(Context context) {
		super(context);
	}

	private class CinemaHolder {
		public T t;
		public int position;
		public TextView iconName;
		public ImageView iconImg;
		public ImageView arrowImg;
		public Button infoImg;
		public Button preferitiImg;
		public TextView sale;
		public TextView posti;
	}

	/**
	 * Fires only from the logo image, not the whole row, and passes the row's current position to
	 * the listener given to setItemActionClickListener. That listener must be set before the first
	 * tap, or the click throws NullPointerException.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			CinemaHolder holder = (CinemaHolder) view.getTag();
			itemActionClickListener.onClick(holder.position);
		}
	};
	
	/**
	 * Opens InfoCinemaActivity for the row's current cinema, passing its id and name as the
	 * cinemaId and cinemaName extras.
	 */
	protected View.OnClickListener infoCinema = new View.OnClickListener() {
		public void onClick(View view) {
			CinemaHolder holder = (CinemaHolder) view.getTag();
			Intent infoCinema = new Intent(context, InfoCinemaActivity.class); 
			infoCinema.putExtra("cinemaId", holder.t.getId());
			infoCinema.putExtra("cinemaName", holder.t.getName());
			context.startActivity(infoCinema);
		}
	};
	
	protected View.OnClickListener preferitiAction = new View.OnClickListener() {
		public void onClick(View view) {
			CinemaApplication MyApp = (CinemaApplication)((Activity) context).getApplication();
			CinemaHolder holder = (CinemaHolder) view.getTag();
			Cinema cine = holder.t;

			// A new storage object is made on each click. Red marks a cinema that is now a
			// favourite and green one that is not, matching the icons getView picks.
			PreferitiStorage pref = new PreferitiStorage(MyApp);
			if (pref.isPreferito(cine)) {
				pref.remPreferiti(cine);
				holder.preferitiImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_favorite_green_big));
			} else {
				pref.addPreferiti(cine);
				holder.preferitiImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_favorite_red_big));
			}

			// Redrawing re-runs getView, which sets the icon again from storage, so the icon stays
			// right even for a recycled row.
			notifyDataSetChanged();
			if (preferiti != null)
				preferiti.checkList();
		}
	};
	
	/**
	 * Binds the row at position. The holder is built once per inflated view and reused after that.
	 * Font, listeners, favourite icon, texts and logo are then set on every call, because a
	 * recycled view still shows its previous cinema.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T t = items.get(position);
		CinemaHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell_cinema, null);
			holder = new CinemaHolder();
			holder.t = t;
			holder.position = position;
			
			holder.iconName = (TextView) convertView.findViewById(R.id.title);
			holder.iconImg = (ImageView) convertView.findViewById(R.id.iconImg);
			holder.arrowImg = (ImageView) convertView.findViewById(R.id.arrowImg);
			holder.infoImg = (Button) convertView.findViewById(R.id.infoImg);
			holder.preferitiImg = (Button) convertView.findViewById(R.id.preferitiImg);
			holder.sale = (TextView) convertView.findViewById(R.id.saleTxt);
			holder.posti = (TextView) convertView.findViewById(R.id.postiTxt);
			convertView.setTag(holder);
		} else {
			holder = (CinemaHolder) convertView.getTag();
			holder.t = t;
			holder.position = position;
		}
		CinemaApplication MyApp = (CinemaApplication)((Activity) context).getApplication();
		
		// The font asset is loaded again on every call, unlike CommonAdapter, which loads it once
		// per inflated row.
		Typeface font1 = Typeface.createFromAsset(context.getAssets(), "swiss911ultra.ttf");
		holder.iconName.setTypeface(font1);
		
		// Tagging each button with the holder lets the shared listeners find the row's current
		// cinema and position.
		holder.iconImg.setTag(holder);
		holder.iconImg.setOnClickListener(this.onClickListener);
		holder.iconImg.setClickable(true);

		holder.infoImg.setTag(holder);
		holder.infoImg.setOnClickListener(this.infoCinema);
		holder.infoImg.setClickable(true);
		
		holder.preferitiImg.setTag(holder);
		holder.preferitiImg.setOnClickListener(this.preferitiAction);
		holder.preferitiImg.setClickable(true);
		
		Cinema cine = holder.t;

		PreferitiStorage pref = new PreferitiStorage(MyApp);
		if (pref.isPreferito(cine)) {
			holder.preferitiImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_favorite_red_big));
		} else {
			holder.preferitiImg.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_favorite_green_big));
		}
		holder.sale.setText(t.getSale());
		holder.posti.setText(t.getPosti());
		// When the icon name is null the whole logo block is skipped, so a recycled row keeps the
		// logo, name text and arrow state of its previous cinema.
		if (t.getIconName() != null) {
			int resId = 0;
			try {
				// getIdentifier returns 0 when no nomecine_ drawable exists for the icon name. In
				// that case the cinema name and arrow are shown instead of a logo. A recycled row
				// drops what the other case set.
				resId = context.getResources().getIdentifier( "nomecine_"+t.getIconName(), "drawable", context.getPackageName() );
				if (resId != 0) {
					Drawable drawable = context.getResources().getDrawable(resId);
					holder.iconImg.setBackgroundDrawable(drawable);
					holder.iconName.setText("");
					holder.arrowImg.setVisibility(View.GONE);
				} else {
					holder.iconImg.setBackgroundDrawable(null);
					holder.iconName.setText(t.getName());
					holder.arrowImg.setVisibility(View.VISIBLE);
				} 
			} catch (Exception e1) {
				// A resource failure is only printed, and the row is returned as far as it was
				// bound.
				e1.printStackTrace();
			}
		}

		return convertView;
	}

	/**
	 * Registers the screen whose checkList runs after each favourite toggle; passing null stops
	 * those calls.
	 */
	public void setPreferiti(PreferitiActivity preferitiActivity){
		preferiti = preferitiActivity;
	}
}
