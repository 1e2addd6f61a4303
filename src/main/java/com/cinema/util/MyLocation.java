/*
 * Three paths all end in deliver: a location update, the timeout runnable and the case with no
 * provider or no service. Its done flag lets only the first of them through, and it also cancels
 * the timeout and unregisters the listener. The fields hold the state of the current search, so
 * calling getLocation again on the same object resets done and replaces the callback.
 */
package com.cinema.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Gets the position of the device once. It asks the GPS and network providers for a fix and takes
 * the first one that arrives; after TIMEOUT without a fix it falls back to the newest last known
 * location. The result, null when there is none, goes to the LocationResult exactly once, on the
 * main thread. getLocation must be called from the main thread.
 */
public class MyLocation {

	// attesa massima di una posizione nuova (ms)
	private static final long TIMEOUT = 20000;

	private LocationManager lm = null;
	private LocationResult locationResult = null;
	private Handler handler = null;
	private boolean done = false;

	/**
	 * Starts the search. With no provider enabled the last known location (or null) is reported
	 * at once.
	 */
	public void getLocation(Context context, LocationResult result) {
		locationResult = result;
		done = false;
		// The timeout is posted to the main looper, the same thread that requestLocationUpdates
		// without a looper uses for the listener when getLocation runs there.
		handler = new Handler(Looper.getMainLooper());
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// With no location service the callback gets null at once, and done is set, so no later
		// path reports again.
		if (lm == null) {
			deliver(null);
			return;
		}

		// Both providers are asked even when GPS is accepted, and they share one listener, so
		// whichever fix comes first wins.
		boolean gps = request(LocationManager.GPS_PROVIDER, locationListener);
		boolean network = request(LocationManager.NETWORK_PROVIDER, locationListener);

		if (!gps && !network) {
			deliver(getLastKnownLocation());
			return;
		}

		// nessuna posizione entro il tempo massimo: si usa l'ultima nota
		handler.postDelayed(getLastLocation, TIMEOUT);
	}

	// Registra il listener se il provider e' attivo
	private boolean request(String provider, LocationListener listener) {
		try {
			if (!lm.isProviderEnabled(provider)) {
				return false;
			}
			// Zero minimum time and distance ask for every update; only the first counts, because
			// deliver unregisters the listener.
			lm.requestLocationUpdates(provider, 0, 0, listener);
			return true;
		} catch (SecurityException e) {
			// permesso mancante
		} catch (IllegalArgumentException e) {
			// provider non presente sul dispositivo
		}
		// Reached when the permission is missing or the provider does not exist; both are treated
		// as a provider that is not enabled.
		return false;
	}

	private final LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			deliver(location);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	private final Runnable getLastLocation = new Runnable() {
		public void run() {
			deliver(getLastKnownLocation());
		}
	};

	/**
	 * The newer of the GPS and network last known locations, or null.
	 */
	private Location getLastKnownLocation() {
		Location gpsLoc = lastKnown(LocationManager.GPS_PROVIDER);
		Location netLoc = lastKnown(LocationManager.NETWORK_PROVIDER);
		if (gpsLoc != null && netLoc != null) {
			// A tie goes to GPS; e.g. with both fix times at 1000, the GPS location is returned.
			return (gpsLoc.getTime() >= netLoc.getTime()) ? gpsLoc : netLoc;
		}
		return (gpsLoc != null) ? gpsLoc : netLoc;
	}

	private Location lastKnown(String provider) {
		if (lm == null) {
			return null;
		}
		try {
			// May be null for a provider that has never had a fix.
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException e) {
		} catch (IllegalArgumentException e) {
		}
		return null;
	}

	// Consegna il risultato una volta sola e ferma la ricerca
	private void deliver(Location location) {
		if (done) {
			return;
		}
		// done is set before the callback runs, so a delivery triggered from inside gotLocation
		// returns early.
		done = true;
		if (handler != null) {
			// Removing the runnable stops a timeout from staying queued after a fix has been
			// delivered.
			handler.removeCallbacks(getLastLocation);
		}
		if (lm != null) {
			try {
				lm.removeUpdates(locationListener);
			} catch (SecurityException e) {
			}
		}
		if (locationResult != null) {
			locationResult.gotLocation(location);
		}
	}

	/**
	 * Receives the position found, or null when there is none.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}

}
