/*
 * Wraps a caller-supplied NV21 camera buffer: a() exposes its top height rows and width columns,
 * and b() converts the whole buffer to a four-channel RGBA Mat that release() frees.
 */
package it.unitn.mag.tlc.eyeGaze;

import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

class FrameSource implements org.opencv.android.c {

	final EGAView		view;

	private Mat			outputFrame;
	private Mat			inputFrame;
	private int			width;
	private int			height;

	public FrameSource(EGAView owner, Mat inputFrame, int width, int height) {
		this.view = owner;
		this.width = width;
		this.height = height;
		this.inputFrame = inputFrame;
		outputFrame = new Mat();
	}

	@Override
	public Mat a() {
		// In an NV21 buffer these first rows are the luminance plane, so this gives a grey view
		// with no conversion.
		return inputFrame.submat(0, this.height, 0, this.width);
	}

	@Override
	public Mat b() {
		// Convert the input frame into the output frame
		Imgproc.cvtColor(inputFrame, outputFrame, Imgproc.COLOR_YUV2RGBA_NV21, 4);

		// The same outputFrame is filled on every call, so a returned Mat is overwritten by the
		// next b().
		return outputFrame;
	}

	/**
	 * Frees only the converted Mat; inputFrame was passed in and is left untouched.
	 */
	public void release() {
		outputFrame.release();
	}
}
