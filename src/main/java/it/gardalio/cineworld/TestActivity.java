/*
 * Screen that only shows the activity_animation layout when created, with no further logic.
 */
package it.gardalio.cineworld;

import android.os.Bundle;

public class TestActivity extends CommonActivity {
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_animation);
		
	}
}
