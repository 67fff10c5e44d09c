/*
 * On every touch, re-arms the activity's delayed hiding of the controls at 3000.
 */
package it.unitn.mag.tlc.eyeGaze;

import android.view.MotionEvent;
import android.view.View;

class TouchTimeoutListener implements View.OnTouchListener {
	
	final EGActivity activity;

	TouchTimeoutListener(EGActivity owner) {
		activity = owner;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.scheduleHideControls(3000);
		// Returning false leaves the touch unconsumed, so the view still handles it.
		return false;
	}

}
