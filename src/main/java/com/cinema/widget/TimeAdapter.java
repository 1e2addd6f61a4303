package com.cinema.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cinema.model.Property;
import com.cinema.model.TimeSchedule;

import it.gardalio.cineworld.R;

/**
 * Binds each item to a single button that shows the item's name. A tap on the button reports the
 * row position to the item-action listener inherited from CommonAdapter. For TimeSchedule items,
 * the button background is looked up by drawable name: green when the schedule is selected, blue
 * otherwise.
 */
public class TimeAdapter<T extends Property> extends CommonAdapter<T> {
	protected View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			TimeHolder holder = (TimeHolder)view.getTag();
			itemActionClickListener.onClick(holder.position);
		}
	};
	
	public TimeAdapter() {
		super();
	}
	
	public TimeAdapter(Context context) {
		super(context);
	}
	
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		T t = items.get(position);
		
		TimeHolder holder;
		
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.time_btn, null);
			
			holder = new TimeHolder();
			holder.t = t;
			holder.button = (Button)convertView.findViewById(R.id.btn_time);
			
			convertView.setTag(holder);
			
		} else {
			holder = (TimeHolder)convertView.getTag();
			holder.t = t;
			holder.position = position;
		}

		// The position is set here for both branches, because the new-view branch above does not
		// set it.
		holder.position = position;
		holder.button.setTag(holder);
		holder.button.setOnClickListener(onClickListener);
		holder.button.setText(t.getName());
		
		// Items that are not TimeSchedule keep whatever background the reused view already had.
		if (t instanceof TimeSchedule) {
			TimeSchedule time = (TimeSchedule)t;
			String img;
			if (time.isSelected()) {
				img = "btn_orario_green";
				
			} else {
				img = "btn_orario_blu";
			}
			
			try {
				int resourceId = context.getResources().getIdentifier(img, "drawable", context.getPackageName());
				Drawable bkg = context.getResources().getDrawable(resourceId);
				
				// If the first drawable comes back null, the background falls back to
				// "orario_blu_bot".
				if (bkg == null) {
					resourceId = context.getResources().getIdentifier("orario_blu_bot", "drawable", context.getPackageName());
					bkg = context.getResources().getDrawable(resourceId);
				}
				
				holder.button.setBackgroundDrawable(bkg);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		return convertView;
	}
	
	/**
	 * Per-view cache for the button and the item and position last bound to it; the button's tag
	 * points back to this holder.
	 */
	private class TimeHolder {
		public int position;
		public T t;
		public Button button;
		public TextView iconName;
	}
}
