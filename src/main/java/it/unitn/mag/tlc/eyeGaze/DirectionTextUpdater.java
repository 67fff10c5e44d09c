/*
 * Turns the activity's gazeState code into a direction label on the shared static directionText: 0
 * is straight, 1 to 4 run clockwise from up, and -1 is an error.
 */
package it.unitn.mag.tlc.eyeGaze;

class DirectionTextUpdater implements Runnable {
	
	final EGActivity activity;

	DirectionTextUpdater(EGActivity owner) {
		activity = owner;
	}
	
	@Override
	public void run() {
		switch (activity.gazeState) {
			case -1:
				EGActivity.directionText.setText("ERROR");
				break;
			case 1:
				EGActivity.directionText.setText("UP");
				break;
			case 2:
				EGActivity.directionText.setText("RIGHT");
				break;
			case 3:
				EGActivity.directionText.setText("DOWN");
				break;
			case 4:
				EGActivity.directionText.setText("LEFT");
				break;
			case 0:
				EGActivity.directionText.setText("STRAIGHT");
				break;
			// Any other code, such as -2, clears the label instead of showing stale text.
			default:
				EGActivity.directionText.setText("");
				break;
		}
	}

}
