/*
 * Base list adapter that shows each item's name in a plain cell and reports row clicks by
 * position. Items arrive through setItem, which sorts them by their natural order, or through
 * setItemKm, which sorts cinemas by distance. Both methods replace the list and ask the view to
 * redraw. CinemaAdapter, DateAdapter and FilmAdapter reuse the context, the items and the two
 * listener fields, and they override getView. The no-argument constructor sets nothing, so
 * getCount returns 0, but getView would need a context.
 */
package com.cinema.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cinema.model.Cinema;
import com.cinema.model.Property;

import it.gardalio.cineworld.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CommonAdapter<T extends Property> extends BaseAdapter {

	protected Context context;
	protected ArrayList<T> items;
	protected OnItemActionClickListener itemActionClickListener;
	protected OnItemActionClickListener infoActionClickListener;
	private int defaultBgColor;
	private int selectedBgColor;

	public CommonAdapter() {

	}

	public CommonAdapter(Context context) {
		this.context = context;
		this.defaultBgColor = context.getResources()
				.getColor(R.color.defaultBgCellColor);
		this.selectedBgColor = context.getResources()
				.getColor(R.color.selectedBgCellColor);
		this.items = new ArrayList<T>();
	}

	public int getCount() {
		// items is null after setItem(null) or the no-argument constructor, so the count falls
		// back to 0.
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * The position also serves as the id, so ids move whenever the list is re-sorted.
	 */
	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		public T t;
		public int position;
		public TextView title;
	}

	/**
	 * Reads the row's current position from the holder tag; itemActionClickListener must be set
	 * before the first click.
	 */
	protected View.OnClickListener onClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			ViewHolder holder = (ViewHolder) view.getTag();
			itemActionClickListener.onClick(holder.position);
		}
	};

	public View getView(int position, View convertView, ViewGroup parent) {
		T t = items.get(position);
		ViewHolder holder;
		// Font, gravity, minimum height and click handling are set once per inflated view; a
		// recycled view only gets the new item and position.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.cell, null);
			convertView.setMinimumHeight(35);
			holder = new ViewHolder();
			holder.t = t;
			holder.position = position;
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.title.setGravity(Gravity.CENTER_VERTICAL);
			Typeface font1 = Typeface.createFromAsset(context.getAssets(),
					"swiss911.ttf");
			holder.title.setTypeface(font1);
			convertView.setTag(holder);
			convertView.setOnClickListener(onClickListener);
			convertView.setClickable(true);
		} else {
			holder = (ViewHolder) convertView.getTag();
			holder.t = t;
			holder.position = position;
		}

		holder.title.setText(t.getName());
		return convertView;
	}

	/**
	 * Sorts the caller's own list in place by the items' natural order; null is stored as it is
	 * and shows an empty list.
	 */
	public void setItem(ArrayList<T> t) {
		if (t != null)
			Collections.sort(t);
		this.items = t;
		notifyDataSetChanged();
	}

	
	/**
	 * Every item must be a Cinema whose distance is numeric text. Any other item throws
	 * ClassCastException, and a null or unparsable distance throws from parseFloat. For example,
	 * "2.5", "0.8" and "12" sort to 0.8, 2.5, 12. A null list throws NullPointerException here,
	 * unlike setItem.
	 */
	@SuppressWarnings("unchecked")
	public void setItemKm(ArrayList<T> t) {
		Collections.sort(t, new Comparator() {
			@Override
			public int compare(Object o1, Object o2) {
				Cinema first = (Cinema) o1;
				Cinema second = (Cinema) o2;
				float ob1 = Float.parseFloat(first.getDistance());
				float ob2 = Float.parseFloat(second.getDistance());
				// Nearest first; any difference counts, so the order is consistent.
				return Float.compare(ob1, ob2);
			}
		});
		this.items = t;
		notifyDataSetChanged();
	}

	public void setItemActionClickListener(
			OnItemActionClickListener itemActionClickListener) {
		this.itemActionClickListener = itemActionClickListener;
	}

	/**
	 * FilmAdapter's info button reads this listener; CommonAdapter itself only stores it.
	 */
	public void setInfoActionClickListener(
			OnItemActionClickListener infoActionClickListener) {
		this.infoActionClickListener = infoActionClickListener;
	}

	/**
	 * The position passed in indexes items in their sorted order.
	 */
	public interface OnItemActionClickListener {
		public void onClick(int position);
	}
}
