package it.unitn.mag.tlc.eyeGaze;

import java.util.TimerTask;

/**
 * Complementary filter on the timer thread. Each component is about 98% gyro and 2% accel/mag, and
 * the result is fed back into the gyro state.
 */
class FusionTask extends TimerTask {
	final OrientationSensor owner; // Outer class identifier

	FusionTask(OrientationSensor owner) {
		this.owner = owner;
	}

	/**
	 * Complementary filter which fuses gyro and pitch/yaw data
	 */
	@Override
	public void run() {

		// When the pitch/baw is in between 0 and 90deg an atan2 vs
		// atan has the same result. With the gyro, we're getting -90
		// to -180 because the phone is rotating up to 180deg.
		// From -90 to -180, when the value goes below -180 it resets
		// to +180 and goes down to +90

		// Also, when the rotation is more than 180deg, the pitch
		// changes downward so -90 to -180 values are out of our range

		// Threshold in radians for the pitch to be "inverted"
		double pitchTrs = -Math.PI / 2;

		// Compensate pitch unstabilities
		if (owner.orientation[0] < pitchTrs && owner.accelMagOrientation[0] > 0) {
			// Gyro is below -90° and accel/mag is positive, so the two straddle the ±180° wrap.
			// The gyro value is shifted by 2π, blended, then wrapped back. Example: gyro -3.1 with
			// accel/mag 3.1 gives -3.1017, not the jump to -2.976.
			owner.filteredAngles[0] = (float) (0.98f * (owner.orientation[0] + 2 * Math.PI) + 0.01999998f * owner.accelMagOrientation[0]);
			owner.filteredAngles[0] -= owner.filteredAngles[0] > Math.PI ? 2 * Math.PI : 0;
		} else if (owner.accelMagOrientation[0] < pitchTrs && owner.orientation[0] > 0) {
			// Mirror case: accel/mag has wrapped and the gyro has not, so the accel/mag value is
			// shifted instead.
			owner.filteredAngles[0] = (float) (0.98f * owner.orientation[0] + 0.01999998f * (owner.accelMagOrientation[0] + 2 * Math.PI));
			owner.filteredAngles[0] -= owner.filteredAngles[0] > Math.PI ? 2 * Math.PI : 0;
		} else {
			owner.filteredAngles[0] = 0.98f * owner.orientation[0] + 0.01999998f * owner.accelMagOrientation[0];
		}

		// Same wrap handling for index 1, with the same -π/2 threshold.
		if (owner.orientation[1] < pitchTrs && owner.accelMagOrientation[1] > 0) {
			owner.filteredAngles[1] = (float) (0.98f * (owner.orientation[1] + 2 * Math.PI) + 0.01999998f * owner.accelMagOrientation[1]);
			owner.filteredAngles[1] -= owner.filteredAngles[1] > Math.PI ? 2 * Math.PI : 0;
		} else if (owner.accelMagOrientation[1] < pitchTrs && owner.orientation[1] > 0) {
			owner.filteredAngles[1] = (float) (0.98f * owner.orientation[1] + 0.01999998f * (owner.accelMagOrientation[1] + 2 * Math.PI));
			owner.filteredAngles[1] -= owner.filteredAngles[1] > Math.PI ? 2 * Math.PI : 0;
		} else {
			owner.filteredAngles[1] = 0.98f * owner.orientation[1] + 0.01999998f * owner.accelMagOrientation[1];
		}

		// Same wrap handling for index 2.
		if (owner.orientation[2] < pitchTrs && owner.accelMagOrientation[2] > 0) {
			owner.filteredAngles[2] = (float) (0.98f * (owner.orientation[2] + 2 * Math.PI) + 0.01999998f * owner.accelMagOrientation[2]);
			owner.filteredAngles[2] -= owner.filteredAngles[2] > Math.PI ? 2 * Math.PI : 0;
		} else if (owner.accelMagOrientation[2] < pitchTrs && owner.orientation[2] > 0) {
			owner.filteredAngles[2] = (float) (0.98f * owner.orientation[2] + 0.01999998f * (owner.accelMagOrientation[2] + 2 * Math.PI));
			owner.filteredAngles[2] -= owner.filteredAngles[2] > Math.PI ? 2 * Math.PI : 0;
		} else {
			owner.filteredAngles[2] = 0.98f * owner.orientation[2] + 0.01999998f * owner.accelMagOrientation[2];
		}

		// Overwrite gyro matrix and orientation with filtered value
		owner.rotationMatrix = owner.eulerToMatrix(owner.filteredAngles);
		System.arraycopy(owner.filteredAngles, 0, owner.orientation, 0, 3);

		// Update sensor output
		owner.updateAngles();
	}
}
