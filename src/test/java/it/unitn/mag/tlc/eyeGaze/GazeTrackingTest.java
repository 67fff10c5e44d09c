/*
 * Tests gaze tracking end to end through AppHost. It switches tracking on by the button and by the
 * options menu, and finds a face in a test picture. A copy of the picture with its irises moved is
 * fed to change the reported direction. It checks that the direction is cleared when tracking
 * stops or no face is found, and that nothing switches before the camera runs. The last test
 * checks Triangle.incenter on worked numbers.
 */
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
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GazeTrackingTest {

	/**
	 * Feeds the same frame several times, and each feed waits until that frame has been processed.
	 */
	private static void feed(byte[] frame, int times) throws InterruptedException {
		for (int i = 0; i < times; i++) {
			AppHost.feed(frame);
		}
	}

	@Test
	public void theGazeButtonTracksTheEyesOfAFaceAndOffBlanksTheDirection() throws Exception {
		EGActivity activity = AppHost.launch();
		activity.gazeButton.performClick();
		// The expected color is the same value that ColorLookupTest reads from the
		// semi-transparent color resource.
		assertEquals(0xB33F51B5, activity.gazeButton.getColorNormal());
		Mat picture = Imgcodecs.imread("src/test/data/face.jpg");
		// The face is searched for on one frame in three, the third one first.
		feed(AppHost.nv21(picture), 3);
		assertEquals("UP", EGActivity.directionText.getText().toString());
		Mat green = new Mat();
		// Counts pixels that are exactly opaque pure green in the RGBA frame; more than 10 shows
		// that marks were drawn on it.
		Core.inRange(activity.frame, new Scalar(0, 255, 0, 255), new Scalar(0, 255, 0, 255), green);
		assertTrue(Core.countNonZero(green) > 10);

		// The next frame keeps that face; in it both irises (10x10 around the pupil centres) are
		// moved right and a little down, as the returned frame shows them.
		Point[] pupils = ReflectionHelpers.getField(activity.gazeTracker, "pupilCenters");
		int[][] shifts = { { 12, 10 }, { 4, 11 } };
		Mat moved = new Mat();
		// The picture is mirrored into the pupils' coordinates, each 10x10 patch is copied to its
		// offset, and the result is mirrored back. For a pupil at (200, 150), the patch at (195,
		// 145) is copied to (207, 155), which the activity's mirroring turns into a move right and
		// down.
		Core.flip(picture, moved, 1);
		for (int eye = 0; eye < 2; eye++) {
			Rect iris = new Rect((int) pupils[eye].x - 5, (int) pupils[eye].y - 5, 10, 10);
			moved.submat(iris).clone().copyTo(moved.submat(new Rect(iris.x + shifts[eye][0], iris.y + shifts[eye][1], 10, 10)));
		}
		Core.flip(moved, moved, 1);
		AppHost.feed(AppHost.nv21(moved));
		assertEquals("RIGHT", EGActivity.directionText.getText().toString());

		activity.gazeButton.performClick();
		// Switching off blanks the direction at once and sets the button's color back to white.
		assertEquals("", EGActivity.directionText.getText().toString());
		assertEquals(Color.WHITE, activity.gazeButton.getColorNormal());
	}

	@Test
	public void aFrameWithNoFaceLeavesTheDirectionBlank() throws Exception {
		EGActivity activity = AppHost.launch();
		activity.gazeButton.performClick();
		feed(AppHost.nv21(Imgcodecs.imread("src/test/data/face.jpg")), 3);
		assertNotEquals("", EGActivity.directionText.getText().toString());
		// A uniform color holds no face, and three frames make the face search run again, so the
		// direction goes blank.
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
		// A camera stopped by onPause and started again by onResume goes on tracking.
		activity.onPause();
		activity.onResume();
		feed(AppHost.nv21(Imgcodecs.imread("src/test/data/face.jpg")), 3);
		assertEquals("UP", EGActivity.directionText.getText().toString());

		// The submenu's second item switches tracking off.
		activity.onOptionsItemSelected(menu.getItem(1).getSubMenu().getItem(1));
		assertFalse(activity.gazeOn);
		assertEquals("OFF", onOff.getText().toString());
		assertEquals(Color.RED, onOff.getCurrentTextColor());
		assertEquals("", EGActivity.directionText.getText().toString());
	}

	@Test
	public void beforeTheCameraHasStartedTheMenuAndTheButtonsSwitchNothing() {
		EGActivity activity = Robolectric.buildActivity(EGActivity.class).setup().get();
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// Before AppHost.launch grants the camera and creates the surface, none of these switch
		// either feature on.
		activity.onOptionsItemSelected(menu.getItem(0).getSubMenu().getItem(0));
		activity.onOptionsItemSelected(menu.getItem(1).getSubMenu().getItem(0));
		activity.gazeButton.performClick();
		activity.stabilizationButton.performClick();
		assertFalse(activity.gazeOn || activity.stabilizationEnabled);
	}

	@Test
	public void theEyeControlPointOfThreeEstimatesIsTheirTrianglesIncenter() {
		// The sides are a = |BC| = 5, b = |CA| = 3 and c = |AB| = 4. The incenter (aA + bB + cC) /
		// 12 is (132 / 12, 252 / 12) = (11, 21).
		Point center = new Triangle(new Point(10, 20), new Point(14, 20), new Point(10, 23)).incenter();
		assertEquals(11, center.x, 1e-9);
		assertEquals(21, center.y, 1e-9);
	}
}
