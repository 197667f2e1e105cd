/*
 * Builds and drives a share popup made of a button and a list of apps that accept a JPEG through
 * ACTION_SEND. For each tag, handleActionEvent stores the parsed layout first, and handleEvent
 * later builds the matching view from it. That means the action event has to arrive before the
 * view event. The list starts invisible, and the button listener toggles it. setFlags, reset,
 * reloadPages and setThemePopupShow hide or show it as the page changes. Children added through
 * addChild inherit this node's base position, active and locked state and index.
 */
package com.telsazo.theme.preset.share2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.common.util.Size;
import com.common.util.ViewFactory;
import com.telsazo.theme.preset.GridTagHandler;
import com.telsazo.theme.preset.PresetComponent;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.ScalableLayout;

import java.util.ArrayList;

public class ShareListController extends PresetNode {
	public Button shareButton;
	public ListCallback pendingView = null;
	public ShareTargetList shareList;
	
	private PresetItem buttonItem;
	
	/**
	 * Read by ShareButtonClickListener to close the theme popup before the list is shown.
	 */
	PresetComponent themeHost;
	public ShareListController(Context ctx, String src, PresetComponent host) {
		context = ctx;
		source = src;
		themeHost = host;
		layout = new PresetItem();
	}

	@Override
	public void handleEvent(ScalableLayout parent, Action action) {
		if (action.tagName.equalsIgnoreCase("share_list")) {
			shareList = new ShareTargetList(context);
			parent.addView(shareList);
			shareList.setTag(source);
			
			// Filling the adapter here lets getCount below return the real number of targets; the
			// visibility this sets is reverted to INVISIBLE at the end of setup.
			shareList.loadTargets("image/jpeg");
			
			int ox = (int) layout.positionX;
			int oy = (int) layout.positionY;
			
			// Some alignments ignore the x offset, the y offset or both
			int align = ((GridTagHandler) layout).align;
			if (align == 9 ||
				align == 11 ||
				align == 14) {
				ox = 0;
			} else if (align == 10 ||
					   align == 12 ||
					   align == 15) {
				oy = 0;
			} else if (align == 13) {
				ox = 0;
				oy = 0;
			}

			// Vertical room below the offset, used to cap the list height.
			int availH = Size.screenHeight - oy;
			
			int listHeight = 0;
			
			// An item of kind -7 carries the row size: index is the row width and zOrder the row
			// height. Each such item overwrites listHeight, so the last one wins. For example, 6
			// targets with a row height of 50 give 300; with a screen height of 1280 and oy 1100,
			// availH is 180 and caps the list at 180.
			ArrayList items = ((GridTagHandler) layout).items;
			if(items != null) {
				for(Object o : items) {
					ViewerItem item = (ViewerItem) o;
					if(item.kind == -7) {
						int w = item.index;
						int h = item.zOrder;
						
						// A WRAP_CONTENT width, or one wider than the layout, is clamped to the
						// layout width.
						if(w == ViewGroup.LayoutParams.WRAP_CONTENT || w > layout.width) {
							w = layout.width;
						}
						
						listHeight = shareList.getCount() * h;
						
						shareList.setSize(w, h);
					}
				}
			}

			if(availH < listHeight) {
				listHeight = availH;
			}
			
			// Only a WRAP_CONTENT height is derived. Without a row item it falls back to 44 per
			// target, so 5 targets give 220.
			if (layout.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
				if(listHeight == 0) {
					layout.height = shareList.getCount() * 44;
				} else {
					layout.height = listHeight;
				}
			}
			
			PageLayoutHelper.setRelativeMargins(shareList, layout.width, layout.height, ox, oy, align);		
			
			// A colour text, when present, wins over the background image path.
			if (!TextUtils.isEmpty(layout.colorText)) {
				shareList.setBackgroundColor(layout.color);
			}else if(!TextUtils.isEmpty(layout.path)){
				shareList.setBackgroundDrawable(loadDrawable(context, layout.path));
			}
			
			shareList.setCacheColorHint(0);
			shareList.setDivider(null);
			shareList.setDividerHeight(0);
			shareList.setOverScrollMode(View.OVER_SCROLL_NEVER);
			shareList.setVerticalScrollBarEnabled(false);
			shareList.setHorizontalScrollBarEnabled(false);
			shareList.setSelector(android.R.drawable.list_selector_background);
			// Kept hidden until the share button is tapped.
			shareList.setVisibility(View.INVISIBLE);
			shareList.setOnItemClickListener(new ShareTargetClickListener(this));
			
		} else if (action.tagName.equalsIgnoreCase("button")) {
			// Needs buttonItem, which only handleActionEvent sets for the button tag.
			shareButton = ViewFactory.createButton(context, parent, buttonItem.width, buttonItem.height,
					(int) buttonItem.positionX, (int) buttonItem.positionY);
			shareButton.setBackgroundDrawable(loadCombinedDrawable(context, buttonItem.pathOff, buttonItem.pathOn));
			shareButton.setVisibility(View.VISIBLE);
			shareButton.setOnClickListener(new ShareButtonClickListener(this));
			if (!active) shareButton.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void handleActionEvent(String tag, Action action) {
		if (action.tagName.equalsIgnoreCase("share_list")) {
			// handleEvent casts this layout to GridTagHandler, so the share_list action has to be
			// one.
			this.layout = action;
		} else if (action.tagName.equalsIgnoreCase("button")) {
			buttonItem = action;
			// The += moves baseX and baseY themselves by the parent offset, so handling the same
			// action twice would shift it twice.
			buttonItem.positionX = (buttonItem.baseX += offsetX);
			buttonItem.positionY = (buttonItem.baseY += offsetY);
			// Taken from the share_list layout, so that action has to be handled first to supply a
			// real value.
			index = layout.accelerometerMaxOffset;
		}
	}
		
	@Override
	public void setFlags(boolean visible, boolean animated) {
		if (visible) {
			shareList.bringToFront();
			shareList.setVisibility(View.VISIBLE);
			if (animated) shareList.startAnimation(fadeIn);
		} else if (shareList.getVisibility() == View.VISIBLE) {
			shareList.setVisibility(View.INVISIBLE);
			shareList.clearAnimation();
			if (animated) shareList.startAnimation(fadeOut);
		}
		super.setFlags(visible, animated);
	}

	@Override
	public boolean dispatchTouch(int x, int y) {
		// This node never consumes touches itself.
		return false;
	}
	
	@Override
	public void addChild(PresetNode node) {
		// Children are placed relative to the list layout's base position.
		node.offsetX = layout.baseX;
		node.offsetY = layout.baseY;
		node.active = active;
		node.locked = locked;
		node.index = index;
		node.index = index;
		super.addChild(node);
	}
	
	@Override
	public ArrayList collectViews() {
		// The share list comes first, then the children's views; the button is not included.
		ArrayList list = new ArrayList();
		list.add(shareList);
		ArrayList children = super.collectViews();
		if (children != null) {
			for (Object v : children) list.add((View) v);
			return list;
		}
		return list;
	}
	
	@Override
	public void raise() {
		if (!active) {
			shareButton.setVisibility(View.INVISIBLE);
		} else {
			shareButton.setVisibility(View.VISIBLE);
		}
		super.raise();
	}
	
	@Override
	public void reset() {
		// GONE rather than INVISIBLE, so the list takes no layout space. The null check covers a
		// node whose list was never built.
		if (shareList != null) shareList.setVisibility(View.GONE);
		super.reset();
	}
	
	@Override
	public void reloadPages() {
		if (shareList != null) {
			// Swaps in a blank drawable of the layout size and hides the list until it is rebuilt.
			shareList.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));
			shareList.setVisibility(View.INVISIBLE);
			shareList.clearAnimation();
		}
		super.reloadPages();
	}
	
	@Override
	public void setThemePopupShow(boolean show) {
		if (shareList != null) shareList.setVisibility(View.INVISIBLE);
		super.setThemePopupShow(show);
	}
}
