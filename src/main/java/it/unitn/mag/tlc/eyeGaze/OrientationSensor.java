package it.unitn.mag.tlc.eyeGaze;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.Timer;

/**
 * Fuses gyroscope, accelerometer and magnetometer readings into orientation angles. A FusionTask
 * blends them every 30 ms, and only the angles around X and Z are published.
 */
public class OrientationSensor implements SensorEventListener {

	// Angular speeds from gyro
	private float[] gyroValues = new float[3];

	// Rotation matrix from gyro data
	float[] rotationMatrix = new float[9];

	// Orientation angles from gyro matrix
	float[] orientation = new float[3];
	private float[] accelValues = new float[3]; // current accelerometer values
	private float[] magValues = new float[3]; // current compass values
	float[] accelMagOrientation = new float[3]; // orientation from accelerometer and magnetometer
	float[] filteredAngles = new float[3]; // orientation angles from complementary filter
	private float[] accelMagRotation = new float[9]; // accelerometer and magnetometer based rotation matrix

	// Timestamp from last gyro readings
	private long lastTimestamp;

	private float angleX; // filtered rotation along the X axis
	private float angleZ; // filtered rotation along the Z axis

	private boolean firstReading = true; // Flag for initializing the gyro matrix on the first gyro reading

	private Timer timer = new Timer(); // Timer for FusionTask

	/**
	 * Starts the fusion timer at construction, before start() registers any sensor. Until readings
	 * arrive, FusionTask blends the zero-filled arrays. The identity matrix makes the first
	 * multiply in handleGyro yield initMatrix unchanged.
	 */
	public OrientationSensor() {
		// Initialize gyro orientation
		orientation[0] = 0.0f;
		orientation[1] = 0.0f;
		orientation[2] = 0.0f;

		// Initialize identity rotation matrix
		rotationMatrix[0] = 1.0f;
		rotationMatrix[1] = 0.0f;
		rotationMatrix[2] = 0.0f;
		rotationMatrix[3] = 0.0f;
		rotationMatrix[4] = 1.0f;
		rotationMatrix[5] = 0.0f;
		rotationMatrix[6] = 0.0f;
		rotationMatrix[7] = 0.0f;
		rotationMatrix[8] = 1.0f;

		// Add delay for the fusion task
		int delay = 1000; // delay for 1 sec.
		int period = 30; // repeat every 30 millis
		// The first run comes after 1000 ms, then runs repeat every 30 ms on the Timer's own
		// thread, not on the sensor callback thread.
		timer.scheduleAtFixedRate(new FusionTask(this), delay, period);

	}

	/**
	 * Turns one gyro sample into a rotation quaternion [x, y, z, w], written into
	 * deltaRotationVector. dT2 is half the timestep, because a quaternion uses half the rotation
	 * angle. Example: 1 rad/s over 0.02 s gives thetaOverTwo 0.01 and w ≈ 0.99995.
	 */
	private void integrateGyro(float[] gyroValues, float[] deltaRotationVector, float dT2) {
		// Stays zero when the speed is at or below 1e-9 rad/s, so the vector part is zero and the
		// division by a near-zero magnitude never runs.
		float[] normalizedAxis = new float[3];
		// Calculate the angular speed of the sample
		float omegaMagnitude = (float) Math.sqrt(gyroValues[0] * gyroValues[0] + gyroValues[1]
				* gyroValues[1] + gyroValues[2] * gyroValues[2]);
		// Normalize the rotation vector if it's big enough to get the axis
		if (omegaMagnitude > 1e-09f) {
			normalizedAxis[0] = gyroValues[0] / omegaMagnitude;
			normalizedAxis[1] = gyroValues[1] / omegaMagnitude;
			normalizedAxis[2] = gyroValues[2] / omegaMagnitude;
		}
		// Integrate around this axis with the angular speed by the timestep
		// in order to get a delta rotation from this sample over the timestep
		// We will convert this axis-angle representation of the delta rotation
		// into a quaternion before turning it into the rotation matrix.
		float thetaOverTwo = omegaMagnitude * dT2;
		float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
		float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
		deltaRotationVector[0] = sinThetaOverTwo * normalizedAxis[0];
		deltaRotationVector[1] = sinThetaOverTwo * normalizedAxis[1];
		deltaRotationVector[2] = sinThetaOverTwo * normalizedAxis[2];
		deltaRotationVector[3] = cosThetaOverTwo;

	}

	// Builds a rotation matrix from the orientation angles
	float[] eulerToMatrix(float[] angles) {
		float[] leftMatrix = new float[9];
		float[] rightMatrix = new float[9];
		float[] upMatrix = new float[9];

		// cache some calculations about the profile data
		float cosp = (float) Math.cos(angles[1]);
		float sinp = (float) Math.sin(angles[1]);
		float cosr = (float) Math.cos(angles[2]);
		float sinr = (float) Math.sin(angles[2]);
		float cosy = (float) Math.cos(angles[0]);
		float siny = (float) Math.sin(angles[0]);

		// construct views of orientation profile matrix
		leftMatrix[0] = 1.0f;
		leftMatrix[1] = 0.0f;
		leftMatrix[2] = 0.0f;
		leftMatrix[3] = 0.0f;
		leftMatrix[4] = cosp;
		leftMatrix[5] = sinp;
		leftMatrix[6] = 0.0f;
		leftMatrix[7] = -sinp;
		leftMatrix[8] = cosp;

		rightMatrix[0] = cosr;
		rightMatrix[1] = 0.0f;
		rightMatrix[2] = sinr;
		rightMatrix[3] = 0.0f;
		rightMatrix[4] = 1.0f;
		rightMatrix[5] = 0.0f;
		rightMatrix[6] = -sinr;
		rightMatrix[7] = 0.0f;
		rightMatrix[8] = cosr;

		upMatrix[0] = cosy;
		upMatrix[1] = siny;
		upMatrix[2] = 0.0f;
		upMatrix[3] = -siny;
		upMatrix[4] = cosy;
		upMatrix[5] = 0.0f;
		upMatrix[6] = 0.0f;
		upMatrix[7] = 0.0f;
		upMatrix[8] = 1.0f;

		// now the current orientation matrix is constructed from the column views
		return multiplyMatrices(upMatrix, multiplyMatrices(leftMatrix, rightMatrix));
	}

	/**
	 * Multiplies two 3x3 matrices stored in row-major order
	 **/
	private float[] multiplyMatrices(float[] a, float[] b) {
		float[] product = new float[9];
		product[0] = a[0] * b[0] + a[1] * b[3] + a[2] * b[6];
		product[1] = a[0] * b[1] + a[1] * b[4] + a[2] * b[7];
		product[2] = a[0] * b[2] + a[1] * b[5] + a[2] * b[8];

		product[3] = a[3] * b[0] + a[4] * b[3] + a[5] * b[6];
		product[4] = a[3] * b[1] + a[4] * b[4] + a[5] * b[7];
		product[5] = a[3] * b[2] + a[4] * b[5] + a[5] * b[8];

		product[6] = a[6] * b[0] + a[7] * b[3] + a[8] * b[6];
		product[7] = a[6] * b[1] + a[7] * b[4] + a[8] * b[7];
		product[8] = a[6] * b[2] + a[7] * b[5] + a[8] * b[8];

		return product;
	}

	/**
	 * Store the latest filtered angles around the X and Z axes
	 */
	final void updateAngles() {
		angleX = filteredAngles[0];
		angleZ = filteredAngles[2];
	}

	/**
	 * Start the gyro listener
	 */
	public void start() {
		registerSensors();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// Nothing
	}

	/**
	 * Calculate orientation
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only accelerometer events recompute the accel/mag orientation. Magnetometer samples are
		// stored and take effect on the next accelerometer event.
		switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				System.arraycopy(event.values, 0, accelValues, 0, 3);
				updateAccelMag();
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				System.arraycopy(event.values, 0, magValues, 0, 3);
				break;
			case Sensor.TYPE_GYROSCOPE:
				handleGyro(event);
				break;
		}
	}

	/**
	 * On the first gyro event the gyro matrix is seeded from the accel/mag orientation, so
	 * integration starts from an absolute heading.
	 */
	public void handleGyro(SensorEvent event) {
		float deltaVector[] = new float[4];
		// Use the accel / mag based orientation as an initializer for
		// the gyro matrix

		if (accelMagOrientation != null) {

			if (firstReading) {
				float[] initMatrix = eulerToMatrix(accelMagOrientation);
				SensorManager.getOrientation(initMatrix, new float[3]);
				rotationMatrix = multiplyMatrices(rotationMatrix, initMatrix);
				firstReading = false; // reset flag
			}

			// Process gyro data
			if (lastTimestamp != 0) {
				// Converts nanoseconds to seconds: 20,000,000 ns gives 0.02 s.
				final float dT = (event.timestamp - lastTimestamp) * 0.000000001f;
				System.arraycopy(event.values, 0, gyroValues, 0, 3);
				integrateGyro(gyroValues, deltaVector, dT / 2.0f);
			}
			// Record the last time the gyro data was processed
			lastTimestamp = event.timestamp;
			// Convert rotation vector into rotation matrix
			float[] deltaMatrix = new float[9];
			SensorManager.getRotationMatrixFromVector(deltaMatrix, deltaVector);

			// apply the new rotation interval on the gyroscope based rotation matrix
			rotationMatrix = multiplyMatrices(rotationMatrix, deltaMatrix);

			// get the gyroscope based orientation from the composite rotation matrix
			SensorManager.getOrientation(rotationMatrix, orientation);
		}
	}

	/**
	 * Stop the gyro listener
	 */
	public void stop() {
		// Unregisters all three sensors and cancels the fusion timer; GazeProcessor.start() builds
		// a new OrientationSensor to go on.
		EGActivity.sensorManager.unregisterListener(this);
		timer.cancel();
	}

	/**
	 * Register sensors
	 */
	public void registerSensors() {
		// All three sensors use SENSOR_DELAY_GAME. getDefaultSensor returns null on a device
		// without that sensor type.
		EGActivity.sensorManager.registerListener(this,
			EGActivity.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
			SensorManager.SENSOR_DELAY_GAME);
		EGActivity.sensorManager.registerListener(this,
			EGActivity.sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE),
			SensorManager.SENSOR_DELAY_GAME);
		EGActivity.sensorManager.registerListener(this,
			EGActivity.sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
			SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Calculate the rotation matrix from accelerometer and compass data
	 */
	public void updateAccelMag() {
		// getRotationMatrix returns false, for example in free fall; accelMagOrientation then
		// keeps its previous value. The inclination matrix is not needed, so null is passed.
		if (SensorManager.getRotationMatrix(accelMagRotation, null, accelValues, magValues)) {
			SensorManager.getOrientation(accelMagRotation, accelMagOrientation);
		}
	}

	/**
	 * Get rotation around X axis
	 */
	public float getAngleX() {
		return angleX;
	}

	/**
	 * Get rotation around Z axis
	 */
	public float getAngleZ() {
		return angleZ;
	}
}
