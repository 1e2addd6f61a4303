/*
 * Draws five ovals in four colours and moves them to new random positions and sizes roughly every
 * 0.7 seconds. A background thread started in the constructor changes the shapes' bounds while
 * holding a lock on the array. It then posts invalidate to the UI thread, and onDraw takes the
 * same lock to paint. The thread stops once onDetachedFromWindow clears the running flag. The
 * view's context must be an Activity, because the thread casts it to post the redraw.
 */
package com.cinema.screens;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

public class CanvasView  extends View {
	ShapeDrawable [] shapeDrawables = new ShapeDrawable[5];
	/**
	 * Colours are picked by index modulo 4, so the fifth oval reuses the first colour.
	 */
	int [] colors = { 0x66ff0000, 0x99336699, 0x99327855, 0x22345678 };
	/**
	 * Cleared when the view is detached, which ends the animation thread.
	 */
	private volatile boolean running = true;

	//////////////////////////////////////////////////////////////////////////
	public CanvasView (final Context context, AttributeSet attributeSet) {
		super (context, attributeSet);

		for (int i = 0; i < shapeDrawables.length; i++) {
			shapeDrawables [i] = new ShapeDrawable (new OvalShape ());
			shapeDrawables [i].getPaint ().setColor (colors [i % colors.length]);
		}

		// Loop until the view leaves its window to move the shapes around.
		new Thread (new Runnable () {
			public void run () {
				while (running) {
					// Shares this lock with onDraw, so a frame never paints bounds that are only
					// partly updated.
					synchronized (shapeDrawables) {
						for (ShapeDrawable shapeDrawable : shapeDrawables) {
							animateShape (shapeDrawable);
						}
					}

					// Force a re-draw.
					((Activity) getContext ()).runOnUiThread (new Runnable () {
						public void run () {
							invalidate ();
						}
					});

					// Check again 0.7 second later.
					try {
						Thread.sleep (700);
					}
					catch (Exception ignored) {
					}
				}
			}
		}) .start ();
	}

	//////////////////////////////////////////////////////////////////////////
	// Animates the specified shape.
	private static void animateShape (ShapeDrawable shapeDrawable) {
		// x and y land at about 50 to 150, widths at about 175 to 425, and heights at about 250 to
		// 550.
		int x = random (100, 100);
		int y = random (100, 100);
		int width = random (300, 250);
		int height = random (400, 300);
		shapeDrawable.setBounds (x, y, x + width, y + height);
	}

	//////////////////////////////////////////////////////////////////////////
	// Returns a random number within range / 2 around min.
	private static int random (int min, int range) {
		// Example: with Math.random() at 0.9 and range 100, (0.4 * 100) gives 40, and adding min
		// 100 gives 140.
		return (int) ((Math.random () - .5) * range) + min;
	}
	
	///////////////////////////////////////////////////////////////////////////
	@Override protected void onDraw (Canvas canvas) {
		synchronized (shapeDrawables) {
			for (ShapeDrawable shapeDrawable : shapeDrawables) {
				shapeDrawable.draw (canvas);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////
	@Override protected void onDetachedFromWindow () {
		super.onDetachedFromWindow ();
		// The loop sees this at its next check, within one 0.7 s pause.
		running = false;
	}
}
