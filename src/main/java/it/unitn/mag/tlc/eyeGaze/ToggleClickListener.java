package it.unitn.mag.tlc.eyeGaze;

import android.view.View;

/**
 * Toggles gaze tracking. gazeTracker.initialize() runs only while the tracker is not yet initialized.
 */
class ToggleClickListener implements View.OnClickListener {

	final EGActivity activity;

	ToggleClickListener(EGActivity owner) {
		activity = owner;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.gazeTracker == null) {
			// Nothing to switch before the camera has started (EGActivity.a(int, int)).
			return;
		}
		if (!activity.gazeOn) {
			// The toggle is enabled
			if (!activity.gazeTracker.initialized) {
				// Initialize it
				activity.gazeTracker.initialize();
			}
			activity.gazeOn = true;
			activity.gazeButton.setColorPressedResId(R.color.blue_semi_transparent_pressed);
			activity.gazeButton.setColorNormalResId(R.color.blue_semi_transparent);
		} else {
			// The toggle is disabled
			activity.gazeOn = false;
			// -2 matches no case in DirectionTextUpdater, so the direction text is cleared.
			activity.gazeState = -2;
			new DirectionTextUpdater(activity).run();
			activity.gazeButton.setColorPressedResId(R.color.white_pressed);
			activity.gazeButton.setColorNormalResId(R.color.white);
		}		
	}
}
