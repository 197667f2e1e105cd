/*
 * Shows the pages in a CoverFlowView gallery and switches child nodes to match its selection.
 * handleActionEvent stores the shifted layout and builds the page list. handleEvent creates the
 * gallery and one InterceptingLayout per page, keyed by page index in itemViews, and creates the
 * GalleryAdapter that returns those views. raise loads each page's image, fills the adapter when
 * it is missing or empty, posts CenterSelectRunnable to select the middle item, and shows only the
 * first child. SelectionListener then keeps the children and the indicator in step with the
 * selection. Calls must run in the order handleActionEvent, handleEvent, raise.
 */
package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Gallery;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.InterceptingLayout;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.action.CarouselModel;
import com.telsazo.viewer.preset.action.PageControlView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class GalleryCarouselController extends PresetNode {
    /**
     * Created empty in handleEvent, filled in raise and emptied by reloadPages.
     */
    public ArrayAdapter adapter;
    public CoverFlowView gallery;

    /**
     * Maps each Integer page index to its InterceptingLayout; GalleryAdapter, raise and setScale
     * read it by index.
     */
    HashMap itemViews = new HashMap();
    /**
     * Stays null unless assigned; SelectionListener skips it when null.
     */
    protected PageControlView indicator = null;

    public GalleryCarouselController(Context context, String currentTheme) {
        this.context = context;
        source = currentTheme;
    }

    /**
     * Only when the action has an animation: the gallery is hidden and its helper is handed to the
     * builder with this node's offsets.
     */
    public void loadPreview(Action action, AnimationBuilder builder) {
        if (action.getAnimation() != null) {
            gallery.setVisibility(View.INVISIBLE);
            builder.applyAnimations(offsetX, offsetY, gallery.helper, action);
        }
    }

    @Override
    public void handleEvent(ScalableLayout page, Action action) {
        gallery = new CoverFlowView(context);
        gallery.setModel(layout);
        gallery.setOnItemSelectedListener(new SelectionListener(this));
        // Fading edges are off and the spacing starts at 0; raise later sets a negative spacing.
        gallery.setVerticalFadingEdgeEnabled(false);
        gallery.setHorizontalFadingEdgeEnabled(false);
        gallery.setFadingEdgeLength(0);
        gallery.setSpacing(0);
        gallery.setOnItemClickListener(new ItemClickListener(this));
        // One placeholder view is built per page. Its size comes from the item's index field as
        // width and its zOrder field as height; for example, 300 and 200 give a 300 x 200 view.
        // The SizedDrawable background marks the view as not yet loaded for GalleryAdapter.
        for (int i = 0; i < ((CarouselModel) layout).pages.size(); i++) {
            ViewerItem item = (ViewerItem) ((CarouselModel) layout).pages.get(i);

            InterceptingLayout page2 = new InterceptingLayout(context);

            page2.setBackgroundDrawable(new SizedDrawable(item.index, item.zOrder));

            Gallery.LayoutParams params = new Gallery.LayoutParams(item.index, item.zOrder);
            params.width = item.index;
            params.height = item.zOrder;
            page2.setLayoutParams(params);
            page2.setDesignSize(item.index, item.zOrder);
            page2.setTag(source);
            itemViews.put(i, page2);
        }
        
        // The adapter starts empty and raise fills it; the resource id is never used, because
        // getView returns the prebuilt views.
        adapter = new GalleryAdapter(this, context, 0);

        PageLayoutHelper.layoutPreset(gallery, layout);

        // A locked node keeps the gallery object but does not attach it to the page.
        if (!locked) {
            page.addView(gallery);
        }

        // The scroll bar follows showIndicator; when bounding is off, over-scroll is disabled.
        gallery.setHorizontalScrollBarEnabled(((CarouselModel) layout).showIndicator);

        if (!((CarouselModel) layout).bounding) {
            gallery.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        
        if (!active) {
            gallery.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void handleActionEvent(String event, Action action) {
        // The action is kept by reference, so the offsets are added into its own fields.
        layout = action;
        layout.baseX = layout.baseX + offsetX;
        layout.baseY = layout.baseY + offsetY;
        layout.positionX = layout.baseX;
        layout.positionY = layout.baseY;

        if (action.items == null) {

            // These steps need at least one path, because the first image's size is used for every
            // item, with 1 x 1 when it cannot be read.
            ArrayList<String> paths = AttributeHelper.buildPathList(layout.path, layout.beginIndex, layout.imageCount);
            ((CarouselModel) layout).pages = new ArrayList<ViewerItem>();

            Size size = ImageUtils.readImageSize(paths.get(0), layout.scale);
            if (size == null) {
                size = new Size(1, 1);
            }

            for (String file : paths) {
                ViewerItem item = new ViewerItem(size.width, size.height, file);
                ((CarouselModel) layout).pages.add(item);
            }
        } else {
            ((CarouselModel) layout).pages = action.items;
        }
    }

    
    
    @Override
    public void setFlags(boolean visible, boolean animate) {
        // When visible, the animator takes over if it has an animation. Otherwise the gallery is
        // shown only if no view animation is running.
        if(visible) {
            gallery.bringToFront();
            if(gallery.helper.hasEnterAnimation()) {
                gallery.helper.animateIn((int)layout.positionX, (int)layout.positionY, layout.width, layout.height);
            } else if(gallery.getAnimation() == null) {
                gallery.setVisibility(View.VISIBLE);
                if(animate)
                    gallery.startAnimation(fadeIn);
            }
        } else if(gallery.getVisibility() == View.VISIBLE){
            gallery.setVisibility(View.INVISIBLE);
            if(animate)
                gallery.startAnimation(fadeOut);
        }
    }

    @Override
    public boolean dispatchTouch(int x, int y) {
        boolean handled = false;
        
        handled = super.dispatchTouch(x, y);
        if (!handled) {
            // Strict bounds: with position (100, 50) and size 200 x 100, only x from 101 to 299
            // and y from 51 to 149 count, and only while the gallery is visible.
            handled = gallery.getVisibility() == View.VISIBLE && x > layout.positionX && y > layout.positionY && x < layout.positionX + layout.width && y < layout.positionY + layout.height;
        }
        
        return handled;
    }
    
    @Override
    public void addChild(PresetNode action){
        // In mode 1, children are offset by this node's base; all children start inactive and
        // inherit the lock flag and index.
        if(BookBase.mode == 1) {
            action.offsetX = layout.baseX;
            action.offsetY = layout.baseY;
        }
        action.active = false;

        // Lock action
        action.locked = locked;
        action.index = index;
        super.addChild(action);
    }

    @Override
    public void hide(){
        super.hide();
    }

    @Override
    public ArrayList collectViews() {
        // The gallery comes first, then any views the base class collects.
        ArrayList<View> targets = new ArrayList<View>();
        targets.add(gallery);

        ArrayList<View> children = super.collectViews();
        if (children != null) {
            for (View child : children) {
                targets.add(child);
            }

            return targets;
        } else {
            return targets;
        }
    }

    @Override
    public void raise() {
        // Each raise requests every page's image again, without the placeholder check that
        // GalleryAdapter uses.
        for (int i = 0; i < ((CarouselModel) layout).pages.size(); i++) {
        	ImageLoader.loadImage(((ViewerItem) ((CarouselModel) layout).pages.get(i)).path,
            		(View)itemViews.get(i), 3, true, layout.scale);
        }

        // The adapter is filled only when none is attached yet or reloadPages has emptied it, so
        // raising again does not duplicate items.
        if (gallery.getAdapter() == null || (gallery.getAdapter() != null && adapter.getCount() <= 0)) {
            for (ViewerItem item : (ArrayList<ViewerItem>) ((CarouselModel) layout).pages)
                adapter.add(item);

            gallery.setAdapter(adapter);
            // The spacing is minus a third of the first item's width, so neighbouring items
            // overlap; a width of 300 gives -100. This needs at least one page.
            gallery.setSpacing(-((ViewerItem) ((CarouselModel) layout).pages.get(0)).index / 3);
        }

        // The middle item is selected 50 ms later, so the following selection event makes
        // SelectionListener move the shown child from the first one to the middle index.
        gallery.postDelayed(new CenterSelectRunnable(this), 50);

        if (active)
            gallery.helper.animateIn((int) layout.positionX, (int) layout.positionY, layout.width,
                    layout.height);
        else
            gallery.setVisibility(View.INVISIBLE);

        super.raise();

        // Until that selection event arrives, only the first child is shown.
        for (int i = 0; i < children.size(); i++) {
            if (i == 0)
                ((PresetNode) children.get(i)).setFlags(true, true);
            else
                ((PresetNode) children.get(i)).setFlags(false, true);
        }
    }

    @Override
    public void reloadPages() {
        // Clearing sets the count to 0, which makes the next raise refill the adapter.
        if (gallery.getAdapter() != null)
            adapter.clear();

        // The gallery is hidden only if an enter animation will bring it back; any view animation
        // is cleared.
        if (gallery.helper.hasEnterAnimation())
            gallery.setVisibility(View.INVISIBLE);
        gallery.clearAnimation();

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

        // Animation progress reaches the helper only after handleEvent has built the gallery.
        if (gallery != null)
            gallery.helper.applyProgress(factor);
    }
    
    @Override
    public void setScale(float ratio) {
        // The ratio is always stored, but the relayout happens only when the gallery is not
        // INVISIBLE, so a hidden gallery keeps its old size until a later call.
        gallery.scale = ratio;
        if (gallery.getVisibility() != View.INVISIBLE) {
            layout.scale(ratio);
            PageLayoutHelper.setRelativeMarginsFloat(gallery, layout.width, layout.height,
                    layout.positionX, layout.positionY, -1);
            PageLayoutHelper.layoutPresetScaled(gallery, layout, gallery.scale);

            if (gallery.getAdapter() != null) {
                // Each view is resized from its item's base size rather than from its current
                // params, so repeated calls do not compound. For example, base 300 x 200 at ratio
                // 1.5 gives 450 x 300.
                for (int i : (Set<Integer>) itemViews.keySet()) {
                    InterceptingLayout p = (InterceptingLayout) itemViews.get(i);
                    Gallery.LayoutParams params = (Gallery.LayoutParams) p.getLayoutParams();

                    // Resize layout params
                    params.width = (int) (((ViewerItem) ((CarouselModel) layout).pages.get(i)).index * ratio);
                    params.height = (int) (((ViewerItem) ((CarouselModel) layout).pages.get(i)).zOrder * ratio);
                    p.setDesignSize(params.width, params.height);
                    p.setLayoutParams(params);
                }
            }

            super.setScale(ratio);
        }
    }
}
