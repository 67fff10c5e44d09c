package it.unitn.mag.tlc.eyeGaze;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

/**
 * The camera view. While it is enabled (enableView()) and its surface exists, it runs the front
 * camera: each NV21 preview frame is copied into frameChain[chainIndex] for the ProcessingLoop
 * thread, which hands it to the listener through deliverFrame. disableView() or the loss of the
 * surface stops it.
 */
public class EGAView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	boolean frameReady;
	boolean stopThread;
	int chainIndex;
	Mat[] frameChain;
	FrameSource[] cameraFrames;

	private org.opencv.android.e listener;
	private boolean enabled;
	private boolean surfaceExists;
	Camera camera;
	Thread thread;
	private Bitmap cacheBitmap;
	private byte[] cachePixels;

	public EGAView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public void setCvCameraViewListener(org.opencv.android.e listener) {
		this.listener = listener;
	}

	/**
	 * Enables the view; the camera runs once the surface exists too.
	 */
	public void enableView() {
		enabled = true;
		checkCurrentState();
	}

	/**
	 * Disables the view and stops the camera.
	 */
	public void disableView() {
		enabled = false;
		checkCurrentState();
	}

	private void checkCurrentState() {
		if (enabled && surfaceExists && camera == null) {
			startCamera();
		} else if (!(enabled && surfaceExists) && camera != null) {
			stopCamera();
		}
	}

	private void startCamera() {
		// EGActivity mirrors each frame, so the front camera is taken where there is one.
		int cameraId = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
			}
		}
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			Log.e("EGAView", "Camera could not be opened", e);
			return;
		}
		Camera.Parameters params = camera.getParameters();
		params.setPreviewFormat(ImageFormat.NV21);
		camera.setParameters(params);
		int width = params.getPreviewSize().width;
		int height = params.getPreviewSize().height;

		frameChain = new Mat[] { new Mat(height + height / 2, width, CvType.CV_8UC1),
				new Mat(height + height / 2, width, CvType.CV_8UC1) };
		cameraFrames = new FrameSource[] { new FrameSource(this, frameChain[0], width, height),
				new FrameSource(this, frameChain[1], width, height) };
		cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		cachePixels = new byte[width * height * 4];
		listener.a(width, height);

		chainIndex = 0;
		frameReady = false;
		stopThread = false;
		thread = new Thread(new ProcessingLoop(this));
		thread.start();

		camera.setPreviewCallback(this);
		try {
			camera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			Log.e("EGAView", "Preview display could not be set", e);
		}
		camera.startPreview();
	}

	private void stopCamera() {
		synchronized (this) {
			stopThread = true;
			notify();
		}
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		thread = null;
		camera.stopPreview();
		camera.setPreviewCallback(null);
		camera.release();
		camera = null;
		for (int i = 0; i < 2; i++) {
			cameraFrames[i].release();
			frameChain[i].release();
		}
		cacheBitmap.recycle();
		listener.k();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		synchronized (this) {
			frameChain[chainIndex].put(0, 0, data);
			frameReady = true;
			notify();
		}
	}

	/**
	 * Hands a frame to the listener and draws the RGBA frame it returns.
	 */
	void deliverFrame(org.opencv.android.c frame) {
		Mat modified = listener.a(frame);
		Canvas canvas = getHolder().lockCanvas();
		if (canvas != null) {
			modified.get(0, 0, cachePixels);
			cacheBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(cachePixels));
			canvas.drawBitmap(cacheBitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceExists = true;
		checkCurrentState();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Nothing
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceExists = false;
		checkCurrentState();
	}
}
