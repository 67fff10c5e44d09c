/*
 * Runs a consumer loop on the view's monitor: it waits until frameReady or stopThread, flips the
 * two-slot chainIndex under the lock, then delivers the frame that was just filled outside it.
 */
package it.unitn.mag.tlc.eyeGaze;

import android.util.Log;

class ProcessingLoop implements Runnable {

	final EGAView			view;

	ProcessingLoop(EGAView owner) {
		view = owner;
	}

	@Override
	public void run() {
		do {
			boolean hasFrame = false;
			synchronized (view) {
				try {
					while (!view.frameReady && !view.stopThread) {
						view.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (view.frameReady) {
					// Flipping first makes the slot just filled the one at 1 - chainIndex: from 0
					// to 1, cameraFrames[0] is delivered.
					view.chainIndex = 1 - view.chainIndex;
					hasFrame = true;
					view.frameReady = false;
				}
			}
			if (!view.stopThread && hasFrame) {
				if(!view.frameChain[1 - view.chainIndex].empty()){
					view.deliverFrame( view.cameraFrames[1 - view.chainIndex] );
				}
			}
		} while (!view.stopThread);
		Log.d("EGAView", "Finish processing thread");
	}
}
