package it.unitn.mag.tlc.eyeGaze;

/**
 * Pairs a matrix with a scale factor; the no-argument constructor uses scale 1.
 */
public class ScaledMat {
	private org.opencv.core.Point mat;
	private double scale;

	public ScaledMat(){
		this.mat = new org.opencv.core.Point();
		this.scale = 1f;
	}
	
	public ScaledMat(org.opencv.core.Point mat, double scale) {
		this.mat = mat;
		this.scale = scale;
	}
	
	public double getScale() {
		return this.scale;
	}

}
