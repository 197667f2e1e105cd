/*
 * Drives a cover-flow carousel of page images inside a preset. handleActionEvent must run first:
 * it adopts the action as the layout, shifts it by the node offsets and builds the page list.
 * handleEvent then creates the CoverFlowView and one placeholder view per page, keyed by index in
 * itemViews, plus an empty adapter. raise loads the images, fills the adapter when it is empty and
 * centres the selection. Child nodes act as per-page overlays: each is added inactive, and a
 * selection change shows only the child at the selected position.
 */
package com.telsazo.viewer.preset.carousel;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.common.util.Size;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.action.CarouselModel;
import com.telsazo.viewer.preset.action.PageControlView;
import com.telsazo.viewer.preset.InterceptingLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CarouselRotaryController extends PresetNode {

	// Dumps the layout of a view tree to the log when debugging is enabled.
	void logViewTree(View n,String s,boolean gal){
		if(ConfigFileChecker.enabled){
			if(n instanceof ViewGroup){
				int count = ((ViewGroup) n).getChildCount();
				// The root view logged with gal true is a gallery item holding
				// Gallery.LayoutParams. Every nested view is cast to RelativeLayout.LayoutParams,
				// so recursion passes false and indents by three spaces per level.
				if(gal){
					Gallery.LayoutParams params = (Gallery.LayoutParams) n.getLayoutParams();
					Log.e("ActionCarouselRotaryController", s+"DBG1024 pos = "+" count = "+count+" width = "+params.width+":"+params.height+" v = "+n.getVisibility()+" view = "+n.getClass().getSimpleName()+" draw = "+n.getBackground());
				}else{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) n.getLayoutParams();
					Log.e("ActionCarouselRotaryController", s+"DBG1024 pos = "+" count = "+count+" Margin = "+params.leftMargin+":"+params.topMargin+" width = "+params.width+":"+params.height+" v = "+n.getVisibility()+" view = "+n.getClass().getSimpleName()+" draw = "+n.getBackground());
				}
			for(int i=0;i< count;i++){
				if(((ViewGroup) n).getChildAt(i) instanceof ViewGroup){
					logViewTree(((ViewGroup) n).getChildAt(i),s+"   ",false);
				}else{
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((ViewGroup) n).getChildAt(i).getLayoutParams();
					Log.e("ActionCarouselRotaryController", s+"   DBG1024 pos = "+" params.leftMargin = "+params.leftMargin+":"+params.topMargin+" width = "+params.width+":"+params.height+" v = "+((ViewGroup) n).getChildAt(i).getVisibility()+" view = "+((ViewGroup) n).getChildAt(i).getClass().getSimpleName()+" draw = "+((ViewGroup) n).getChildAt(i).getBackground());
				}
			}
			}else{
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) n.getLayoutParams();
				Log.e("ActionCarouselRotaryController", s+"DBG1024 pos = "+" Margin = "+params.leftMargin+":"+params.topMargin+" width = "+params.width+":"+params.height+" v = "+n.getVisibility()+" view = "+n.getClass().getSimpleName()+" draw = "+n.getBackground());
			}
		}
	}
	
	/**
	 * When the action carries an animation, the carousel is hidden and the builder sets that
	 * animation up on the view's helper, using this node's offsets.
	 */
	public void bindDisplay(Action action,AnimationBuilder builder){
		if(action.getAnimation()!=null){
			carouselView.setVisibility(View.INVISIBLE);
			builder.applyAnimations(offsetX, offsetY,carouselView.helper, action);
		}
	}
	/**
	 * carouselView and adapter exist only after handleEvent, so setFlags, raise, reloadPages and
	 * setScale need it to have run.
	 */
	public CoverFlowView carouselView;
	public ArrayAdapter adapter;
	/**
	 * Maps an Integer page index to the InterceptingLayout shown for that page. It is filled once
	 * in handleEvent and read by the adapter, raise and setScale.
	 */
	HashMap itemViews=new HashMap();
	protected PageControlView indicator = null;
	public CarouselRotaryController(Context context,String source) {	
		this.context = context;
		this.source = source;
	}
	@Override
	public void handleEvent(ScalableLayout view, Action action) {
		carouselView = new CoverFlowView(context);
		carouselView.setModel(layout);
		carouselView.setOnItemSelectedListener(new ItemSelectedListener(this));
		carouselView.setVerticalFadingEdgeEnabled(false);
		carouselView.setHorizontalFadingEdgeEnabled(false);	
		carouselView.setFadingEdgeLength(0);
		carouselView.setSpacing(0);
		carouselView.setOnItemClickListener(new ItemClickListener2(this));
		// Each page gets a SizedDrawable placeholder sized by its design size, with index as width
		// and zOrder as height. For example, a 600x800 page gets 600x800 gallery params.
		for(int i=0;i<((CarouselModel)layout).pages.size();i++){
			ViewerItem pageItem = (ViewerItem) ((CarouselModel)layout).pages.get(i);
			InterceptingLayout pageview = new InterceptingLayout(context);
			pageview.setBackgroundDrawable(new SizedDrawable(pageItem.index, pageItem.zOrder));
			Gallery.LayoutParams params = new Gallery.LayoutParams(pageItem.index, pageItem.zOrder);
			params.width=pageItem.index;
			params.height=pageItem.zOrder;
			pageview.setLayoutParams(params);
			pageview.setDesignSize(pageItem.index, pageItem.zOrder);
			pageview.setTag(source);
			itemViews.put(i,pageview);
		}
		// The adapter starts empty; raise adds the page items and attaches it.
		adapter = new CarouselAdapter(this, context, 0);
		PageLayoutHelper.layoutPreset(carouselView, layout);
		// A locked node builds the carousel but does not attach it to the parent view.
		if(!locked){
			view.addView(carouselView);
		}
		// showIndicator toggles the horizontal scrollbar, and a model that is not bounding
		// disables overscroll.
		carouselView.setHorizontalScrollBarEnabled(((CarouselModel)layout).showIndicator);
		if(!((CarouselModel)layout).bounding){
			carouselView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		
		if(!active){
			carouselView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void handleActionEvent(String actionName,Action action){
		// The action becomes the layout, and its base moves by the node offsets. The current
		// position starts equal to that shifted base.
		layout = action;
		layout.baseX+=offsetX;
		layout.baseY+=offsetY;
		layout.positionX=layout.baseX;
		layout.positionY=layout.baseY;
		// Without explicit items, pages come from the generated path list, and every page takes
		// the size of the first image read at layout.scale. For example, five paths with a 400x300
		// first image give five 400x300 pages. An unreadable first image gives 1x1.
		if(action.items==null){
			ArrayList images = AttributeHelper.buildPathList(layout.path, layout.beginIndex, layout.imageCount);
			((CarouselModel)layout).pages = new ArrayList<ViewerItem>();
			Size s = ImageUtils.readImageSize((String) images.get(0),layout.scale);
			if (s == null) {
				s = new Size(1, 1);
			}
			Iterator<String> it = images.iterator();
			while(it.hasNext()){
				ViewerItem pageItem =new ViewerItem(s.width,s.height,it.next());
				((CarouselModel)layout).pages.add(pageItem);
			}
		}else{
			((CarouselModel)layout).pages = action.items;
		}
	}


	@Override
	public void setFlags(boolean visible,boolean animate) {
		if(visible){
			carouselView.bringToFront();
			// An enter animation on the helper takes over showing the view. Otherwise the view is
			// shown directly, but only while no animation is attached, with an optional fade-in.
			if(carouselView.helper.hasEnterAnimation()){
				carouselView.helper.animateIn((int)layout.positionX, (int)layout.positionY, layout.width, layout.height);
			}else if(carouselView.getAnimation()==null){
				carouselView.setVisibility(View.VISIBLE);
				if(animate){
					carouselView.startAnimation(fadeIn);
				}
			}
		}else{
			// Hiding acts only on a visible view, so fadeOut is not replayed on one that is
			// already hidden.
			if(carouselView.getVisibility()==View.VISIBLE){
				carouselView.setVisibility(View.INVISIBLE);
				if(animate){
					carouselView.startAnimation(fadeOut);
				}
				}
		}
	}

	@Override
	public boolean dispatchTouch(int x, int y) {
		// A touch counts if the superclass takes it, or if it falls strictly inside the visible
		// carousel. With position (100,50) and size 200x100, (150,80) hits but (100,80) on the
		// edge does not.
		return super.dispatchTouch(x, y) || (carouselView.getVisibility()==View.VISIBLE && x>layout.positionX && y> layout.positionY && x<layout.positionX+layout.width && y< layout.positionY+layout.height);
	}
	@Override
	public void addChild(PresetNode child){
		// In mode 1, children are positioned relative to the carousel's base. Children start
		// inactive and inherit locked and index, because selection decides which one is visible.
		if(BookBase.mode==1){
			child.offsetX=layout.baseX;
			child.offsetY=layout.baseY;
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
		// The carousel view comes first, followed by any views the superclass collects.
		ArrayList views=new ArrayList();
		views.add(carouselView);
		ArrayList subviews = super.collectViews();
		if(subviews!=null){
			Iterator it = subviews.iterator();
			while(it.hasNext()){
				View v = (View)it.next();		
				views.add(v);
			}
		return views;
		}else{
			return views;
		}
	}

	@Override
	public void raise() {
		// Every raise requests each page image into its view again.
		for(int i=0;i<((CarouselModel)layout).pages.size();i++){
			ImageLoader.loadImage(((ViewerItem)((CarouselModel)layout).pages.get(i)).path, (View) itemViews.get(i), 3, true, layout.scale);
		}
		// Items are added only when no adapter is set or it holds none, as after reloadPages
		// clears it. This keeps repeated raises from duplicating pages.
		if(carouselView.getAdapter()==null || (carouselView.getAdapter()!=null && adapter.getCount()<=0)){
			for(ViewerItem item:(ArrayList<ViewerItem>)((CarouselModel)layout).pages){
				adapter.add(item);
			}
			carouselView.setAdapter(adapter);
			// A negative spacing of a third of the first page's width makes neighbours overlap.
			// For example, width 600 gives spacing -200.
			carouselView.setSpacing(-(((ViewerItem)((CarouselModel)layout).pages.get(0)).index/3));
		}
		// Centring is posted 50 ms later instead of being called directly, so it runs after raise
		// has returned.
		carouselView.postDelayed(new CenterSelectTask(this),50);
		if(active){
			carouselView.helper.animateIn((int)layout.positionX, (int)layout.positionY, layout.width, layout.height);
		}else{
			carouselView.setVisibility(View.INVISIBLE);
		}
		super.raise();
		// Initially only the first child overlay is shown.
		for(int i=0;i<children.size();i++){
			if(i==0){
				((PresetNode)children.get(i)).setFlags(true,true);
			}else{
				((PresetNode)children.get(i)).setFlags(false,true);
			}
		}
	}
	@Override
	public  void reloadPages(){
		// Clearing the adapter empties it, so the next raise refills it. With an enter animation
		// the view is hidden so it can animate in again.
		if(carouselView.getAdapter()!=null){
			adapter.clear();
		}
		if(carouselView.helper.hasEnterAnimation()){
			carouselView.setVisibility(View.INVISIBLE);
		}
		carouselView.clearAnimation();
		super.reloadPages();
	}

	@Override
	public void clearSelection(){
		super.clearSelection();
	}

	@Override
	public void isScrapped(){
		super.isScrapped();
	}
	
	@Override
	public  void setAnimationScale(float s){
		super.setAnimationScale(s);
		// This can be called before handleEvent has created the view.
		if(carouselView != null){
			carouselView.helper.applyProgress(s);
		}
	}
	
	@Override
	public void setScale(float scale){
		// The scale is always stored on the view, because CoverFlowView.onLayout reads it.
		// Relayout happens only when the carousel is not INVISIBLE.
		carouselView.scale = scale;
		if(carouselView.getVisibility() != View.INVISIBLE){
			layout.scale(scale);
			PageLayoutHelper.setRelativeMarginsFloat(carouselView, layout.width,layout.height,layout.positionX,layout.positionY,-1);
			PageLayoutHelper.layoutPresetScaled(carouselView, layout, carouselView.scale);
			if(carouselView.getAdapter()!=null){
				Iterator it = itemViews.keySet().iterator();
				while(it.hasNext()){
					int i = (Integer) it.next();
					InterceptingLayout pageview = (InterceptingLayout)itemViews.get(i);
					Gallery.LayoutParams params = (Gallery.LayoutParams) pageview.getLayoutParams();
					// Item sizes are recomputed from the design size, not from the current params,
					// so scales do not compound. For example, 600x800 at 1.5 gives 900x1200, with
					// fractions truncated.
					params.width=(int) (((ViewerItem)((CarouselModel)layout).pages.get(i)).index*scale);
					params.height=(int)(((ViewerItem)((CarouselModel)layout).pages.get(i)).zOrder*scale);
					pageview.setDesignSize(params.width, params.height);
					pageview.setLayoutParams(params);
				}
			}
			super.setScale(scale);
		}
	}

}
