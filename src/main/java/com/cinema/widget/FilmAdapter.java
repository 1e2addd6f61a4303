/*
 * Shows each item's name in a FontFitTextView next to an info button, reusing rows through a
 * holder kept in the view tag. A tap on the row reports its position to itemActionClickListener,
 * and a tap on the info button reports it to infoActionClickListener. Both listeners come from
 * CommonAdapter and must be set before the first click of their kind.
 */
package com.cinema.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cinema.model.Property;

import it.gardalio.cineworld.R;

public class FilmAdapter<T extends Property> extends CommonAdapter<T> {

	public FilmAdapter() {
		super();
	}

	public FilmAdapter(Context context) {
		super(context);
	}

	private class ViewHolder {
		public T t;
		public int position;
		public FontFitTextView title;
		public Button infoImg;
	}

	/**
	 * Hides CommonAdapter's field so that the cast uses FilmAdapter's own holder type.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			itemActionClickListener.onClick(holder.position);
		}
	};

	protected View.OnClickListener infoFilm = new View.OnClickListener() {
		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			infoActionClickListener.onClick(holder.position);
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T t = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell_film, null);
			convertView.setMinimumHeight(35);
			holder = new ViewHolder();
			holder.t = t;
			holder.position = position;
			holder.title = (FontFitTextView) convertView.findViewById(R.id.title);
			holder.title.setGravity(Gravity.CENTER_VERTICAL);
			holder.infoImg = (Button) convertView.findViewById(R.id.infoImg);

			Typeface font1 = Typeface.createFromAsset(context.getAssets(), "swiss911.ttf");
			holder.title.setTypeface(font1);
			
			convertView.setTag(holder);
			convertView.setOnClickListener(onClickListener);
			convertView.setClickable(true);
			
			// The info button shares the row's holder, so after recycling it reports the row's new
			// position without being registered again.
			holder.infoImg.setTag(holder);
			holder.infoImg.setOnClickListener(this.infoFilm);
			holder.infoImg.setClickable(true);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.t = t;
			holder.position = position;
		}
		
		// Only the name is rebound on each call; listeners and font stay as set when the view was
		// inflated.
		holder.title.setText(t.getName());

		return convertView;
	}

	/**
	 * Separate from CommonAdapter's interface; the setters used for both listeners take
	 * CommonAdapter.OnItemActionClickListener.
	 */
	public interface OnItemActionClickListener {
		public void onClick(int position);
	}
}
