package it.unitn.mag.tlc.eyeGaze;

import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

public class GazeProcessor {
	/**
	 * Computed for each GazeProcessor, made when the camera starts, from cameraView's size; getWidth()
	 * is 0 before layout. Example: a 640-wide view gives a border of 64.
	 */
	private final int borderWidth = EGActivity.cameraView.getWidth() / 10;
	private final int borderHeight = EGActivity.cameraView.getHeight() / 10;

	/**
	 * Static and shared by every instance. start() replaces orientationSensor.
	 */
	private static AngleSensor eyeData;
	private static OrientationSensor orientationSensor;

	private Mat roi;
	private double pitch, yaw;
	private double prevPitch, prevYaw;
	private double pitchMargin, yawMargin;
	private double yawDelta, pitchDelta;

	private Point topLeft; // region of interest parameters
	private Point bottomRight;

	protected boolean active = false;

	// Control parameters
	protected boolean sensorMode = false;

	public GazeProcessor() {}

	/**
	 * Store the angles from the orientation sensor, converted from radians to degrees
	 */
	private void setAnglesSmoothed(float pitchInput, float yawInput) {
		if (EGActivity.showCamera) {
			yaw = (180 * yawInput / Math.PI);
			pitch = (180 * pitchInput / Math.PI);

		} else {
			prevYaw = yaw;
			prevPitch = pitch;

			yaw = (180 * yawInput / Math.PI);
			pitch = (180 * pitchInput / Math.PI);

			yawDelta = yaw - prevYaw;
			yawMargin = 1.85 * Math.abs(yawDelta);

			pitchDelta = prevPitch - pitch;
			pitchMargin = 1.25 * Math.abs(pitchDelta);
		}
	}

	/**
	 * Store the raw angles without conversion
	 */
	private void setAnglesRaw(float pitchInput, float yawInput) {
		if (EGActivity.showCamera) {
			yaw = yawInput;
			pitch = pitchInput;

		} else {
			prevYaw = yaw;
			prevPitch = pitch;

			yaw = yawInput;
			pitch = pitchInput;

			// Calculate margins for the region of interest
			yawDelta = yaw - prevYaw;
			yawMargin = 1.85 * Math.abs(yawDelta);

			pitchDelta = prevPitch - pitch;
			pitchMargin = 1.25 * Math.abs(pitchDelta);
		}
	}

	public void init() {
		// Variables for the GazeProcessor
		roi = new Mat();
		topLeft = new Point();
		bottomRight = new Point();

		// Initialization has finished
		active = true;
	}

	/**
	 * @param frame the camera frame, replaced by its region of interest
	 */
	public void processFrame(Mat frame) {
		// Parse the data from the sensors and get raw or smoothed data depending on the state of the class
		if (sensorMode) {
			// pitch takes angleZ and yaw takes angleX.
			setAnglesSmoothed(orientationSensor.getAngleZ(),orientationSensor.getAngleX());
		} else if (eyeData != null) {
			// pitch takes angles[2] and yaw takes angles[0].
			setAnglesRaw(eyeData.angles[2],eyeData.angles[0]);
		}

		if (EGActivity.showCamera) {
			topLeft.x = borderWidth;
			topLeft.y = borderHeight;
			bottomRight.x = frame.width() - borderWidth;
			bottomRight.y = frame.height() - borderHeight;

		} else {
			// Check if yawMargin or pitchMargin are different from zero
			if (yawMargin > 0.2 || pitchMargin > 0.2) {
				// Calculate the region of interest in the frame
				if (yawDelta > 0) {
					// The user is rotating to the right
					topLeft.x = borderWidth + yawMargin;
					// Both corners move by the same margin, so the box keeps its size. Example:
					// border 64 and yawMargin 3.7 move the left edge to 67.7.
					bottomRight.x = frame.width() - borderWidth + yawMargin;
				} else { // Otherwise it is rotating to the left
					topLeft.x = borderWidth - yawMargin;
					bottomRight.x = frame.width() - borderWidth - yawMargin;
				}

				// pitchDelta is previous minus current, so positive means pitch decreased.
				if (pitchDelta > 0) {
					// The user is rotating down
					topLeft.y = borderHeight - pitchMargin;
					bottomRight.y = frame.height() - borderHeight - pitchMargin;
				} else { // Otherwise is rotating up
					topLeft.y = borderHeight + pitchMargin;
					bottomRight.y = frame.height() - borderHeight + pitchMargin;
				}

			} else {
				// Crop the camera view with the static bounding box

				topLeft.x = borderWidth;
				topLeft.y = borderHeight;
				bottomRight.x = frame.width() - borderWidth;
				bottomRight.y = frame.height() - borderHeight;
			}

			// Check for errors in dimensions
			if (topLeft.x >= frame.width() || topLeft.y >= frame.height() || bottomRight.x < 0 || bottomRight.y < 0) {

				// The shifted box lies wholly past an edge, so the static box is used instead.
				topLeft.x = borderWidth;
				topLeft.y = borderHeight;
				bottomRight.x = frame.width() - borderWidth;
				bottomRight.y = frame.height() - borderHeight;

			} else {

				// Move the bounding box to avoid going outside the original frame
				if (topLeft.x < 0) {
					// Shifts the whole box back inside, keeping its size, instead of clipping it.
					bottomRight.x -= topLeft.x;
					topLeft.x = 0;
				}
				if (topLeft.y < 0) {
					bottomRight.y -= topLeft.y;
					topLeft.y = 0;
				}
				if (bottomRight.x > frame.width()) {
					topLeft.x -= bottomRight.x - frame.width();
					bottomRight.x = frame.width();
				}
				if (bottomRight.y > frame.height()) {
					topLeft.y -= bottomRight.y - frame.height();
					bottomRight.y = frame.height();
				}
			}
		}

		// Get the region of interest from the frame
		roi = frame.submat(new Rect(topLeft, bottomRight));

		// Process the region of interest in place
		Imgproc.resize(roi, roi, frame.size(), 0.0, 0.0, Imgproc.INTER_LINEAR);

		// Copy region of interest into the frame.
		roi.copyTo(frame);
		roi.release();
		// Drop the reference to the region of interest
		roi = null;
	}

	/**
	 * Switches processFrame to orientation-sensor angles. Each call builds a new
	 * OrientationSensor, which starts its own fusion timer.
	 */
	public void start() {
		if (eyeData != null) {
			eyeData.stop();
		}
		if (orientationSensor != null) {
			orientationSensor.stop();
		}
		orientationSensor = new OrientationSensor();
		orientationSensor.start();
		sensorMode = true;
	}

	/**
	 * Clears active; only init() sets it back to true. sensorMode is left as is.
	 */
	public void stop() {
		active = false;
		if (eyeData != null) {
			eyeData.stop();
		}
		if (orientationSensor != null) {
			orientationSensor.stop();
		}
	}
}
