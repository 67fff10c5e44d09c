/*
 * Tests EGActivity under Robolectric, mostly through AppHost. It checks the window flags and views
 * after launch, and checks that preview frames come back mirrored and in RGBA. It also checks that
 * the camera stops on pause and follows the permission result. The dialog tests launch several
 * activities within one test, and what each launch shows depends on the choices made in the
 * earlier launches.
 */
package it.unitn.mag.tlc.eyeGaze;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EGActivityTest {

	@Test
	public void launchInflatesLoadsTheCascadeAsksForTheCameraAndTakesFrames() throws Exception {
		EGActivity activity = AppHost.launch();
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		// The screen is kept on and the brightness is forced to full through the window's
		// attributes.
		assertNotEquals(0, attributes.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL, attributes.screenBrightness, 0);
		assertSame(EGActivity.cameraView, activity.findViewById(R.id.eyegaze_activity_surface_view));
		assertEquals(Color.RED, EGActivity.directionText.getCurrentTextColor());
		assertNotNull(EGActivity.faceCascade);
		assertArrayEquals(new String[] { Manifest.permission.CAMERA },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertTrue(shadowOf(EGActivity.cameraView.camera).isPreviewing());
		// Scalar(0, 0, 255) is pure red in BGR order, and the returned frame is RGBA, so red reads
		// back as {255, 0, 0, 255}; a tolerance of 2 absorbs the YUV round trip.
		AppHost.feed(AppHost.nv21(new Mat(480, 640, CvType.CV_8UC3, new Scalar(0, 0, 255))));
		assertArrayEquals(new double[] { 255, 0, 0, 255 }, activity.frame.get(0, 0), 2);
	}

	@Test
	public void previewFramesComeBackMirroredAndTheCameraFollowsPauseAndPermission() throws Exception {
		EGActivity activity = AppHost.launch();
		Mat picture = new Mat(480, 640, CvType.CV_8UC3, new Scalar(0, 0, 0));
		// Columns 0 to 319 are white and the rest black. After mirroring, column 100 reads black
		// and column 540 reads white, which proves the horizontal flip.
		picture.submat(0, 480, 0, 320).setTo(new Scalar(255, 255, 255));
		AppHost.feed(AppHost.nv21(picture));
		assertEquals(0, activity.frame.get(240, 100)[0], 2);
		assertEquals(255, activity.frame.get(240, 540)[0], 2);

		EGAView view = EGActivity.cameraView;
		android.hardware.Camera camera = view.camera;
		// The camera and thread are kept in locals before onPause, because stopping the camera
		// sets both of the view's fields to null.
		Thread thread = view.thread;
		activity.onPause();
		assertFalse(thread.isAlive());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(activity.frame);

		// A denied result leaves the camera closed, and a later grant starts it again on the same
		// view.
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(view.camera);
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(shadowOf(view.camera).isPreviewing());
	}

	/**
	 * Recorded dialogs are reset before each launch, so the list holds only that launch's dialogs,
	 * in the order they were shown.
	 */
	private static List<CharSequence> dialogTitlesOfALaunch() {
		ShadowDialog.reset();
		Robolectric.buildActivity(EGActivity.class).setup();
		List<CharSequence> titles = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			titles.add(shadowOf((AlertDialog) dialog).getTitle());
		}
		return titles;
	}

	@Test
	public void theAboutDialogShowsOnTheFirstRunAndTheRatingPromptUntilNoThanks() {
		// The first launch shows the about dialog, then the rating prompt. Later keeps the prompt
		// for the next launch, where the about dialog no longer appears.
		assertEquals(List.of("Eye Gaze", "Rate this app"), dialogTitlesOfALaunch());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("If you enjoy this app, please take a moment to rate it. Thank you!",
				shadowOf(prompt).getMessage());
		assertEquals("Later", prompt.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
		prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

		assertEquals(List.of("Rate this app"), dialogTitlesOfALaunch());
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No, thanks", prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		// Any work the click posted to the main looper runs before the next launch reads its
		// effect.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(List.of(), dialogTitlesOfALaunch());
	}

	@Test
	public void rateOpensTheStorePageAndEndsThePrompts() {
		EGActivity activity = Robolectric.buildActivity(EGActivity.class).setup().get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Rate", prompt.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The first started activity is the permission request, so it is read off here and the
		// next read returns the store intent.
		shadowOf(activity).getNextStartedActivity(); // the permission request
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The intent views the store page for the app's own package, and after Rate no later
		// launch shows any dialog.
		assertEquals("market://details?id=it.unitn.mag.tlc.eyeGaze", intent.getDataString());
		assertEquals(List.of(), dialogTitlesOfALaunch());
	}
}
