/*
 * The text is refitted whenever it changes and whenever the width changes. Sizes are probed with a
 * separate Paint copied from the view's, so the drawn text is never touched while probing. Only
 * text that is too wide at full size starts a binary search between the minimum and maximum sizes.
 * Otherwise the size returns to the maximum.
 */
package com.cinema.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the text, measured as one line, fits its width. It
 * never grows past the size it was created with (from the layout), nor shrinks below
 * MIN_TEXT_SIZE sp.
 */
public class FontFitTextView extends TextView {

	private static final float MIN_TEXT_SIZE = 8;

	private Paint testPaint;
	private float maxTextSize;
	private float minTextSize;

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		testPaint = new Paint();
		testPaint.set(getPaint());
		// The layout's size, read once here, is the ceiling for every later refit.
		maxTextSize = getTextSize();
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE,
				context.getResources().getDisplayMetrics());
		// When the layout size is below the minimum, both bounds become that size, so the text is
		// never enlarged.
		if (minTextSize > maxTextSize) {
			minTextSize = maxTextSize;
		}
	}

	// Cerca la dimensione piu' grande che fa stare il testo nella larghezza
	private void refitText(String text, int textWidth) {
		// the constructor of TextView sets the text before this class is ready
		if (testPaint == null || textWidth <= 0) {
			return;
		}
		int targetWidth = textWidth - getPaddingLeft() - getPaddingRight();
		if (targetWidth <= 0) {
			return;
		}

		// typeface and style as they are now
		testPaint.set(getPaint());
		testPaint.setTextSize(maxTextSize);
		float size = maxTextSize;
		if (testPaint.measureText(text) > targetWidth) {
			float hi = maxTextSize;
			float lo = minTextSize;
			// ricerca binaria fino a mezzo pixel
			while (hi - lo > 0.5f) {
				// hi never fits, and lo fits unless it is still the minimum. E.g. max 40, min 20,
				// and text that fits up to size 31: hi goes 35, 32.5, 31.25 while lo goes 30,
				// 30.625, 30.9375, and 30.9375 is used.
				float mid = (hi + lo) / 2;
				testPaint.setTextSize(mid);
				if (testPaint.measureText(text) > targetWidth) {
					hi = mid;
				} else {
					lo = mid;
				}
			}
			size = lo;
		}
		// An equal size is skipped, so setTextSize does not request a layout for nothing.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		// getWidth is 0 before the first layout, so early text changes return at once and the fit
		// waits for onSizeChanged.
		refitText(text.toString(), getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A change in height alone does not refit, since only the width enters the fit.
		if (w != oldw) {
			refitText(getText().toString(), w);
		}
	}

}
