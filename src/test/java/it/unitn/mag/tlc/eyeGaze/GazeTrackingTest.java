package it.unitn.mag.tlc.eyeGaze;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class GazeTrackingTest {

	private static void feed(byte[] frame, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			AppHost.feed(frame);
		}
	}

	@Test
	public void theGazeButtonTracksTheEyesOfAFaceAndOffBlanksTheDirection() throws Exception {
		EGActivity activity = AppHost.launch();
		activity.gazeButton.performClick();
		assertEquals(0xB33F51B5, activity.gazeButton.getColorNormal());
		byte[] face = AppHost.nv21(Imgcodecs.imread("src/test/data/face.jpg"));
		// The face is searched for on one frame in three, the third one first.
		feed(face, 3);
		assertEquals("UP", EGActivity.directionText.getText().toString());
		Mat green = new Mat();
		Core.inRange(activity.frame, new Scalar(0, 255, 0, 255), new Scalar(0, 255, 0, 255), green);
		assertTrue(Core.countNonZero(green) > 10);

		activity.gazeButton.performClick();
		assertEquals("", EGActivity.directionText.getText().toString());
		assertEquals(Color.WHITE, activity.gazeButton.getColorNormal());
	}

	@Test
	public void aFrameWithNoFaceLeavesTheDirectionBlank() throws Exception {
		EGActivity activity = AppHost.launch();
		activity.gazeButton.performClick();
		feed(AppHost.nv21(Imgcodecs.imread("src/test/data/face.jpg")), 3);
		assertNotEquals("", EGActivity.directionText.getText().toString());
		feed(AppHost.nv21(new Mat(480, 640, CvType.CV_8UC3, new Scalar(90, 120, 150))), 3);
		assertEquals("", EGActivity.directionText.getText().toString());
	}

	@Test
	public void theMenuSwitchesGazeTrackingAndShowsOnOrOff() throws Exception {
		EGActivity activity = AppHost.launch();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		TextView onOff = activity.findViewById(R.id.onoffEyeGaze_text);
		activity.onOptionsItemSelected(menu.getItem(1).getSubMenu().getItem(0));
		assertTrue(activity.gazeOn);
		assertEquals("ON", onOff.getText().toString());
		assertEquals(Color.GREEN, onOff.getCurrentTextColor());
		feed(AppHost.nv21(Imgcodecs.imread("src/test/data/face.jpg")), 3);
		assertEquals("UP", EGActivity.directionText.getText().toString());

		activity.onOptionsItemSelected(menu.getItem(1).getSubMenu().getItem(1));
		assertFalse(activity.gazeOn);
		assertEquals("OFF", onOff.getText().toString());
		assertEquals(Color.RED, onOff.getCurrentTextColor());
		assertEquals("", EGActivity.directionText.getText().toString());
	}
}
