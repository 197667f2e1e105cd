/*
 * A horizontal scrolling strip that lays ThumbItemView cells side by side in one LinearLayout.
 * setThumbSize and setThumbTextSize must come before setThumbnail(boolean), which picks the page
 * source and fits the page image into the cell height. setObject then adds the cells and registers
 * page cells by uuid in pageThumbs for StripReloadListener and setCurrentPage. Every cell shares
 * one StripClickListener.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.common.util.Size;
import com.common.util.TextHelper;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.dialog.PageSelectDialog;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageManager;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.preset.PresetNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ThumbnailStrip extends HorizontalScrollView {

	public ViewerItem showingInfo;
	public ImageView showingImage;
	/**
	 * Page uuid to cell, filled only for page cells.
	 */
	HashMap pageThumbs = new HashMap();

	private LinearLayout container;
	
	private View.OnClickListener clickListener = new StripClickListener(this);
	
	ArrayList thumbs = new ArrayList();
	PageManager pageSource;
	ThemeHost viewerHost;
	PageSelectDialog dialog;

	private Size thumbSize;
	private Size pageSize;
	private ViewerItem coverInfo;
	public boolean pageMode = true;
	private float thumbTextSize = 0;
	private int cellWidth = 5;
	private int cellHeight = 5;
	
	
	public ThumbnailStrip(Context context, ThemeHost host) {
		super(context);

		viewerHost = host;
		container = new LinearLayout(context);
		addView(container);
		// The container grows to its content's width and fills the strip's height, centring cells
		// vertically.
		PageLayoutHelper.setLinearSizeDefault(container, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.FILL_PARENT);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setOrientation(LinearLayout.HORIZONTAL);
		// The page viewer's thumb-reload listener is pointed at this strip.
		host.getPageViewer().setOnReloadThumbListener(new StripReloadListener(this));
	}
	
	public void resetThumbStatus(){
		int cnt = container.getChildCount();
		for (int i=0; i<cnt; i++){
			if(container.getChildAt(i) instanceof ThumbItemView){
				ThumbItemView tmp = (ThumbItemView) container.getChildAt(i);
				// Only cells whose item kind is above 0 reload their image and reset to status -1;
				// other children are left alone.
				if(tmp.item.kind > 0){
					tmp.loadThumbnail();
					tmp.setMSLSStatus(-1);
				}
			}
		}
	}
	
	public void setThumbSize(int width, int height) {

		this.thumbSize = new Size(width, height);
	}
	public void setCellSize(int cellwidth, int cellheight) {
		this.cellWidth = cellwidth;
		this.cellHeight = cellheight;
	}
	public void setCurrentPage(String pageName) {

		// Does nothing until setShowingDrawable has created the image; the named page must be in
		// pageThumbs.
		if (showingImage != null) {
			// Detaches the image from its previous cell, since a view can have only one parent.
			if (showingImage.getParent() != null) {
				((ViewGroup) showingImage.getParent()).removeView(showingImage);
			}
			
			// The marker is attached only when a cover item was given, but its layout rule is set
			// either way.
			if(coverInfo != null){
				((ThumbItemView)pageThumbs.get(pageName)).attachImage(showingImage, this.coverInfo);
			}

			PageLayoutHelper.setRelativeRule(showingImage, showingInfo.index, showingInfo.zOrder, showingInfo.align);

			// Centres the cell: with strip width 800 and cell width 100, x is 350, so a cell at
			// left 1000 scrolls to 650. A cell at left 200 gives -150, and the scroll position is
			// kept.
			int x = (getWidth() - ((ThumbItemView) pageThumbs.get(pageName)).getWidth()) / 2;
			int translated = ((ThumbItemView) pageThumbs.get(pageName)).getLeft() - x;

			if (translated > 0) {
				scrollTo(translated, 0);
			}
		}
	}

	public void setObject(ArrayList arrayList) {
		
		if (arrayList != null) {
			Iterator it = arrayList.iterator();
			while (it.hasNext()) {
				ViewerItem got = (ViewerItem) it.next();
				// Kind -4 sets the showing image, other negative kinds add plain cells, and kinds
				// 1 and 2 both add every page with the item as marker. Other kinds are skipped,
				// and a null list adds every page unmarked.
				if(got.kind == -4){
					this.coverInfo = got;
					setShowingDrawable(got);
				} else if(got.kind < 0){
					// These cells are not put in pageThumbs, so status updates and setCurrentPage
					// do not reach them.
					ThumbItemView view = new ThumbItemView(getContext(), 1, got, this.thumbSize, this.pageSize);
					view.kind = got.kind;
					container.addView(view);
					view.setOnClickListener(clickListener);

				} else if(got.kind == 1){
					setThumbnail(got);
				} else if(got.kind == 2){
					setThumbnail(got);
				}
			}
		} else {
			setThumbnail((ViewerItem) null);
		}
	}

	
	public void setShowingDrawable(ViewerItem info) {
		this.showingInfo = info;
		showingImage = new ImageView(getContext());
		
		// A value of -1 is replaced by the page image size, so setThumbnail(boolean) must have
		// computed pageSize first.
		if(this.showingInfo.index == -1){
			this.showingInfo.index = this.pageSize.width;
		}
		if(this.showingInfo.zOrder == -1){
			this.showingInfo.zOrder = this.pageSize.height;
		}
		
		showingImage.setBackgroundDrawable(PresetNode.loadDrawable(getContext(), this.showingInfo.path));
	}
	
	public void setThumbTextSize(float sz){
		// Zero selects a default of 17 scaled by screen density. Call this before
		// setThumbnail(boolean), which measures the label with this size.
		if(sz == 0){
			thumbTextSize = ThumbItemView.scaleText(17, Size.density);
		} else {
			thumbTextSize = sz;
		}
	}
	public void setThumbnail(ViewerItem marker) {
		ArrayList pages = pageSource.getPagesByType(-1);
		int size = pages.size();

		// Each page cell loads its image at once, starts at status -1, is indexed by uuid and is
		// numbered by position.
		for (int i = 0; i < size; i++) {
			PageView view = (PageView) pages.get(i);
			ThumbItemView thumbView = new ThumbItemView(getContext(), 1, view, marker, i, this.thumbSize, this.pageSize, this.cellWidth, this.cellHeight);
			thumbView.loadThumbnail();
			thumbView.setMSLSStatus(-1);
			pageThumbs.put(view.pageInfo.uuid, thumbView);
			container.addView(thumbView);
			thumbView.setOnClickListener(clickListener);
		}
	}

	public void setThumbnail(boolean isPage) {
		
		pageMode = isPage;
		
		pageSource = viewerHost.getBook().getPages(isPage);
		// The page size comes from the first page's image when BookBase.startPage is 0, and from
		// the page source's thumb dimensions otherwise.
		if(BookBase.startPage == 0){
			
			this.pageSize = ImageUtils.readImageSize(AttributeHelper.resolvePath(pageSource.getPageAt(0).path), 1f);
		} else {
			this.pageSize = new Size(viewerHost.getBook().getPages(isPage).thumbWidth, viewerHost.getBook().getPages(isPage).thumbHeight);
		}

		// Fits the page height to the cell height minus the margin and two label lines. E.g.
		// density 2 and a text height of 15 reserve 20+30 = 50, so a cell of 250 leaves 200. A
		// 400x600 page scales by 1/3 to 133x200, and a 100x150 page scales by 4/3 to 133x200. A
		// height of exactly 200 is left as is.
		int margin = (int) (10 * Size.density);
		if(thumbSize.height > 0 ){
			
			// space taken by the margin and the page label
			int unav = (int) ((float) margin + TextHelper.measureTextBounds(thumbTextSize, "123 page").height * 2);
			int available = unav;
			
			if((pageSize.height + available) > thumbSize.height){
				int margin2 = thumbSize.height - available;
				
				float mx = (float) margin2 / (float)pageSize.height;
				
				this.pageSize.height = margin2;
				this.pageSize.width = (int) (mx * (float) pageSize.width);
			
			} else if(pageSize.height < (thumbSize.height - available) ){
				
				int margin2 = thumbSize.height - available;
				float mx = (float) margin2 / (float)pageSize.height;
				
				this.pageSize.height = margin2;
				this.pageSize.width = (int) (mx * (float) pageSize.width);
				
			}
		}
	}
}
