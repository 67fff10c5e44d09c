package org.opencv.android;

import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android camera-view listener, which the desktop package lacks: a(int, int)
 * when the camera starts, k() when it stops, a(c) for each frame, whose result the view draws.
 */
public interface e {
	void a(int width, int height);

	void k();

	Mat a(c inputFrame);
}
