/*
 * Drives a cylinder-shaped carousel preset and the child nodes it switches between.
 * handleActionEvent keeps the action as the layout, shifts it by the node's offsets and fills the
 * CarouselModel page list. handleEvent then builds the CylinderCarousel at the layout's scale and
 * attaches it to the page. raise pushes the pages into the carousel, resets the selection to 0,
 * animates the carousel in and shows only the first child; ItemSelectListener then shows the child
 * that matches each later selection. Both handleEvent and raise read layout and pages, so
 * handleActionEvent must run first. setFlags, dispatchTouch and setScale dereference the carousel
 * without a null check, so they need handleEvent to have run.
 */
package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.action.CarouselModel;

import java.util.ArrayList;

public class CylinderCarouselController extends PresetNode {
    public CylinderCarousel carousel;
    
    public CylinderCarouselController(Context context, String currentTheme) {
        this.context = context;
        this.source = currentTheme;
    }
    
    /**
     * Only acts when the action carries an animation: the carousel is hidden and its animator is
     * handed to the builder along with this node's offsets. With no animation, the visibility is
     * left unchanged.
     */
    public void loadPreview(Action action, AnimationBuilder builder) {
        if(action.getAnimation() != null) {
            carousel.setVisibility(View.INVISIBLE);
            builder.applyAnimations(offsetX, offsetY, carousel.animator, action);
        }
    }
    
    @Override
    public void handleEvent(ScalableLayout page, Action action) {
        // The carousel takes layout.scale, so handleActionEvent must already have set layout; the
        // listener maps each selected position to child visibility.
        carousel = new CylinderCarousel(context, source, layout.scale);
        carousel.setOnItemSelectedListener(new ItemSelectListener(this));
        PageLayoutHelper.layoutPreset(carousel, layout);

        // A locked node still gets a carousel object, which keeps the later calls from
        // dereferencing null, but it is never attached to the page.
        if (!locked) {
            page.addView(carousel);
        }

        // An inactive node is attached but hidden; raise later either animates it in or hides it
        // again.
        if (!active) {
            carousel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleActionEvent(String event, Action action) {
        // The action is kept by reference, so the offsets below are added into the action's own
        // fields.
        layout = action;
        layout.baseX = layout.baseX + offsetX;
        layout.baseY = layout.baseY + offsetY;
        // The current position starts at the shifted base; setFlags, dispatchTouch and setScale
        // all lay out or hit-test from positionX and positionY.
        layout.positionX = layout.baseX;
        layout.positionY = layout.baseY;

        // With no explicit items, paths are generated from path, beginIndex and imageCount. This
        // needs at least one path because the first one is read below.
        if(action.items == null) {
            ArrayList<String> paths = AttributeHelper.buildPathList(layout.path, layout.beginIndex, layout.imageCount);
            ((CarouselModel) layout).pages = new ArrayList<ViewerItem>();

            // Every generated item gets the first image's size, so mixed-size images all share it;
            // an unreadable first image falls back to 1 x 1.
            Size size = ImageUtils.readImageSize(paths.get(0), layout.scale);
            if (size == null) {
                size = new Size(1, 1);
            }

            for (String file : paths) {
                ViewerItem item = new ViewerItem(size.width, size.height, file);
                ((CarouselModel) layout).pages.add(item);
            }
        } else {
            // With explicit items, imageCount is synced to their count and the list is used as the
            // page list directly.
            layout.imageCount = action.items.size();
            ((CarouselModel) layout).pages = action.items;
        }
    }

    @Override
    public void setFlags(boolean visible, boolean animate) {
        // When visible, the animator takes over if it has an animation. Otherwise the carousel is
        // shown only if no view animation is running.
        if(visible) {
            carousel.bringToFront();
            if(carousel.animator.hasEnterAnimation()) {
                carousel.animator.animateIn((int)layout.positionX, (int)layout.positionY, layout.width, layout.height);
            } else if(carousel.getAnimation() == null) {
                carousel.setVisibility(View.VISIBLE);
                if(animate)
                    carousel.startAnimation(fadeIn);
            }
        } else if(carousel.getVisibility() == View.VISIBLE){
            carousel.setVisibility(View.INVISIBLE);
            if(animate)
                carousel.startAnimation(fadeOut);
        }
    }
    
    @Override
    public boolean dispatchTouch(int x, int y) {
        boolean handled = false;
        
        // Children and the base class get the touch first; only when none of them claims it is the
        // carousel's own rectangle checked.
        handled = super.dispatchTouch(x, y);
        if (!handled) {
            // The bounds are strict. With position (100, 50) and size 200 x 100, only x from 101
            // to 299 and y from 51 to 149 count, and only while the carousel is visible.
            handled = carousel.getVisibility() == View.VISIBLE && x > layout.positionX && y > layout.positionY && x < layout.positionX + layout.width && y < layout.positionY + layout.height;
        }
        
        return handled;
    }
    
    @Override
    public void addChild(PresetNode action) {
        // In mode 1, children take this node's base position as their offset, so their coordinates
        // are placed relative to the carousel.
        if(BookBase.mode == 1) {
            action.offsetX = layout.baseX;
            action.offsetY = layout.baseY;
        }
        // Children start inactive and inherit the lock flag and index; raise and the selection
        // listener decide which child is shown.
        action.active = false;
        
        //Lock action
        action.locked = locked;
        action.index = index;
        super.addChild(action);
    }
    
    @Override
    public void hide() {
        super.hide();        
    }
    
    @Override
    public ArrayList collectViews() {
        // The carousel comes first, followed by every view the base class collects; a null result
        // from the base class leaves just the carousel.
        ArrayList<View> targets = new ArrayList<View>();
        targets.add(carousel);
        
        ArrayList<View> children = super.collectViews();
        
        if(children != null) {
            for(View child : children) {
                targets.add(child);
            }
        } else {
            return targets;
        }

        return targets;
    }

    @Override
    public void raise() {
        Log.v("ActionCarouselCylinderController","onSelect Start");
        
        // The steps run in order: pages are loaded, the selection is reset to 0 and the carousel
        // refreshed, and only then do the base raise and the enter animation run.
        carousel.setImageArray(((CarouselModel)layout).pages);        
        
        carousel.setSelection(0);
        carousel.refresh();
        
        super.raise();

        // An active node animates in at its unscaled position and size; an inactive one is hidden.
        if (active) {
            carousel.animator.animateIn(
                (int) layout.positionX,
                (int) layout.positionY,
                layout.width,
                layout.height
            );
        } else {
            carousel.setVisibility(View.INVISIBLE);
        }

        // The first child is shown and all others hidden, which matches selection 0 set above; a
        // null child list is skipped.
        if (this.children != null) {
            for (int i = 0; i < children.size(); i++) {
                if(i == 0)
                    ((PresetNode) this.children.get(i)).setFlags(true, true);
                else
                    ((PresetNode) this.children.get(i)).setFlags(false, true);
            }
        }
    }

    @Override
    public void reloadPages() {
        // This tolerates a carousel that was never built. The carousel is hidden only if an enter
        // animation will reveal it again, and any attached view animation is dropped.
        if(carousel != null) {
            carousel.reset();
            if(carousel.animator.hasEnterAnimation())
                carousel.setVisibility(View.INVISIBLE);
            carousel.setAnimation(null);
        }
        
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
    public void setAnimationScale(float factor) {
        super.setAnimationScale(factor);
        // Animation progress reaches the carousel's animator only after handleEvent has created
        // it.
        if(carousel != null)
            carousel.animator.applyProgress(factor);
    }
    
    @Override
    public void setScale(float ratio) {
        // An unchanged ratio skips the relayout and the base-class call. The carousel is laid out
        // at the unscaled rectangle; for example, position (100, 50) and size 200 x 100 give left
        // 100, top 50, right 300 and bottom 150.
        if (carousel.scale != ratio) {
            carousel.scale = ratio;
            carousel.layout((int)layout.positionX, (int)layout.positionY, (int)(layout.positionX+ layout.width), (int)(layout.positionY + layout.height));
            super.setScale(ratio);
        }
    }
}
