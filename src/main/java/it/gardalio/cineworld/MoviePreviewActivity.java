/*
 * onCreate does all the work: it checks the extra, attaches a MediaController, sets an error
 * listener and starts streaming. A missing or blank url shows a message and closes the screen
 * without touching the VideoView.
 */
package it.gardalio.cineworld;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import com.cinema.common.Constants;

/**
 * Plays the trailer whose url comes in the TRAILER_URL_EXTRA extra, in the VideoView of the
 * trailer_movie layout with the standard play/pause controls.
 */
public class MoviePreviewActivity extends CommonActivity {

	private VideoView videoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.trailer_movie);

		videoView = (VideoView) findViewById(R.id.videoView);

		String url = getIntent().getStringExtra(Constants.TRAILER_URL_EXTRA);
		// Blank strings count as missing, and the trimmed value is the one that gets parsed.
		if (url == null || url.trim().length() == 0) {
			customErrorBack(this, "Trailer non disponibile.");
			// Playback is never set up; the activity closes when the dialog goes away.
			return;
		}

		// controlli play/pausa/avanzamento
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);

		// A stream that cannot be played closes the screen after the message
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				customErrorBack(MoviePreviewActivity.this, "Impossibile riprodurre il trailer.");
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});

		videoView.setVideoURI(Uri.parse(url.trim()));
		videoView.requestFocus();
		// start may be called before the stream is prepared; VideoView begins playing once it is
		// ready.
		videoView.start();
	}

}
