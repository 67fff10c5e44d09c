package it.unitn.mag.tlc.eyeGaze;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Keeps the latest angles of the sensor it listens to: angles[0] is read as yaw and angles[2] as
 * pitch.
 */
public class AngleSensor implements SensorEventListener {

	float[] angles = new float[3];

	@Override
	public void onSensorChanged(SensorEvent event) {
		System.arraycopy(event.values, 0, angles, 0, 3);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Nothing
	}

	/**
	 * Stop the listener
	 */
	public void stop() {
		EGActivity.sensorManager.unregisterListener(this);
	}
}
