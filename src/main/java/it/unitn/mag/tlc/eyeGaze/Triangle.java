/*
 * Holds a triangle as three OpenCV Point references and recomputes its geometry on every call:
 * sides by Euclidean distance, angles by the law of cosines, area by the shoelace formula, plus
 * the incenter and a weighted point. Nothing is cached, so moving a shared vertex changes every
 * later result.
 */
package it.unitn.mag.tlc.eyeGaze;

import org.opencv.core.Point;

public class Triangle {

    private Point vertexA, vertexB, vertexC;

    /**
     * All three vertices start at the origin, a zero-area triangle.
     */
    public Triangle() {
        vertexA = new Point();
        vertexB = new Point();
        vertexC = new Point();
    }

    /**
     * Stores the given references, not copies, which equals() relies on.
     */
    public Triangle(Point vertexA, Point vertexB, Point vertexC) {
        this.vertexA = vertexA;
        this.vertexB = vertexB;
        this.vertexC = vertexC;
    }

    private double distance(Point p1, Point p2) {
        return Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
    }

    public Point getVertexA() {
        return vertexA;
    }

    /**
     * rIn is the inradius, 2·area / perimeter, and rActual uses the weighted perimeter. With equal
     * angles the result is (0, 0): with the cosine of each, 0.5, as its weight,
     * rActual is 2·rIn. A zero-area triangle leaves angleC() NaN.
     */
    public Point weightedPoint(double weightA, double weightB, double weightC) {

        double area = area();

        double a = sideBC();
        double b = sideAC();
        double c = sideAB();

        double rIn = 2*area / (a + b + c);
        double rActual = 2*area / ((weightA * a) + (weightB * b) + (weightC * c));

        // With all weights 1, rActual equals rIn, so both terms vanish and the point is (0, 0); a
        // collinear triangle makes sin(angleC()) zero.
        double x = (rActual * weightB - rIn) + ((rActual * weightA - rIn) * Math.cos(angleC()));
        x = x / Math.sin(angleC());

        double y = rActual * weightA - rIn;

        return new Point(x, y);

    }

    public Point getVertexB() {
        return vertexB;
    }

    public Point getVertexC() {
        return vertexC;
    }

    public double sideBC() {
        return distance(vertexB, vertexC);
    }

    public double sideAC() {
        return distance(vertexA, vertexC);
    }

    public double sideAB() {
        return distance(vertexA, vertexB);
    }

    /**
     * Equal vertices give a zero side and NaN.
     */
    public double angleA() {
        double bc = sideBC();
        double ac = sideAC();
        double ab = sideAB();

        return Math.acos(((ac * ac + ab * ab) - bc * bc) / (2.0 * ac * ab));
    }

    public double angleB() {
        double bc = sideBC();
        double ac = sideAC();
        double ab = sideAB();

        return Math.acos(((bc * bc + ab * ab) - ac * ac) / (2.0 * bc * ab));
    }

    public double angleC() {
        double bc = sideBC();
        double ac = sideAC();
        double ab = sideAB();

        return Math.acos(((bc * bc + ac * ac) - ab * ab) / (2.0 * bc * ac));
    }

    /**
     * Shoelace formula: A(0,0), B(4,0), C(0,3) gives 0.5 * (4 * 3) = 6, positive for this
     * counter-clockwise order.
     */
    double signedArea() {
        return 0.5 * (vertexA.x * (vertexB.y - vertexC.y) +
                vertexB.x * (vertexC.y - vertexA.y) +
                vertexC.x * (vertexA.y - vertexB.y));
    }

    public double area() {
        return Math.abs(signedArea());
    }

    /**
     * The vertices weighted by the lengths of their opposite sides.
     */
    public Point incenter() {
        // For A(0,0), B(4,0), C(0,3): a=5, b=3, c=4, perimeter 12, giving (12/12, 12/12) = (1, 1).
        double a = sideBC();
        double b = sideAC();
        double c = sideAB();
        double perimeter = a + b + c;

        return new Point((a * vertexA.x + b * vertexB.x + c * vertexC.x) / perimeter,
                (a * vertexA.y + b * vertexB.y + c * vertexC.y) / perimeter);
    }

    @Override
    public boolean equals(Object obj) {
        // Compares vertex references, not coordinates. A non-Triangle argument, or null, gives
        // false.
        if (!(obj instanceof Triangle)) {
            return false;
        }
        Triangle tri = (Triangle)obj;

        return tri.getVertexA() == vertexA &&
                tri.getVertexB() == vertexB &&
                tri.getVertexC() == vertexC;
    }

    @Override
    public String toString() {
        return "[" + vertexA + ",\n " + vertexB + ",\n " + vertexC + "]";
    }
}
