/*
 * Shows each item's name, read as a yyyy-MM-dd date, as an upper-cased Italian long date (weekday,
 * day, month name, year) in the plain cell layout. Rows are reused through its own holder kept in
 * the view tag. Row clicks report their position through the inherited itemActionClickListener.
 */
package com.cinema.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cinema.model.Property;

import it.gardalio.cineworld.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateAdapter<T extends Property> extends CommonAdapter<T> {

	public DateAdapter() {
		super();
	}

	public DateAdapter(Context context) {
		super(context);
	}

	private class ViewHolder {
		public T t;
		public int position;
		public TextView title;
	}

	/**
	 * This field hides CommonAdapter's onClickListener; getView registers this one so that the
	 * cast matches DateAdapter's own holder type.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			DateAdapter<T>.ViewHolder holder = (DateAdapter<T>.ViewHolder) view.getTag();
			itemActionClickListener.onClick(holder.position);
		}
	};
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T t = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell, null);
			convertView.setMinimumHeight(35);
			holder = new DateAdapter.ViewHolder();
			holder.t = t;
			holder.position = position;
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.title.setGravity(Gravity.CENTER_VERTICAL);
			Typeface font1 = Typeface.createFromAsset(context.getAssets(), "swiss911.ttf");
			holder.title.setTypeface(font1);

			convertView.setTag(holder);
			convertView.setOnClickListener(onClickListener);
			convertView.setClickable(true);
		} else {
			holder = (DateAdapter<T>.ViewHolder) convertView.getTag();
			holder.t = t;
			holder.position = position;
		}

		Date dateObj;
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		// parse reads only the leading date and ignores trailing text, so a name such as
		// yyyy-mm-dd 00:00:00.0 is accepted. When the name does not parse, the title is left
		// unchanged, and a recycled row keeps its previous item's text.
		try {
			dateObj = curFormater.parse(t.getName());
			SimpleDateFormat postFormater = new SimpleDateFormat("EEEE dd MMMM yyyy", Locale.ITALY);
			String newDateStr = postFormater.format(dateObj);
			holder.title.setText(newDateStr.toUpperCase());
		} catch (ParseException e) {

		}

		return convertView;
	}

	/**
	 * This interface is separate from CommonAdapter's; the inherited setters still take
	 * CommonAdapter.OnItemActionClickListener.
	 */
	public interface OnItemActionClickListener {
		public void onClick(int position);
	}
}
