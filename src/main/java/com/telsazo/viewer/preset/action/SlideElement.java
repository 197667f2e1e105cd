/*
 * Shows a cover-flow gallery of page images, optionally paired with a preset image view that the
 * gallery targets. handleActionEvent stores an "image" action as model and a "slide" action as
 * layout with its page list, and handleEvent then builds the image view or the gallery for each.
 * The image must be built first for setTargetView to receive it. raise loads every page image into
 * its view, fills the adapter when it is empty and schedules a selection, while reloadPages clears
 * the adapter so the next raise refills it.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.InterceptingLayout;
import com.telsazo.viewer.preset.image.PresetImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class SlideElement extends PresetNode {

	/**
	 * Page views keyed by Integer page position, filled in handleEvent and read by raise and
	 * setScale.
	 */
	HashMap itemViews = new HashMap();
	public CoverFlowGallery gallery;
	protected PageControlView touchHandler = null;
	public PresetItem model;
	public PresetImageView imageView;
	public ArrayAdapter adapter;

	public SlideElement(Context context, String name) {
		this.context = context;
		this.source = name;
	}

	public void updateLayout(Action action, AnimationBuilder builder) {

		if (action.getAnimation() != null) {
			gallery.setVisibility(View.INVISIBLE);
			builder.applyAnimations(offsetX, offsetY, gallery.touchHelper, action);
		}
	}

	@Override
	public void handleEvent(ScalableLayout parent, Action action) {
		if (action.tagName.equalsIgnoreCase("image")) {
			imageView = new PresetImageView(context);
			imageView.setTag(source);
			imageView.setModel(model);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// The background is a SizedDrawable sized from the model's width and height.
			imageView.setBackgroundDrawable(new SizedDrawable(model.width, model.height));
			// A locked node is not added to the parent, but it is still laid out below.
			if (!locked)
				parent.addView(imageView);

			if (parent instanceof ActionPageView) {
				parent.applyLayout(imageView, model);
			} else {
				ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
				PageLayoutHelper.layoutPresetWithSize(imageView, model, parentParams.width, parentParams.height);
			}

		} else if (action.tagName.equalsIgnoreCase("slide")) {

			gallery = new CoverFlowGallery(context);
			gallery.setModel(layout);
			// imageView is whatever the image action produced; if none was handled first, it is
			// null here.
			gallery.setTargetView(imageView);
			gallery.setOnItemSelectedListener(new ItemSelectListener(this));
			gallery.setVerticalFadingEdgeEnabled(false);
			gallery.setHorizontalFadingEdgeEnabled(false);
			gallery.setFadingEdgeLength(0);
			gallery.setSpacing(0);
			gallery.setOnItemClickListener(new ItemClickListener(this));

			// Each page's index and zOrder are its width and height for the drawable, the gallery
			// params and the design size; views are stored by position for raise to load.
			for (int i = 0; i < ((CarouselModel) layout).pages.size(); i++) {
				ViewerItem page = (ViewerItem) ((CarouselModel) layout).pages.get(i);
				InterceptingLayout pageView = new InterceptingLayout(this.context);
				pageView.setBackgroundDrawable(new SizedDrawable(page.index, page.zOrder));
				Gallery.LayoutParams params = new Gallery.LayoutParams(page.index, page.zOrder);
				params.width = page.index;
				params.height = page.zOrder;
				pageView.setLayoutParams(params);

				pageView.setDesignSize(page.index, page.zOrder);
				pageView.setTag(source);
				itemViews.put(i, pageView);
			}

			adapter = new PageAdapter(this, context, 0);

			PageLayoutHelper.layoutPreset(gallery, layout);

			if (!locked)
				parent.addView(gallery);

			gallery.setHorizontalScrollBarEnabled(((CarouselModel) layout).showIndicator);
			// A non-bounding carousel never over-scrolls.
			if (!((CarouselModel) layout).bounding) {
				gallery.setOverScrollMode(Gallery.OVER_SCROLL_NEVER);
			}

			if (!active)
				gallery.setVisibility(View.INVISIBLE);
		}

	}

	@Override
	public void handleActionEvent(String action, Action item) {

		if (item.tagName.equalsIgnoreCase("image")) {
			this.model = item;
		} else if (item.tagName.equalsIgnoreCase("slide")) {
			this.layout = item;
			// The node offset is added into the base and current position before the pages are
			// built.
			layout.positionX = layout.baseX = layout.baseX + this.offsetX;
			layout.positionY = layout.baseY = layout.baseY + this.offsetY;

			if (item.items == null) {
				ArrayList<String> fs = AttributeHelper.buildPathList(layout.path, layout.beginIndex, layout.imageCount);
				((CarouselModel) layout).pages = new ArrayList<ViewerItem>();
				// every page takes the size of the first image
				Size skimSize = ImageUtils.readImageSize(fs.get(0), layout.scale);
				// fs must hold at least one path, because get(0) throws on an empty list; an
				// unreadable first image gives every page a 1 by 1 size.
				if (skimSize == null) {
					skimSize = new Size(1, 1);
				}
				for (String f : fs) {
					ViewerItem imgs = new ViewerItem(skimSize.width, skimSize.height, f);
					((CarouselModel) layout).pages.add(imgs);
				}
			} else {
				((CarouselModel) layout).pages = item.items;
			}
		}

	}

	@Override
	public void setFlags(boolean visible, boolean animate) {
		if (visible) {
			gallery.bringToFront();
			// An enter animation takes precedence; otherwise the gallery is shown only when no
			// animation is attached, and only a visible gallery is hidden.
			if (gallery.touchHelper.hasEnterAnimation()) {
				gallery.touchHelper.animateIn((int) layout.positionX, (int) layout.positionY, layout.width, layout.height);
			} else {
				if (gallery.getAnimation() == null) {
					gallery.setVisibility(View.VISIBLE);
					if (animate) {
						gallery.startAnimation(fadeIn);
					}
				}
			}
		} else {
			if (gallery.getVisibility() == View.VISIBLE) {
				gallery.setVisibility(View.INVISIBLE);
				if (animate) {
					gallery.startAnimation(fadeOut);
				}

			}
		}
	}

	@Override
	public boolean dispatchTouch(int x, int y) {
		boolean intercept = super.dispatchTouch(x, y);

		if (!intercept) {
			if (gallery.getVisibility() == View.VISIBLE) {
				// Exclusive bounds: a gallery at positionX 50 with width 400 claims x from 51 to
				// 449.
				if (x > layout.positionX && y > layout.positionY) {
					if (x < layout.positionX + layout.width && y < layout.positionY + layout.height) {
						intercept = true;

					}
				}

			}
		}

		return intercept;
	}

	@Override
	public void addChild(PresetNode child) {
		// Only in BookBase mode 1 are children offset by this slide's base position, which needs
		// layout set beforehand. Children always start inactive and copy locked and index.
		if (BookBase.mode == 1) {
			child.offsetX = this.layout.baseX;
			child.offsetY = this.layout.baseY;
		}
		child.active = false;
		child.locked = locked;
		child.index = index;
		super.addChild(child);
	}

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public ArrayList collectViews() {
		ArrayList<View> views = new ArrayList<View>();
		// The gallery comes first, followed by whatever the base class collects.
		views.add(gallery);
		ArrayList<View> childViews = super.collectViews();
		if (childViews != null) {
			for (View v : childViews)
				views.add(v);
			return views;
		} else
			return views;

	}

	@Override
	public void raise() {
		for (int i = 0; i < ((CarouselModel) layout).pages.size(); i++) {
			// Each page position needs a view in itemViews from handleEvent.
			ImageLoader.loadImage(((ViewerItem) ((CarouselModel) layout).pages.get(i)).path, (View) itemViews.get(i), 3, true, layout.scale);
		}

		// The adapter is filled only when the gallery has none or the adapter is empty, so
		// repeated raises do not add pages twice.
		if (gallery.getAdapter() == null || (gallery.getAdapter() != null && adapter.getCount() <= 0)) {
			for (ViewerItem item : (ArrayList<ViewerItem>) ((CarouselModel) layout).pages) {
				adapter.add(item);
			}
			gallery.setAdapter(adapter);

			// neighbouring pages overlap by a third of the page width
			gallery.setSpacing(-(((ViewerItem) ((CarouselModel) layout).pages.get(0)).index / 3));
			// With a first page 500 wide, spacing is -(500 / 3) = -166 by integer division. The
			// gallery then starts fully transparent.
			gallery.setAlpha(0);
		}
		// Selection runs in a GallerySelectTask posted 50 ms later rather than immediately.
		gallery.postDelayed(new GallerySelectTask(this), 50);

		if (active) {
			gallery.touchHelper.animateIn((int) layout.positionX, (int) layout.positionY, layout.width, layout.height);
		} else {
			gallery.setVisibility(View.INVISIBLE);
		}

		super.raise();

		// After the base raise, only the first child is shown and every other child is hidden, all
		// with animation.
		for (int i = 0; i < children.size(); i++) {
			if (i == 0)
				((PresetNode) children.get(i)).setFlags(true, true);
			else
				((PresetNode) children.get(i)).setFlags(false, true);
		}

	}

	@Override
	public void reloadPages() {

		// Clearing the adapter drops its count to 0, so the next raise refills it and sets spacing
		// and alpha again.
		if (gallery.getAdapter() != null)
			adapter.clear();
		if (gallery.touchHelper.hasEnterAnimation()) {
			gallery.setVisibility(View.INVISIBLE);
		}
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
	public void setAnimationScale(float scale) {
		super.setAnimationScale(scale);
		if (gallery != null)
			gallery.touchHelper.applyProgress(scale);

	}

	@Override
	public void setScale(float scale) {
		// The scale is always stored on the gallery, but an invisible gallery gets no layout
		// change and no later pass applies it.
		gallery.scale = scale;

		if (gallery.getVisibility() != View.INVISIBLE) {
			layout.scale(scale);

			PageLayoutHelper.setRelativeMarginsFloat(gallery, layout.width, layout.height, layout.positionX, layout.positionY, -1);
			PageLayoutHelper.layoutPresetScaled(this.gallery, layout, gallery.scale);

			
			if (gallery.getAdapter() != null) {
				for (Integer key : (Set<Integer>) itemViews.keySet()) {
					int i = key;
					InterceptingLayout pageView = (InterceptingLayout)itemViews.get(i);
					pageView.setAlpha(0);
					Gallery.LayoutParams params = (Gallery.LayoutParams) pageView.getLayoutParams();
					// Each page view is made transparent and resized from its unscaled page size;
					// a 600 by 400 page at scale 0.5 becomes 300 by 200.
					params.width = (int) (((ViewerItem) ((CarouselModel) layout).pages.get(i)).index * scale);
					params.height = (int) (((ViewerItem) ((CarouselModel) layout).pages.get(i)).zOrder * scale);
					pageView.setDesignSize(params.width, params.height);
					pageView.setLayoutParams(params);

				}
			}
			super.setScale(scale);
		}
	}

}
