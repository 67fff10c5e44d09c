/*
 * Puts the activity's fullscreenContent into immersive sticky mode, with dimmed and hidden status
 * and navigation bars, while the stable layout flags keep content from moving as the bars come and
 * go.
 */
package it.unitn.mag.tlc.eyeGaze;

import android.annotation.SuppressLint;
import android.view.View;

class HideSystemUiRunnable implements Runnable {
	
	final EGActivity activity;

	HideSystemUiRunnable(EGActivity owner) {
		activity = owner;
	}
	
	@SuppressLint("InlinedApi")
	@Override
	public void run() {
		activity.fullscreenContent.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
			| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	}
}
