/*
 * Handles the stabilization button as an on/off switch: the stored stabilizationEnabled flag picks
 * whether the stabilizer is started or stopped, and the button colours are switched to match, blue
 * while stabilization is on and white while it is off.
 */
package it.unitn.mag.tlc.eyeGaze;

import android.view.View;

class SecondToggleClickListener implements View.OnClickListener {
	
	final EGActivity activity;

	SecondToggleClickListener(EGActivity owner) {
		activity = owner;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.stabilizer == null) {
			// Nothing to switch before the camera has started (EGActivity.a(int, int)).
			return;
		}
		if (!activity.stabilizationEnabled) {
			// Enable stabilization
			
			if(!activity.stabilizer.active) {
				// init() runs only while active is false, so repeated enables don't rebuild its
				// state; start() runs on every enable.
				activity.stabilizer.init();
			}
			activity.stabilizer.start();
			activity.stabilizationEnabled = true;
			// Pressed and normal colours change together so both button states show the current
			// mode.
			activity.stabilizationButton.setColorPressedResId(R.color.blue_semi_transparent_pressed);
			activity.stabilizationButton.setColorNormalResId(R.color.blue_semi_transparent);
		} else {
			// Disable stabilization
			activity.stabilizer.stop();
			activity.stabilizationEnabled = false;
			activity.stabilizationButton.setColorPressedResId(R.color.white_pressed);
			activity.stabilizationButton.setColorNormalResId(R.color.white);
		}
	}
}
