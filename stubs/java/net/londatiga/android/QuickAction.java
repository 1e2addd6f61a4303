/*
 * Small popup menu used in place of the QuickAction library: a PopupWindow shown at the anchor
 * view, listing its items (icon and title) one a row, or side by side when the orientation is
 * horizontal (0). Touching an item or outside the popup closes it.
 */
package net.londatiga.android;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

	private static final int HORIZONTAL = 0;

	private final Context context;
	private final int orientation;
	private final ArrayList<ActionItem> items = new ArrayList<ActionItem>();
	private PopupWindow window;

	/** orientation: 0 lays the items side by side, any other value one under another. */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		this.orientation = orientation;
	}

	public void addActionItem(ActionItem item) {
		items.add(item);
	}

	/** Shows the items in a popup below the anchor (above it when there is no room below). */
	public void show(View anchor) {
		if (window != null && window.isShowing()) {
			window.dismiss();
		}
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density + 0.5f);

		LinearLayout list = new LinearLayout(context);
		list.setOrientation(orientation == HORIZONTAL ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		list.setPadding(pad, pad, pad, pad);

		final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < items.size(); i++) {
			list.addView(row(items.get(i), pad, popup));
		}
		popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		// Shown as a plain drop-down, without the library's arrow pointing at the anchor.
		popup.showAsDropDown(anchor);
		window = popup;
	}

	private View row(ActionItem item, int pad, final PopupWindow popup) {
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
		row.setId(item.actionId);
		row.setClickable(true);
		// A tap only closes the popup; the library's QuickAction also reports the item's position
		// and actionId to an OnActionItemClickListener, which this class lacks.
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popup.dismiss();
			}
		});

		if (item.icon != null) {
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(item.icon);
			row.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		TextView title = new TextView(context);
		title.setText(item.title);
		title.setTextColor(Color.BLACK);
		title.setPadding(pad, 0, 0, 0);
		row.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return row;
	}
}
