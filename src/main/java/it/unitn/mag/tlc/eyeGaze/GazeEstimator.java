package it.unitn.mag.tlc.eyeGaze;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.Objdetect;
import org.opencv.video.Video;

/**
 * Estimates the eye gaze direction from camera frames.
 * The pupil centers are related to control points of each eye, which are found
 * with one or more feature detectors selected by the gaze mode.
 */
public class GazeEstimator {

	private transient Mat leftEyeMat; // Left eye image
	private transient Mat rightEyeMat; //Right eye image
	private transient double leftAngle; //Slope angle of left gaze control line
	private transient double rightAngle; //Slope angle of right gaze control line
	private transient Rect faceRect; //Face region
	private transient Rect[] eyeRects; //Eye regions inside the face region
	private transient Point[] pupilCenters = null; //Pupil center points
	private transient Point[] leftEdgePoints = null; //Corner feature points for left eye
	private transient Point[] rightEdgePoints = null; //Corner feature points for right eye
	private transient Point[] leftLowerPoints = null; //Eyelid points for left eye
	private transient Point[] rightLowerPoints = null; //Eyelid points for right eye
	private transient Point[] leftCornerPoints = null; //Corner region centers for left eye
	private transient Point[] rightCornerPoints = null; //Corner region centers for right eye
	private transient Point[] leftBlobPoints = null; //Adaptive threshold points for left eye
	private transient Point[] rightBlobPoints = null; //Adaptive threshold points for right eye
	private transient Point[] leftPoints = null; //Final control line points for left eye
	private transient Point[] rightPoints = null; //Final control line points for right eye
	private transient Point[] gazePoints = null; //Gaze points for both eyes
	private transient int frameCounter = 0; //Current frames counter
	private transient int leftSearchRadius = 0; //Radius of the neutral area for the left eye
	private transient int rightSearchRadius = 0; //Radius of the neutral area for the right eye
	/**
	 * Static, so every instance and every scan method shares these two cursors. Each loop assigns
	 * them before reading them.
	 */
	private static transient int scanRow; //Row for image traversing
	private static transient int scanCol; //Column for image traversing
	private static final Scalar drawColor = new Scalar(0.0, 255.0, 0.0, 255.0); //Color for drawing gaze lines and pupil centers
	/**
	 * Static, so it is shared by every instance. It is set from scaleFactor at class load and
	 * refreshed in findCenter. With scaleFactor 2 it is 15.
	 */
	private static int minDistance = (int) (30.0 / EGActivity.scaleFactor); // Minimum distance for eye features

	//Whether initialize() has been called
	protected transient boolean initialized = false; 

	
	//****************************
	//             UTILS
	//****************************

	/**
	 * Default contructor.
	 * 
	 */
	public GazeEstimator() {}

	/***
	 * Allocates the variables needed for execution.
	 */
	public void initialize(){
		// estimateGaze writes into eyeRects, pupilCenters and gazePoints, so this must run before
		// the first frame that finds a face.
		leftEyeMat = new Mat();
		rightEyeMat = new Mat();
		faceRect = new Rect();
		eyeRects = new Rect[2];
		pupilCenters = new Point[2];
		gazePoints = new Point[2];

		initialized = true;
	}

	/**
	 * Compute the distance between two Points.
	 * @param p1 : first Point
	 * @param p2 : second Point
	 * @return : the Euclidean distance between the Points
	 */
	private static double distance(Point p1, Point p2) {
		return Math.sqrt(Math.pow((p2.x - p1.x), 2) + Math.pow((p2.y - p1.y), 2));
	}

	/**
	 * Computes the angle between a Point and a canthi line.
	 * @param canthi : the array of Points which represent the canthi points
	 * @param calibPoint : the Point used as reference
	 * @param searchRadius : half side of the neutral area around the canthi midpoint
	 * @return the angle in radians, -1 inside the neutral area, -2 if it cannot be computed
	 */
	private double computeAngle(Point[] canthi, Point calibPoint, int searchRadius) {

		double angle;
		// The neutral area is a square of half side unreliable.getScale() centred on the midpoint
		// of the two control points, and its bounds are inclusive.
		Point circleCenter = new Point((canthi[0].x + canthi[1].x) / 2.0, (canthi[0].y + canthi[1].y) / 2.0);
		ScaledMat unreliable = new ScaledMat(circleCenter, searchRadius);

		//If this point is in the search area
		if ((calibPoint.x <= circleCenter.x + unreliable.getScale() && (calibPoint.x >= circleCenter.x - unreliable.getScale()) && (calibPoint.y <= circleCenter.y + unreliable.getScale()) && (calibPoint.y >= circleCenter.y - unreliable.getScale()))) {
			angle= -1;
		} else {
			if (calibPoint.y == circleCenter.y) {
				//If this point is on the horizontal axis
				if (calibPoint.x > circleCenter.x + unreliable.getScale()) {
					return 0;
				}
				if (calibPoint.x < (circleCenter.x - unreliable.getScale())) {
					return Math.PI;
				}
			}
			if (calibPoint.x == circleCenter.x) {
				//If this point is on the vertical axis
				if (calibPoint.y < circleCenter.y - unreliable.getScale()) {
					return 3 * (Math.PI / 2);
				}
				if (calibPoint.y > circleCenter.y + unreliable.getScale()) {
					return Math.PI / 2;
				}
			}
			//1st quadrant
			if (calibPoint.x > circleCenter.x && calibPoint.y < circleCenter.y) {
				double cateto1 = Math.abs(calibPoint.x - circleCenter.x);
				// Up and to the right of the centre. For dx = 10 and dy = 10 this gives 2π − π/4,
				// about 315°. In image terms 270° points straight up.
				angle= 2 * Math.PI - Math.atan2((circleCenter.y - calibPoint.y), cateto1);
			}
			//2nd quadrant
			else if (calibPoint.x < circleCenter.x && calibPoint.y < circleCenter.y) {
				double cateto1 = Math.abs(circleCenter.x - calibPoint.x);
				angle= Math.PI + Math.atan2((circleCenter.y - calibPoint.y), cateto1);
			}
			//3rd quadrant
			else if (calibPoint.x < circleCenter.x && calibPoint.y > circleCenter.y) {
				double cateto1 = Math.abs(circleCenter.x - calibPoint.x);
				angle= Math.PI - Math.atan2((calibPoint.y - circleCenter.y), cateto1);
			}
			//4th quadrant
			else if (calibPoint.x > circleCenter.x && calibPoint.y > circleCenter.y) {
				double cateto1 = Math.abs(calibPoint.x - circleCenter.x);
				// Down and to the right of the centre, giving angles between 0 and π/2, consistent
				// with the cos/sin mapping used for gazePoints.
				angle= Math.atan2((calibPoint.y - circleCenter.y), cateto1);
			}
			else
				angle= -2;
		}

		// Valid angles point from the control-point midpoint toward calibPoint, in image
		// coordinates with y growing downward. They always lie in [0, 2π), so the negative
		// sentinels -1 and -2 cannot be confused with a real angle.
		return angle;
	}

	/**
	 * Computes the incenter for three Points, or a midpoint when some of them are too close.
	 * @param pt1 : the first Point
	 * @param pt2 : the second Point
	 * @param pt3 : the third Point
	 * @return the incenter Point or the midpoint
	 */
	private static Point findCenter(Point pt1, Point pt2, Point pt3) {
		Point center;

		// Recomputed on each call so it follows the current scaleFactor. With scaleFactor 2 it is
		// 15 pixels.
		minDistance = (int) (30.0 / EGActivity.scaleFactor);

		//If edge points are far enough to guarantee an approximate incenter coordinate
		double pt1_pt2 = distance(pt1, pt2);
		double pt1_pt3 = distance(pt1, pt3);
		double pt2_pt3 = distance(pt2, pt3);

		// A pair closer than minDistance collapses to its own midpoint, tested in the order
		// pt1–pt2, pt1–pt3, pt2–pt3. When pt1 is close to both other points, the incenter is still
		// used.
		if (pt1_pt2 > minDistance) {
			if (pt1_pt3 > minDistance) {
				if (pt2_pt3 > minDistance) {
					center = (new Triangle(pt1, pt2, pt3)).incenter();
				}
				else {
					center = midpoint(pt2, pt3);
				}
			}
			else {
				center = midpoint(pt1, pt3);
			}
		}
		else {
			if (pt1_pt3 > minDistance)
				center = midpoint(pt1, pt2);
			else
				center = (new Triangle(pt1, pt2, pt3)).incenter();
		}

		return center;
	}

	/**
	 * Computes the midpoint between two Points.
	 * @param p1 first Point
	 * @param p2 second Point
	 * @return the midpoint Point
	 */
	private static Point midpoint(Point p1, Point p2) {
		return new Point((p1.x + p2.x) / 2.0, (p1.y + p2.y) / 2.0);
	}

	/**
	 * Resets all variables.
	 */
	public void reset(){
		leftSearchRadius = 0;
		rightSearchRadius = 0;
		leftPoints = null;
		rightPoints = null;
		leftEdgePoints = null;
		rightEdgePoints = null;
		leftBlobPoints = null;
		rightBlobPoints = null;
		leftCornerPoints = null;
		rightCornerPoints = null;
		leftLowerPoints = null;
		rightLowerPoints = null;
	}

	/**
	 * Clamps a Point to be inside the frame
	 * @param frameWidth Number of columns in frame mat
	 * @param frameHeight Number of rows in frame mat
	 * @param point Point to be clamped to the frame
	 */
	protected void clampPoint(int frameWidth, int frameHeight, Point point) {
		// Mutates point in place. Each coordinate ends in [0, size − 1].
		if (point.x > frameWidth - 1)
			point.x = frameWidth - 1;
		if (point.x < 0)
			point.x = 0;
		if (point.y > frameHeight - 1)
			point.y = frameHeight - 1;
		if (point.y < 0)
			point.y = 0;
	}
	
	//****************************
	//         ESTIMATION
	//****************************


	/**
	 * Detects the face and eyes in the current frame and estimates the gaze direction.
	 *
	 * @param frame : current RGB frame
	 * @param mode : feature detection mode, from 0 to 12
	 * @return : 1 to 4 for a detected direction, 0 if both pupils are in the neutral area,
	 *           -1 if an angle could not be computed, -2 if no direction was detected
	 */
	public int estimateGaze(Mat frame, int mode){
		// Every pixel-level step runs on the frame shrunk by scaleFactor. Only drawing and the
		// final gaze points use full-frame coordinates.
		Mat blurred;
		Mat resizedFrame;
		Mat roi;
		int gazeResult = -2;

		resizedFrame = new Mat();
		if(EGActivity.scaleFactor != 1.0) {
			//Resize frame to scaleFactor
			Imgproc.resize(frame, resizedFrame, new Size(frame.width() / EGActivity.scaleFactor, frame.height() / EGActivity.scaleFactor));
		} else {
			frame.copyTo(resizedFrame);
		}

		//Convert to grayscale
		blurred = new Mat();
		Imgproc.cvtColor(resizedFrame, blurred, Imgproc.COLOR_RGB2GRAY, 1);
		resizedFrame.release();

		// Detect face every 3 frames
		if (frameCounter == 2) {
			// frameCounter cycles 2 → 0 → 1 → 2, so detection runs on one frame in three and
			// frameCounter is 0 only on the frame that just detected. Between detections the
			// previous faceRect is reused.
			frameCounter = 0;

			Mat gray = new Mat();
			Imgproc.equalizeHist(blurred, gray);
			faceRect = detectFace(gray);
			gray.release();
		} else {
			frameCounter++;
		}

		// A detection that found no face leaves faceRect null, and every frame until the next
		// detection returns -2.
		if (faceRect != null && faceRect.area() > 0.0) {
			// Narrowing only on the detection frame keeps it from shrinking the reused faceRect
			// again on every frame. With the existing 85% rule, width 200 becomes 170 and x moves
			// right by 15.
			if (frameCounter == 0) {
				//Narrow the face region to 85% of its width, keeping it centered
				int fullWidth = faceRect.width;
				faceRect.width = MathUtils.percentOf(85, fullWidth);
				faceRect.x += (fullWidth - faceRect.width) / 2;
			}

			// Eye rectangles are relative to the face ROI. Both are 30% of the face width wide,
			// and their height is 16% of the face width, not its height. For a 170×200 face the
			// left eye starts near (22, 70) with size about 51×27, and the right eye near x = 98.
			roi = blurred.submat(faceRect);

			//Crop left and right eye image from the face ROI
			eyeRects[0] = new Rect(MathUtils.percentOf(13, faceRect.width), MathUtils.percentOf(35, faceRect.height), MathUtils.percentOf(30, faceRect.width), MathUtils.percentOf(16, faceRect.width));
			eyeRects[1] = new Rect(MathUtils.percentOf(58, faceRect.width), MathUtils.percentOf(35, faceRect.height), MathUtils.percentOf(30, faceRect.width), MathUtils.percentOf(16, faceRect.width));
			
			//Postprocess eye images
			leftEyeMat = cepstrum(roi.submat(eyeRects[0]));
			rightEyeMat = cepstrum(roi.submat(eyeRects[1]));

			//Find pupil centers
			pupilCenters[0] = findPupilCenter(leftEyeMat);
			pupilCenters[1] = findPupilCenter(rightEyeMat);

			if (pupilCenters != null) {
				//Offset pupilCenters relative to entire frame location
				pupilCenters[0] = MathUtils.addPoints(MathUtils.addPoints(pupilCenters[0], eyeRects[0].tl()), faceRect.tl());
				// Detection runs on the frame shrunk by scaleFactor, so coordinates are multiplied
				// back before drawing on the full frame. With scaleFactor 2, a pupil at (100, 60)
				// is drawn at (200, 120).
				pupilCenters[0].x *= EGActivity.scaleFactor;
				pupilCenters[0].y *= EGActivity.scaleFactor;

				pupilCenters[1] = MathUtils.addPoints(MathUtils.addPoints(pupilCenters[1], eyeRects[1].tl()), faceRect.tl());
				pupilCenters[1].x *= EGActivity.scaleFactor;
				pupilCenters[1].y *= EGActivity.scaleFactor;

				//Draw pupil centers
				Imgproc.circle(frame, pupilCenters[0], 0, drawColor, (int) (3.0 * EGActivity.scaleFactor), Imgproc.LINE_8, 0);
				Imgproc.circle(frame, pupilCenters[1], 0, drawColor, (int) (3.0 * EGActivity.scaleFactor), Imgproc.LINE_8, 0);

				//Estimate eye control points using the detectors selected by the mode
				if (mode == 1 || mode == 4 || mode == 7 || mode == 8 || mode == 10 || mode == 11) {
					// Modes 0–3 run one detector each (edge, eyelid, corner centres, blobs), modes
					// 4–9 run pairs and modes 10–12 run triples. Each detector runs only in the
					// modes that later read its result.
					leftLowerPoints = findEyelidPoints(leftEyeMat, true);
					rightLowerPoints = findEyelidPoints(rightEyeMat, false);
					// Both eyes must succeed, otherwise both are nulled so the merge never
					// combines a left result with a missing right one.
					if (leftLowerPoints != null && rightLowerPoints != null) {
						leftLowerPoints[0] = MathUtils.addPoints(MathUtils.addPoints(leftLowerPoints[0], eyeRects[0].tl()), faceRect.tl());
						leftLowerPoints[1] = MathUtils.addPoints(MathUtils.addPoints(leftLowerPoints[1], eyeRects[0].tl()), faceRect.tl());
						rightLowerPoints[0] = MathUtils.addPoints(MathUtils.addPoints(rightLowerPoints[0], eyeRects[1].tl()), faceRect.tl());
						rightLowerPoints[1] = MathUtils.addPoints(MathUtils.addPoints(rightLowerPoints[1], eyeRects[1].tl()), faceRect.tl());
					} else {
						leftLowerPoints = null;
						rightLowerPoints = null;
					}
				}
				if (mode == 0 || mode == 4 || mode == 5 || mode == 6 || mode == 10 || mode == 11 || mode == 12) {
					leftEdgePoints = detectEyeFeatures(leftEyeMat, true);
					rightEdgePoints = detectEyeFeatures(rightEyeMat, false);
					if (leftEdgePoints != null && rightEdgePoints != null) {
						leftEdgePoints[0] = MathUtils.addPoints(MathUtils.addPoints(leftEdgePoints[0], eyeRects[0].tl()), faceRect.tl());
						leftEdgePoints[1] = MathUtils.addPoints(MathUtils.addPoints(leftEdgePoints[1], eyeRects[0].tl()), faceRect.tl());
						rightEdgePoints[0] = MathUtils.addPoints(MathUtils.addPoints(rightEdgePoints[0], eyeRects[1].tl()), faceRect.tl());
						rightEdgePoints[1] = MathUtils.addPoints(MathUtils.addPoints(rightEdgePoints[1], eyeRects[1].tl()), faceRect.tl());
					} else {
						leftEdgePoints = null;
						rightEdgePoints = null;
					}
				}
				if (mode == 2 || mode == 5 || mode == 7 || mode == 9 || mode == 10 || mode == 12) {
					leftCornerPoints = findEyeCenters(leftEyeMat, true);
					rightCornerPoints = findEyeCenters(rightEyeMat, false);
					if (leftCornerPoints != null && rightCornerPoints != null) {
						leftCornerPoints[0] = MathUtils.addPoints(MathUtils.addPoints(leftCornerPoints[0], eyeRects[0].tl()), faceRect.tl());
						leftCornerPoints[1] = MathUtils.addPoints(MathUtils.addPoints(leftCornerPoints[1], eyeRects[0].tl()), faceRect.tl());
						rightCornerPoints[0] = MathUtils.addPoints(MathUtils.addPoints(rightCornerPoints[0], eyeRects[1].tl()), faceRect.tl());
						rightCornerPoints[1] = MathUtils.addPoints(MathUtils.addPoints(rightCornerPoints[1], eyeRects[1].tl()), faceRect.tl());
					} else {
						leftCornerPoints = null;
						rightCornerPoints = null;
					}
				}
				if (mode == 3 || mode == 6 || mode == 8 || mode == 9 || mode == 11 || mode == 12) {
					leftBlobPoints = findBrightEdges(leftEyeMat);
					rightBlobPoints = findBrightEdges(rightEyeMat);
					if (leftBlobPoints != null && rightBlobPoints != null) {
						leftBlobPoints[0] = MathUtils.addPoints(MathUtils.addPoints(leftBlobPoints[0], eyeRects[0].tl()), faceRect.tl());
						leftBlobPoints[1] = MathUtils.addPoints(MathUtils.addPoints(leftBlobPoints[1], eyeRects[0].tl()), faceRect.tl());
						rightBlobPoints[0] = MathUtils.addPoints(MathUtils.addPoints(rightBlobPoints[0], eyeRects[1].tl()), faceRect.tl());
						rightBlobPoints[1] = MathUtils.addPoints(MathUtils.addPoints(rightBlobPoints[1], eyeRects[1].tl()), faceRect.tl());
					} else {
						leftBlobPoints = null;
						rightBlobPoints = null;
					}
				}

				// Read here because the eye mats are set to null just below.
				leftSearchRadius = MathUtils.percentOf(23, leftEyeMat.height());
				rightSearchRadius = MathUtils.percentOf(23, rightEyeMat.height());
				leftEyeMat.release();
				rightEyeMat.release();
				leftEyeMat = null;
				rightEyeMat = null;

				//Combine the detected control points according to the mode
				switch (mode) {
					case 0:
						leftPoints = leftEdgePoints;
						rightPoints = rightEdgePoints;
						break;
					case 1:
						leftPoints = leftLowerPoints;
						rightPoints = rightLowerPoints;
						break;
					case 2:
						leftPoints = leftCornerPoints;
						rightPoints = rightCornerPoints;
						break;
					case 3:
						leftPoints = leftBlobPoints;
						rightPoints = rightBlobPoints;
						break;
					case 4:
						leftPoints = mergeEstimates(leftEdgePoints, leftLowerPoints, null);
						rightPoints = mergeEstimates(rightEdgePoints, rightLowerPoints, null);
						break;
					case 5:
						leftPoints = mergeEstimates(leftEdgePoints, leftCornerPoints, null);
						rightPoints = mergeEstimates(rightEdgePoints, rightCornerPoints, null);
						break;
					case 6:
						leftPoints = mergeEstimates(leftEdgePoints, leftBlobPoints, null);
						rightPoints = mergeEstimates(rightEdgePoints, rightBlobPoints, null);
						break;
					case 7:
						leftPoints = mergeEstimates(leftLowerPoints, leftCornerPoints, null);
						rightPoints = mergeEstimates(rightLowerPoints, rightCornerPoints, null);
						break;
					case 8:
						leftPoints = mergeEstimates(leftLowerPoints, leftBlobPoints, null);
						rightPoints = mergeEstimates(rightLowerPoints, rightBlobPoints, null);
						break;
					case 9:
						leftPoints = mergeEstimates(leftCornerPoints, leftBlobPoints, null);
						rightPoints = mergeEstimates(rightCornerPoints, rightBlobPoints, null);
						break;
					case 10:
						leftPoints = mergeEstimates(leftEdgePoints, leftLowerPoints, leftCornerPoints);
						rightPoints = mergeEstimates(rightEdgePoints, rightLowerPoints, rightCornerPoints);
						break;
					case 11:
						leftPoints = mergeEstimates(leftEdgePoints, leftLowerPoints, leftBlobPoints);
						rightPoints = mergeEstimates(rightEdgePoints, rightLowerPoints, rightBlobPoints);
						break;
					case 12:
						leftPoints = mergeEstimates(leftEdgePoints, leftCornerPoints, leftBlobPoints);
						rightPoints = mergeEstimates(rightEdgePoints, rightCornerPoints, rightBlobPoints);
						break;
					// A mode outside 0–12 runs no detector, leaves leftPoints null and ends in -2.
					default:
						break;
				}

				if (leftPoints != null && rightPoints != null) {
					// For modes 0–3, and merges with a single source, these are the same Point
					// objects the detectors produced, so scaling mutates them. reset() below
					// discards them before the next frame, so no point is ever scaled twice.
					leftPoints[0].x *= EGActivity.scaleFactor;
					leftPoints[0].y *= EGActivity.scaleFactor;
					leftPoints[1].x *= EGActivity.scaleFactor;
					leftPoints[1].y *= EGActivity.scaleFactor;
					rightPoints[0].x *= EGActivity.scaleFactor;
					rightPoints[0].y *= EGActivity.scaleFactor;
					rightPoints[1].x *= EGActivity.scaleFactor;
					rightPoints[1].y *= EGActivity.scaleFactor;


					//Compute line slope angle
					leftAngle = computeAngle(leftPoints, pupilCenters[0], leftSearchRadius);
					rightAngle = computeAngle(rightPoints, pupilCenters[1], rightSearchRadius);

					//Map gaze angle to a point near each pupil
					gazePoints[0] = new Point((pupilCenters[0].x + (40.0 * EGActivity.scaleFactor) * Math.cos(leftAngle)), (pupilCenters[0].y + (40.0 * EGActivity.scaleFactor) * Math.sin(leftAngle)));
					// The gaze line is 40 pixels of the shrunk frame long, for example 80 pixels
					// on the full frame when scaleFactor is 2, and its end is clamped to the
					// frame.
					gazePoints[1] = new Point((pupilCenters[1].x + (40.0 * EGActivity.scaleFactor) * Math.cos(rightAngle)), (pupilCenters[1].y + (40.0 * EGActivity.scaleFactor) * Math.sin(rightAngle)));

					//Clamp points to frame limits
					clampPoint(frame.width(), frame.height(), gazePoints[0]);
					clampPoint(frame.width(), frame.height(), gazePoints[1]);


					//If one angle or the other could not be computed
					if (leftAngle == -2 || rightAngle == -2) {
						// Checked before the neutral case, so a failed angle on either eye wins
						// over a neutral one.
						gazeResult = -1;
					} //If both pupils are in the neutral area, return neutral position
					else if (leftAngle == -1 && rightAngle == -1) {
						gazeResult = 0;
					} //Draw lines and detect the direction
					else {
						Imgproc.line(frame, pupilCenters[0], gazePoints[0], drawColor, (int) EGActivity.scaleFactor);
						Imgproc.line(frame, pupilCenters[1], gazePoints[1], drawColor, (int) EGActivity.scaleFactor);
						// Both eyes must fall in the same bin. 230–310° points up on the image,
						// 50–130° down and 140–220° left. Angles in the 10° gaps, or one eye at -1
						// with the other not, give -2.
						if (leftAngle >= Math.toRadians(230) && leftAngle <= Math.toRadians(310)
								&& rightAngle >= Math.toRadians(230) && rightAngle <= Math.toRadians(310)) {
							gazeResult = 1; //Transition mode 1
						} else if (leftAngle >= Math.toRadians(50) && leftAngle <= Math.toRadians(130)
								&& rightAngle >= Math.toRadians(50) && rightAngle <= Math.toRadians(130)) {
							gazeResult = 3; //Transition mode 3
						} else if (leftAngle >= Math.toRadians(140) && leftAngle <= Math.toRadians(220)
								&& rightAngle >= Math.toRadians(140) && rightAngle <= Math.toRadians(220)) {
							gazeResult = 4; //Transition mode 4
						} else if ((leftAngle >= Math.toRadians(320) || leftAngle >= 0 && leftAngle <= Math.toRadians(40))
								&& (rightAngle >= Math.toRadians(320) || rightAngle >= 0 && rightAngle <= Math.toRadians(40))) {
							gazeResult = 2; //Transition mode 2
						} else {
							gazeResult = -2; //Transition not detected
						}
					}
				} else {
					gazeResult = -2;
				}
				// Clears every detector result, so a later call in another mode sees null instead
				// of points left over from this frame.
				reset();
			}
		}
		blurred.release();
		return gazeResult;
	}

	private Rect detectFace(Mat frame) {
		//Detect the face ROI
		MatOfRect faceCandidates = new MatOfRect();
		EGActivity.faceCascade.detectMultiScale(frame, faceCandidates, 1.5, 4, Objdetect.CASCADE_SCALE_IMAGE, new Size(70.0, 70.0), new Size(frame.rows(), frame.cols()));

		Rect faceRet;
		// No candidates gives null. Otherwise findLargest picks among the candidates.
		if (faceCandidates.empty()) {
			faceCandidates.release();
			faceRet = null;
		}
		else {
			Rect[] faceArray = faceCandidates.toArray();
			faceRet = MathUtils.findLargest(faceArray);
		}
		return faceRet;
	}

	private Point[] detectEyeFeatures(Mat eyeImage, boolean leftEye) {
		Point[] eyePoints = null;
		//Select the eye region, using percentages of the eye image size
		Rect entireEye = new Rect(0, MathUtils.percentOf(20, eyeImage.height()), eyeImage.width() - 1, MathUtils.percentOf(55, eyeImage.height()));

		Rect search1;
		Rect search2;

		if(leftEye){
			search1 = new Rect(MathUtils.percentOf(0, eyeImage.submat(entireEye).width()), MathUtils.percentOf(53, eyeImage.submat(entireEye).height()), MathUtils.percentOf(20, eyeImage.submat(entireEye).width()), MathUtils.percentOf(100, eyeImage.submat(entireEye).height()));
			search2 = new Rect(MathUtils.percentOf(80, eyeImage.submat(entireEye).width()), MathUtils.percentOf(53, eyeImage.submat(entireEye).height()), MathUtils.percentOf(20, eyeImage.submat(entireEye).width()), MathUtils.percentOf(100, eyeImage.submat(entireEye).height()));
		}
		else{
			search2 = new Rect(MathUtils.percentOf(80, eyeImage.submat(entireEye).width()), MathUtils.percentOf(53, eyeImage.submat(entireEye).height()), MathUtils.percentOf(20, eyeImage.submat(entireEye).width()), MathUtils.percentOf(100, eyeImage.submat(entireEye).height()));
			search1 = new Rect(MathUtils.percentOf(0, eyeImage.submat(entireEye).width()), MathUtils.percentOf(53, eyeImage.submat(entireEye).height()), MathUtils.percentOf(20, eyeImage.submat(entireEye).width()), MathUtils.percentOf(100, eyeImage.submat(entireEye).height()));
		}

		//Postprocess matrices
		Mat nasalCorner = new Mat();
		eyeImage.submat(search1).copyTo(nasalCorner);
		Mat temporalCorner = new Mat();
		eyeImage.submat(search2).copyTo(temporalCorner);

		//Detect the strongest corner in each search region
		MatOfPoint cornersNasal = new MatOfPoint();
		MatOfPoint cornersTemporal = new MatOfPoint();
		Imgproc.goodFeaturesToTrack(nasalCorner, cornersNasal, 1, 0.1, 3.0, new Mat(), 3, true, 0.04);
		Imgproc.goodFeaturesToTrack(temporalCorner, cornersTemporal, 1, 0.1, 3.0, new Mat(), 3, true, 0.04);

		nasalCorner.release();
		temporalCorner.release();

		// Returns null unless both regions yield a corner. Index 0 comes from search1 and index 1
		// from search2.
		if (cornersNasal.total() > 0) {
			if (cornersTemporal.total() > 0) {
				Point[] nasalPoints = cornersNasal.toArray();
				Point[] temporalPoints = cornersTemporal.toArray();

				cornersNasal.release();
				cornersTemporal.release();

				//Offset points by their search region
				eyePoints = new Point[]{nasalPoints[0], temporalPoints[0]};
				MathUtils.addPoints(eyePoints[0], search1.tl());
				MathUtils.addPoints(eyePoints[1], search2.tl());
			}
		}
		return eyePoints;
	}

	private Point[] findEyelidPoints(Mat eyeImage, boolean leftEye) {
		Point[] eyePoints = new Point[2];
		//Select the eye region, using fractions of the eye image size
		Rect entireEye = new Rect(0, (int) (1.8 * eyeImage.height() / 9.0), eyeImage.width() - 1, eyeImage.height() * 5 / 9);

		Mat entEye = new Mat();
		eyeImage.submat(entireEye).copyTo(entEye);
		Mat roi0 = new Mat();
		Mat roi1 = new Mat();
		// Integer division applies in width()/3. For a band 60 wide and 24 high, search1 is x 13,
		// width 6, and search2 is x 49, width 8. Both start at y 2 with height 22, so they end on
		// the band's last row.
		Rect search1 = new Rect((int) (entEye.width() / 4.5), entEye.height() / 12, (int) ((entEye.width() / 3) - (entEye.width() / 4.5)), (entEye.height() - entEye.height() / 12));
		Rect search2 = new Rect((int) (2.45 * entEye.width() / 3.0), entEye.height() / 12, (int) ((entEye.width() / 3) - (0.6 * entEye.width() / 3.0)), (entEye.height() - entEye.height() / 12));

		//Postprocess matrices
		entEye.submat(search1).copyTo(roi0);
		entEye.submat(search2).copyTo(roi1);
		Imgproc.equalizeHist(entEye, entEye);
		Imgproc.equalizeHist(roi0, roi0);
		Imgproc.equalizeHist(roi1, roi1);

		Core.MinMaxLocResult minMax = Core.minMaxLoc(entEye);
		entEye.release();

		// The darkness threshold is the band minimum plus an offset. The left eye uses +20 on its
		// first region and +15 on its second, and the right eye swaps them.
		if(leftEye) //Left eye
			Imgproc.threshold(roi0, roi0, minMax.minVal + 20.0, 255.0, Imgproc.THRESH_BINARY);
		else //Right eye
			Imgproc.threshold(roi0, roi0, minMax.minVal + 15.0, 255.0, Imgproc.THRESH_BINARY);

		//Search the first black pixel from the left, bottom to top
		boolean horPoint = false;
		scanCol = 0;
		// Scans columns from the left edge up to, but not including, the middle, and each column
		// from the bottom row up. Row 0 is never tested.
		while (scanCol < roi0.width() / 2 && !horPoint) {
			scanRow = roi0.height() - 1;
			while (scanRow != 0 && !horPoint) {
				if (roi0.get(scanRow, scanCol)[0] == 0.0) {
					horPoint = true;
					eyePoints[0] = new Point(scanCol, scanRow);
				}
				scanRow--;
			}
			scanCol++;
		}

		roi0.release();

		if (!horPoint) //If no horizontal point was found
			eyePoints = null;
		else { //If first horizontal point was found, search for the second

			if(leftEye) //Left eye
				Imgproc.threshold(roi1, roi1, 15.0 + minMax.minVal, 255.0, Imgproc.THRESH_BINARY);
			else //Right eye
				Imgproc.threshold(roi1, roi1, 20.0 + minMax.minVal, 255.0, Imgproc.THRESH_BINARY);

			//Search the first black pixel from the right, bottom to top
			boolean horPoint2 = false;
			scanCol = roi1.width() - 1;
			// Scans from the right edge down to just past the middle. The middle column itself is
			// never tested.
			while (scanCol > roi1.width() / 2 && !horPoint2) {
				scanRow = roi1.height() - 1;
				while (scanRow != 0 && !horPoint2) {
					if (roi1.get(scanRow, scanCol)[0] == 0.0) {
						horPoint2 = true;
						eyePoints[1] = new Point(scanCol, scanRow);
					}
					scanRow--;
				}
				scanCol--;
			}

			roi1.release();

			//If both points were found
			if (!horPoint2)
				eyePoints = null;
			else
			{
				//Offset points by their search region and the eye region
				MathUtils.addPoints(MathUtils.addPoints(eyePoints[0], search1.tl()), entireEye.tl());
				MathUtils.addPoints(MathUtils.addPoints(eyePoints[1], search2.tl()), entireEye.tl());
			}

		}
		return eyePoints;
	}

	/**
	 * Skips null sources. One source returns its own Points unchanged, two give midpoints and
	 * three go through findCenter. Returns null only when all three are null. Each non-null array
	 * needs at least two points, and index 0 and index 1 are merged independently.
	 */
	private static Point[] mergeEstimates(Point[] pointsA, Point[] pointsB, Point[] pointsC) {

		Point[] points = null;
		Point[] estimate = new Point[2];
		boolean success = false;

		if (pointsA != null) {
			if (pointsB != null) {
				if (pointsC != null) {
					estimate[0] = findCenter(pointsA[0], pointsB[0], pointsC[0]);
					success = true;
				} else {
					estimate[0] = midpoint(pointsA[0], pointsB[0]);
					success = true;
				}

			} else if (pointsC != null) {
				estimate[0] = midpoint(pointsA[0], pointsC[0]);
				success = true;

			} else {
				estimate[0] = pointsA[0];
				success = true;
			}

		} else if (pointsB != null) {
			if (pointsC != null) {
				estimate[0] = midpoint(pointsB[0], pointsC[0]);
				success = true;

			} else {
				estimate[0] = pointsB[0];
				success = true;
			}

		} else if (pointsC != null) {
			estimate[0] = pointsC[0];
			success = true;
		}

		// The second pass chooses the same sources as the first, so both points of the result
		// always come from the same combination.
		if (success) {
			success = false;
			if (pointsA != null) {
				if (pointsB != null) {
					if (pointsC != null) {
						estimate[1] = findCenter(pointsA[1], pointsB[1], pointsC[1]);
						success = true;
					} else {
						estimate[1] = midpoint(pointsA[1], pointsB[1]);
						success = true;
					}

				} else if (pointsC != null) {
					estimate[1] = midpoint(pointsA[1], pointsC[1]);
					success = true;

				} else {
					estimate[1] = pointsA[1];
					success = true;
				}

			} else if (pointsB != null) {
				if (pointsC != null) {
					estimate[1] = midpoint(pointsB[1], pointsC[1]);
					success = true;

				} else {
					estimate[1] = pointsB[1];
					success = true;
				}

			} else if (pointsC != null) {
				estimate[1] = pointsC[1];
				success = true;
			}

			if (success)
				points = estimate;
		}

		return points;
	}

	//Perform a 'cepstrum' transform
	private static Mat cepstrum(Mat originalImage) {
		// Both dimensions are forced to even values before the transform, trimming at most one row
		// and one column.
		Mat image = new Mat();
		originalImage.copyTo(image);
		//Make the number of rows and columns even by resizing
		if (image.rows() % 2 != 0)
			Imgproc.resize(image, image, new Size(image.cols(), image.rows() - 1));
		if (image.cols() % 2 != 0)
			Imgproc.resize(image, image, new Size(image.cols() - 1, image.rows()));

		Mat realImage = new Mat(image.size(), CvType.CV_64FC1);
		image.convertTo(realImage, CvType.CV_64FC1);
		image.release();

		Scalar ScaleValueScalar = Core.mean(realImage);
		double ScaleValue = ScaleValueScalar.val[0];
		ScaleValue = Math.log(ScaleValue);

		// This value replaces the spectrum's (0,0) entry below. It is the log of the first
		// component returned by Core.mean, times sqrt(rows() · cols()).
		ScaleValue = ScaleValue * Math.sqrt(realImage.rows() * realImage.cols());

		//Take the natural log of the image, adding one first
		for (int m = 0; m < realImage.rows(); ++m) {
			for (int n = 0; n < realImage.cols(); ++n) {
				// Adding one keeps zero pixels at log(1) = 0 instead of negative infinity.
				realImage.put(m, n, new double[]{Math.log(realImage.get(m, n)[0] + 1.0)});
			}
		}
		Mat spectrum = new Mat();

		Core.dct(realImage, spectrum);
		realImage.release();
		MatOfDouble mean = new MatOfDouble();
		MatOfDouble stdDev = new MatOfDouble();
		Core.meanStdDev(spectrum, mean, stdDev);
		mean.release();

		double radius = stdDev.get(0,0)[0];
		double radiusC = stdDev.get(0,0)[0];
		stdDev.release();

		//Zero a triangular region in the upper-left corner, keeping (0,0)
		for (int m = 1; m < radius; ++m)
			spectrum.put(0, m, new double[] {0.0});
		// Zeroes a triangle whose leg length is the spectrum's first standard deviation. For
		// radius 4: row 0 loses columns 1–3, row 1 columns 0–2, row 2 columns 0–1 and row 3 column
		// 0.
		for (int m = 1; m < radius; ++m) {
			for (int n = 0; n < radiusC - 1; ++n)
				spectrum.put(m, n, new double[]{0.0});
			radiusC--;
		}

		// Written after the zeroing, so (0,0) holds ScaleValue rather than its own transform
		// value.
		spectrum.put(0, 0, new double[]{ScaleValue});

		Mat T = new Mat();
		Core.idct(spectrum, T);
		spectrum.release();
		Core.convertScaleAbs(T, T, 30.0, 0.0);
		return T;
	}

	//****************************
    //         DETECTION
    //****************************


	private static Point[] findBrightEdges(Mat image) {
		Point[] val = new Point[2];
		//Postprocess original eye
		Mat entEye = new Mat();
		image.copyTo(entEye);

		Mat dilateElement = Imgproc.getStructuringElement(Imgproc.MORPH_CROSS, new Size((2 * 1) + 1, (2 * 1) + 1), new Point(1, 1));
		Mat dilateElement2 = Imgproc.getStructuringElement(Imgproc.MORPH_CROSS, new Size(2, 2), new Point(1, 1));

		Imgproc.adaptiveThreshold(entEye, entEye, 255.0, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 5, 0.0);
		Imgproc.erode(entEye, entEye, dilateElement);
		Imgproc.dilate(entEye, entEye, dilateElement);
		//Removes noise
		Imgproc.erode(entEye, entEye, dilateElement2);
		Imgproc.dilate(entEye, entEye, dilateElement2);
		Imgproc.dilate(entEye, entEye, dilateElement2);
		Imgproc.dilate(entEye, entEye, dilateElement2);
		Imgproc.dilate(entEye, entEye, dilateElement2);
		Imgproc.erode(entEye, entEye, dilateElement);
		dilateElement2.release();
		dilateElement.release();

		// Looks for pure white (255) pixels, using the same scan pattern as findEyelidPoints. For
		// width 30, the first scan covers columns 0–14 and the second 29 down to 16, so column 15
		// and row 0 are never tested.
		boolean finished = false;
		//Search from left to right and bottom to top
		for (scanCol = 0; scanCol < entEye.width()/2; ++scanCol) {
			if(!finished){
				for (scanRow = entEye.height() - 1; scanRow != 0; --scanRow) {
					if(!finished){
						double data[] = entEye.get(scanRow, scanCol);
						if (data[0] == 255.0) {
							finished = true;
							val[0] = new Point (scanCol, scanRow);
						}
					}else
						break;
				}
			} else {
				break;
			}
		}

		if(!finished){
			//Did not find first point
			val = null;
			return val;
		}

		// Returns null if either half has no white pixel.
		boolean found = false;
		//Search from right to left and bottom to top
		for (scanCol = entEye.width() - 1; scanCol > entEye.width() / 2; --scanCol) {
			if (!found) {
				for (scanRow = entEye.height() - 1; scanRow != 0; --scanRow) {
					if (!found) {
						double data[] = entEye.get(scanRow, scanCol);
						//White pixel
						if (data[0] == 255.0) {
							found = true;
							val[1] = new Point (scanCol, scanRow);
						}
					}
					else
						break;
				}
			}
			else
				break;
		}
		entEye.release();

		if(!found){
			//Did not find second point
			val = null;
			return val;
		}

		return val;
	}

	/**
	 * Every pixel with a nonzero gradient votes for the centre of curvature of its isophote,
	 * weighted by the strength of its second derivatives. The maximum of the smoothed vote map is
	 * then refined by mean shift. Never returns null.
	 */
	private static Point findPupilCenter(Mat eyeImage) {
		//Pupil center
		Point pupilCenter = new Point();

		// create gradients images
		Mat gray = new Mat();
		eyeImage.copyTo(gray);

		Mat center = Mat.zeros(gray.rows(), gray.cols(), CvType.CV_32FC1);

		//Smooth image for computing its gradients
		Imgproc.GaussianBlur(gray, gray, new Size(3.0, 3.0), 0., 0., Core.BORDER_DEFAULT);

		Mat gx = Mat.zeros(gray.rows(), gray.cols(), CvType.CV_32FC1);
		Mat gy = Mat.zeros(gray.rows(), gray.cols(), CvType.CV_32FC1);
		Mat gxy = Mat.zeros(gray.rows(), gray.cols(), CvType.CV_32FC1);
		Mat gxx = Mat.zeros(gray.rows(), gray.cols(), CvType.CV_32FC1);
		Mat gyy = Mat.zeros(gray.rows(), gray.cols(), CvType.CV_32FC1);

		//Compute first and second derivatives
		Imgproc.Sobel(gray, gx, gx.depth(), 1, 0, 3, 1.0, 0.0);
		Imgproc.Sobel(gray, gy, gy.depth(), 0, 1, 3, 1.0, 0.0);
		Imgproc.Sobel(gray, gxy, gxy.depth(), 1, 1, 3, 1.0, 0.0);
		Imgproc.Sobel(gray, gxx, gxx.depth(), 2, 0, 3, 1.0, 0.0);
		Imgproc.Sobel(gray, gyy, gyy.depth(), 0, 2, 3, 1.0, 0.0);

		//Images to store the magnitude and the normalized displacement
		Mat magnitude = Mat.zeros(gray.rows(), gray.cols(), CvType.CV_32FC1);
		Mat displacement = Mat.zeros(gray.rows(), gray.cols(), CvType.CV_32FC1);

		for (scanRow = 0; scanRow < gray.rows(); ++scanRow) {
			for (scanCol = 0; scanCol < gray.cols(); ++scanCol) {
				int i = scanRow;
				int j = scanCol;
				double Gx = gx.get(i, j)[0];
				double Gy = gy.get(i, j)[0];
				double Gxx = gxx.get(i, j)[0];
				double Gyy = gyy.get(i, j)[0];
				double Gxy = gxy.get(i, j)[0];

				//Squared gradient magnitude
				double Nij = Math.pow(Gx, 2) + Math.pow(Gy, 2);

				double Ee = Math.pow(Gy, 2) * Gxx - 2 * Gx * Gxy * Gy + Math.pow(Gx, 2) * Gyy;

				//Skip pixels where either term is zero
				if(Nij == 0 || Ee == 0) {
					// Skipping zero terms avoids dividing by Nij or Ee below.
					continue;
				}

				//Store the magnitude of the second derivatives
				magnitude.put(i, j, new double[] {Math.abs(Math.sqrt(Math.pow(Gxx, 2) + 2 * Math.pow(Gxy, 2) + Math.pow(Gyy, 2)))});

				//Store normalized displacements
				displacement.put(i, j, new double[] {-(Ee / Math.pow(Nij, 1.5))});

				//Compute the center the pixel votes for
				double newi = i + Math.floor(-Gy * (Nij / Ee));
				// Example: Gx = 2, Gy = 0, Gyy = 1 and the rest 0 give Nij 4, Ee 4 and
				// displacement −0.5. That pixel votes 2 columns to its left with weight 1.
				double newj = Math.floor(-Gx * (Nij / Ee)) + j;

				//Check if center is in image bounds
				boolean inBound = true;
				// Row 0 and column 0 are rejected as targets, in addition to anything past the far
				// edges checked below.
				if(newj <= 0 || newi <= 0) {
					inBound = false;
				}

				//Only pixels with negative displacement vote
				if(displacement.get(i, j)[0] >= 0) {
					// Only pixels with negative displacement vote, which means Ee > 0, because Nij
					// is positive here.
					inBound = false;
				}

				if(newj >= gray.cols() || newi >= gray.rows()) {
					inBound = false;
				}

				//Increment vote matrix
				if (inBound) {
					// Votes accumulate, so many pixels pointing at the same place build a peak.
					double curCount = center.get((int) newi, (int) newj)[0];
					center.put((int) newi, (int) newj, new double[] {curCount + magnitude.get(i, j)[0]});
				}
			}
		}

		gray.release();
		gx.release();
		gy.release();
		gxy.release();
		gxx.release();
		gyy.release();
		magnitude.release();
		displacement.release();


		// run Gaussian blur on the center image
		Imgproc.GaussianBlur(center, center, new Size(17.0, 17.0), 3.0, 3.0, Core.BORDER_CONSTANT);
		Core.MinMaxLocResult minMaxih = Core.minMaxLoc(center);
		Point maxCenter = minMaxih.maxLoc;

		// Take rectangle around pupil center
		Rect regionRect = new Rect((int) maxCenter.x - 5, (int) maxCenter.y - 5, 9, 9);


		// Apply means shift
		Video.meanShift(center, regionRect, new TermCriteria(3, 40, 0.2));
		center.release();


		// Get center from adjusted search window
		pupilCenter.x = regionRect.x + 5;
		// Adding back the 5 subtracted when placing the window gives maxCenter whenever the window
		// did not move.
		pupilCenter.y = regionRect.y + 5;

		return pupilCenter;
	}

	/**
	 * Each corner region is treated like a small pupil image, and the vote peak in it becomes that
	 * corner's centre. Index 0 comes from search1 and index 1 from search2.
	 */
	private static Point[] findEyeCenters(Mat eyeImage, boolean leftEye) {
		Point[] eyeCenters = new Point[2];
		//Select the eye region, using percentages of the eye image size
		Rect entireEye = new Rect(0, MathUtils.percentOf(20, eyeImage.height()), eyeImage.width() - 1, MathUtils.percentOf(55, eyeImage.height()));
		Rect search1;
		Rect search2;

		if(leftEye){
			search1 = new Rect(MathUtils.percentOf(0, eyeImage.submat(entireEye).width()), MathUtils.percentOf(53, eyeImage.submat(entireEye).height()), MathUtils.percentOf(20, eyeImage.submat(entireEye).width()), MathUtils.percentOf(100, eyeImage.submat(entireEye).height()));
			search2 = new Rect(MathUtils.percentOf(80, eyeImage.submat(entireEye).width()), MathUtils.percentOf(53, eyeImage.submat(entireEye).height()), MathUtils.percentOf(20, eyeImage.submat(entireEye).width()), MathUtils.percentOf(100, eyeImage.submat(entireEye).height()));
		}
		else{
			search2 = new Rect(MathUtils.percentOf(80, eyeImage.submat(entireEye).width()), MathUtils.percentOf(53, eyeImage.submat(entireEye).height()), MathUtils.percentOf(20, eyeImage.submat(entireEye).width()), MathUtils.percentOf(100, eyeImage.submat(entireEye).height()));
			search1 = new Rect(MathUtils.percentOf(0, eyeImage.submat(entireEye).width()), MathUtils.percentOf(53, eyeImage.submat(entireEye).height()), MathUtils.percentOf(20, eyeImage.submat(entireEye).width()), MathUtils.percentOf(100, eyeImage.submat(entireEye).height()));
		}

		//Postprocess matrices
		Mat nasalCorner = new Mat();
		Mat temporalCorner = new Mat();
		eyeImage.submat(search1).copyTo(nasalCorner);
		eyeImage.submat(search2).copyTo(temporalCorner);

		//Centers of the corner regions
		eyeCenters[0] = findPupilCenter(nasalCorner);
		eyeCenters[1] = findPupilCenter(temporalCorner);
		nasalCorner.release();
		temporalCorner.release();

		if(eyeCenters[0] != null && eyeCenters[1] != null) {
			//Offset points by their search region
			MathUtils.addPoints(eyeCenters[0], search1.tl());
			MathUtils.addPoints(eyeCenters[1], search2.tl());
		}
		else
			eyeCenters = null;

		return	eyeCenters;
	}

}
