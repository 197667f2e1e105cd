/*
 * Shows a sequence of images in a GalleryView and steps through them as the user drags across it.
 * handleActionEvent adopts the action as the layout, builds its item list and turns the parsed
 * speed into a drag distance per step; handleEvent then creates the view and its TouchHandler.
 * hide() starts FirstImageTask for slot 0. raise() then either pads drawables and chains
 * SequentialLoadTask over the indexes or decodes the first bitmap directly, and reloadPages()
 * cancels loading and recycles the bitmaps. Each time the drag distance gathered in swipeAccum
 * passes speed, nextIndex moves the index one step.
 */
package com.telsazo.viewer.preset.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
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

import java.util.ArrayList;

/**
 * This class represents a gallery preset.
 * 
 * Dragging across the view steps through a sequence of images. In drawable
 * mode all images are prefetched as Drawables, otherwise a single Bitmap
 * is loaded for each step.
 */
public class GalleryPreset extends PresetNode {
	
    public static float swipeThreshold = 80;
    
    public GalleryView imageView;
    
    /**
     * Most recently started load task; each SequentialLoadTask replaces it with its successor
     * before it runs.
     */
    SequentialLoadTask loadTask; 
    /**
     * One Drawable per image index, with null for a slot not yet loaded. hide() creates it,
     * raise() pads it, the load tasks fill it and reloadPages() sets it back to null.
     */
    ArrayList drawables = null;    
    /**
     * Selects prefetched drawables (true) or one bitmap decoded per step (false), both in raise()
     * and in TouchHandler's move handling.
     */
    public boolean drawableMode = true;
    
    /**
     * Index of the displayed image in images and drawables.
     */
    private int index2 = 0;
    
    /**
     * Last touch coordinate on the drag axis; TouchHandler sets it on down and resets it to 0 on
     * up.
     */
    float lastTouch = 0;
    /**
     * Drag distance not yet spent on steps, compared against the parser's speed.
     */
    float swipeAccum = 0;
    /**
     * Bitmap shown in bitmap mode; it is recycled before each replacement and in reloadPages().
     */
    private Bitmap currentBitmap;    
    
    public GalleryPreset(Context context, String name) {
    	this.context = context;
    	this.source = name;
    }


    /**
     * This method fetches the next image index rotating if necessary.
     */
    private int nextIndex(int current, boolean next) {
        int id = current;
        // For example, with imageCount 5 and no reverse, stepping forward from 4 gives 0 when wrap
        // is set and stays at 4 otherwise. With reverse, stepping forward from 0 gives 4 with wrap
        // and stays at 0 without it.
        if (next) {
            if (((GalleryAttrParser)layout).reverse) { 
                --id;
                if (id < 0) {
                    id = ((GalleryAttrParser)layout).wrap ? layout.imageCount - 1 : 0;
                }
            } else {
                ++id;
                if (id >= layout.imageCount) {
                    id = ((GalleryAttrParser)layout).wrap ? 0 : layout.imageCount - 1;
                }
            }
        } else {
            if (((GalleryAttrParser)layout).reverse) {
                ++id;
                if (id >= layout.imageCount) {
                    id = ((GalleryAttrParser)layout).wrap ? 0 : layout.imageCount - 1;
                }
            } else {
                --id;
                if (id < 0) {
                    id = ((GalleryAttrParser)layout).wrap ? layout.imageCount - 1 : 0;
                }
            }
        }
        return id;
    }

    /**
     * As the user drags, determine the next image to display from our
     * collection of drawables.
     */
    void swipeDrawable(MotionEvent event) {
        // Saved so the index can be restored when the target slot has not loaded yet, which leaves
        // the current image on screen.
        int o = index2;
        if (drawables != null) {
            // Only DIR_UD uses the y axis; any other direction, including null, measures along x.
            if ("DIR_UD".equalsIgnoreCase(((GalleryAttrParser)layout).direction)) {
                swipeAccum += Math.abs(lastTouch - event.getY());
                // Example with speed 40: moves of 25 and then 30 pixels add up to 55, which passes
                // 40, so one step is taken and 15 carries over. At most one step is taken per move
                // event, however far the finger went.
                if (swipeAccum > ((GalleryAttrParser)layout).speed) {
                    swipeAccum -= ((GalleryAttrParser)layout).speed;
                    // Moving toward larger coordinates (down or right) steps forward in the
                    // reverse-aware sense of nextIndex.
                    if (lastTouch < event.getY()) {
                        index2 = nextIndex(index2, true);
                    } else {
                        index2 = nextIndex(index2, false);
                    }
                    Drawable drawable = (Drawable)drawables.get(index2);
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        index2 = o;
                    }
                }
                // Updated on every move, so each move adds only its own distance.
                lastTouch = event.getY();
            } else {
                swipeAccum += Math.abs(lastTouch - event.getX());
                if (swipeAccum > ((GalleryAttrParser)layout).speed) {
                    swipeAccum -= ((GalleryAttrParser)layout).speed;
                    if (lastTouch < event.getX()) {
                        index2 = nextIndex(index2, true);
                    } else {
                        index2 = nextIndex(index2, false);
                    }
                    Drawable drawable = (Drawable)drawables.get(index2);
                    if (drawable != null) {
                        imageView.setImageDrawable(drawable);
                    } else {
                        index2 = o;
                    }
                }
                lastTouch = event.getX();
            }
        }
    }

    /**
     * As the user drags, determine the next image to display and load it
     * as a Bitmap.
     */
    void swipeBitmap(MotionEvent event) { 
        // Same accumulation and stepping as swipeDrawable, except that each step decodes the new
        // image synchronously at layout.scale, so there is no unloaded slot to fall back from.
        if ("DIR_UD".equalsIgnoreCase(((GalleryAttrParser)layout).direction)) { 
            swipeAccum += Math.abs(lastTouch - event.getY());
            if (swipeAccum > ((GalleryAttrParser)layout).speed) { 
                                    
                swipeAccum -= ((GalleryAttrParser)layout).speed;
                
                // Determine the index to display
                if (lastTouch < event.getY()) { 
                    index2 = nextIndex(index2, true);
                } else {
                    index2 = nextIndex(index2, false);
                }
                 
                // Recycled before the replacement is decoded, so this mode holds only one gallery
                // bitmap at a time.
                if (currentBitmap != null) {
                    currentBitmap.recycle();
                }
                
                // Load the bitmap for the new index
                if (BookBase.mode == 1) {
                   // Mode 1 reads through the item's path field and the view's tag; other modes
                   // use getPath().
                   currentBitmap = ImageUtils.readMspsBitmap(((ViewerItem)((GalleryAttrParser)layout).images.get(index2)).path, (String)imageView.getTag(), layout.scale, null);
                } else {
                   currentBitmap = ImageUtils.readBitmap(((ViewerItem)((GalleryAttrParser)layout).images.get(index2)).getPath(), layout.scale);
                }
                
                // Display the bitmap
                imageView.setImageBitmap( currentBitmap);
            }
            lastTouch = event.getY(); 
    	} else {
    		swipeAccum += Math.abs(lastTouch - event.getX());
            if (swipeAccum > ((GalleryAttrParser)layout).speed) {
                swipeAccum -= ((GalleryAttrParser)layout).speed;
                if (lastTouch < event.getX()) {
                    index2 = nextIndex(index2, true);
                } else {
                    index2 = nextIndex(index2, false);
                }
                if (currentBitmap != null) {
                    currentBitmap.recycle();
                }
                if (BookBase.mode == 1) {
                	Log.e("ActionTrackingController", "DEV0001_TEST_path = " + ((ViewerItem)((GalleryAttrParser)layout).images.get(index2)).path);
                	currentBitmap = ImageUtils.readMspsBitmap(((ViewerItem)((GalleryAttrParser)layout).images.get(index2)).path, (String)imageView.getTag(), layout.scale, null);
                } else {
                	currentBitmap = ImageUtils.readBitmap(((ViewerItem)((GalleryAttrParser)layout).images.get(index2)).getPath(), layout.scale);
                }
                imageView.setImageBitmap(currentBitmap);
            }
            lastTouch = event.getX();
    	}
    }

    /**
     * Speed is multiplied by 10 and then divided by 10 in integer math, scaled by the length of
     * the drag axis per image, and capped at 100. For example, speed 2 with width 600 and 10
     * images gives 2 × 60 = 120, capped to 100 pixels per step.
     */
    @Override
    public void handleActionEvent(String name, Action event) {
        // The action becomes this preset's layout and has to be a GalleryAttrParser, because the
        // rest of the class casts it to one.
        layout = event;
        // Each call adds the node offset to the stored base again, and the position starts equal
        // to the new base.
        layout.positionX = layout.baseX = layout.baseX + offsetX;
        layout.positionY = layout.baseY = layout.baseY + offsetY;

        // Master list of filenames 
        if (event.items == null) {
            // With no items supplied, one path per image is built from the path pattern,
            // beginIndex and imageCount, and every item gets the size of the first image.
            ArrayList v = AttributeHelper.buildPathList(layout.path, layout.beginIndex, layout.imageCount);
             
            // Master list of items 
            ((GalleryAttrParser)layout).images = new ArrayList();
     
            // Extract image metrics
            Size size = ImageUtils.readImageSize(( String)v.get(0), layout.scale);
            // If the first image's size can't be read, 1×1 is used so that the items still get
            // dimensions.
            if (size == null) {
                size = new Size(1, 1);
            }
            
            // Build an item for every image location 
            for (Object p : v) {
                ViewerItem i = new ViewerItem(size.width, size.height, ( String)p);
                ((GalleryAttrParser)layout).images.add(i);
            }
        } else {
            ((GalleryAttrParser)layout).images = event.items;
            // Supplied items override imageCount, so stepping and loading follow the length of the
            // list.
            layout.imageCount = event.items.size();
        }

        ((GalleryAttrParser)layout).speed *= 10;

        // Normalize swipe speed
        if ("DIR_UD".equalsIgnoreCase(((GalleryAttrParser)layout).direction)) {
            ((GalleryAttrParser)layout).speed = (((GalleryAttrParser)layout).speed / 10) * (layout.height / layout.imageCount);
        } else {
            ((GalleryAttrParser)layout).speed = (((GalleryAttrParser)layout).speed / 10) * (layout.width  / layout.imageCount);
        }

        // Cap the drag distance per image step at 100
        if (((GalleryAttrParser)layout).speed > 100) {
            ((GalleryAttrParser)layout).speed = 100;
        }
    }

    /**
     * Hides the image view and applies the given animations when the
     * action has an animation.
     */
    public void hideAndRequest(Action event, AnimationBuilder builder) {
        // Without an animation the view keeps its current visibility.
        if (event.getAnimation() != null) {
            imageView.setVisibility(View.INVISIBLE);
            builder.applyAnimations(offsetX, offsetY, imageView.touchHandler, event);
        }
    }

    /**
     * Builds the view from the current layout, so handleActionEvent must have set the layout
     * first. The view's tag carries the source name, which the mode-1 image reads pass to
     * ImageUtils.
     */
    @Override
    public void handleEvent(ScalableLayout parent, Action action) {
        imageView = new GalleryView(context);
        imageView.setTag(source);
        imageView.setModel(layout);

        PageLayoutHelper.layoutPreset(imageView, layout);
        // A locked node's view is built and given its touch listener but is not added to the
        // parent.
        if (!locked) {
            parent.addView(imageView);
        }
        imageView.setOnTouchListener(new TouchHandler(this));
        if (!active) {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setFlags(boolean visible, boolean animate) {
        // When the view has an enter animation, it animates into the layout rectangle. Otherwise
        // it is shown directly, and only if no animation is already attached, fading in when
        // animate is set.
        if (visible) {
            imageView.bringToFront();
            if (imageView.touchHandler.hasEnterAnimation()) {
                imageView.touchHandler.animateIn((int)layout.positionX, (int)(layout.positionY), layout.width, layout.height);
            } else {
                if (imageView.getAnimation() == null) {
                    imageView.setVisibility(View.VISIBLE);
                    if (animate) {
                        imageView.startAnimation(fadeIn);
                    }
                }
            }
        } else {
            // Hiding acts only on a visible view, so fadeOut is not replayed on a view that is
            // already hidden.
            if (imageView.getVisibility() == View.VISIBLE) {
                imageView.setVisibility(View.INVISIBLE);
                if (animate) {
                    imageView.startAnimation(fadeOut);
                }
            }
        }
        super.setFlags(visible, animate);
    }

    @Override
    public boolean dispatchTouch(int x, int y) {
        // Children get the touch first. Otherwise a point counts only if the view is visible and
        // the point is strictly inside the layout rectangle: with positionX 100 and width 50, x =
        // 100 and x = 150 both miss.
        return super.dispatchTouch(x, y) ||
                ((imageView.getVisibility() == View.VISIBLE) && 
                (x > layout.positionX) && (y > layout.positionY )
                && (x < layout.positionX + layout.width) &&
                (y < layout.positionY + layout.height));
                
    }

    @Override
    public void addChild(PresetNode child) {
        // Children take this gallery's base position as their offset, along with its active,
        // locked and index state, before the base class adds them.
        child.offsetX = layout.baseX;
        child.offsetY = layout.baseY;
        child.active = active;
        child.locked = locked;
        child.index = index;
        super.addChild(child);
    }

    @Override
    public void hide() {
    	
        // Clears any running animation and starts a new drawables list. raise() in drawable mode
        // appends to this list, so hide() has to come before it.
        imageView.clearAnimation();
        
        // Fetch the first image in the list
        drawables = new ArrayList();
        ( new FirstImageTask(this)).execute(layout.getPath(), 0);

        // Views with an enter animation stay hidden here until raise() reveals them through
        // animateIn.
        if (!imageView.touchHandler.hasEnterAnimation()) {
            if (active) {
                imageView.setVisibility(View.VISIBLE);
            }
        }
        super.hide();
    }

    @Override
    public ArrayList collectViews() {
        // The image view comes first, followed by any views the base class reports.
        ArrayList views = new ArrayList();
        views.add((View) imageView);
        ArrayList inherited = super.collectViews();
        if (inherited != null) {
            for (Object view : inherited) {
                views.add((View) view);
            }
            return views;
        }
        return views;
    }

    @Override
    public void raise() {

        if (drawableMode) {
            // Reserve an empty slot for every image
            for (int i = 0; i < layout.imageCount; ++i) {
                drawables.add(null);
            }
            // Mode 1 loads from the parsed items even without a path. Other modes need a non-empty
            // path pattern; without one every slot stays null, so swipes keep the current image.
            if (BookBase.mode == 1) {
            	loadTask = new SequentialLoadTask(this);
        		loadTask.execute(layout.getPath(), 0);
            } else if (!TextUtils.isEmpty(layout.getPath())) {
	            loadTask = new SequentialLoadTask(this); 
	            loadTask.execute(layout.getPath(), 0);
            }
        } else {
        	if (BookBase.mode == 1) {
        		// Bitmap mode decodes only the first item here, and later images are decoded
        		// during swipes.
        		currentBitmap = ImageUtils.readMspsBitmap(((ViewerItem)((GalleryAttrParser)layout).images.get(0)).path, (String)imageView.getTag(), layout.scale, null);
        	} else {
        		currentBitmap = ImageUtils.readBitmap(((ViewerItem)((GalleryAttrParser)layout).images.get(0)).getPath(), layout.scale);
        	}
            imageView.setImageBitmap(currentBitmap);
        }
        
        // Active galleries animate into the layout rectangle, and inactive ones are hidden.
        if (active) { 
        	imageView.touchHandler.animateIn((int)layout.positionX, (int)(layout.positionY), layout.width, layout.height);
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
        super.raise();
    }

    @Override
    public void reloadPages() {

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so it neither stores
        // its result nor starts the next index, and the chain stops.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        // Clear the view
        imageView.setImageDrawable(null);
        // Only views with an enter animation are hidden here; the others keep their visibility.
        if (imageView.touchHandler.hasEnterAnimation()) {
            imageView.setVisibility(View.INVISIBLE);
        }
        imageView.clearAnimation();

        // Recycle and deallocate memory for the Drawable set
        if (drawables != null) {
            for (Object d : drawables) { 
                if (d != null) {
                    // Bitmaps that are already recycled are skipped. The cast depends on the load
                    // tasks storing BitmapDrawables.
                    if (((BitmapDrawable)d).getBitmap() != null) {
                        if (!((BitmapDrawable)d).getBitmap().isRecycled()) {
                            ((BitmapDrawable)d).getBitmap().recycle();
                        }
                    }
                }
            }
            drawables.clear();
            // Set to null so that late task results fail their null check and are dropped; hide()
            // must run again before the next raise().
            drawables = null;
        }

        // Recycle the currently used Bitmap
        if (currentBitmap != null) {
            currentBitmap.recycle();
            currentBitmap = null;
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

    public float estimateMemoryMb() {
        // The pixel count is reduced to whole megapixels before multiplying by 4 bytes per pixel.
        // For example, 800×600×10 = 4,800,000 pixels becomes 4 after both divisions, giving 16.
        return (layout.width * layout.height * layout.imageCount / 1024 / 1024) * 4;
    }
    
    @Override
    public void setAnimationScale(float value) {
        super.setAnimationScale(value);
        // imageView is null until handleEvent runs, so progress is passed on only after the view
        // exists.
        if (imageView != null) {
            imageView.touchHandler.applyProgress(value);
        }
    }
    
    @Override
    public void setScale(float value) {
        // The scale is stored even while the view is hidden, but layout and the base update happen
        // only when the view is not INVISIBLE.
        imageView.scale = value;
        if (imageView.getVisibility() != View.INVISIBLE) {
        	PageLayoutHelper.layoutPresetScaled(imageView, layout, imageView.scale);
        	super.setScale(value);
        }
    }
}
