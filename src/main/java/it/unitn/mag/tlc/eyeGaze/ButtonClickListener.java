/*
 * Forwards every click on the view this listener is attached to into the activity's
 * toggleFullscreen().
 */
package it.unitn.mag.tlc.eyeGaze;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
	
	final EGActivity activity;

	ButtonClickListener(EGActivity owner) {
		activity = owner;
	}
	
	@Override
	public void onClick(View v) {
		activity.toggleFullscreen();
	}
}
