/*
 * Each event goes first to a ScaleGestureDetector, which reports pinches through onScale. It then
 * passes through a switch that tracks one active pointer and its last position, which gives the
 * drag deltas. The pointer id is kept rather than its index, because indexes shift as other
 * fingers go down or up. Instances are made only through newInstance.
 */
package com.cinema.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Turns touch events into drags (one finger, in pixels) and pinches (a scale factor per step).
 * Every event is also handed on, unchanged, to the listener's onTouchEvent, for taps.
 */
public class VersionedGestureDetector {

	/**
	 * Pointer ids are never negative, so -1 means no finger is tracked.
	 */
	private static final int INVALID_POINTER_ID = -1;

	private final OnGestureListener mListener;
	private final ScaleGestureDetector mScaleDetector;

	private int mActivePointerId = INVALID_POINTER_ID;
	private float mLastTouchX;
	private float mLastTouchY;

	public interface OnGestureListener {
		public void onDrag(float dx, float dy);
		public void onScale(float scaleFactor);
		public boolean onTouchEvent(MotionEvent ev);
	}

	public static VersionedGestureDetector newInstance(Context context, OnGestureListener listener) {
		return new VersionedGestureDetector(context, listener);
	}

	private VersionedGestureDetector(Context context, OnGestureListener listener) {
		mListener = listener;
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mListener.onScale(detector.getScaleFactor());
				return true;
			}
		});
	}

	public boolean onTouchEvent(MotionEvent ev) {
		mScaleDetector.onTouchEvent(ev);

		// Masking drops the pointer-index bits, so ACTION_POINTER_UP matches whichever finger
		// lifted.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mActivePointerId = ev.getPointerId(0);
			mLastTouchX = ev.getX();
			mLastTouchY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE: {
			int index = ev.findPointerIndex(mActivePointerId);
			// findPointerIndex gives -1 when the tracked finger is gone or none is tracked, e.g.
			// after ACTION_UP; such moves are ignored.
			if (index < 0) {
				break;
			}
			final float x = ev.getX(index);
			final float y = ev.getY(index);
			// durante il pinch la mappa non si sposta
			if (!mScaleDetector.isInProgress()) {
				mListener.onDrag(x - mLastTouchX, y - mLastTouchY);
			}
			// The last point moves during a pinch as well, so the first drag after the pinch
			// starts where the finger is instead of jumping.
			mLastTouchX = x;
			mLastTouchY = y;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			// the finger that lifted was the one dragging: go on with another one
			final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if (ev.getPointerId(pointerIndex) == mActivePointerId) {
				// Another finger takes over: index 1 if the first one lifted, else index 0. Its
				// position becomes the new base, so the next delta has no jump.
				final int newIndex = (pointerIndex == 0) ? 1 : 0;
				mActivePointerId = ev.getPointerId(newIndex);
				mLastTouchX = ev.getX(newIndex);
				mLastTouchY = ev.getY(newIndex);
			}
			break;
		}

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		mListener.onTouchEvent(ev);
		// Always true: every event is consumed, whatever the listener's onTouchEvent returns.
		return true;
	}

}
