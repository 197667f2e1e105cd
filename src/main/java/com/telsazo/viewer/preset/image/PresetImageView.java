/*
 * Image view that carries its PresetItem model, an animation controller and a zoom scale; above
 * scale 1 it takes its bounds from the scaled model and drops layout requests.
 */
package com.telsazo.viewer.preset.image;

import android.content.Context;
import android.widget.ImageView;

import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.listener.Marker;
import com.telsazo.viewer.preset.PresetItem;

public class PresetImageView extends ImageView {

	public PresetItem model;
	public AnimationController touchHandler = new AnimationController(this);
	public float scale = 1.0f;
	private Marker requestLayoutListener;


	public PresetImageView(Context context) {
		super(context);
	}

	// While zoomed in, the view is laid out at the model's scaled bounds.
	@Override
	public void layout(int l, int t, int r, int b) {
		// At scale 1 or below, or with no model, the requested bounds are used as given.
		if (model == null || scale <= 1.0f)
			super.layout(l, t, r, b);
		else {
			model.scale(scale);
			// Once model.scale has updated the model, requested bounds that already match it pass
			// through, and any others are replaced by the model's bounds.
			if (l == (int)model.positionX && r - l == model.width && t == (int)model.positionY && b - t == model.height)
				super.layout(l, t, r, b);
			else
				super.layout((int)model.positionX, (int)model.positionY, (int)(model.positionX + model.width), (int)(model.positionY + model.height));
		}
	}

	@Override
	public void requestLayout() {

		// Layout requests are ignored while zoomed in.
		if (scale <= 1.0f)
			super.requestLayout();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	public void setModel(PresetItem model) {
		this.model = model;
	}

	public void setOnRequestLayoutListener(Marker listener) {
		this.requestLayoutListener = listener;
	}
}
