/*
 * Animates only a view's alpha, interpolating linearly between two values, and reports that
 * neither the bounds nor the transformation matrix change.
 */
package com.telsazo.viewer.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class FadeAnimation extends Animation {
	private float from, to;

	public FadeAnimation(float fromAlpha, float toAlpha) {
		from = fromAlpha;
		to = toAlpha;
	}

	@Override
	public boolean willChangeBounds() {
		return false;
	}

	@Override
	public boolean willChangeTransformationMatrix() {
		return false;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Example: from 1.0 to 0.0 at interpolatedTime 0.25 gives alpha 0.75.
		float alpha = from + (to - from) * interpolatedTime;
		t.setAlpha(alpha);
	}
}
