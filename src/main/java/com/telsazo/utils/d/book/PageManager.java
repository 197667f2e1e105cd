package com.telsazo.utils.d.book;

import android.util.Log;

import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.viewer.preset.ActionPageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

/**
 * Holds the pages and chapters of a book and links the pages to each other.
 *
 */
public class PageManager {
	
	// STATE
	private boolean finished = false;
	
	// collections
	public HashMap pagesById = new HashMap();
	private ArrayList pages = new ArrayList();
	
	// parse data
	public int chapterIndex = 0;
	public int pageIndex = 0;
	public String firstPageId;
	private ArrayList chapters = new ArrayList();
	public int displayMode = 3;
	public int listType = 3;
	public boolean portrait;
	public boolean layoutSet = false;
	public int thumbWidth;
	public int thumbHeight;
	
	// local
	private int pageEnd = 0;

	public PageManager(boolean isPortrait) {
		this.portrait = isPortrait;
	}

	
	/**
	 * Stores the given link key on the page for the given link type.
	 * 1: first page of the group, 4: left, 2: right, 8: up, 16: down.
	 */
	private boolean assignKey(PageView page, int key, String linkKey) {
		
		// Pages already linked to another page keep all their keys. Key values other than 1, 2, 4,
		// 8 and 16 change nothing.
		if (page.pageInfo.linked) {
			// do not overwrite the Page's key if it is linked with another page
			return false;
		}
		
		if (key == 1) {
			page.pageInfo.linkType = linkKey;
		} else if (key == 4) {
			page.pageInfo.leftLink = linkKey;
		} else if (key == 2) {
			page.pageInfo.rightLink = linkKey;
		} else if (key == 8) {
			page.pageInfo.upLink = linkKey;
		} else if (key == 16) {
			page.pageInfo.downLink = linkKey;
		}
		
		return false;
	}

	
	/**
	 * Check the key against the keys of the page with the given id. Returns the matching
	 * link type, or -1.
	 */
	public int matchKeyType(String key, String pageKey) {
		
		// The id must belong to a page that was added, because the result is used without a null
		// check.
		PageView pageView = getPageById(pageKey);
		String match;
		
		int type;
		
		// The first match wins, checked in this order: the page's own uuid, then left, right, up
		// and down. Case is ignored.
		match = pageView.pageInfo.uuid;
		if ((match != null) && (match.equalsIgnoreCase(key) == true)) { // the page itself
			type = 1;
		} else if ((pageView.pageInfo.leftLink != null) && (pageView.pageInfo.leftLink.equalsIgnoreCase(key) == true)) {
			type = 4;
		} else if ((pageView.pageInfo.rightLink != null) && (pageView.pageInfo.rightLink.equalsIgnoreCase(key) == true)) {
			type = 2;
		} else if ((pageView.pageInfo.upLink != null) && (pageView.pageInfo.upLink.equalsIgnoreCase(key) == true)) {
			type = 8;
		} else if ((pageView.pageInfo.downLink != null) && (pageView.pageInfo.downLink.equalsIgnoreCase(key) == true)) {
			type = 16;
		} else {
			type = -1;
		}
		
		return type;
	}

	
	public PageView getPage(int index) {
		return (PageView) pages.get(index);
	}
	
	
	public PageView getPageById(String id) {
		return (PageView) pagesById.get(id);
	}
	
	
	/**
	 * Apply the given scale to every page that is not loaded yet.
	 */
	public void setScale(float scale) {
		
		PageView view;
		// Pages that are already loaded are skipped, so a later scale only reaches pages that are
		// not loaded yet.
		int count = pages.size();
		for (int i = 0; i < count; i++) {
			
			view = (PageView) pages.get(i);
			if (view.loaded == false) {
				view.applyScaleToPresets(scale);
			}
		}
	}
	
	
	public void setLayout(int display, int listType) {
		layoutSet = true;
		displayMode = display;
		this.listType = listType;
	}
	
	public void addChapter(PageEntry entry) {
		// This closes the previous chapter. Its thumbMode becomes the index of the last page added
		// since then: pages 1..3 followed by a new chapter give 3, and no page in between gives 0.
		// The newest chapter is never closed here.
		if (chapters.size() > 0) {
			PageEntry last = (PageEntry) chapters.get(chapters.size()-1);
			last.thumbMode = pageEnd;
			pageEnd = 0;
		}
		chapters.add(entry);
	}
	
	
	public void addPage(PageView view) {
		// Only the page added while the map is still empty becomes firstPageId.
		if (pagesById.size() <= 0) {
			firstPageId = view.pageInfo.uuid;
		}
		view.interactive = this.portrait;
		// A repeated uuid replaces the map entry but stays in pages, so getPageCount can be
		// smaller than pages.size().
		pagesById.put(view.pageInfo.uuid, view);
		pageEnd = view.pageInfo.index;
		pages.add(view);
	}
	
	
	public void readLayoutAttributes(XmlPullParser parser) {
		String temp;
		this.layoutSet = true;
		
		// A value other than the listed ones keeps the previous setting, but layoutSet is still
		// set to true.
		temp = XmlParserUtils.getAttr(parser, "mode");
		if ("IMAGE".equalsIgnoreCase(temp)) {
			displayMode = 1;
		} else if ("TEXT".equalsIgnoreCase(temp)) {
			displayMode = 2;
		}
		
		temp = XmlParserUtils.getAttr(parser, "type");
		if ("CHAPTER".equalsIgnoreCase(temp)) {
			listType = 1;
		} else if ("PAGE".equalsIgnoreCase(temp)) {
			listType = 2;
		}
	}
	
	
	public boolean isFinished() {
		return finished;
	}
	
	
	public PageView getPageAt(int pos) {
		return (PageView) pages.get(pos);
	}
	
	
	/**
	 * Get the keys (page UUIDs) associated with the given PageView. 
	 */
	public ArrayList getPageKeys(String key) {
		
		ArrayList list = new ArrayList();
		PageView view = getPageById(key);
		
		list.add(view.pageInfo.uuid);
		
		if (view.pageInfo.leftLink != null) {
			list.add(view.pageInfo.leftLink);
		}
		
		if (view.pageInfo.rightLink != null) {
			list.add(view.pageInfo.rightLink);
		}
		
		if (view.pageInfo.upLink != null) {
			list.add(view.pageInfo.upLink);
		}
		
		if (view.pageInfo.downLink != null) {
			list.add(view.pageInfo.downLink);
		}
		
		Iterator iter = list.iterator();
		while (iter.hasNext() == true) {
			String item = (String) iter.next();
		}
		
		return list;
	}
	
	
	public void updateFinished() {
		
		PageView view;
		// This becomes true only once every page is loaded, or at once when there are no pages.
		// Nothing in this class sets it back to false, clear() included.
		int count = pages.size();
		for (int i = 0; i < count; i++) {
			
			view = (PageView) pages.get(i);
			if (view.loaded == false) {
				return;
			}
		}
		
		finished = true;
	}
	
	
	/**
	 * Set ALL action pages in this Page Manager to the given animation scale.
	 */
	public void setActionPagesAnimationScale(float scale) {
		
		PageView page;
		int count = pages.size();
		for (int i = 0; i < count; i++) {
			page = (PageView) pages.get(i);
			if (page instanceof ActionPageView) {
				((ActionPageView) page).setAnimationScale(scale);
			}
		}
	}
	
	
	/**
	 * Get the total count of all pages.
	 */
	public int getPageCount() {
		return pagesById.size();
	}
	
	
	/**
	 * Has to build a sub-list each time it is called. A negative type returns all pages.
	 */
	public ArrayList getPagesByType(int pageType) {
		
		// A new list is built on every call, so changing it does not touch the manager's pages.
		ArrayList pages = new ArrayList();
		
		PageView page;
		
		int count = this.pages.size();
		int i;
		for (i = 0; i < count; i++) {
			page = (PageView) this.pages.get(i);
			if ((page != null) && ((pageType < 0) || (page.pageId == pageType))) {
				pages.add(page);
			}
		}
		
		return pages;
	}
	
	
	/**
	 * Links each page to its neighbours: the pages of a group are chained to each other,
	 * and every page to the page before it and the page after it.
	 */
	public void layoutPages() {
		
		PageView page;
		int previousKey;
		int groupIndex = 0;
		int sortOrder = 0;
		
		// When links are present, sortOrder and groupIndex stay -1 and are never written to any
		// page.
		if (PageInfo.linkPresent == true) {
			groupIndex = -1;
			sortOrder = -1;
		}
		
		int count = pages.size();
		int i = 0;
		int next;
		int swipes;
		int firstSwipe;
		int lastSwipe;
		int swipe;
		previousKey = -1;
		while (i < count) {
			page = (PageView) pages.get(i);
			
			swipes = page.pageInfo.swipeCount; // number of pages in the group
			// Example with five pages where page 1 has swipeCount 3. Page 0 gets right=1. Pages
			// 1-3 all get left=0, right=4 and linkType=page 1. Page 1 gets down=2, page 2 gets
			// up=1 and down=3, and page 3 gets up=2. Page 4 gets left=1. Without links, sortOrder
			// is 0,1,1,1,2 and groupIndex is 0,0,1,2,0.
			if (swipes > 0) { // this page is the first in a group
				
				firstSwipe = i;
				lastSwipe = i + swipes; // this page will not be in this group
				
				if (previousKey >= 0) { // left of first (if there is one)
					page = (PageView) pages.get(firstSwipe);
					assignKey(page, 4, ((PageView) pages.get(previousKey)).pageInfo.uuid);
				}
				
				if (lastSwipe < pages.size()) { // right of first
					page = (PageView) pages.get(firstSwipe);
					assignKey(page, 2, ((PageView) pages.get(lastSwipe)).pageInfo.uuid); 
				}
				
				// Page firstSwipe+1 and the pages after it are read with no bound check, so a
				// group needs at least two pages and must end inside the list.
				page = (PageView) pages.get(firstSwipe); // down of first
				assignKey(page, 16, ((PageView) pages.get(firstSwipe+1)).pageInfo.uuid);
				
				page = (PageView) pages.get(firstSwipe); // first page of the group
				assignKey(page, 1, ((PageView) pages.get(firstSwipe)).pageInfo.uuid);
				
				if (PageInfo.linkPresent == false) {
					page = (PageView) pages.get(firstSwipe);
					page.pageInfo.sortOrder = sortOrder;
					page.pageInfo.groupIndex = groupIndex;
				}
				
				// This loop covers only the middle pages. The last page of the group is handled
				// after the loop, where swipe equals lastSwipe - 1.
				for (swipe = firstSwipe + 1; swipe < (lastSwipe - 1); swipe++) {
					
					page = (PageView) pages.get(swipe);
					
					if (previousKey >= 0) {
						assignKey(page, 4, ((PageView) pages.get(previousKey)).pageInfo.uuid);
					}
					
					if (lastSwipe < pages.size()) {
						assignKey(page, 2, ((PageView) pages.get(lastSwipe)).pageInfo.uuid);
					}
					
					assignKey(page, 8, ((PageView) pages.get(swipe-1)).pageInfo.uuid);
					assignKey(page, 16, ((PageView) pages.get(swipe+1)).pageInfo.uuid);
					assignKey(page, 1, ((PageView) pages.get(firstSwipe)).pageInfo.uuid);
					
					if (PageInfo.linkPresent == false) {
						page.pageInfo.sortOrder = sortOrder;
						page.pageInfo.groupIndex = ++groupIndex;
					}
				}
				
				page = (PageView) pages.get(swipe);
				if (previousKey >= 0) {
					assignKey(page, 4, ((PageView) pages.get(previousKey)).pageInfo.uuid);
				}
				
				if (lastSwipe < pages.size()) {
					assignKey(page, 2, ((PageView) pages.get(lastSwipe)).pageInfo.uuid);
				}
				
				assignKey(page, 8, ((PageView) pages.get(swipe-1)).pageInfo.uuid);
				assignKey(page, 1, ((PageView) pages.get(firstSwipe)).pageInfo.uuid);
				
				if (PageInfo.linkPresent == false) {
					page.pageInfo.sortOrder = sortOrder;
					page.pageInfo.groupIndex = ++groupIndex;
				}
				
				next = lastSwipe - 1; // continue after the group
				
			} else { // this page is not part of a group
				
				if (previousKey >= 0) { // set left key
					
					page = (PageView) pages.get(i);
					assignKey(page, 4, ((PageView) pages.get(previousKey)).pageInfo.uuid);
				}
				
				if (i + 1 < pages.size()) { // set right key
					
					page = (PageView) pages.get(i);
					assignKey(page, 2, ((PageView) pages.get(i + 1)).pageInfo.uuid);
				}
				
				if (PageInfo.linkPresent == false) {
					page = (PageView) pages.get(i);
					page.pageInfo.sortOrder = sortOrder;
					page.pageInfo.groupIndex = groupIndex;
				}
				
				next = i;
			}
			
			if (PageInfo.linkPresent == false) { // next sort order
				++sortOrder;
				groupIndex = 0;
			}
			
			// the first page of a group is the left neighbour of the next page
			previousKey = i;
			// After a group, i lands on lastSwipe, the first page after the group.
			i = next + 1;
		}
	}
	
	
	/**
	 * This returns the live list, so a caller who changes it changes the order that layoutPages
	 * works on.
	 */
	public ArrayList getPages() {
		return pages;
	}
	
	
	public void clear() {
		pagesById.clear();
		pages.clear();
		chapters.clear();
	}


	/**
	 * This returns the live list of chapters.
	 */
	public ArrayList getChapters() {
		return chapters;
	}
	
	
	public void logPages() {
		
		PageEntry entry;
		PageView page;
		
		ArrayList entries = this.getChapters();
		if (entries.size() > 0) {
			
			int count2;
			Iterator iter = entries.iterator();
			ArrayList chapterPages;
			while (iter.hasNext() == true) {
				entry = (PageEntry) iter.next();
				
				Log.e("PageManager", "CHAPTER " + ((portrait == true) ? "Portrait" : "Landscape") + "page = " + entry.page + " path = " + entry.path + " desc = " + entry.desc + " show_thumb = " + entry.showThumbMode + " block = " + entry.block);
				
				// A chapter's pages are those whose pageId equals the chapter's index.
				chapterPages = this.getPagesByType(entry.index);
				count2 = chapterPages.size();
				for (int j = 0; j < count2; j++) {
					page = (PageView) chapterPages.get(j);
						Log.e("PageManager", "    PAGE page = " + page.pageInfo.index + " path = " + page.path  + " title = " + page.title + " desc = " + page.desc);
				}
			}
			
		} else {
			
			Iterator iter = pages.iterator();
			while (iter.hasNext() == true) {
				page = (PageView) iter.next();
				Log.e("PageManager", "    PAGE page = " + page.pageInfo.index + " path = " + page.path + " title = " + page.title + " desc = " + page.desc);
			}
		}
	}
}
