/*
 * showSpinner and dismissSpinner share the one spinner field, and every helper posts its work with
 * runOnUiThread, so that field is only touched on the UI thread. The message methods differ only
 * in their text and in whether dismissing the dialog finishes the activity.
 * decodeSampledBitmapFromResource is static: it reads the image bounds first, then decodes once at
 * the chosen sample size.
 */
package it.gardalio.cineworld;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Base of every activity: the waiting spinner (a ProgressDialog), the error dialogs and the
 * decoding of the background images. The spinner and dialog methods may be called from any
 * thread; the work is always done on the UI thread.
 */
public class CommonActivity extends Activity {

	/**
	 * null when no spinner is showing or after dismissSpinner.
	 */
	private ProgressDialog spinner = null;

	/**
	 * Shows the spinner. A spinner already showing is kept, so one dismissSpinner hides it.
	 */
	public void showSpinner() {
		runOnUiThread(new Runnable() {
			public void run() {
				// No spinner is opened for an activity that is finishing.
				if (isFinishing()) {
					return;
				}
				if (spinner != null && spinner.isShowing()) {
					return;
				}
				// Indeterminate and not cancelable, so the back key does not hide it; only
				// dismissSpinner does.
				spinner = ProgressDialog.show(CommonActivity.this, "", "Caricamento in corso...", true, false);
			}
		});
	}

	/**
	 * Hides the spinner; nothing happens when none is showing.
	 */
	public void dismissSpinner() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (spinner != null) {
					try {
						if (spinner.isShowing()) {
							spinner.dismiss();
						}
					} catch (IllegalArgumentException e) {
						// la finestra e' gia' stata chiusa
					}
					// Cleared even when dismiss threw, so the next showSpinner creates a new
					// dialog.
					spinner = null;
				}
			}
		});
	}

	/**
	 * Connection error; the screen closes when the dialog goes away.
	 */
	public void downloadError(Context context) {
		showMessage(context, "Errore di connessione, riprova più tardi.", true);
	}

	/**
	 * Connection error; the screen stays open.
	 */
	public void downloadErrorNoBack(Context context) {
		showMessage(context, "Errore di connessione, riprova più tardi.", false);
	}

	/**
	 * Shows the given message; the screen stays open.
	 */
	public void customError(Context context, String message) {
		showMessage(context, message, false);
	}

	/**
	 * Shows the given message; the screen closes when the dialog goes away.
	 */
	public void customErrorBack(Context context, String message) {
		showMessage(context, message, true);
	}

	/**
	 * The card payment failed; the screen stays open so the user can try again.
	 */
	public void ccError(Context context) {
		showMessage(context, "Pagamento con carta di credito non riuscito. Verifica i dati della carta e riprova.", false);
	}

	// Mostra l'alert; con back=true alla chiusura del dialog termina l'activity
	private void showMessage(final Context context, final String message, final boolean back) {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing()) {
					return;
				}
				// A context that is not an Activity cannot host a dialog, so this activity is used
				// in its place.
				AlertDialog.Builder builder = new AlertDialog.Builder((context instanceof Activity) ? context : CommonActivity.this);
				builder.setTitle("Attenzione");
				builder.setMessage(message);
				// A negative button with a null listener just closes the dialog.
				builder.setNegativeButton("OK", null);
				AlertDialog dlg = builder.create();
				dlg.setOwnerActivity(CommonActivity.this);
				if (back) {
					// OK, back key and cancel all dismiss the dialog
					dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
				}
				dlg.show();
			}
		});
	}

	/**
	 * Decodes a drawable resource scaled down by a power of two so that it is not much larger than
	 * reqWidth x reqHeight. For example, a 1440x2560 image asked at 480x800 is decoded at
	 * 720x1280 (inSampleSize 2).
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		// prima legge solo le dimensioni
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds the call returns no bitmap; it only fills outWidth and
		// outHeight.
		BitmapFactory.decodeResource(res, resId, options);

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Requested sizes that are not positive, or an image already within both, keep
		// inSampleSize 1, the full size.
		if (reqWidth > 0 && reqHeight > 0 && (height > reqHeight || width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// the largest power of two that keeps both sides at least as large as asked
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}

		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		// Decodes the bitmap reduced by inSampleSize; the result is null if the resource cannot be
		// decoded.
		return BitmapFactory.decodeResource(res, resId, options);
	}

}
