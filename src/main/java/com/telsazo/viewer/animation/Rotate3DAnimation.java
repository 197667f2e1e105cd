/*
 * Rotates a view in perspective about one axis by driving a Camera, moves it along the depth axis
 * at the same time, and writes the result into the transformation's matrix about a given center.
 * initialize creates the camera, so it must run before the first frame is applied.
 */
package com.telsazo.viewer.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3DAnimation extends Animation {
	
	public static final int AXIS_X = 1;
	public static final int AXIS_Y = 2;
	public static final int AXIS_Z = 3;

	private Camera camera;
	private final float fromDegrees;
	private final float toDegrees;
	private float current = 0;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean reverse;
	private final int axis;
	
	public Rotate3DAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, boolean reverse, int axis) {
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		this.reverse = reverse;
		this.axis = axis;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: 0 to 90 degrees at interpolatedTime 0.5 gives 45.
		float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
		current = degrees;
		Camera camera = this.camera;
		Matrix matrix = t.getMatrix();

		camera.save();
		// With reverse the depth offset grows from 0 to depth; otherwise it shrinks from depth to
		// 0.
		if (reverse) {
			camera.translate(0.0f, 0.0f, depth * interpolatedTime);
		} else {
			camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
		}
		if (axis==AXIS_X) {
			camera.rotateX(current);
		} else if (axis==AXIS_Y) {
			camera.rotateY(current);
		} else if (axis==AXIS_Z) {
			// The Z rotation uses the negated angle; an axis value other than the three constants
			// applies no rotation, only the depth offset.
			camera.rotateZ(-current);
		}
		camera.getMatrix(matrix);
		camera.restore();

		// Translating before and after moves the pivot, so the camera matrix acts about (centerX,
		// centerY) instead of the origin.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}
}
