/*
 * Not a check: it asserts nothing and fails only if starting the activity or writing the image
 * throws.
 */
package it.gardalio.cineworld;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.cinema.stub.TicketingServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric: the servers' replacements, then MainActivity with its splash,
 * drawn to target/splash.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		TicketingServer.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling runs what the activity posted while starting, before the window is drawn.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = activity.getWindow().getDecorView();
		// Native graphics mode gives real pixels; the decor must already be laid out, as a zero
		// width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Resolved against the working directory; FileOutputStream throws if target does not
		// exist.
		File file = new File("target/splash.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Splash screen written to " + file.getAbsolutePath());
	}
}
