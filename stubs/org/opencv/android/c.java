package org.opencv.android;

import org.opencv.core.Mat;

/**
 * Stand-in for OpenCV's Android camera frame, which the desktop package lacks: a() its gray Mat,
 * b() its RGBA Mat.
 */
public interface c {
	Mat a();

	Mat b();
}
