package it.unitn.mag.tlc.eyeGaze;

/**
 * Pairs a centre point with a scale factor; the no-argument constructor uses scale 1.
 */
public class ScaledMat {
	private org.opencv.core.Point center;
	private double scale;

	public ScaledMat(){
		this.center = new org.opencv.core.Point();
		this.scale = 1f;
	}
	
	public ScaledMat(org.opencv.core.Point center, double scale) {
		this.center = center;
		this.scale = scale;
	}
	
	public double getScale() {
		return this.scale;
	}

}
