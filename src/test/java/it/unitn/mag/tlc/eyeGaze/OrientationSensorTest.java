/*
 * Tests OrientationSensor. It checks that switching stabilization on registers the sensor for the
 * accelerometer, gyroscope and magnetometer, and that a still gyroscope integrates to zero. It
 * checks that the accelerometer and magnetometer give the framework's own orientation, and that
 * the timed fusion moves the angles towards that tilt. It also checks the blend across the
 * half-turn wrap and the exact gyro time step at large timestamps.
 */
package it.unitn.mag.tlc.eyeGaze;

import static org.junit.Assert.*;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class OrientationSensorTest {

	@Test
	public void sensorEventsAreFusedIntoTheAnglesThatStabilizationReads() throws Exception {
		ShadowSensorManager sensors = StabilizationTest.sensors();
		EGActivity activity = AppHost.launch();
		activity.stabilizationButton.performClick();
		OrientationSensor orientation = (OrientationSensor) sensors.getListeners().get(0);
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD }) {
			assertTrue(sensors.hasListener(orientation, sensors.getSensorList(type).get(0)));
		}
		// A still gyroscope, read first: its orientation stays at zero.
		for (long time = 1; time <= 2; time++) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
					.setValues(new float[3]).setTimestamp(time * 20000000L).build());
		}
		assertArrayEquals(new float[3], orientation.orientation, 0);
		StabilizationTest.tilt(sensors);
		float[] tilt = new float[3];
		float[] rotation = new float[9];
		// The expected tilt is computed by the framework from the same gravity and field vectors
		// that tilt() sends.
		assertTrue(SensorManager.getRotationMatrix(rotation, null, StabilizationTest.GRAVITY, StabilizationTest.FIELD));
		SensorManager.getOrientation(rotation, tilt);
		assertArrayEquals(tilt, orientation.accelMagOrientation, 1e-6f);

		// The fusion starts after a second and moves the angles from the gyroscope's towards the tilt.
		long deadline = System.currentTimeMillis() + 5000;
		// The fusion runs on its own timer in real time, so the test polls for up to 5 s and then
		// waits 100 ms more to let further steps run.
		while (orientation.getAngleZ() == 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		float x = orientation.getAngleX();
		float z = orientation.getAngleZ();
		// The same sign with a smaller magnitude shows that the angles left zero towards the tilt
		// but have not reached it.
		assertTrue(x * tilt[0] > 0 && Math.abs(x) < Math.abs(tilt[0]));
		assertTrue(z * tilt[2] > 0 && Math.abs(z) < Math.abs(tilt[2]));
	}

	@Test
	public void theFilterBlendsAcrossTheHalfTurnWrapInsteadOfJumping() {
		OrientationSensor sensor = new OrientationSensor();
		// gyro below -90 degrees with accel/mag positive, the mirror case, and a plain blend
		sensor.orientation = new float[] { -3.1f, 3.1f, 0.5f };
		sensor.accelMagOrientation = new float[] { 3.1f, -3.1f, 1.0f };
		// The weights are 0.98 for the gyro and 0.02 for accel/mag, as the z case 0.98 * 0.5 +
		// 0.02 * 1.0 = 0.51 shows. For x, -3.1 is below -π/2 while 3.1 is positive, so the gyro
		// angle becomes -3.1 + 2π = 3.1832. The blend is 0.98 * 3.1832 + 0.02 * 3.1 = 3.1815,
		// which is above π, and subtracting 2π gives -3.1017.
		new FusionTask(sensor).run();
		assertEquals(-3.1017, sensor.getAngleX(), 1e-3);
		assertEquals(3.1017, sensor.filteredAngles[1], 1e-3);
		assertEquals(0.51, sensor.getAngleZ(), 1e-3);
		// The fused angles are written back into orientation, so the next gyro step starts from
		// them.
		assertArrayEquals(sensor.filteredAngles, sensor.orientation, 0);
	}

	@Test
	public void theGyroTimeStepStaysExactAfterHoursOfUptime() {
		OrientationSensor sensor = new OrientationSensor();
		// The timestamps are ten hours in nanoseconds, about 3.6e13, where a float's spacing is
		// about 4 ms. The first event gives the starting time and the second makes an exact 20 ms
		// step.
		long tenHours = 36_000_000_000_000L;
		for (long time : new long[] { tenHours, tenHours + 20_000_000L }) {
			sensor.handleGyro(SensorEventBuilder.newBuilder()
					.setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
					.setValues(new float[] { 0, 0, 1 }).setTimestamp(time).build());
		}
		// 1 rad/s about z for 20 ms turns the azimuth by 0.02 rad.
		assertEquals(0.02, Math.abs(sensor.orientation[0]), 1e-5);
	}
}
