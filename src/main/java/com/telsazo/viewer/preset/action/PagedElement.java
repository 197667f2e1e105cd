/*
 * Shows a scrollable page strip for a carousel preset node, drawn either as one image in a
 * PageScrollView's page view or as one ScalingImageView per page. handleActionEvent runs first: it
 * fills the CarouselModel with pages and works out the layout and content sizes. handleEvent then
 * builds slideView, which most other methods dereference, so it must run before them. raise loads
 * images and starts the entry animation and auto-scroll, while hide and clearSelection block the
 * strip. setScale and setFlags share the scaleChanged flag, so a zoom change can be laid out when
 * the strip is next shown.
 */
package com.telsazo.viewer.preset.action;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.ScalingImageView;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.sensor.SensorParallax;

import java.util.ArrayList;

public class PagedElement extends PresetNode implements PageHost {

	public PageScrollView slideView;
	/**
	 * Per-page image views, created only when imageCount is above 1 and null otherwise; position i
	 * matches page i in the model's pages.
	 */
	private ArrayList thumbs;
	/**
	 * Width is the last page's index and height is the sum of every page's zOrder; set in
	 * handleActionEvent and handed to PageScrollView in handleEvent.
	 */
	private Size contentSize;
	/**
	 * True when the layout box equals the content size or had to be taken from it; handleEvent
	 * then clears the page view's touch listener.
	 */
	private boolean sizeFixed = false;
	/**
	 * Set by setScale and cleared by setFlags once the new zoom has been laid out there.
	 */
	private boolean scaleChanged = false;
	TouchCallback touchHost;

	public PagedElement(Context context, String name) {
		this.context = context;
		this.source = name;
	}

	@Override
	public void onShow() {
		if (((CarouselModel) this.layout).topLayer) {
			slideView.bringToFront();
		}
	}

	@Override
	public Rect computeScrollRect(float time) {
		return slideView.computeScrollRect(time);
	}

	@Override
	public void updateScreen(float x, float y, Display display) {

		// The offset for this node's index is added to the base position, so slideView's margins
		// move with the x and y readings on every update.
		Point p = SensorParallax.computeOffset(x, y, index, display);

		PageLayoutHelper.applyLayoutMargins(slideView, (int) (layout.positionX + p.x), (int) (layout.positionY + p.y), layout.width, layout.height);

		super.updateScreen(x, y, display);
	}

	@Override
	public void layoutPage(int offset, int left, int top, int right) {
		this.slideView.layoutPage(offset, left, top, right);
	}

	public void updateLayout(Action action, AnimationBuilder builder) {

		// With an animation attached, the strip stays invisible and the builder receives
		// slideView's gestureHelper together with the node offsets.
		if (action.getAnimation() != null) {
			slideView.setVisibility(View.INVISIBLE);
			builder.applyAnimations(offsetX, offsetY, slideView.gestureHelper, action);
		}
	}

	@Override
	public void handleEvent(ScalableLayout parent, Action action) {
		// slideView is created here, not in the constructor, so the strip cannot be used before
		// this runs; contentSize and locked must already be set.
		slideView = new PageScrollView(context, (CarouselModel) layout, contentSize, locked);

		if (sizeFixed) {
			slideView.pageView.setOnTouchListener(null);
		}

		// Inside an ActionPageView the preset layout is applied as is; any other parent sizes it
		// against the width and height in that parent's layout params.
		if (parent instanceof ActionPageView) {
			PageLayoutHelper.layoutPreset(slideView, layout);
		} else {
			ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
			PageLayoutHelper.layoutPresetWithSize(slideView, layout, parentParams.width, parentParams.height);
		}
		slideView.setToolbar(this.theme);

		// For every source except the shared page name, the page looked up in the book sets two
		// flags: whether its left link and its right link are non-empty.
		if (!this.source.equals("common_page.sps")) {
			com.telsazo.utils.d.book.PageView p = this.theme.getBook().getPage(layout.enabled, source);
			slideView.setFlags(!TextUtils.isEmpty(p.pageInfo.leftLink), !TextUtils.isEmpty(p.pageInfo.rightLink));
		}
		// Scrolling is locked for a locked node and also for one that is not active.
		slideView.scrollLocked = this.locked || !active;
		// A locked strip is not added to the parent; it only has toss over-scroll turned off.
		if (!locked) {
			parent.addView(slideView);
		} else {
			slideView.setIsTossOverScroll(false);
		}

		if (this.layout.imageCount > 1) {

			// one image view per page, stacked vertically
			thumbs = new ArrayList();
			for (int i = 0; i < ((CarouselModel) layout).pages.size(); i++) {
				ScalingImageView img = new ScalingImageView(context);
				img.setTag(source);
				slideView.pageView.addView(img);
				// Each image is layout.width by layout.height, placed layout.height times its
				// position from the top; with height 300, the third image (i = 2) starts at 600.
				PageLayoutHelper.setRelativeMargins(img, layout.width, layout.height, 0, layout.height * i, -1);
				thumbs.add(img);
			}
			// Multi-image strips never show the scroll bar; a single-image strip follows
			// showIndicator.
			slideView.setScrollBarEnabled(false);
		} else {
			slideView.pageView.setTag(source);
			slideView.setScrollBarEnabled(((CarouselModel) layout).showIndicator);
		}
		if (!active)
			slideView.setVisibility(View.INVISIBLE);

	}

	@Override
	public void setCallback(TouchCallback callback) {

		// Children that are page hosts get the same callback, so nested strips report to one
		// receiver.
		if (this.children != null) {
			for (PresetNode node : (ArrayList<PresetNode>) this.children) {
				if (node instanceof PageHost) {
					((PageHost) node).setCallback(callback);
				}
			}
		}

		this.touchHost = callback;
		// The callback is stored before the listener is installed, because SlideTouchListener
		// reads touchHost on each touch.
		this.slideView.pageView.setOnTouchListener(new SlideTouchListener(this));
	}

	@Override
	public void handleActionEvent(String action, Action item) {
		// item must be a CarouselModel, since every later cast of layout would otherwise throw
		// ClassCastException.
		layout = item;

		// Without explicit items, page paths are generated from path, beginIndex and imageCount,
		// and all pages share one measured size.
		if (item.items == null) {
			ArrayList<String> fs = AttributeHelper.buildPathList(layout.path, layout.beginIndex, layout.imageCount);
			((CarouselModel) layout).pages = new ArrayList<ViewerItem>();
			// use the size of the first image that can be measured
			Size skimSize = null;
			for (String f : fs) {
				skimSize = ImageUtils.readImageSize(f, layout.scale);
				if (skimSize != null && skimSize.width > 0 && skimSize.height > 0)
					break;
			}
			// If the loop ends without a positive size, skimSize is whatever the last read
			// returned; only a null there, or an empty path list, gives 1 by 1.
			if (skimSize == null) {
				skimSize = new Size(1, 1);
			}

			// In paging mode with more than one file, the layout box and its base size become one
			// image's size.
			if (((CarouselModel) layout).paging && fs.size() > 1) {
				layout.width = layout.baseWidth = skimSize.width;
				layout.height = layout.baseHeight = skimSize.height;
			}

			for (String f : fs) {
				ViewerItem imgs = new ViewerItem(skimSize.width, skimSize.height, f);
				((CarouselModel) layout).pages.add(imgs);
			}
		} else {
			// Explicit items override imageCount, and a single item also supplies the layout path
			// that raise loads.
			layout.imageCount = item.items.size();
			((CarouselModel) layout).pages = item.items;

			if (layout.imageCount == 1) {
				layout.path = ((ViewerItem) item.items.get(0)).path;
			}
		}
		// A non-positive width falls back to the first page's index and zOrder, which act as width
		// and height throughout.
		if (layout.width <= 0) {
			if (((CarouselModel) layout).pages.size() > 0) {
				layout.width = layout.baseWidth = ((ViewerItem) ((CarouselModel) layout).pages.get(0)).index;
				layout.height = layout.baseHeight = ((ViewerItem) ((CarouselModel) layout).pages.get(0)).zOrder;
			}
		}

		contentSize = new Size(0, 0);

		// Width is overwritten on each pass, so it ends as the last page's index, while height
		// accumulates; pages 320 wide with zOrder 400 and 600 give 320 by 1000.
		for (ViewerItem item2 : (ArrayList<ViewerItem>) ((CarouselModel) layout).pages) {

			contentSize.width = item2.index;
			contentSize.height += item2.zOrder;
		}

		// When width is still not positive (no pages) or the box exactly matches the content, the
		// layout takes the content size and sizeFixed is set; a 320 by 1000 box over the content
		// above sets it.
		if (layout.width <= 0 || (layout.width == contentSize.width && layout.height == contentSize.height)) {
			layout.width = layout.baseWidth = contentSize.width;
			layout.height = layout.baseHeight = contentSize.height;
			sizeFixed = true;
		}

		// Each call adds the node offset into baseX and baseY and copies the sums into the current
		// position.
		this.layout.positionX = this.layout.baseX = this.layout.baseX + this.offsetX;
		this.layout.positionY = this.layout.baseY = this.layout.baseY + this.offsetY;

	}

	@Override
	public void setFlags(boolean visible, boolean animate) {
		// A running fade is cleared first so it does not carry on past the new visibility state.
		this.slideView.clearAnimation();
		// apply a scale change that was deferred while hidden
		if (scaleChanged) {

			PageLayoutHelper.layoutPresetScaled(this.slideView, layout, this.slideView.zoom);

			// Each thumb gets the new zoom and is laid out from its page's index and zOrder at
			// factor 1.0; super.setScale follows the strip refresh.
			if (thumbs != null) {
				for (int i = 0; i < thumbs.size(); i++) {
					ViewerItem item = (ViewerItem) ((CarouselModel) layout).pages.get(i);
					((ScalingImageView) thumbs.get(i)).scale = this.slideView.zoom;
					PageLayoutHelper.layoutScaled((View) thumbs.get(i), item.index, item.zOrder, 1.0f);
				}
			}
			this.slideView.refresh();
			super.setScale(this.slideView.zoom);
			scaleChanged = false;
		}

		if (visible) {
			this.slideView.bringToFront();
			// A reverse carousel opens scrolled to the content height, the far end of the strip;
			// others open at 0.
			if (((CarouselModel) layout).reverse) {
				slideView.scrollTo(this.contentSize.height);
			} else {
				slideView.scrollTo(0);
			}
			// An enter animation takes precedence; otherwise the strip is shown only when no
			// animation is attached, fading in if requested.
			if (this.slideView.gestureHelper.hasEnterAnimation())
				this.slideView.gestureHelper.animateIn((int) layout.positionX, (int) layout.positionY, layout.width, layout.height);
			else {
				if (this.slideView.getAnimation() == null) {
					this.slideView.setVisibility(View.VISIBLE);
					if (animate)
						this.slideView.startAnimation(this.fadeIn);
				}
			}

		} else // 사라지는 방향
		{
			// Only a visible strip is hidden, so fadeOut never plays on one that is already
			// hidden.
			if (this.slideView.getVisibility() == View.VISIBLE) {
				this.slideView.setVisibility(View.INVISIBLE);
				if (animate)
					this.slideView.startAnimation(this.fadeOut);
			}
		}
	}

	@Override
	public boolean dispatchTouch(int x, int y) {

		boolean intercept = super.dispatchTouch(x, y);

		if (!intercept) {
			if (this.slideView.getVisibility() == View.VISIBLE) {
				// Bounds are exclusive on both sides: with positionX 100 and width 200, x from 101
				// to 299 is claimed, but not 100 or 300.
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
		// Children are locked and take this node's index; addChildViews later puts the views the
		// base class collects into the page view.
		child.locked = true;
		child.index = index;
		super.addChild(child);
	}

	@Override
	public void hide() {
		// The strip is blocked and returned to its start edge, the content height when reversed or
		// 0 otherwise, before the base hide.
		this.slideView.blocked = true;
		if (((CarouselModel) layout).reverse) {
			slideView.scrollTo(this.contentSize.height);
		} else {
			slideView.scrollTo(0);
		}
		super.hide();
	}

	@Override
	public ArrayList collectViews() {
		ArrayList<View> views = new ArrayList<View>();
		// Only the strip is returned; child views are placed inside its page view by
		// addChildViews.
		views.add(slideView);
		return views;

	}

	public void setAutoScroll(boolean value) {
		// An inactive node always ends with slideBlock true, whatever value is passed.
		if (active) {
			((CarouselModel) layout).slideBlock = value;
		} else {
			((CarouselModel) layout).slideBlock = true;
		}
	}

	@Override
	public void raise() {

		fadeIn.setDuration(500);
		this.slideView.blocked = false;

		if (this.layout.imageCount > 1) {

			// Relies on thumbs from handleEvent, which creates them under the same imageCount
			// check; each page path is loaded into the thumb at the same position.
			for (int i = 0; i < ((CarouselModel) layout).pages.size(); i++) {
				ImageView image = (ImageView) this.thumbs.get(i);
				ImageLoader.loadImage(((ViewerItem) ((CarouselModel) layout).pages.get(i)).path, image, 3, true, this.layout.scale);
			}

			if (thumbs != null && thumbs.size() > 0)
				((ScalingImageView) thumbs.get(0)).startAnimation(fadeIn);
		} else {
			String f = AttributeHelper.resolvePath(layout.path);
			// The single image loads only when the page view has no background or a SizedDrawable
			// one, and only for a non-empty resolved path.
			if (this.slideView.pageView.getBackground() == null || this.slideView.pageView.getBackground() instanceof SizedDrawable) {
				if (!TextUtils.isEmpty(f)) {

					ImageLoader.loadImage(f, this.slideView.pageView, 3, true, this.layout.scale);

				}
			}

		}

		if (active) {
			this.slideView.gestureHelper.animateIn((int) layout.positionX, (int) layout.positionY, layout.width, layout.height);
		} else {
			this.slideView.setVisibility(View.INVISIBLE);
		}

		// Auto-scroll starts only for a positive interval; zero or a negative value leaves it off.
		if (((CarouselModel) layout).autoSlideInterval > 0) {
			slideView.startAutoScroll();
		}

		super.raise();
	}

	@Override
	public void setLocked(boolean locked) {
		// The argument goes straight to showScrollBar; the node's own locked field is not changed.
		this.slideView.showScrollBar(locked);

	}

	@Override
	public void reloadPages() {
		// The first thumb loses its background, scrolling resets, and an enter-animated strip is
		// hidden so the next active raise animates it in again.
		if (this.thumbs != null && this.thumbs.size() > 0) {
			((ScalingImageView) this.thumbs.get(0)).setBackgroundDrawable(null);
		}
		this.slideView.resetScroll();
		if (this.slideView.gestureHelper.hasEnterAnimation())
			this.slideView.setVisibility(View.INVISIBLE);
		this.slideView.setAnimation(null);

		super.reloadPages();
	}

	@Override
	public void clearSelection() {
		this.slideView.blocked = true;
		super.clearSelection();
	}

	@Override
	public void isScrapped() {
		this.slideView.blocked = false;
		super.isScrapped();
	}

	/**
	 * Adds the views collected by the base class to slideView's page view, skipping null entries;
	 * a null list adds nothing.
	 */
	public void addChildViews() {
		ArrayList<View> childViews = super.collectViews();
		if (childViews != null) {
			for (View v : childViews) {
				if (v != null) {
					slideView.pageView.addView(v);
				}
			}
		} else
			return;

	}

	@Override
	public boolean isScrollable() {

		// True only while the flinger is in motion.
		return slideView.flinger.isFlinging();
	}

	@Override
	public int getEdgeState() {
		// Always 0, whatever the scroll position.
		return 0;
	}

	@Override
	public CarouselModel getConfig() {
		return (CarouselModel) (layout);
	}

	@Override
	public ScrollController getScroller() {

		return slideView.flinger;
	}

	@Override
	public Size getPageSize() {

		return slideView.pageSize;
	}

	@Override
	public void resetScroll() {

	}

	@Override
	public int getScrollOffset() {

		return slideView.scrollOffset;
	}

	@Override
	public int getCurrentPage() {

		return slideView.currentPage;
	}

	@Override
	public void setAnimationScale(float scale) {
		super.setAnimationScale(scale);
		// Guarded so it does nothing to the strip before handleEvent has created it.
		if (this.slideView != null)
			this.slideView.gestureHelper.applyProgress(scale);

	}

	@Override
	public void setScale(float scale) {

		// Repeating the current zoom does nothing. scaleChanged is set even when layout happens
		// here, so the next setFlags lays out again; an invisible strip leaves all layout to that
		// call.
		if (this.slideView.zoom != scale) {
			this.slideView.zoom = scale;

			scaleChanged = true;

			if (this.slideView.getVisibility() != View.INVISIBLE) {
				PageLayoutHelper.layoutPresetScaled(this.slideView, layout, this.slideView.zoom);
				if (thumbs != null) {
					for (int i = 0; i < thumbs.size(); i++) {
						ViewerItem item = (ViewerItem) ((CarouselModel) layout).pages.get(i);

						((ScalingImageView) thumbs.get(i)).scale = this.slideView.zoom;
						PageLayoutHelper.layoutScaled((View) thumbs.get(i), item.index, item.zOrder, 1.0f);

					}
				}
				this.slideView.refresh();

				// The base class only gets the new scale here for a strip that is not invisible;
				// otherwise setFlags passes it later.
				super.setScale(scale);
			}
		}
	}

}
