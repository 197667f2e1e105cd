/*
 * Shows a carousel preset as a scrolling content view holding one thumbnail per image, with an
 * optional dot page control. handleActionEvent runs first: it stores the model, builds the page
 * item list and sums the content size. handleEvent then builds the content view from that state,
 * and most later methods dereference pageContent, so they need handleEvent to have run.
 * setCallback installs touch handling, raise loads images and starts the enter animation, and
 * setFlags shows or hides the view. setScale rescales right away when the view is shown, and a
 * flag makes setFlags reapply the scale later.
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
import android.widget.RelativeLayout;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageLoaderHelper;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalingImageView;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.sensor.SensorParallax;

import java.util.ArrayList;

public class PageView extends PresetNode implements PageHost {
	/**
	 * the page content may contain blocks and widgets
	 */
	public PageScrollView2 pageContent;
	/**
	 * Created only when the carousel config has a pageControl entry, otherwise null; every use
	 * here checks for null first.
	 */
	protected PageControlView pageControl = null;
	/**
	 * One ThumbnailView per page, in the same order as the config's pages list, so index i in both
	 * lists refers to the same page; created only when imageCount is above 1.
	 */
	private ArrayList thumbnails;
	/**
	 * Total content size: the page widths summed, with the height taken from the last page.
	 */
	private Size contentSize;
	/**
	 * Set when the layout autofits to its content; handleEvent then clears the content's touch
	 * listener.
	 */
	private boolean sizeFixed = false;
	/**
	 * Set by each real scale change and cleared only in setFlags, after it relays the thumbnails,
	 * content and control at the new scale.
	 */
	private boolean scaleDirty = false;
	/**
	 * Set in setCallback; PageTouchListener2 forwards content touches to it.
	 */
	TouchCallback touchHandler;

	
	public PageView(Context context, String page) {
		this.context = context;
		source = page;
	}
	
	@Override
	public void onShow() {
		if(((CarouselModel) layout).topLayer)
		{
			pageContent.bringToFront();
		}
	};
	
	
	@Override
	public Rect computeScrollRect(float scale) {
		return pageContent.computeScrollRect(scale);
	}

	/**
	 * Adds the sensor parallax offset to the stored position before applying margins; the float
	 * sum is truncated, so positionX 100.7 plus offset 5 gives a margin of 105.
	 */
	@Override
	public void updateScreen(float rotateX, float rotateY, Display display) {
		Point offsets = SensorParallax.computeOffset(rotateX, rotateY, index, display); 
		
		PageLayoutHelper.applyLayoutMargins(pageContent, 
				(int)(layout.positionX + offsets.x), (int)(layout.positionY + offsets.y), layout.width, layout.height);
		super.updateScreen(rotateX, rotateY, display);
	}


	@Override
	public void layoutPage(int startX, int startY, int newWidth, int newHeight) {
		pageContent.scrollWithin(startX, startY, newWidth, newHeight);
	}
	
	/**
	 * The control is added to the layer only when unlocked, but it is sized, placed and given its
	 * dots either way. Its height is dotSize + 2, and it gets one dot per image.
	 */
	public void attachTo(RelativeLayout layer)
	{
		if(pageControl != null)
		{
			if(!locked)
			{
				layer.addView(pageControl);
			}
			pageControl.setSize(new Size(layout.width, pageControl.dotSize + 2));
			pageControl.setPageNum(layout.imageCount);
			PageLayoutHelper.setRelativeMarginsFloat(pageControl, 
					pageControl.getSize().width, pageControl.getSize().height, 
					pageControl.getPageControlX(), pageControl.getPageControlY(), 
					-1);
			pageControl.layoutDots();
			
			if(!active) pageControl.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Only models with an animation hide the content here; it stays hidden until setFlags or an
	 * enter animation shows it again.
	 */
	public void showPreview(Action model, AnimationBuilder builder) {
		if(model.getAnimation() != null)
		{
			pageContent.setVisibility(View.INVISIBLE);
			builder.applyAnimations(offsetX, offsetY, pageContent.swipeTracker, model);
		}
	}
	
	@Override
	public void handleEvent(ScalableLayout page,  Action model)
	{
		// Reads layout as a CarouselModel and uses contentSize, both of which handleActionEvent
		// sets up.
		pageContent = new PageScrollView2(context, (CarouselModel) layout, contentSize, locked);
		if(sizeFixed)
		{
				pageContent.pageView.setOnTouchListener(null);			
		}
		
		pageContent.setScrollBarEnabled(((CarouselModel)layout).showIndicator);
		
		// ActionPageView parents get the preset layout, while other parents pass their own layout
		// params width and height.
		if(page instanceof ActionPageView)
		{
			PageLayoutHelper.layoutPreset(pageContent, layout);
		}
		else
		{
			ViewGroup.LayoutParams pageParam = page.getLayoutParams();
			PageLayoutHelper.layoutPresetWithSize(pageContent, layout, pageParam.width, pageParam.height);
		}
		
		pageContent.setToolbar(theme);
		
		// The common page skips the book lookup. Other pages allow up or down scrolling only when
		// the matching link is non-empty.
		if(!source.equals("common_page.sps"))
		{
			com.telsazo.utils.d.book.PageView pageView = theme.getBook().getPage(layout.enabled, source);
			pageContent.setScrollDirections(
					!TextUtils.isEmpty(pageView.pageInfo.upLink), 
					!TextUtils.isEmpty(pageView.pageInfo.downLink) ) ;
		}
		
		pageContent.flingDisabled = (locked || !active);

		if(!locked) page.addView(pageContent);


		// Thumbnails are placed side by side, each starting where the previous one ends. In paging
		// mode each one is one layout width wide, so with width 300 three pages start at 0, 300
		// and 600. Otherwise the item's index and zOrder give its width and height.
		if((layout.imageCount > 1))
		{
			thumbnails = new ArrayList();
			int pos = 0;
			
			for(ViewerItem path : (ArrayList<ViewerItem>)((CarouselModel)layout).pages)
			{
				ThumbnailView thumbView = new ThumbnailView(this, context);
				thumbView.setTag(source);
				pageContent.pageView.addView(thumbView);
				if(((CarouselModel)layout).paging)
				{
					thumbView.configure(ImageView.ScaleType.MATRIX, layout.scale, path.index, path.zOrder);
					PageLayoutHelper.setRelativeMargins(thumbView, layout.width, layout.height, pos, 0, -1);
					pos += layout.width;
				}
				else
				{
					PageLayoutHelper.setRelativeMargins(thumbView, path.index, path.zOrder, pos, 0, -1);
					pos += path.index;
				}
				thumbnails.add(thumbView);
			}
			// Selection events matter only for syncing the page control, so the listener is
			// skipped without one.
			if(pageControl != null)
			{
				pageContent.setOnItemSelectedListener(new ItemSelectListener2(this));
			}
		}
		else pageContent.pageView.setTag(source);
		
		if(!active) pageContent.setVisibility(View.INVISIBLE);

	}

	/**
	 * Hands the same handler to every child that is a PageHost, then installs the touch listener.
	 * This needs pageContent, so handleEvent must run first.
	 */
	@Override
	public void setCallback(TouchCallback handler) {
		if(children != null)
		{
			for(PresetNode child : (ArrayList<PresetNode>) children)
			{
				if(child instanceof  PageHost) ((PageHost)child).setCallback(handler);
			}
		}
		touchHandler = handler;
		pageContent.pageView.setOnTouchListener(new PageTouchListener2(this));
	}
	
	
	/**
	 * Applies the action model, builds the page items and computes the content size.
	 */
	@Override
	public void handleActionEvent(String source, Action model) {
		
		this.layout = model; // update layout
		
		// Shifts the control position by this node's offset before the control view is built from
		// it.
		if(((CarouselModel)layout).pageControl != null)
		{
			((CarouselModel)layout).pageControl.x += offsetX;
			((CarouselModel)layout).pageControl.y += offsetY;
			
			pageControl = new PageControlView(context, 
					((CarouselModel) layout).pageControl);
		}

		if(model.items == null)
		{
			// Without explicit items, the page list is built from the path pattern. Every page
			// gets the size of the first image whose width and height are both positive.
			ArrayList paths = AttributeHelper.buildPathList(layout.path, layout.beginIndex, layout.imageCount);
			
			((CarouselModel)layout).pages = new ArrayList<ViewerItem>();

			Size base = null;
			for(String path : (ArrayList<String>) paths)
			{
				base = ImageUtils.readImageSize(path, layout.scale);
				if(base != null && base.width > 0 && base.height > 0) break; // skip invalid image file, till find the 1st valid  
			}
			// base is null only when the path list is empty or the last read returned null. A
			// zero-sized result from the last path is kept as it is.
			if(base == null)
				base = new Size(1,1); // no valid image size found, fall back to the smallest size.

			// In paging mode with several images, the layout takes the image size, because every
			// page is one layout wide.
			if(((CarouselModel)layout).paging && paths.size() > 1)
			{
				layout.width = layout.baseWidth = base.width;
				layout.height = layout.baseHeight = base.height;
			}
			for(String path : (ArrayList<String>) paths)
			{
				ViewerItem item = new ViewerItem(base.width,base.height,path);
				((CarouselModel)layout).pages.add(item);
			}

		}
		else
		{
			// With explicit items, the count comes from the list, and a single item also supplies
			// layout.path.
			layout.imageCount = model.items.size();
			((CarouselModel)layout).pages = model.items;
			if(layout.imageCount == 1)
			{
				layout.path = ((ViewerItem)((CarouselModel)layout).pages.get(0)).path;
			}
		}

		contentSize = new Size(0,0);
		for(ViewerItem item : (ArrayList<ViewerItem>)((CarouselModel)layout).pages)
		{
			// The paging branch here also requires BookBase.mode 1, unlike handleEvent, which
			// checks only paging. With mode 1, paging, width 300 and 3 pages, the content is 900
			// wide and one layout height tall.
			if(BookBase.mode == 1 && ((CarouselModel)layout).paging)
			{
				contentSize.width += layout.width;
				contentSize.height = layout.height;
			}
			else
			{
				contentSize.width += item.index;
				contentSize.height = item.zOrder;
			}
		}

		// Example: one 400x300 page in a 400x300 layout matches exactly, so the layout keeps that
		// size and sizeFixed is set.
		if(layout.width <= 0 || (layout.width == contentSize.width && layout.height == contentSize.height)) // autofit
		{
			layout.width = layout.baseWidth = contentSize.width;
			layout.height = layout.baseHeight = contentSize.height;
			
			sizeFixed = true; // the content then gets no touch listener.
		}
		
		// The base position absorbs the offset, and the live position restarts from it.
		layout.positionX = layout.baseX = layout.baseX + offsetX;
		layout.positionY = layout.baseY = layout.baseY + offsetY;
	}
	
	
	/**
	 * Any pending scale change is applied before the visibility switch, so a view shown now
	 * appears at the current scale.
	 */
	@Override
	public void setFlags(boolean visible, boolean animate)
	{
			pageContent.clearAnimation();
			
			if(scaleDirty) // apply a scale change made while hidden: recalc image scale, after zoom
			{
				if(thumbnails != null)
				{
					for(int i = 0 ; i < thumbnails.size(); i++)
					{
						// Relies on pages and thumbnails having the same length and order.
						ViewerItem view = (ViewerItem)((CarouselModel)layout).pages.get(i);
						((ScalingImageView)thumbnails.get(i)).scale = pageContent.scale;
						if(((CarouselModel)layout).paging)
							PageLayoutHelper.layoutScaled((View)thumbnails.get(i), layout.width, layout.height, 1.0F);
						else
							PageLayoutHelper.layoutScaled((View)thumbnails.get(i), view.index, view.zOrder, 1.0F);
					}
				}
				
				pageContent.updateLayout();
				
				if(pageControl != null) pageControl.setScale(pageContent.scale);
				
				super.setScale(pageContent.scale);
				
				scaleDirty = false;
			}
			
		if(visible)
		{
			pageContent.bringToFront();
			pageContent.setVisibility(View.VISIBLE);
			// Reverse carousels start at the far end, at contentSize.width; the others start at 0.
			if(((CarouselModel)layout).reverse)
			{
				pageContent.scrollToPosition(contentSize.width);
			}
			else
			{
				pageContent.scrollToPosition(0);
			}
			// An enter animation takes priority. Otherwise the scaled layout and optional fade are
			// applied only when no animation is already set on the content.
			if(pageContent.swipeTracker.hasEnterAnimation()) pageContent.swipeTracker.animateIn((int)layout.positionX, (int)layout.positionY,
					layout.width, layout.height); 
			else if(pageContent.getAnimation() == null)
			{
				PageLayoutHelper.layoutPresetScaled(pageContent, layout, pageContent.scale);
				pageContent.setVisibility(View.VISIBLE);					
				if(animate) pageContent.startAnimation(fadeIn);
			}
			
			if(pageControl != null)
			{
				pageControl.bringToFront();
				pageControl.setVisibility(View.VISIBLE);
				if(animate) pageControl.startAnimation(fadeIn);
			}
		}
		else
		{
			// Hiding acts only on visible views, so fadeOut is not replayed on views that are
			// already hidden.
			if(pageContent.getVisibility() == View.VISIBLE)
			{
				pageContent.setVisibility(View.INVISIBLE);
				if(animate) pageContent.startAnimation(fadeOut);
			}
			if(pageControl != null && pageControl.getVisibility() == View.VISIBLE) 
			{
				pageControl.setVisibility(View.INVISIBLE);
				if(animate) pageControl.startAnimation(fadeOut);
			}
		}
	}

	
	/**
	 * Children get the touch first. Otherwise the hit test is strict: with positionX 100 and width
	 * 200, x from 101 to 299 hits, while 100 and 300 miss.
	 */
	@Override
	public boolean dispatchTouch(int x, int y) {
		return (super.dispatchTouch(x, y) || 
			(pageContent.getVisibility() == View.VISIBLE && // touchable? 
					(x > layout.positionX && y > layout.positionY 
					&& x < layout.positionX + layout.width 
					&& y < layout.positionY + layout.height)));
	}

	@Override
	 public void addChild(PresetNode child) {
		 
		 // lock the child
		 child.locked = true;
		 // update the slide number which is parent's index number
		 child.index = index;
		 super.addChild(child);
	}

	
	@Override
	public void hide() {
		pageContent.animating = true;
		if(((CarouselModel)layout).reverse)
		{
			pageContent.scrollToPosition(contentSize.width);
		}
		else
		{
			pageContent.scrollToPosition(0);
		}
		super.hide();
	}
	
	/**
	 * Returns only the content view; attachOrphanViews reaches the views from super.collectViews.
	 */
	@Override
	public ArrayList collectViews() {
		ArrayList list = new ArrayList();
		list.add(pageContent);           
		return list;
	}
	
	
	/**
	 * An inactive node always stores true, so only an active node records the passed flag.
	 */
	public void setFlag(boolean flag)
	{
		// remember the user scrolling status.
		if(active)
		{
			((CarouselModel)layout).slideBlock = flag;
		}
		else	
		{
			((CarouselModel)layout).slideBlock = true;
		}
	}
	
	@Override
	public void raise() {
		
		fadeIn.setDuration(500);
		pageContent.animating = false;

		// Each thumbnail is loaded through Universal Image Loader from a file URI built from
		// source, path and scale; only the first thumbnail fades in. This indexes thumbnails by
		// pages.size(), so handleEvent must have built them.
		if((layout.imageCount > 1))
		{
			for(int i = 0 ; i < ((CarouselModel)layout).pages.size(); i ++)
			{
				ImageView view = (ImageView)thumbnails.get(i);
				String imageUri = ImageLoaderHelper.buildFileUri(source, ((ViewerItem)((CarouselModel)layout).pages.get(i)).path, layout.scale);
					com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUri, 
							view,
							ImageLoaderHelper.defaultOptions());
			}
			if(thumbnails != null && thumbnails.size() > 0)
				((ScalingImageView)thumbnails.get(0)).startAnimation(fadeIn);
		}
		else
		{
			// A single image is loaded only when the background is missing or a SizedDrawable, and
			// the path is non-empty.
			if(pageContent.pageView.getBackground() == null || pageContent.pageView.getBackground() instanceof SizedDrawable)
			{
				if(!TextUtils.isEmpty(((ViewerItem)((CarouselModel)layout).pages.get(0)).path))
					ImageLoader.loadImage(((ViewerItem)((CarouselModel)layout).pages.get(0)).path, 
							pageContent.pageView, 3, true, layout.scale);
			}
			pageContent.pageView.startAnimation(fadeIn);
		}
		
		if(active)
		{
			pageContent.swipeTracker.animateIn((int)layout.positionX, (int)layout.positionY,
					layout.width, layout.height);
		}
		else	
		{
			pageContent.setVisibility(View.INVISIBLE);
		}
		
		// Auto scrolling starts only for a positive interval.
		if(((CarouselModel)layout).autoSlideInterval > 0)
		{
			pageContent.startAutoScroll();
		}
		
		super.raise();
	}
	
	
	
	/**
	 * Only the scrollbar visibility changes; the locked field is left as it is.
	 */
	@Override
	public void setLocked(boolean locked) {
		pageContent.setScrollBarVisible(locked);
	}
	
	
	/**
	 * Clears both the content and first-thumbnail images before release. When an enter animation
	 * exists, the content is also hidden.
	 */
	@Override
	public void reloadPages() {
		pageContent.pageView.setBackgroundDrawable(null);
		if(thumbnails != null && thumbnails.size() > 0)
			((ScalingImageView)thumbnails.get(0)).setBackgroundDrawable(null);
		pageContent.release();
		if(pageContent.swipeTracker.hasEnterAnimation())
			pageContent.setVisibility(View.INVISIBLE);
		pageContent.setAnimation(null);
		super.reloadPages();
	}
	
	@Override
	public void clearSelection() {
		pageContent.animating = true;
		super.clearSelection();
	}

	
	@Override
	public void isScrapped() {
		pageContent.animating = false;
		super.isScrapped();
	}
	
	/**
	 * Views from super.collectViews that have no parent yet are added to the content page view; a
	 * null list is skipped.
	 */
	public void attachOrphanViews() {
		ArrayList views = super.collectViews();
		
		if(views != null)
			for(View view : (ArrayList<View>)views)
			{
				if(view.getParent() == null) // find orphan view
				{
					pageContent.pageView.addView(view);
				}
			}
	}
	
	
	@Override
	public boolean isScrollable() {
			// True only while a fling is in progress.
			return pageContent.flinger.isFlinging();
	}

	@Override
	public CarouselModel getConfig() {
		return (CarouselModel) layout;
	}

	@Override
	public ScrollController getScroller() {
		return pageContent.flinger;
	}
	
	@Override
	public Size getPageSize() {
		return pageContent.viewSize;
	}
	
	@Override
	public int getScrollOffset() {
		return  pageContent.scrollX;
	}
	
	@Override
	public int getCurrentPage() {
		return pageContent.currentPage;
	}
	
	@Override
	public void setAnimationScale(float scale) {
		super.setAnimationScale(scale);
		// The guard covers calls made before handleEvent has created the content.
		if(pageContent != null)
		{
			pageContent.swipeTracker.applyProgress(scale);
		}
	}
	
	
	@Override
	public void setScale(float scaleX) {
		
		// Does nothing when the scale is unchanged. It marks the scale dirty even while hidden,
		// and relays out at once unless the view is INVISIBLE, so a GONE view still gets the
		// relayout. scaleDirty stays set either way, so setFlags repeats the work.
		if(pageContent.scale != scaleX)
		{
			pageContent.scale = scaleX;
			
			scaleDirty = true;
			
			if(pageContent.getVisibility() != View.INVISIBLE) // only when it is visible
			{
				PageLayoutHelper.layoutPresetScaled(pageContent, layout, pageContent.scale);
								
				if(thumbnails != null)
				{
					for(int i = 0 ; i < thumbnails.size(); i++)
					{
						ViewerItem view = (ViewerItem)((CarouselModel)layout).pages.get(i);
						((ScalingImageView)thumbnails.get(i)).scale = pageContent.scale;
						if(((CarouselModel)layout).paging)
						{
							PageLayoutHelper.layoutScaled((View)thumbnails.get(i), layout.width, layout.height, 1.0F);
						}
						else
						{
							PageLayoutHelper.layoutScaled((View)thumbnails.get(i), view.index, view.zOrder, 1.0F);
						}
					}
				}
				
				pageContent.updateLayout();
				
				if(pageControl != null) pageControl.setScale(scaleX);
				
				super.setScale(scaleX);
			}
		}
	}

	@Override
	public void resetScroll() {
		pageContent.updateState();
	}

	@Override
	public int getEdgeState() {
		return pageContent.getEdgeState();
	}
}
