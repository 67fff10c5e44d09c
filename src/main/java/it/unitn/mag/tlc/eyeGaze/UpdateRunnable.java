/*
 * Hides the activity's controls through hideControls() each time it runs.
 */
package it.unitn.mag.tlc.eyeGaze;

class UpdateRunnable implements Runnable {
	
	final EGActivity activity;

	UpdateRunnable(EGActivity owner) {
		activity = owner;
	}
	
	@Override
	public void run() {
		activity.hideControls();
	}
}
