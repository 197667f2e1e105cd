/*
 * Backs the thumbnail ListView with ThumbItemView objects that act as their own row views, so
 * getView ignores the recycled view and returns the stored item. Page rows are also indexed by
 * page uuid so AdapterReloadListener can update their load status. currentPage and the showing
 * image mark the page on screen. setThumbSize must run before setShowingInfo whenever that item
 * leaves its size at -1.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.common.util.Size;
import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.viewer.preset.PresetNode;

import java.util.HashMap;
import java.util.Set;

public class ThumbListAdapter extends ArrayAdapter {
		
	public ViewerItem showingInfo;
	public ImageView showingImage;
	/**
	 * Maps page uuid to row and holds only rows that have a page view.
	 */
	HashMap itemsByPage = new HashMap();
	public int currentPage = 0;
	
	private Size thumbSize;
	
	@SuppressWarnings("unchecked")
	public void addThumb(ThumbItemView thumb){
		// Rows without a page view skip the status reset and the uuid map but are still listed.
		if(thumb.pageView != null){
			thumb.setMSLSStatus(-1);
			itemsByPage.put(thumb.pageView.pageInfo.uuid, thumb);
		}
		super.add(thumb);
	}
	
	/**
	 * Resets every mapped page row to status -1 without refreshing the list.
	 */
	public void resetStatuses() {
		
		Set<String> keys = itemsByPage.keySet();
		
		for(final String pageNo : keys){
			if(itemsByPage.get(pageNo) != null){
				((ThumbItemView)itemsByPage.get(pageNo)).setMSLSStatus(-1);
			}
		}
	}
	
	public ThumbListAdapter(Context ctxt){
		super(ctxt, 0);
	}
	
	public void setThumbSize(Size thumbSize) {
		this.thumbSize = thumbSize;
	}
	
	public void bindReloadListener(PageViewerBase viewer) {
		viewer.setOnReloadThumbListener(new AdapterReloadListener(this));
	}
	
	public void setShowingInfo(ViewerItem info) {
		this.showingInfo = info;
		showingImage = new ImageView(getContext());
		
		// A value of -1 means unset; the image then takes the thumb's size, e.g. a 120x160 thumb
		// gives 120 and 160.
		if(this.showingInfo.index == -1){
			this.showingInfo.index = this.thumbSize.width;
		}
		if(this.showingInfo.zOrder == -1){
			this.showingInfo.zOrder = this.thumbSize.height;
		}
		
		if(this.showingInfo.path != null){
			showingImage.setBackgroundDrawable(PresetNode.loadDrawable(getContext(), this.showingInfo.path));
		} else {
			showingImage.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_ks_thumb_showing"));
		}
	}
	
    /**
     * Routes plain ArrayAdapter.add through addThumb so those rows are mapped as well; anything
     * other than a ThumbItemView throws ClassCastException.
     */
    @Override
    public void add(Object obj){
    	this.addThumb((ThumbItemView) obj);
    }
    

	/**
	 * The id is the row's page code, so non-page rows report their negative codes.
	 */
	@Override
	public long getItemId(int position) {
		
		return ((ThumbItemView) getItem(position)).getPage();
	}
	
	@Override
	public View getView(int pos, View view, ViewGroup parent) {
	
		ThumbItemView thumb = (ThumbItemView) getItem(pos);
		
		if(thumb.getPage() >= 0){
			
			Log.e("ThumbListAdapter", "KDS3393_getView currentPos = " + currentPage + " page = " + thumb.pageView.pageInfo.index);
			// The showing image goes on the row whose page index equals currentPage, and also on
			// every row whose item kind is 2.
			if(currentPage == thumb.pageView.pageInfo.index){
				thumb.attachImage(showingImage, this.showingInfo);
			} else if(thumb.item.kind == 2){
				thumb.attachImage(showingImage, this.showingInfo);
			}
			
			// Each bind of a page row calls loadThumbnail; non-page rows are returned unchanged.
			thumb.loadThumbnail();
		}
		
		return thumb;
	}
}
