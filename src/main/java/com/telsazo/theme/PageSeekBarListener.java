/*
 * Drives page scrubbing on a ViewerToolbarTheme's seek bar. Touching the bar shows the overlay and
 * cover image. Each progress change loads that page's image into the cover, fills the title and
 * subtitle, and picks one of four overlay layouts. Release hides the overlay, jumps to the chosen
 * page and calls hideOverlay. layoutState remembers the layout last applied, so margins are only
 * rewritten when the case changes.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.view.View;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.common.util.Utils;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.image.ImageLoader;

class PageSeekBarListener implements OnSeekBarChangeListener {
	ViewerToolbarTheme owner;
	/**
	 * 0 before any change; 1 is no text and allowed, 2 no text and not allowed, 3 text and
	 * allowed, 4 text and not allowed.
	 */
	private int layoutState;
	
	PageSeekBarListener(ViewerToolbarTheme owner) {
		this.owner = owner;
		layoutState = 0;
	}
	@Override
	public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
		// Once the activity is finishing, no image is loaded and no view is touched.
		if(((Activity)owner.getContext()).isFinishing())
			return;
		ImageLoader.loadImage(owner.getPageIdAt(arg1), owner.coverImage, 3, true, 1.0f);
		// The compact layouts 1 and 2 apply only when the page has neither a title nor a
		// description.
		if(owner.book.getPageAt(ViewerPaths.portrait, arg1).title == null && 
				owner.book.getPageAt(ViewerPaths.portrait, arg1).desc == null){
			if(owner.book.isAllowed(owner.getContext())){
				if( layoutState != 1) {
					layoutState = 1;
					// The last size argument tracks the bar width; for example, a seekBarWidth of
					// 1000 gives 1000 - 237 = 763.
					PageLayoutHelper.setRelativeMargins(owner.overlayLayout , 195, 237, 0, owner.seekBarWidth - 237, 14);
				} 
			} else {
				if( layoutState != 2) {
					layoutState = 2;
					PageLayoutHelper.setRelativeMargins(owner.overlayLayout , 237, 195, 0, owner.seekBarWidth - 195, 14);
					// Only layout 2 moves the cover image here; layout 1 keeps whatever cover
					// margins were set before.
					PageLayoutHelper.setRelativeMargins(owner.coverImage, 179, 135, 31, 30, -1);
				}
			}
			owner.titleView.setText("");
			owner.subtitleView.setText("");
		} else {
			// Each field is filled on its own, so a page with only a title shows an empty
			// subtitle.
			if(owner.book.getPageAt(ViewerPaths.portrait, arg1).title != null){
				owner.titleView.setText(owner.book.getPageAt(ViewerPaths.portrait, arg1).title);
			}
			else{
				owner.titleView.setText("");
			}

			if(owner.book.getPageAt(ViewerPaths.portrait, arg1).desc != null){
				owner.subtitleView.setText(owner.book.getPageAt(ViewerPaths.portrait, arg1).desc);
			}
			else{
				owner.subtitleView.setText("");
			}

			// The subtitle width is its widest measured line plus 15, measured after setText so it
			// fits the new text; a longest line of 200 gives 215.
			owner.textLayoutParams.width = Utils.measureMaxLineWidth(owner.subtitleView.getText().toString(), owner.subtitleView.getPaint()) + 15;
			owner.subtitleView.setLayoutParams(owner.textLayoutParams);
			if(owner.book.isAllowed(owner.getContext())){
				if( layoutState != 3) {
					layoutState = 3;
					PageLayoutHelper.setRelativeMargins(owner.overlayLayout , 323, 237, 0, owner.seekBarWidth - 237, 14);
					PageLayoutHelper.setRelativeMargins(owner.coverImage, 135, 179, 28, 29, -1);
				}
			} else {
				if( layoutState != 4) {
					layoutState = 4;
					PageLayoutHelper.setRelativeMargins(owner.overlayLayout , 390, 237, 0, owner.seekBarWidth - 237, 14);
				}
			}
		}


	}
	@Override
	public void onStartTrackingTouch(SeekBar arg0) {
		// Both views are shown when a drag starts, so the preview is visible before the first
		// progress change.
		owner.overlayLayout.setVisibility(View.VISIBLE);
		owner.coverImage.setVisibility(View.VISIBLE);		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Only the overlay is hidden directly; the cover image stays as it is until hideOverlay
		// runs.
		owner.overlayLayout.setVisibility(View.INVISIBLE);
		// The viewer goes to the dropped page before the overlay is hidden.
		owner.goToPage(seekBar.getProgress());
		owner.hideOverlay();
	}
}
