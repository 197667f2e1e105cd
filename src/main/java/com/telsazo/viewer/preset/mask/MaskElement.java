/*
 * Manages one MaskView, an image drawn only inside circles the user has touched. handleEvent
 * builds the view from the layout that handleActionEvent stores. setFlags, raise and reloadPages
 * then show, animate, reload or release that view as the page changes. addChild passes this node's
 * base position and flags on to nested nodes.
 */
package com.telsazo.viewer.preset.mask;

import android.content.Context;
import android.view.View;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;

import java.util.ArrayList;

public class MaskElement extends PresetNode {
    public MaskView maskView;

    public MaskElement(Context context, String source) {
        this.context = context;
        this.source = source;
    }

	/**
	 * Actions without an animation leave the mask as it is.
	 */
	public void onTap(Action targetAction,AnimationBuilder animation) {
        if(targetAction.getAnimation() != null) {
            maskView.setVisibility(View.INVISIBLE);
            animation.applyAnimations(offsetX, offsetY, maskView.touchHelper, targetAction);
        }
	}

	@Override
	public void handleEvent(ScalableLayout canvas, Action data) {
        maskView = new MaskView(context,layout);
        maskView.setTag(source);
        // Scales the dot diameter by screen density in place before the view gets the model, so
        // the circles in MaskView use pixel sizes.
        layout.dotDiameter *= Size.density;
        maskView.setModel(layout);
        PageLayoutHelper.layoutPreset(maskView, layout);

        // A locked element builds its view but leaves it off the canvas.
        if(!locked) {
            canvas.addView(maskView);
        }
        if(!active) {
            maskView.setVisibility(View.INVISIBLE);
        }
    }

	@Override
	public void handleActionEvent(String event, Action data) {
        this.layout = data;
		layout.positionX = layout.baseX += offsetX;
		layout.positionY = layout.baseY += offsetY;
	}

	@Override
	public void setFlags(boolean active, boolean animate) {
        if(active) {
            maskView.bringToFront();
            // An enter animation takes over showing the view. Without one, the view is shown
            // directly unless another animation is still running, and it fades in only when
            // animate is set.
            if(maskView.touchHelper.hasEnterAnimation()) {
                maskView.touchHelper.animateIn((int)layout.positionX,(int)layout.positionY,layout.width,layout.height);
            } else if(maskView.getAnimation() == null) {
                maskView.setVisibility(View.VISIBLE);
                if(animate) {
                    maskView.startAnimation(fadeIn);
                }
            }
        } else {
            if(maskView.getVisibility() == View.VISIBLE) {
                maskView.setVisibility(View.INVISIBLE);
                if(animate) {
                    maskView.startAnimation(fadeOut);
                }
            }
        }
        super.setFlags(active, animate);
	}

	@Override
	public boolean dispatchTouch(int x,int y) {
        // Bounds are strict, so an edge point misses; with positionX 100 and width 50, only x from
        // 101 to 149 hits.
        return super.dispatchTouch(x, y) || ((maskView.getVisibility() == View.VISIBLE) && (x > layout.positionX) && (y > layout.positionY) && (x < layout.positionX + layout.width) && (y < layout.positionY + layout.height));
	}

	@Override
	public void addChild(PresetNode view) {
        view.offsetX = layout.baseX;
        view.offsetY = layout.baseY;
        view.active = active;
        view.locked = locked;
        view.index = index;
        super.addChild(view);
	}

	@Override
	public void hide() {
        super.hide();
    }

	@Override
	public ArrayList collectViews() {
        ArrayList temp = new ArrayList();
        // The mask view comes first, followed by any views of the children.
        temp.add(maskView);
        ArrayList children = super.collectViews();
        if(children != null) {
            for(Object view:children) {
                temp.add((View)view);
            }
            return temp;
        }
        return temp;
	}

	@Override
	public void raise() {
        // refresh clears the touched circles and starts a fresh bitmap load before the view is
        // animated in or hidden.
        maskView.refresh();
        if(active) {
            maskView.touchHelper.animateIn((int)layout.positionX,(int)layout.positionY,layout.width,layout.height);
        } else {
            maskView.setVisibility(View.INVISIBLE);
        }
		super.raise();
	}

	@Override
	public void reloadPages() {
        maskView.recycleBitmap();
        // Hides the view only when it has an enter animation, as in setFlags, which leaves showing
        // to animateIn in that case; the next line then drops any leftover animation.
        if(maskView.touchHelper.hasEnterAnimation()) {
            maskView.setVisibility(View.INVISIBLE);
        }
        maskView.setAnimation(null);
		super.reloadPages();
	}

	@Override
	public void clearSelection() {
        super.clearSelection();
	}

	@Override
	public void isScrapped() {
        super.isScrapped();
	}

    @Override
    public void setAnimationScale(float progress) {
        super.setAnimationScale(progress);
        // maskView is null until handleEvent runs; the other methods here use it without a check.
        if(maskView != null) {
            maskView.touchHelper.applyProgress(progress);
        }
    }

    @Override
    public void setScale(float scale) {
        // Skips the work when the scale is unchanged, so relayout and the parent call run only on
        // a real change.
        if(maskView.scale != scale) {
            maskView.setScale(scale);
            PageLayoutHelper.layoutPresetScaled(maskView, layout, maskView.scale);
            super.setScale(scale);
        }
    }
}
