/*
 * Runs EGActivity under Robolectric with shadowed sensors and checks how the stabilization button
 * changes the camera frames. sensors() registers the three sensor types and tilt() sends them
 * readings; the first test feeds a face image and compares each resulting frame to the plain frame
 * or to its border box, across a button toggle, onPause, onResume and a turn to landscape. The
 * second test calls GazeProcessor.processFrame directly on a frame whose pixels hold their own
 * coordinates, with an AngleSensor set as the static eyeData field, and reads back where the box
 * was taken. borderBox and the second test both take the border as a tenth of the camera view's
 * size.
 */
package it.unitn.mag.tlc.eyeGaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class StabilizationTest {

	/** Adds the three sensors that OrientationSensor registers. */
	static ShadowSensorManager sensors() {
		SensorManager manager = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = shadowOf(manager);
		// Each type is added once, so a registration that needs all three can find them in the
		// shadow manager.
		for (int type : new int[] { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD }) {
			shadow.addSensor(ShadowSensor.newInstance(type));
		}
		return shadow;
	}

	static final float[] GRAVITY = { 3f, 2f, 9f };
	static final float[] FIELD = { 20f, 10f, -40f };

	/** A tilted, turned device: accelerometer and magnetometer events. */
	static void tilt(ShadowSensorManager sensors) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(GRAVITY).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
				.setValues(FIELD).build());
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(GRAVITY).build());
	}

	@Test
	public void theButtonCropsFramesToTheBorderBoxAndTheSensorsShiftIt() throws Exception {
		ShadowSensorManager sensors = sensors();
		EGActivity activity = AppHost.launch();
		EGActivity.showCamera = true;
		byte[] face = AppHost.nv21(Imgcodecs.imread("src/test/data/face.jpg"));
		AppHost.feed(face);
		Mat plain = activity.frame.clone();

		activity.stabilizationButton.performClick();
		// Exactly one listener is expected while stabilization is on; the tests after onPause and
		// the second click expect none.
		assertEquals(1, sensors.getListeners().size());
		tilt(sensors);
		AppHost.feed(face);
		// A delta of 0 demands an exact pixel match, so the frame must equal the resized border
		// box.
		assertEquals(0, Core.norm(borderBox(plain), activity.frame), 0);
		// The clone keeps this frame after the next feed changes activity.frame.
		Mat still = activity.frame.clone();

		// The fusion starts after a second and moves the angles towards the tilt.
		Thread.sleep(1500);
		AppHost.feed(face);
		assertNotEquals(0, Core.norm(still, activity.frame), 0);

		// onPause stops the camera and the sensors, and onResume starts both again.
		activity.onPause();
		assertTrue(sensors.getListeners().isEmpty());
		activity.onResume();
		assertEquals(1, sensors.getListeners().size());
		AppHost.feed(face);
		// After onResume stabilization is still on, so the frame is still expected to differ from
		// the uncropped one.
		assertNotEquals(0, Core.norm(plain, activity.frame), 0);

		activity.stabilizationButton.performClick();
		assertTrue(sensors.getListeners().isEmpty());
		AppHost.feed(face);
		// With stabilization off again, the frame must match the plain frame exactly.
		assertEquals(0, Core.norm(plain, activity.frame), 0);

		// A turned device makes the activity anew, whose wider view gives a wider border.
		RuntimeEnvironment.setQualifiers("land");
		activity = AppHost.launch();
		AppHost.feed(face);
		plain = activity.frame.clone();
		activity.stabilizationButton.performClick();
		AppHost.feed(face);
		assertEquals(0, Core.norm(borderBox(plain), activity.frame), 0);
	}

	/** A frame's box inside the border of the camera view, scaled back to the frame's size. */
	private static Mat borderBox(Mat plain) {
		// For a view 640 wide the border is 64, and the box taken from the 640 by 480 frame is 640
		// - 128 = 512 wide.
		int borderWidth = EGActivity.cameraView.getWidth() / 10;
		int borderHeight = EGActivity.cameraView.getHeight() / 10;
		Mat expected = new Mat();
		Imgproc.resize(plain.submat(new Rect(borderWidth, borderHeight, 640 - 2 * borderWidth, 480 - 2 * borderHeight)),
				expected, plain.size(), 0, 0, Imgproc.INTER_LINEAR);
		return expected;
	}

	@Test
	public void theBoxShiftsWithTheAnglesStaysInsideTheFrameAndFallsBackWhenItWouldLeaveIt() {
		Robolectric.buildActivity(EGActivity.class).setup();
		EGActivity.showCamera = false;
		AngleSensor angles = new AngleSensor();
		// Clearing eyeData before init means the first processFrame call has no angle source.
		ReflectionHelpers.setStaticField(GazeProcessor.class, "eyeData", null);
		GazeProcessor processor = new GazeProcessor();
		processor.init();
		int borderWidth = EGActivity.cameraView.getWidth() / 10;
		int borderHeight = EGActivity.cameraView.getHeight() / 10;
		// Each pixel holds its own x and y, so the top left of the result tells where the box was.
		Mat frame = new Mat(480, 640, CvType.CV_32FC2);
		float[] xy = new float[640 * 480 * 2];
		for (int i = 0; i < 640 * 480; i++) {
			// Pixel i = 641 holds x = 1 and y = 1, so reading (0, 0) after processing gives the
			// source point of the box's top left.
			xy[2 * i] = i % 640;
			xy[2 * i + 1] = i / 640;
		}
		// Each row is copied into angles.angles before the matching topLeft row is checked.
		float[][] steps = { { 0, 0, 0 }, { 10, 0, -20 }, { 40, 0, -20 }, { 440, 0, -20 } };
		double[][] topLeft = { { borderWidth, borderHeight }, { borderWidth + 18.5, borderHeight - 25 },
				{ 64, borderHeight }, { borderWidth, borderHeight } };
		// With no sensor to read, the angles stay still.
		frame.put(0, 0, xy);
		processor.processFrame(frame);
		// A delta of 1 allows the resize to blur the stored coordinates by up to one pixel.
		assertArrayEquals(topLeft[0], frame.get(0, 0), 1);
		ReflectionHelpers.setStaticField(GazeProcessor.class, "eyeData", angles);
		for (int step = 0; step < steps.length; step++) {
			angles.angles = steps[step];
			frame.put(0, 0, xy);
			processor.processFrame(frame);
			assertArrayEquals("step " + step, topLeft[step], frame.get(0, 0), 1);
		}
	}
}
