/*
 * Stand-in for the ad service's banner view: a plain grey placeholder with the word
 * "Pubblicità", of the banner's height. It loads nothing and contacts nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	/**
	 * Ignores adUnitId, which the ad SDK's AdView uses to request its ads.
	 */
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinHeight((int) (adSize.height * density + 0.5f));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.DKGRAY);
		setText("Pubblicit\u00e0");
	}

	/** Does nothing: the placeholder shows no ads. */
	public void loadAd(AdRequest request) {
	}

	/** Does nothing: the placeholder holds nothing to release. */
	public void destroy() {
	}
}
