/*
 * Stand-in for the crash-report service: setup records nothing and sends nothing.
 */
package com.bugsense.trace;

import android.content.Context;

public final class BugSenseHandler {

	private BugSenseHandler() {
	}

	/** Does nothing: no crash reports are collected. */
	public static void setup(Context context, String apiKey) {
	}
}
