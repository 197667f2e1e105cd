/*
 * One item of a preset element: a path and label, an alignment, a kind, a flag and a font size
 * offset. index and zOrder carry the item's width and height, where -1 marks FILL and -2 marks
 * WARP.
 */
package com.telsazo.utils.d.book;

public class ViewerItem {
	public int index = 0;
	public int zOrder = 0;
	public String path;
	public String label;
	public int align = -1;
	public int kind = -6;
	public boolean enabled = false;
	public int offset = 0;


	public ViewerItem() {}


	public ViewerItem(int index, int zOrder, String path) {
		this.index = index;
		this.zOrder = zOrder;
		this.path = path;
	}


	public String getPath() {
		return AttributeHelper.resolvePath(path);
	}


	/**
	 * Unknown names keep the current kind, which is -6 by default; share_item and search_item both
	 * give -7.
	 */
	public void setKind(String kind) {
		if (kind.equalsIgnoreCase("page_move_popup")) {
			this.kind = -3;
		} else if (kind.equalsIgnoreCase("thumbnail")) {
			this.kind = 1;
		} else if (kind.equalsIgnoreCase("bookmark")) {
			this.kind = 2;
		} else if (kind.equalsIgnoreCase("go_top")) {
			this.kind = -2;
		} else if (kind.equalsIgnoreCase("logo")) {
			this.kind = -1;
		} else if (kind.equalsIgnoreCase("showing_mark")) {
			this.kind = -4;
		} else if (kind.equalsIgnoreCase("share_item")) {
			this.kind = -7;
		} else if (kind.equalsIgnoreCase("search_item")) {
			this.kind = -7;
		} else if (kind.equalsIgnoreCase("title")) {
			this.kind = -5;
		}
	}
}
