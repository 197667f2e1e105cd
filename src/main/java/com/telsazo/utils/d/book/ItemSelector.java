/*
 * Collects preset nodes and picks the one sized for the current screen, publishing its showType
 * through the static selectedValue that all instances share. Items are added with addItem before
 * selectItem runs. selectItem prefers an exact match on Size.screenWidth and Size.screenHeight and
 * falls back to the first item sized -1 by -1.
 */
package com.telsazo.utils.d.book;

import com.common.util.Size;
import com.common.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;

public class ItemSelector {
	public static int selectedValue = 0;
	public int lastIndex = -1;
	public float ratio = 0;
	private TreeNode selected = null;
	private ArrayList items = new ArrayList();
	
	/**
	 * Maps "double_tap" to 1 and "always_show" to 2, ignoring case; null or any other text gives
	 * 0.
	 */
	public static int parseTapMode(String str) {
		int ret = 0;
		
		if (str != null) {
			if (str.equalsIgnoreCase("double_tap")) {
				ret = 1;
			} else if (str.equalsIgnoreCase("always_show")) {
				ret = 2;
			}
		}
		
		return ret;
	}

	public TreeNode getSelected() {
		return selected;
	}

	public void addItem(PresetNode item) {
		items.add(item);
	}
	
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * Selects the item matching the screen size, falling back to the first item
	 * without a size (-1 x -1).
	 */
	public void selectItem() {
		
		if (items.size() <= 0)
			return;
		
		PresetNode item = null;
		PresetNode specialItem = null;
		Iterator iter = items.iterator();
		while (iter.hasNext()) {
			TreeNode node = (TreeNode) iter.next();
			if (!(node instanceof PresetNode))
				continue;
			
			item = (PresetNode) node;
			if ((item.width == Size.screenWidth) && (item.height == Size.screenHeight)) {
				break;
			}
			
			if (specialItem == null && item.width == -1 && item.height == -1) {
				specialItem = item;
			}
			// Clearing item here means a loop that ends without an exact match leaves it null, so
			// the fallback below is used.
			item = null;
		}
		
		if (item == null) {
			item = specialItem;
		}
		
		if (item != null) {
			selectedValue = item.showType;
			selected = item;
			if (DebugLog.enabled) {
				selected.dump(0);
			}
		} else {
			// With neither a match nor a fallback, only selectedValue is reset, and selected keeps
			// whatever an earlier call set.
			ItemSelector.selectedValue = 0;
		}
	}
}
