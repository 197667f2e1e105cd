/*
 * Shows a book's pages as a grid of thumbnails in a vertical layout built in code, with an
 * optional title row above the grid. onCreate reads intent extras, either frees or locks the
 * screen orientation from the shared BookBase instance, and then builds the title and the grid.
 * updateGrid refills the adapter from BookBase's page list for the current orientation, and
 * onConfigurationChanged reruns it. When BookBase.mode is 1, each page's loaded flag goes into
 * itemChecked, and a DownloadCheckHandler polls those flags; onResume and onPause switch it
 * through setMspsChecking.
 */
package com.telsazo.theme.preset.thumb;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.util.KeyboardUtil;
import com.common.util.Size;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageView;

import java.util.ArrayList;

public class ThemeThumbGridViewActivity extends Activity{
	GridView gridView;
	/**
	 * Read by index from DownloadCheckHandler, so its entries must stay in step with itemChecked.
	 */
	ThumbGridAdapter thumbAdapter;
	private LinearLayout rootLayout;
    /**
     * Picks both the column layout and which of BookBase's page lists is shown; onCreate and
     * onConfigurationChanged set it.
     */
    boolean portrait = true;
    private int thumbStart;
    private int thumbMax;
    private String thumbPath;
    private String bgImgName;    
    boolean useSnp;
    String snpPath;  
    private int contentYear;   
    private int contentMonth;
    private String contentName;
    /**
     * Grid position that ScrollToCurrentRunnable selects; it comes from the move extra and
     * defaults to 0.
     */
    int initialPosition;
    /**
     * Raw list of Boolean loaded flags, one per adapter entry, rebuilt by updateGrid in mode 1 and
     * updated by DownloadCheckHandler; it stays null in other modes.
     */
    ArrayList itemChecked;
    public boolean downloadComplete = false;
    /**
     * Created up front, so the first updateGrid with unloaded pages sends nothing itself, because
     * it starts polling only when this is null; onResume's setMspsChecking(true) sends the first
     * poll.
     */
    private Handler checkHandler = new DownloadCheckHandler(this);
    
    /**
     * Columns are 2 for portrait on screenClass 1, 3 for any other portrait, and 4 for landscape;
     * vertical spacing is 40 in every case.
     */
    private void updateGrid() {	
        if (portrait) {
        	if (Size.screenClass == 1) {
        		gridView.setNumColumns(2);
        	} else {
        		gridView.setNumColumns(3);
        	}
        	gridView.setVerticalSpacing(40);
        } else {
        	gridView.setNumColumns(4);
        	gridView.setVerticalSpacing(40);
        }   
        
        // Cleared and refilled in full, so after a rotation the grid shows the page list for the
        // new orientation.
        thumbAdapter.clear();
    	for (PageView p : (ArrayList<PageView>) BookBase.getInstance().getPages(portrait).getPages()) {
    		thumbAdapter.add(p);
    	}  		
    	if (BookBase.mode == 1) {
    		itemChecked = new ArrayList();
    		// Starts false, so with zero pages the handler is kept or recreated rather than
    		// dropped; the handler's own check then finds the empty list complete.
    		boolean allPagesLoaded = false;
    		for (int i = 0, n = thumbAdapter.getCount(); i < n; i++) {
            	PageView pv = thumbAdapter.getEntry(i);
            	itemChecked.add(new Boolean(pv != null && pv.loaded));
            }
    		// Stops at the first false flag; it ends true only if every flag is true.
    		for (Object checked : itemChecked) {
            	allPagesLoaded = ((Boolean) checked).booleanValue();
            	if (allPagesLoaded == false) {
            		break;
            	}
            }    		
    		// every page is already loaded, so no polling is needed
    		if (allPagesLoaded) {
    			checkHandler = null;
    		} else if (checkHandler == null) {
    			// A handler cleared on an earlier pass is recreated and given one message, unless
    			// downloadComplete already reports loading finished.
    			checkHandler = new DownloadCheckHandler(this);
    			if (!downloadComplete)
    				checkHandler.sendEmptyMessage(0);
    		}
    	}
    	thumbAdapter.notifyDataSetChanged();
    }
    
    /**
     * Must run after portrait is set, since updateGrid reads it; the adapter is filled before the
     * grid receives it.
     */
    private void setupGrid(LinearLayout root) {
        gridView = new GridView(this);
        root.addView(gridView);
        PageLayoutHelper.setLinearMargins(gridView,
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		LinearLayout.LayoutParams.MATCH_PARENT,
        		0, 0);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setGravity(Gravity.CENTER); 
        gridView.setHorizontalSpacing(0);     

        thumbAdapter = new ThumbGridAdapter(this, this);
        updateGrid();

        gridView.setAdapter(thumbAdapter);
        // Posted to the root view's queue, so setSelection runs in a later message rather than
        // inside onCreate.
        root.postDelayed(new ScrollToCurrentRunnable(this), 15);
    }
    
    /**
     * When useTitle is true, adds a row of height 110 showing contentName in white shadowed text;
     * otherwise nothing is added and the grid is the only child.
     */
    private void addTitle(LinearLayout root, boolean useTitle) {
		int ith = 110;
		int bpad = 15;
    		
		if (useTitle == true) {
			RelativeLayout title = new RelativeLayout(this);
			root.addView(title);
			PageLayoutHelper.setLinearSize(title, -1, ith);
						
			TextView t  = new TextView(this);
			title.addView(t);
			PageLayoutHelper.setRelativeMargins(t,
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT,
					52, 0, bpad);
			t.setText(contentName);
			t.setTextSize(24);
			t.setGravity(Gravity.CENTER_VERTICAL);
			t.setTextColor(Color.WHITE);
			t.setShadowLayer(1, 1, 1, Color.BLACK);		
		}
    }
    
	@Override
    public void onAttachedToWindow() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);   
        super.onAttachedToWindow();
	}
	
    @Override
    public void    onConfigurationChanged(Configuration newConfig) {
        // Takes the orientation from KeyboardUtil rather than from newConfig, then rebuilds the
        // columns and items for it.
        portrait = KeyboardUtil.isPortrait(this);
    	updateGrid();
        super.onConfigurationChanged(newConfig);
    }
       
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // Missing string extras give null and missing int extras give -1, except the initial
        // position, which falls back to 0.
        contentName = getIntent().getStringExtra("MAG_CONTENT_NAME");        
        contentYear = getIntent().getIntExtra("MAG_CONTENT_YEAR", -1);
        contentMonth = getIntent().getIntExtra("MAG_CONTENT_MONTH", -1);        
        thumbPath = getIntent().getStringExtra("EXTRA_THUMB_PATH");
        thumbStart = getIntent().getIntExtra("EXTRA_THUMB_START", -1);
        thumbMax = getIntent().getIntExtra("EXTRA_THUMB_MAX", -1);
  		initialPosition = getIntent().getIntExtra(ViewerPaths.moveExtraKey, 0);        
        // With rotateOrientation the activity follows the sensor and reads the current
        // orientation; otherwise it locks to the sensor variant of BookBase's stored orientation.
        if (BookBase.getInstance().rotateOrientation) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        	portrait = KeyboardUtil.isPortrait(this);
        } else {
	        portrait = BookBase.getInstance().portrait;
	        if (portrait)
	        {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	        }
	        else
	        {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        }
        }
        rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        bgImgName = getIntent().getStringExtra("EXTRA_BG_IMG_NAME");
		rootLayout.setBackgroundDrawable(ViewerResources.loadResourceDrawable(this, bgImgName));
        setContentView(rootLayout);        
        
        addTitle(rootLayout, getIntent().getBooleanExtra("EXTRA_THUMB_USE_TITLE", false));
        // useSnp defaults to true; both snp values are set before setupGrid creates the adapter
        // with this activity.
        useSnp = getIntent().getBooleanExtra("EXTRA_THUMB_USE_SNP", true);
        snpPath = getIntent().getStringExtra("EXTRA_THUMB_SNP_PATH");  
        setupGrid(rootLayout);
	}
	
    /**
     * Acts only in mode 1. With true it clears downloadComplete and sends a poll if a handler
     * exists; with false it sets downloadComplete, which the handler's next run recomputes from
     * the flags.
     */
    public void setMspsChecking (boolean mode) {
    	if (BookBase.mode == 1) {
    		if (mode) {
    			downloadComplete = false;
    			if (checkHandler != null)
    				checkHandler.sendEmptyMessage(0);
    		} else {
    			downloadComplete = true;
    		}
    	}
    }    
    
    @Override
    protected void onPause() {
    	setMspsChecking(false);
        super.onPause();
    }
    @Override
    protected void onResume() {
    	Log.e("ThumbGridViewActivity",  "KDS3393 b = " + rootLayout.getBackground() + " mBGImgName = " + bgImgName);
    	setMspsChecking(true);
        super.onResume();
    }
}
