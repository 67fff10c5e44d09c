/*
 * Makes the activity's controlsView visible each time this Runnable runs.
 */
package it.unitn.mag.tlc.eyeGaze;

import android.view.View;

class ShowViewRunnable implements Runnable {
	
	final EGActivity activity;

	ShowViewRunnable(EGActivity owner) {
		activity = owner;
	}
	
	@Override
	public void run() {
		
		activity.controlsView.setVisibility(View.VISIBLE);
	}

}
