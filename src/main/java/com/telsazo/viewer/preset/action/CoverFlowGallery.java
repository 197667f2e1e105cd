/*
 * A Gallery that caps fling speed, pins its own position and size to a PresetItem while zoomed,
 * and on release copies the selected item's background onto a separate target image view. setModel
 * must run before the first layout, since model is read on every pass, and setTargetView must run
 * before the first touch release.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.image.PresetImageView;

public class CoverFlowGallery extends Gallery {
    public float scale = 1f;
    public PresetImageView targetView;
    private PresetItem model;
    public AnimationController touchHelper = new AnimationController(this);

    public CoverFlowGallery(Context context) {
        super(context);
        this.setStaticTransformationsEnabled(true);
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Speeds above 4000 in either direction are capped unevenly: 6000 becomes 4000, while
        // -6000 becomes -3000.
        if (Math.abs(velocityX) > 4000) {
            if (velocityX > 0)
                velocityX = 4000;
            else
                velocityX = -3000;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When zoomed and the given size differs from the model, the view lays itself out again at
        // the model's position and size and skips the normal pass.
        if (scale > 1f) {
            if (r - l != model.width || b - t != model.height) {
                this.layout((int) model.positionX, (int) model.positionY, (int) (model.positionX + model.width), (int) (model.positionY + model.height));
                return;
            }
        }
        Log.e("ActionCarouselCoverFlowView", "ActionCarouselCoverFlowView r = " + r + " mWidth = " + model.width + " b = " + b + " mHeight = " + model.height);
        super.onLayout(changed, l, t, r, b);
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.setAlpha(0.5f);
                this.bringToFront();
                break;
            case MotionEvent.ACTION_UP:
                // Release re-selects the current item, mirrors its background onto the target
                // view, then hides the gallery by making it fully transparent.
                setSelection(this.getSelectedItemPosition());
                targetView.setBackgroundDrawable(getSelectedView().getBackground());
                this.setAlpha(0f);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setModel(PresetItem presetCarouselModel) {
        this.model = presetCarouselModel;
    }

    public void setTargetView(PresetImageView templateView) {
        this.targetView = templateView;
    }
}
