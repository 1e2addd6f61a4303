/*
 * The constructor reads the stored id and parses it. When none is stored, or it does not parse, it
 * writes a fresh random UUID back. getDeviceUuid returns that value for the life of the object.
 */
package com.cinema.common;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * One random UUID per installation, made on first use and kept in the app's SharedPreferences,
 * so it stays the same across restarts and goes away with the app's data.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		// Locking on the class stops two instances built at the same moment in one process from
		// each making and storing a different UUID.
		synchronized (DeviceUuidFactory.class) {
			final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
			final String id = prefs.getString(PREFS_DEVICE_ID, null);
			UUID value = null;
			if (id != null) {
				try {
					value = UUID.fromString(id);
				} catch (IllegalArgumentException e) {
					// valore non valido: se ne crea uno nuovo
				}
			}
			if (value == null) {
				value = UUID.randomUUID();
				// commit writes synchronously, so the value is stored before the constructor
				// returns; its boolean result is not checked.
				prefs.edit().putString(PREFS_DEVICE_ID, value.toString()).commit();
			}
			uuid = value;
		}
	}

	public UUID getDeviceUuid() {
		return uuid;
	}

}
