/*
 * The caller's adapter is wrapped in PromptAdapter, and a chosen flag is kept for each adapter.
 * While chosen is false, the selection getters hide whatever position AbsSpinner holds internally,
 * and the closed view shows the prompt. The first setSelection or item click sets chosen and
 * restores the real item's view. If the internal position does not move, it also fires
 * onItemSelected by hand. onMeasure lifts the hiding so that measuring sees a real position.
 */
package com.cinema.util;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Spinner with no item selected until the user picks one: after setAdapter,
 * getSelectedItemPosition() is INVALID_POSITION (-1), getSelectedItem() is null and the closed
 * spinner shows its prompt (or nothing) instead of the first item. Picking an item, or
 * setSelection(n), selects n as usual and tells the OnItemSelectedListener, also when n is the
 * first item.
 */
public class NoDefaultSpinner extends Spinner {

	// true once an item of the current adapter has been picked
	private boolean chosen;
	// true while AbsSpinner measures the view it shows
	private boolean measuring;
	/**
	 * The unwrapped adapter; getAdapter returns it, so callers never see PromptAdapter.
	 */
	private SpinnerAdapter userAdapter;

	public NoDefaultSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A new adapter starts again with nothing selected.
	 */
	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		// Spinner sets again, at the end of its constructor, an adapter given to it earlier
		if (adapter instanceof PromptAdapter) {
			// Unwrapping keeps a single PromptAdapter layer and makes userAdapter always the
			// caller's own adapter.
			adapter = ((PromptAdapter) adapter).adapter;
		}
		// Reset before super.setAdapter, so any view that call builds shows the prompt.
		chosen = false;
		userAdapter = adapter;
		super.setAdapter(adapter != null ? new PromptAdapter(adapter) : null);
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return userAdapter;
	}

	@Override
	public int getSelectedItemPosition() {
		// Outside measuring this returns -1 until the first choice, even though the superclass
		// already holds a position.
		if (!chosen && !measuring) {
			return INVALID_POSITION;
		}
		return super.getSelectedItemPosition();
	}

	@Override
	public long getSelectedItemId() {
		if (!chosen && !measuring) {
			return INVALID_ROW_ID;
		}
		return super.getSelectedItemId();
	}

	@Override
	public void setSelection(int position) {
		// Read through super because this class's getter returns -1 before the first choice; this
		// is the item the closed view holds now.
		int shown = super.getSelectedItemPosition();
		// markChosen runs before super.setSelection, so the view laid out for the new position is
		// no longer replaced by the prompt.
		boolean first = markChosen(position);
		super.setSelection(position);
		if (first) {
			// E.g. internal position 0 and setSelection(0): the superclass sees no change, so
			// showChoice refills the shown view and calls the listener. With setSelection(2) it
			// only refills the view.
			showChoice(position, shown);
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		int shown = super.getSelectedItemPosition();
		boolean first = markChosen(position);
		super.setSelection(position, animate);
		if (first) {
			showChoice(position, shown);
		}
	}

	/**
	 * A click on an item selects it.
	 */
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Marks the choice for clicks as well; the return value comes from the superclass.
		setSelection(position);
		return super.performItemClick(view, position, id);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// the size comes from the view shown, even while it shows the prompt
		measuring = true;
		try {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} finally {
			measuring = false;
		}
	}

	// Segna la prima scelta dell'utente per l'adapter corrente
	private boolean markChosen(int position) {
		// Negative positions and a missing adapter do not count as a choice; once chosen, every
		// later call returns false and takes the normal path.
		if (chosen || position < 0 || userAdapter == null) {
			return false;
		}
		chosen = true;
		return true;
	}

	// Dopo la prima scelta: la vista mostrata torna alla sua voce e, se la posizione interna non
	// cambia, Spinner non avvisa il listener, quindi lo avvisa qui
	private void showChoice(int position, int shown) {
		View view = getSelectedView();
		// shown is checked against the count in case the adapter has shrunk. getView goes to the
		// caller's adapter, not PromptAdapter, so the prompt text in the reused view is replaced
		// by the item's text.
		if (view != null && shown >= 0 && shown < userAdapter.getCount()) {
			userAdapter.getView(shown, view, this);
		}
		if (position == shown) {
			OnItemSelectedListener listener = getOnItemSelectedListener();
			// The id comes from the caller's adapter, the same one the selection getters report.
			if (listener != null && position < userAdapter.getCount()) {
				listener.onItemSelected(this, view, position, userAdapter.getItemId(position));
			}
		}
	}

	/**
	 * Passes everything to the caller's adapter; only the closed spinner's view shows the prompt
	 * while nothing is chosen. The drop-down list always shows the items.
	 */
	private class PromptAdapter implements SpinnerAdapter {

		private final SpinnerAdapter adapter;

		PromptAdapter(SpinnerAdapter adapter) {
			this.adapter = adapter;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = adapter.getView(position, convertView, parent);
			// Only a TextView root can show the prompt; any other view keeps the item's own
			// content.
			if (!chosen && view instanceof TextView) {
				CharSequence prompt = getPrompt();
				((TextView) view).setText(prompt != null ? prompt : "");
			}
			return view;
		}

		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return adapter.getDropDownView(position, convertView, parent);
		}

		public int getCount() {
			return adapter.getCount();
		}

		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		public boolean isEmpty() {
			return adapter.isEmpty();
		}

		/**
		 * Observers go straight to the caller's adapter, so its data-change notifications reach
		 * the spinner.
		 */
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}
	}

}
