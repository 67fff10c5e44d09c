package it.unitn.mag.tlc.eyeGaze;

import org.opencv.core.Point;
import org.opencv.core.Rect;

public class MathUtils {

	/**
	 * Calculates the given percentage of an integer
	 *
	 * @param percentVal
	 *            The percent
	 * @param ofWhat
	 *            The integer
	 * @return percentVal percent of ofWhat
	 */
	public static int percentOf(int percentVal, int ofWhat) {
		// Truncates toward zero: percentOf(33, 10) is 3, and percentOf(-33, 10) is -3.
		return (int) ((percentVal / 100.0) * ofWhat);
	}

    /**
     * Adds two points and returns the reference to the first point
     * @param p the point that receives the sum
     * @param q the point to add
     * @return p = p + q
     */
    public static Point addPoints(Point p, Point q) {
        // Mutates p in place; q is left unchanged.
        p.x += q.x;
        p.y += q.y;

        return p;
    }

	/**
	 * Returns the largest rectangle from an array
	 *
	 * @param rectangles The array of Rects to search through
	 * @return the largest Rect based on area
	 */
    public static Rect findLargest(Rect[] rectangles) {
		// An empty array throws ArrayIndexOutOfBoundsException. The comparison is strict, so on
		// equal areas the earlier rectangle wins.
		Rect largestRect = rectangles[0];
        for (Rect rectangle : rectangles) {
			largestRect = rectangle.area() > largestRect.area() ? rectangle : largestRect;
		}

		return largestRect;
	}

}
