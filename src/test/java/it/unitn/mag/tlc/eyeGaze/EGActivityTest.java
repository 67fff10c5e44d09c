package it.unitn.mag.tlc.eyeGaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EGActivityTest {

	@Test
	public void launchInflatesLoadsTheCascadeAsksForTheCameraAndTakesFrames() throws Exception {
		EGActivity activity = AppHost.launch();
		assertSame(EGActivity.cameraView, activity.findViewById(R.id.eyegaze_activity_surface_view));
		assertNotNull(EGActivity.faceCascade);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertTrue(shadowOf(EGActivity.cameraView.camera).isPreviewing());
		AppHost.feed(AppHost.nv21(new Mat(480, 640, org.opencv.core.CvType.CV_8UC3, new Scalar(0, 0, 255))));
		assertArrayEquals(new double[] { 255, 0, 0, 255 }, activity.frame.get(0, 0), 2);
	}
}
