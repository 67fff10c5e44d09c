package it.unitn.mag.tlc.eyeGaze;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Does the host's part for the tests and the runner: launches EGActivity as a launcher would,
 * grants the camera as Android does after the dialog, creates the camera view's surface, and feeds
 * the camera.
 */
final class AppHost {

	static EGActivity launch() {
		EGActivity activity = Robolectric.buildActivity(EGActivity.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_GRANTED });
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(EGActivity.cameraView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return activity;
	}

	/** One NV21 preview frame of a BGR picture, scaled to the camera's preview size. */
	static byte[] nv21(Mat bgr) {
		Camera.Size size = EGActivity.cameraView.camera.getParameters().getPreviewSize();
		Mat yuv = new Mat();
		Imgproc.resize(bgr, yuv, new Size(size.width, size.height));
		Imgproc.cvtColor(yuv, yuv, Imgproc.COLOR_BGR2YUV_I420);
		byte[] i420 = new byte[(int) yuv.total()];
		yuv.get(0, 0, i420);
		byte[] nv21 = i420.clone();
		int ySize = size.width * size.height;
		int quarter = ySize / 4;
		for (int i = 0; i < quarter; i++) {
			nv21[ySize + 2 * i] = i420[ySize + quarter + i];
			nv21[ySize + 2 * i + 1] = i420[ySize + i];
		}
		return nv21;
	}

	/** Delivers one preview frame and waits until the processing thread and the UI have handled it. */
	static void feed(byte[] nv21) throws InterruptedException {
		EGAView view = EGActivity.cameraView;
		shadowOf(view.camera).invokePreviewCallback(nv21);
		long deadline = System.currentTimeMillis() + 60000;
		while (view.frameReady || view.thread.getState() != Thread.State.WAITING) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("the frame was not processed");
			}
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
