/*
 * Stand-in for the ad service's request: an empty object, since the placeholder banner loads
 * nothing.
 */
package com.google.ads;

public class AdRequest {

	public AdRequest() {
	}
}
