/*
 * Besides polling the main looper and following started intents, these helpers tap a seat where a
 * hall view last drew it and hold the app's AsyncTasks in a list. Only tasks started after
 * holdAsyncTasks are held, and runHeld then runs them one at a time, oldest first.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/** What the screen tests share: waiting for the app's background work and following its intents. */
final class Screens {

	private Screens() {
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the servers. */
	static void idleUntil(String what, BooleanSupplier condition) {
		// Polls for at most 15 seconds; the condition is tested only after an idle, so work
		// already posted runs before the first check.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		fail("timed out waiting for " + what);
	}

	/** A finger down and up on the seat of this row and column of the hall, where it last drew it. */
	static void tapSeat(View hall, int row, int col) {
		// Reads the hall's private fields by reflection: seatWidth must be an int and mPosX and
		// mPosY floats, or the casts fail.
		int size = ReflectionHelpers.getField(hall, "seatWidth");
		// Rows and columns count from 1 and seats lie size + 1 apart; with size 20, mPosX 0 and
		// col 3, x = 0 + 2 * 21 + 10 = 52, the seat's centre.
		float x = (float) ReflectionHelpers.getField(hall, "mPosX") + (col - 1) * (size + 1) + size / 2f;
		float y = (float) ReflectionHelpers.getField(hall, "mPosY") + (row - 1) * (size + 1) + size / 2f;
		long now = SystemClock.uptimeMillis();
		hall.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		hall.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** From now on the app's AsyncTasks wait in the returned list until runHeld runs them. */
	static List<Runnable> holdAsyncTasks() {
		List<Runnable> held = Collections.synchronizedList(new ArrayList<Runnable>());
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/**
	 * Runs the oldest held task's background work to its end on a thread of its own; what it posts
	 * to the UI thread waits there for the looper.
	 */
	static void runHeld(List<Runnable> held) throws InterruptedException {
		// Index 0 is the oldest held task; an empty list throws IndexOutOfBoundsException.
		Thread worker = new Thread(held.remove(0));
		worker.start();
		worker.join();
	}

	/** The activity that the given one started last, checked and brought up. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Robolectric hands each started intent out once, so a second call for the same start
		// finds none.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
