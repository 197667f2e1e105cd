/*
 * Stores a point's coordinates at scale 1 so it can be rescaled. The constructor divides the given
 * position by its scale, and scale() multiplies that base back out into scaledX and scaledY.
 */
package com.telsazo.utils;

public class ScalablePoint {

	public static int sequenceA = 0;
	public static int sequenceB = 0;
	
	public float scaledX = 0;
	public float scaledY = 0;

	public float baseX = 0;
	public float baseY = 0;
	
	public ScalablePoint(float x , float y, float scale) {
		baseX = x/scale;
		baseY = y/scale;
		
		scaledX = x;
		scaledY = y;
	}
	
	public void scale(float scale) {
		scaledX = baseX * scale;
		scaledY = baseY * scale;
	}
	
	@Override
	public String toString() {
		return "MSPoint:x["+scaledX+"] y["+scaledY+"]";
	}

	
}
