/*
 * An EditText that keeps a scale factor and a layout model. Above scale 1 it ignores layout
 * requests and lays itself out from the model's scaled rectangle instead of the bounds it is
 * given. A back-key press is reported to a listener before the input method handles it.
 */
package com.telsazo.viewer.preset.textedit;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.preset.PresetItem;

public class EditTextView extends EditText {

	public float scaleFactor = 1f;
	public PresetItem model;
    public AnimationController animationHelper = new AnimationController(this);
	private ShowTextEditController listener;

	public EditTextView(Context context) {
		super(context);
		setGravity(Gravity.LEFT);
	}

    /**
     * Above scale 1 requests are dropped, so layout comes only from explicit layout calls.
     */
    @Override
    public void requestLayout(){
        if (scaleFactor <= 1)
            super.requestLayout();
    }
	
	public void setModel(PresetItem model) {
		this.model = model;
	}		

	@Override
	public void layout(int l, int t, int r, int b) {
		if (model != null && scaleFactor > 1f) {
			model.scale(scaleFactor);
			// After the model is scaled, its rectangle replaces the given bounds whenever any edge
			// or size differs.
			if (l != (int)model.positionX || (r - l) != model.width || t != (int)model.positionY || (b - t) != model.height)
				super.layout((int)model.positionX, (int)model.positionY, (int)(model.positionX + model.width), (int)(model.positionY + model.height));
			else 
				super.layout(l, t, r, b);
		} else
			super.layout(l, t, r, b);
	}

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-down of the back key hides the controller; the event still passes on to the
        // default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && listener != null) {
            listener.onVisibilityChange(View.INVISIBLE);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnShowTextEditController(ShowTextEditController listener) {
        this.listener = listener;
    }
    @Override
    public void setVisibility(int vis) {
        super.setVisibility(vis);
    }

}
