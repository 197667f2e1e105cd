/*
 * A theme preset holding a vertical thumbnail list and an optional toggle button.
 * handleActionEvent stores the layout actions first: the thumb_list action, then the button
 * action, which reads the list layout. handleEvent later builds the views from them. Then
 * setThumbnailMode fills the list. setFlags, raise and the button show the list through
 * showThumbList, which aligns it on the viewer's current page. Most methods use thumbList without
 * checking it, so the thumb_list view must exist before they run.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.common.util.ViewFactory;
import com.telsazo.theme.preset.GridTagHandler;
import com.telsazo.theme.preset.PresetComponent;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.Action;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;

import java.util.ArrayList;
import java.util.Iterator;

public class ThumbListPreset extends PresetNode {
	
	public ThumbListView thumbList;
	public Button toggleButton;
	
	public ListCallback thumbPreview = null;
	/**
	 * Button layout captured by handleActionEvent; null until a button action arrives.
	 */
	private PresetItem buttonInfo;
	private PresetComponent host;
	
	public ThumbListPreset(Context ctxt, String group, PresetComponent host) {
		this.context = ctxt;
		source = group;
		this.host = host;
		layout = new PresetItem();
	}
	
	final void showThumbList() {
		host.getView().setThemePopupShow(false);
		int currentPage = theme.getPageViewer().getSelectedItemPageNum();
		// Centres the current page by subtracting half the visible row count. When the first and
		// last visible positions sum to 0 or less, as before any rows are shown, the offset is 2
		// if the book is allowed and 3 otherwise. E.g. page 20 with rows 10 to 16 visible gives
		// (16-10)/2 = 3 and position 17.
		int currentPosition = currentPage - (thumbList.getLastVisiblePosition() + thumbList.getFirstVisiblePosition() <= 0 ? (theme.getBook().isAllowed(thumbList.getContext()) ? 2 : 3) : (thumbList.getLastVisiblePosition() - thumbList.getFirstVisiblePosition())/2 );
		
		// Clamps the position to the list's rows, e.g. page 1 with offset 3 becomes 0.
		if (currentPosition < 0) {
			currentPosition = 0;
		} else if (thumbList.getItemCount() <= currentPosition) {
			currentPosition = thumbList.getItemCount() -1;
		} 
		
		thumbList.setCurrentPage(currentPage);
		thumbList.setSelection(currentPosition);
		thumbList.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void handleEvent(ScalableLayout holder, Action action) {
		
		if (action.tagName.equalsIgnoreCase("thumb_list")) {
			thumbList = new ThumbListView(context, theme);
			holder.addView(thumbList);
			
			thumbList.setTag(source);
			
			int x = (int) layout.positionX;
			int y = (int) layout.positionY;
			int align = ((GridTagHandler) layout).align;
			
			// The align code decides which offsets survive before margins are applied: 9, 11 and
			// 14 drop x; 10, 12 and 15 drop y; 13 drops both.
			if(align == 9 || align == 11 || align == 14) {
				x = 0;
			} else if(align == 10 || align == 12 || align == 15) {
				y = 0;
			} else if(align == 13) {
				x = 0;
				y = 0;
			}
			
			thumbList.setPageSize(layout.width, layout.height);
			PageLayoutHelper.setRelativeMargins(thumbList, layout.width, layout.height, x, y, align);

			// A color text takes priority over an image path; with neither, the list keeps its
			// default background.
			if (!TextUtils.isEmpty(layout.colorText)) {
				thumbList.setBackgroundColor(layout.color);
			} else if (!TextUtils.isEmpty(layout.path)) {
				final Drawable drawable = loadDrawable(context, layout.path);
				
				thumbList.setBackgroundDrawable(drawable);
			}
			
			thumbList.setSpacing(((GridTagHandler) layout).vSpacing, ((GridTagHandler) layout).hSpacing);
			thumbList.setCacheColorHint(0);
			thumbList.setDivider(null);
			thumbList.setDividerHeight(5);
			thumbList.setOverScrollMode(View.OVER_SCROLL_NEVER);
			
			thumbList.setVerticalScrollBarEnabled(false);
			thumbList.setHorizontalScrollBarEnabled(false);
			thumbList.setScrollingCacheEnabled(false);
			// Starts hidden; the toggle button, setFlags or raise reveals it.
			thumbList.setVisibility(View.INVISIBLE);
			
		} else if (action.tagName.equalsIgnoreCase("button")) {
			// Needs buttonInfo from handleActionEvent, so the button action must be stored before
			// this event.
			toggleButton = ViewFactory.createButton(context, holder, buttonInfo.width, buttonInfo.height, (int)buttonInfo.positionX, (int)buttonInfo.positionY);
			toggleButton.setBackgroundDrawable(PresetNode.loadCombinedDrawable(context, buttonInfo.pathOff, buttonInfo.pathOn));
			toggleButton.setVisibility(View.VISIBLE);
			toggleButton.setOnClickListener(new ButtonClickListener(this));
			
			// An inactive preset keeps its button hidden.
			if(!this.active){
				toggleButton.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public void handleActionEvent(String group, Action action) {
		
		if (action.tagName.equalsIgnoreCase("thumb_list")) {
			layout = action;
		} else if (action.tagName.equalsIgnoreCase("button")) {

			buttonInfo = action;
			// Adds the preset offset to the base position and copies the result to position, e.g.
			// base 40 with offsetX 10 gives 50 for both.
			buttonInfo.positionX = buttonInfo.baseX = buttonInfo.baseX + this.offsetX;
			buttonInfo.positionY = buttonInfo.baseY = buttonInfo.baseY + this.offsetY;
			
			// The node's index comes from the list layout, so the thumb_list action should be
			// stored before the button action.
			index = layout.accelerometerMaxOffset;
		}
	}
	
	@Override
	public void setFlags(boolean active, boolean useTrans) {
		
		 // When showing, a preset with a button reveals only the button; without a button, the
		 // list itself is shown, animated if asked, and positioned.
		 if (active) {
			 if (toggleButton != null) {
				 toggleButton.bringToFront();
				 toggleButton.setVisibility(View.VISIBLE);
				 if (useTrans) {
					 toggleButton.startAnimation(fadeIn);
				 }
			 } else {
				 thumbList.bringToFront();
				 thumbList.setVisibility(View.VISIBLE);
				 if (useTrans) {
					 thumbList.startAnimation(fadeIn);
				 }
				 showThumbList();
			 }
		 } else {
			 // When hiding, each view fades out only if it is currently visible.
			 if (toggleButton != null && toggleButton.getVisibility() == View.VISIBLE) {
				 toggleButton.setVisibility(View.INVISIBLE);
				 toggleButton.clearAnimation();
				 if (useTrans) {
					 toggleButton.startAnimation(fadeOut);
				 }
			 }
			 
			 if (thumbList.getVisibility() == View.VISIBLE) {
				 thumbList.setVisibility(View.INVISIBLE);
				 thumbList.clearAnimation();
				 if (useTrans) {
					 thumbList.startAnimation(fadeOut);
				 }
			 }
		}
		
		// The base class is told in every case, after the views are updated.
		super.setFlags(active, useTrans);
	}


	@Override
	public boolean dispatchTouch(int x, int y) {
		// Reports every touch as unhandled.
		return false;
	}

	@Override
	public void addChild(PresetNode node) {
		// Children are positioned relative to the list's base position and inherit this node's
		// active, locked and index values.
		node.offsetX = layout.baseX;
		node.offsetY = layout.baseY;

		node.active = this.active;
		node.locked = this.locked;

		node.index = this.index;
		node.index = this.index;
		
		super.addChild(node);
	}

	@Override
	public void hide() {
		// Only clears load statuses on the list's rows; visibility is handled by setFlags.
		thumbList.resetStatuses();
	}
	
	@Override
	public ArrayList collectViews() {
		// Puts the list first, followed by any views from the base class; a null from the base
		// leaves just the list.
		ArrayList views = new ArrayList();
		views.add(thumbList);
		
		ArrayList nested = super.collectViews();
		if (nested != null) {
			Iterator it = nested.iterator();
			while (it.hasNext()) {
				views.add(it.next());
			}
			return views;
		}
		
		return views;
	}
	
	@Override
	public void raise() {
		// With a button, its visibility follows active; without one, the list is shown and
		// positioned.
		if (toggleButton != null) {
			if (!active) {
				toggleButton.setVisibility(View.INVISIBLE);
			} else {
				toggleButton.setVisibility(View.VISIBLE);
			}
		} else {
			showThumbList();
		}

		super.raise();
	}
	
	public void setThumbnailMode(boolean isPage) {
		
		// setThumbnail loads the page source and sizes before setObject builds rows from the
		// layout's items, so this order is required.
		thumbList.pageMode = isPage;
		thumbList.setThumbnail(isPage);
		thumbList.setObject(((GridTagHandler)layout).items);
	}
	
	@Override
	public void reloadPages() {
		
		if(thumbList != null){
			// Blanks the list with a drawable sized to its layout and hides it before the base
			// class reloads.
			thumbList.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));
			thumbList.setVisibility(View.INVISIBLE);
			thumbList.clearAnimation();
		} 
		
		super.reloadPages();
	}
	
	@Override
	public void setThemePopupShow(boolean show) {
    	// Every theme popup change hides the list first.
    	thumbList.setVisibility(View.INVISIBLE);
		super.setThemePopupShow(show);
	}
}
