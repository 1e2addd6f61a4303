/*
 * Stand-in for the ad service's banner sizes: only the standard banner, used by AdView to size
 * its placeholder.
 */
package com.google.ads;

public final class AdSize {

	/** The standard 320 x 50 dp banner. */
	public static final AdSize BANNER = new AdSize(320, 50);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
