/*
 * Checks that TestActivity shows a CanvasView that draws something, looks different after each
 * redraw, animates on exactly one thread of its own, and lets that thread end once the activity is
 * destroyed. Animation threads are picked out by their stack frames.
 */
package it.gardalio.cineworld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.cinema.screens.CanvasView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {

	@Test
	public void theAnimationKeepsMovingItsShapesUntilTheScreenGoes() {
		// Threads of earlier tests still in CanvasView code are noted first, so they are not
		// counted as this activity's.
		Set<Thread> others = animationThreads();
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		TestActivity screen = controller.get();
		ViewGroup content = screen.findViewById(android.R.id.content);
		View view = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(view instanceof CanvasView);
		assertTrue(view.isShown());

		Bitmap first = nextFrame(view);
		boolean drawn = false;
		// Every tenth pixel each way is sampled; 0 is fully transparent, so any other value counts
		// as drawn.
		for (int x = 0; x < first.getWidth(); x += 10) {
			for (int y = 0; y < first.getHeight(); y += 10) {
				drawn |= first.getPixel(x, y) != 0;
			}
		}
		assertTrue(drawn);
		assertFalse(first.sameAs(nextFrame(view)));

		Set<Thread> mine = animationThreads();
		mine.removeAll(others);
		assertEquals(1, mine.size());
		controller.pause().stop().destroy();
		// Destroying the activity must stop the one new thread; otherwise the wait fails after 15
		// seconds.
		Screens.idleUntil("the animation thread to end", () -> !mine.iterator().next().isAlive());
	}

	/** The live threads running a CanvasView's animation. */
	private static Set<Thread> animationThreads() {
		Set<Thread> threads = new HashSet<Thread>();
		// A thread counts when any frame of its stack is in a class whose name starts with
		// CanvasView's, which takes in nested classes too.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement call : thread.getValue())
				if (call.getClassName().startsWith(CanvasView.class.getName()))
					threads.add(thread.getKey());
		return threads;
	}

	/** What the view draws after its next redraw. */
	private static Bitmap nextFrame(View view) {
		// Clearing the flag first makes the wait pass only on an invalidate that comes after this
		// call.
		shadowOf(view).clearWasInvalidated();
		Screens.idleUntil("a redraw", () -> shadowOf(view).wasInvalidated());
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
