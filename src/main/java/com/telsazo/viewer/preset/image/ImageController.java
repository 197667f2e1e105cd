/*
 * Builds and drives the image view for one preset item, placing it either directly in the parent
 * layout or inside a container: an ImageCropView in edit mode, or an InterceptingLayout when the
 * item has a loaded animation and is not locked. handleActionEvent must run first, since it
 * installs the Action as the layout and shifts it by the parent's offset. handleEvent then creates
 * the view from that layout, raise loads the image and starts the entry animation, and setFlags,
 * setScale and reloadPages show, hide, resize or reset it. Wherever container is non-null, it
 * rather than view is the node that is positioned, shown and hidden.
 */
package com.telsazo.viewer.preset.image;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;

import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.crop.ImageCropView;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.InterceptingLayout;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.sensor.SensorParallax;

import java.io.File;
import java.util.ArrayList;

/**
 * Image preset item; in edit mode the image is wrapped in a crop view.
 */
public class ImageController extends PresetNode {

	/**
	 * Non-null only when handleEvent wrapped the view; most methods then act on it instead of on
	 * view.
	 */
	public InterceptingLayout container;
	public PresetImageView view;
	/**
	 * Set in handleEvent when the layout path passes isResourcePath; raise then does not load the
	 * image, and reloadPages keeps that background.
	 */
	private boolean hasBackgroundImage = false;

	public ImageController(Context context, String source) {
		this.context = context;
		this.source = source;

		this.layout = new PresetItem();
	}
	/**
	 * Derives userPath from path when clear is set or userPath is empty, at most four characters
	 * long, or lacks ".mp4": for path "p/a.png" it becomes "p/a_user.png". path must contain a
	 * dot, because lastIndexOf returns -1 otherwise and substring then throws.
	 */
	private void ensureUserImage(boolean clear) {
		if (clear || TextUtils.isEmpty(layout.userPath) || layout.userPath.length() <= 4 || layout.userPath.indexOf(".mp4") < 0) {
			if (!TextUtils.isEmpty(layout.path)) {
				layout.userPath = layout.path.substring(0, layout.path.lastIndexOf(".")) + "_user.png";
			}
		}
	}
	@Override
	public void updateScreen(float x, float y, Display display) {
		// The parallax offset comes from the tilt values, index (set from accelerometerMaxOffset
		// in handleActionEvent) and the display, and is added to the stored position when the
		// margins are applied below.
		Point res = SensorParallax.computeOffset(x, y, index, display);
		computeBounds(res.x, res.y, layout);
		if (container != null)
			PageLayoutHelper.applyLayoutMargins(container, (int)(layout.positionX + res.x), (int)(layout.positionY + res.y), layout.width, layout.height);
		else
			PageLayoutHelper.applyLayoutMargins(view, (int)(layout.positionX + res.x), (int)(layout.positionY + res.y), layout.width, layout.height);

		super.updateScreen(x, y, display);
	}

	public void fillFrom(Action layoutData, AnimationBuilder animationHelper) {
		// In BookBase.mode 1, handleEvent returns without creating the view when the size is
		// unknown, so view can be null here.
		if (view == null)
			return;

		// With an animation the view starts hidden so that the animation can reveal it.
		if (layoutData.getAnimation() != null)
			view.setVisibility(View.INVISIBLE);

		animationHelper.applyAnimations(offsetX, offsetY, view.touchHandler, layoutData);
	}

	/** @see PresetNode#handleEvent */
	@Override
	public void handleEvent(ScalableLayout parent, final Action layoutData) {

		Size bounds = null;

		// A zero width and height means the size must be read from the image file at the resolved
		// path and scale; any other size is used as stored.
		if(layout.height == 0 && layout.width == 0) {

			if (BookBase.mode == 1)
				return;

			bounds = ImageUtils.readImageSize(AttributeHelper.resolvePath(layout.path), layout.scale);
			if(bounds == null) {
				Log.e("ActionImageController", "ERROR:Invalied image path");
				return;
			}
			applySize(bounds);

		} else {
			bounds = new Size(layout.width, layout.height);
		}

		view = new PresetImageView(context);
		view.setTag(this.source);

		view.setModel(layout);

		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The SizedDrawable placeholder marks the image as not yet loaded: raise loads the image
		// only while the background is null or a SizedDrawable.
		view.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));

		if (layout.clickable)
			view.setClickable(true);

		if (layout.angle > 0)
			view.setRotation(layout.angle);

		// A resource-path image is set as the background here, replacing the placeholder, so raise
		// will not load it again.
		hasBackgroundImage = isResourcePath(layout.path);

		if (hasBackgroundImage)
			view.setBackgroundDrawable(loadDrawable(context, layout.path));

		// In edit mode the view goes into a crop view sized from the BookBase crop dimensions, and
		// the code below adds nothing to parent.
		if (layout.edit) {

			// With false, an existing userPath is kept only if it is longer than four characters
			// and contains ".mp4"; otherwise it is derived from path.
			ensureUserImage(false);

			container = ImageCropView.create(context, parent, layout, BookBase.getCropWidth(layout.enabled), BookBase.getCropHeight(layout.enabled));

			((ImageCropView)container).setToolbar(theme);
			((ImageCropView)container).setImageView(view, new ImageEditCallback(this));

			PageLayoutHelper.setRelativeRule(view, layout.width, layout.height, -1);

		} else {

			if ((parent instanceof ActionPageView) && !locked) {
				parent.applyLayout(view, this.layout);
			}
			else {
				PageLayoutHelper.layoutPreset(view, layout);
			}

			// Only an unlocked item with a loaded animation gets an InterceptingLayout; the
			// animation controller is pointed at it so the animation moves the wrapper, not the
			// bare view.
			if (!(locked) && layoutData.loaded && layoutData.getAnimation() != null) {
				container = new InterceptingLayout(context);
				PageLayoutHelper.applyLayoutMargins(container, 0, 0, -1, -1);
				container.addView(view);

				view.touchHandler.setView(container);
			}
		}

		// Locked items and edit-mode items are never added to parent here.
		if (!layout.edit && !locked)
			if (container != null)
				parent.addView(container);
			else
				parent.addView(view);

		// An inactive item starts invisible; setFlags(true, ...) shows it later.
		if (!this.active) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void handleActionEvent(String type, final Action layoutData) {

		// The Action becomes the layout itself. baseX is shifted by offsetX and positionX takes
		// the new value: baseX 100 with offsetX 20 gives both 120. Calling this twice on the same
		// Action adds the offset twice.
		this.layout = layoutData;
		this.layout.positionX = this.layout.baseX += this.offsetX;
		this.layout.positionY = this.layout.baseY += this.offsetY;
		this.index = this.layout.accelerometerMaxOffset;
	}

	/** Switches the crop view's edit mode along with the enabled state. */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);

		// The cast needs handleEvent to have run in edit mode, which sets container to an
		// ImageCropView.
		if (layout.edit) {
			if (enabled)
				((ImageCropView)container).setEditMode(true);
			else
				((ImageCropView)container).setEditMode(false);
		}
	}

	@Override
	public void setFlags(boolean active, boolean animated) {

		if (active) {
			if (container != null) {
				container.bringToFront();

				// Bounds are the crop size times layoutScale: a crop width of 300 at scale 2 gives
				// 600.
				container.setBounds(0, 0, (int)(BookBase.getCropWidth(layout.enabled) * container.layoutScale), (int)(BookBase.getCropHeight(layout.enabled) * container.layoutScale));
				PageLayoutHelper.layoutPresetScaled(view, layout, view.scale);
				// An enter animation takes precedence; otherwise the item is shown directly only
				// when no animation is already attached, fading in if animated.
				if (view.touchHandler.hasEnterAnimation()) {
					view.touchHandler.animateIn(0, 0, BookBase.getCropWidth(layout.enabled), BookBase.getCropHeight(layout.enabled));
				}
				else if (view.getAnimation() == null) {
					container.setVisibility(View.VISIBLE);
					if (animated)
						container.startAnimation(fadeIn);
				}
			}
			else {
				view.bringToFront();
				PageLayoutHelper.layoutPresetScaled(view, layout, view.scale);

				if (view.touchHandler.hasEnterAnimation()) {
					view.touchHandler.animateIn((int) layout.positionX, (int) layout.positionY, layout.width, layout.height);
				}
				else if (view.getAnimation() == null) {
					view.setVisibility(View.VISIBLE);
					if (animated)
						view.startAnimation(fadeIn);
				}
			}
		}
		else {
			// Hiding happens only from the visible state, and clearAnimation runs before fadeOut
			// so a running animation does not overlap it.
			if (container != null) {
				if (container.getVisibility() == View.VISIBLE)
				{
					container.setVisibility(View.INVISIBLE);
					container.clearAnimation();
					if(animated)
						container.startAnimation(fadeOut);

				}
			}
			else if (this.view.getVisibility() == View.VISIBLE)
			{
				view.setVisibility(View.INVISIBLE);
				view.clearAnimation();
				if(animated)
					view.startAnimation(fadeOut);

			}

		}
		super.setFlags(active, animated);
	}

	@Override
	public boolean dispatchTouch(int x, int y) {
		// && binds tighter than ||, so a hit claimed through super wins. Otherwise the visible
		// node must contain the point strictly: with positionX 100 and width 50, x from 101 to 149
		// hits, while 100 and 150 miss.
		return super.dispatchTouch(x, y) || (container != null ? container : view).getVisibility() == View.VISIBLE && (x > layout.positionX && y > layout.positionY && x < layout.positionX + layout.width && y < layout.positionY + layout.height);
	}

	@Override
	public void setTheme(ThemeHost theme) {
		this.theme = theme;
	}

	@Override
	public void addChild(PresetNode controller) {
		// Children take this item's base as their offset, which their handleActionEvent adds to
		// their positions, plus its active, locked and index state.
		controller.offsetX = layout.baseX;
		controller.offsetY = layout.baseY;
		controller.active = active;
		controller.locked = locked;
		controller.index = this.index;
		controller.index = this.index;
		super.addChild(controller);
	}

	@Override
	public void hide() {
		super.hide();
	}

	/** @see PresetNode#collectViews */
	@Override
	public ArrayList collectViews() {
		// The wrapper or the bare view comes first, followed by the views super collects from the
		// children.
		ArrayList array = new ArrayList();
		if (container != null) {
			array.add(container);
		}
		else {
			array.add(view);
		}
		ArrayList children = super.collectViews();
		if (children != null) {
			for (Object o : children)
				array.add((View)o);

			return array;
		}
		else {
			return array;
		}
	}

	@Override
	public void raise() {
		String path = AttributeHelper.resolvePath(layout.path);

		if(view != null) {
			// Outside edit mode a colour text wins over any image. Otherwise an image loads only
			// when none was set as a resource background and the background is still absent or the
			// placeholder.
			if (!this.layout.edit && !TextUtils.isEmpty(this.layout.colorText)) {
				view.setBackgroundColor(layout.color);
			} else if (!hasBackgroundImage && (view.getBackground() == null || (view.getBackground() instanceof SizedDrawable))) {
				// In edit mode the user's saved image is preferred when its file exists.
				if(this.layout.edit && new File(AttributeHelper.resolvePath(this.layout.userPath)).exists()) {
					ImageLoader.loadImage(AttributeHelper.resolvePath(this.layout.userPath), view, 3, true, this.layout.scale,new Size(this.layout.width, this.layout.height));
				} else if (!(TextUtils.isEmpty(path))) {

					ImageLoader.loadImage(path, view, 3, true, this.layout.scale,new Size(this.layout.width, this.layout.height));

				}
			}
		}

		if (container != null) {
			// Inside a container the view itself is made visible, leaving the container's
			// visibility to decide what shows.
			view.setVisibility(View.VISIBLE);
			if (!active)
				container.setVisibility(View.INVISIBLE);
			else
				view.touchHandler.animateIn((int) this.layout.positionX, (int) this.layout.positionY, BookBase.getCropWidth(layout.enabled), BookBase.getCropHeight(layout.enabled));
		}
		else if (view != null) {
			if (!active)
				view.setVisibility(View.INVISIBLE);
			else
				view.touchHandler.animateIn((int) this.layout.positionX, (int) this.layout.positionY, layout.width, layout.height);
		}

		super.raise();
	}

	/** @see PresetNode#reset */
	@Override
	public void reset() {
		// The animation target uses the crop size for a wrapped view and the layout size
		// otherwise, as in raise.
		if (container != null)
			view.touchHandler.animate((int) layout.positionX, (int) layout.positionY, BookBase.getCropWidth(layout.enabled), BookBase.getCropHeight(layout.enabled), false);
		else
			view.touchHandler.animate((int) layout.positionX, (int) layout.positionY, this.layout.width, this.layout.height, false);

		super.reset();
	}

	@Override
	public void reloadPages() {
		// The placeholder is restored so the next raise() reloads the image. A resource-path
		// image, which raise() does not load, is kept.
		if(view != null && !hasBackgroundImage) {
			view.setBackgroundDrawable(new SizedDrawable(this.layout.width, this.layout.height));
		}
		// Whichever node is displayed is hidden and its animation stopped.
		if (container != null) {
			container.setVisibility(View.INVISIBLE);
			container.clearAnimation();
		}
		else if (view != null) {
			view.setVisibility(View.INVISIBLE);
			view.clearAnimation();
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
	public void setAnimationScale(float progress) {
		super.setAnimationScale(progress);
		if (view != null)
		{
			if(layout.path.equalsIgnoreCase("1_image210.png")){
				Log.e("ActionImageController","KDS3393_path");
			}
			// The view's animation controller is advanced to the same progress.
			view.touchHandler.applyProgress(progress);
		}
	}

	@Override
	public void setScale(float scale) {
		if (container != null) {
			// The scale is stored on both before the visibility check, so a hidden item picks it
			// up when setFlags lays it out with view.scale; the early return also skips
			// super.setScale.
			view.scale = container.layoutScale = scale;

			if (container.getVisibility() == View.INVISIBLE)
				return;

			container.setBounds(0, 0, (int)(BookBase.getCropWidth(layout.enabled) * container.layoutScale), (int)(BookBase.getCropHeight(layout.enabled) * container.layoutScale));

			PageLayoutHelper.layoutPresetScaled(view, layout, view.scale);
		}
		else {
			view.scale = scale;
			if (view.getVisibility() == View.INVISIBLE)
				return;

			PageLayoutHelper.layoutPresetScaled(view, layout, view.scale);
		}
		super.setScale(scale);
	}
}
