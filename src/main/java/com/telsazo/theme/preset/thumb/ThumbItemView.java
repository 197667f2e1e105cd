/*
 * One grid cell: a vertical LinearLayout holding a content RelativeLayout and a white caption. The
 * nine-argument constructor builds a page cell whose content area is thumbSize and whose caption
 * is a title, a page label or empty. The five-argument constructor builds a decorative cell from a
 * ViewerItem, whose kind selects the placeholder or the frame layout. loadThumbnail has Universal
 * Image Loader fill the image view. setMSLSStatus adds, updates or removes a progress overlay
 * according to the page's loaded flag.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.anim.CircleProgressView;
import com.common.util.Size;
import com.common.util.ViewFactory;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.utils.image.ImageLoaderHelper;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.SizedDrawable;

public class ThumbItemView extends LinearLayout
{
	/**
	 * Page cells take it from the constructor; ThumbGridView sets it for item cells after
	 * construction.
	 */
	public int kind = -1;
	public PageView pageView;
	public ViewerItem item;
    private ImageView imageView;
    private RelativeLayout contentLayout;
    private Size cellSize;
    private Size thumbSize;
    private int style = 2;

    /**
     * item must be non-null here: layoutContent reads its offset and enabled fields.
     */
    public ThumbItemView(Context context,
    		int style,
			PageView pageView,
			ViewerItem item,
    		int kind,
    		Size cellSize,
			Size thumbSize,
			int textOffset,
			int thumbOffset)
	{
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		this.style = style;
		this.pageView = pageView;
		this.item = item;
		this.kind = kind;
		this.cellSize = cellSize;
		this.thumbSize = thumbSize;
		layoutContent(textOffset, thumbOffset);
	}

    /**
     * Divides by the mean of 1 and densityFactor: 17 at density 2 gives 17/1.5 ≈ 11.33, and at
     * density 1 it is unchanged.
     */
    public static float scaleText(float orig, float densityFactor)
    {
    	return (float) (orig / (0.5 + 0.5 * densityFactor));
    }
    
    private void layoutContent(int textOffset, int thumbOffset) {
    	contentLayout = new RelativeLayout(getContext());
        addView(contentLayout);
        // The content area is sized to thumbSize exactly, with textOffset and thumbOffset as its
        // margins.
        PageLayoutHelper.setLinearSizeAndMargins(contentLayout,
        		thumbSize.width,
        		thumbSize.height,
        		textOffset, thumbOffset,
        		textOffset, thumbOffset);
        imageView = ViewFactory.createImageView(getContext(), contentLayout,
        		ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);

        // Same string as the first argument that loadThumbnail passes to buildTiledUri.
        imageView.setTag("content.sps");
        
        TextView tv = new TextView(getContext());
        addView(tv);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // A positive item.offset is used directly as the text size; zero or less falls back to 17
        // scaled by density.
        if (item.offset > 0)
        	tv.setTextSize(item.offset);
        else 
        	tv.setTextSize(scaleText(17, Size.density));
        PageLayoutHelper.setLinearSize(tv,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Index -100 gets an empty caption, an enabled item shows the page's short title, and
        // otherwise the zero-based index plus one is shown, e.g. index 4 gives "5 Page".
        if (pageView.pageInfo.index == -100) {
        	tv.setText("");
        } else if (item.enabled) {
        	tv.setText(pageView.shortTitle);
        } else {
        	tv.setText((pageView.pageInfo.index + 1) + " Page");
        }
    }
    
    /**
     * Kinds other than -1, -2 and -3 leave the cell with no children.
     */
    public ThumbItemView(
    		Context context, int style, ViewerItem item,
    		Size cellSize,
			Size thumbSize) {
    	super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		this.style = style;
		this.item = item;
		this.cellSize = cellSize;
		this.thumbSize = thumbSize;
		if (this.item.kind == -1) {
			layoutPlaceholder();
		} else if (this.item.kind == -2 || this.item.kind == -3) {
			layoutFrame();
		}
	}    

    /**
     * item.index and item.zOrder serve as the content width and height; scaling overwrites them on
     * the shared item.
     */
    private void layoutPlaceholder() {
    	PageLayoutHelper.setListItemSize(this,
    			LayoutParams.MATCH_PARENT,
                thumbSize.height);

        contentLayout = new RelativeLayout(getContext());
        addView(contentLayout);
        // An item wider than the cell shrinks to cell width minus 10, with height scaled alike:
        // 500x200 in a 300-wide cell becomes 290x116.
        if (cellSize.width > 0 && item.index > cellSize.width) {
			float ar = (float)(cellSize.width - 10) / item.index;
			item.index = cellSize.width - 10;
			item.zOrder = (int)(ar * item.zOrder);
		}
        PageLayoutHelper.setLinearMargins(contentLayout,
                item.index, item.zOrder,
                0, 0);
        contentLayout.setBackgroundDrawable(PresetNode.loadDrawable(getContext(), item.path));

        TextView tv = new TextView(getContext());
        addView(tv);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        // Same formula as scaleText, applied to 20.
        tv.setTextSize((float)(20/(0.5 + 0.5 * Size.density)));
        PageLayoutHelper.setLinearSize(tv,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
	}
    
    private void layoutFrame() {
		if (cellSize.width > 0 && item.index > cellSize.width) {
			float ar = (float)(cellSize.width - 10) / item.index;
			item.index = cellSize.width - 10;
			item.zOrder = (int)(ar * item.zOrder);
		}
    	// The cell is 20 taller than the content, which takes the two 10-pixel margins set below.
    	PageLayoutHelper.setListItemSize(this,
    			LayoutParams.MATCH_PARENT,
    			item.zOrder + 20);
    	setGravity(Gravity.CENTER);
    	
        contentLayout = new RelativeLayout(getContext());
        addView(contentLayout);
        PageLayoutHelper.setLinearSizeAndMargins(contentLayout,
                item.index, item.zOrder,
                0, 10, 0, 10);
        // The background combines the drawable at item.path with item.label.
        contentLayout.setBackgroundDrawable(PresetNode.loadCombinedDrawable(getContext(), item.path, item.label));

        TextView tv = new TextView(getContext());
        addView(tv);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize((float)(20/(0.5 + 0.5 * Size.density)));
        PageLayoutHelper.setLinearSize(tv,
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
	}  
    
	/**
	 * Places iv in the content area using item.index, item.zOrder and item.align. A view with
	 * another parent is detached first; one whose parent is this cell itself is left untouched.
	 */
	public void attachImage(ImageView iv, ViewerItem item) {
        ViewGroup parent = (ViewGroup)iv.getParent();
        if (parent == null) {
            contentLayout.addView(iv);
            PageLayoutHelper.setRelativeRule(iv,
                    item.index, item.zOrder,
                    item.align);
        } else if (parent != this) {
            if (parent != null) {
                parent.removeView(iv);
            }

            contentLayout.addView(iv);
            PageLayoutHelper.setRelativeRule(iv,
                    item.index, item.zOrder,
                    item.align);
        }
	}

	
	/**
	 * Page cells only; item cells have a null pageView, and the click listener calls this only
	 * after getPage() >= 0.
	 */
	public boolean isLoaded() {
		return pageView.loaded;
	}
	
	/**
	 * Loads only for non-negative page indexes, and only when no drawable is set yet or the
	 * background is a SizedDrawable; the URI carries the resolved page path and the thumbnail
	 * size.
	 */
	public void loadThumbnail() {
		if (pageView.pageInfo.index >= 0 &&
			(imageView.getDrawable() == null || imageView.getBackground() instanceof SizedDrawable))
		{
			String uri = ImageLoaderHelper.buildTiledUri("content.sps",
					AttributeHelper.resolvePath(pageView.path),
														thumbSize.width, thumbSize.height);
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(uri, imageView, ImageLoaderHelper.defaultOptions());
		}
	}

	/**
	 * Page cells return their page index, item cells return item.kind, and -1000 means neither is
	 * set.
	 */
	public int getPage() {
		return pageView != null ?
				pageView.pageInfo.index :
					(item != null ? item.kind : -1000);
	}
	
	/**
	 * Returns early for item cells or when no BookBase instance exists. A loaded page loses the
	 * overlay with id 256. An unloaded page gets a new overlay with progress -1, and later calls
	 * set that overlay's progress to status.
	 */
	public void setMSLSStatus( int status) {
		if ( pageView == null || BookBase.getInstance() == null)
			return;
		
		if ( pageView != null && pageView.loaded) {
			CircleProgressView cpv = (CircleProgressView)contentLayout.findViewById(256);
			if (cpv != null) {
				contentLayout.removeView(cpv);
			}
		} else {
			if ( contentLayout.findViewById(256) == null ) {
				CircleProgressView cpv = CircleProgressView.create( getContext(), contentLayout, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				cpv.setId( 256); 
				cpv.setProgress( -1);
				
				cpv.setCircleScale(0.7f);
				cpv.setBackgroundColor(Color.parseColor("#77000000"));
			} else {
				CircleProgressView cpv = (CircleProgressView)contentLayout.findViewById(256);
				if (cpv != null) {
					cpv.setProgress(status);
				}
			}
		}
		int cnt = contentLayout.getChildCount();			
		for (int i = 0; i < cnt; i++) {
			contentLayout.getChildAt(i);
		}

	}
}
