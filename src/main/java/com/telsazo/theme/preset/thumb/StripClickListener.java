/*
 * Handles taps on strip cells by the page code each cell carries. A page of 0 or more sends the
 * viewer there and hides the overlay, -2 scrolls the strip back to its start, and -3 opens the
 * page-select dialog. Any other code does nothing.
 */
package com.telsazo.theme.preset.thumb;

import android.app.Activity;
import android.view.View;

import com.telsazo.theme.dialog.PageSelectDialog;

import java.util.ArrayList;

class StripClickListener implements View.OnClickListener {
	
	final ThumbnailStrip owner;
	
	StripClickListener(ThumbnailStrip owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {

		int k = ((ThumbItemView) view).getPage();
		if(k >= 0){
			owner.viewerHost.goToPage(((ThumbItemView) view).getPage());
			owner.viewerHost.hideOverlay();
		} else if(k == -2){
			owner.scrollTo(0, 0);
		} else if(k == -3){
			// The dialog is built once, with OK and Cancel handlers and the page list, registered
			// with the viewer host and cached on the strip.
			if(owner.dialog == null){
				owner.dialog = new PageSelectDialog(owner.getContext());
				owner.dialog.getBuilder().setPositiveButton(android.R.string.ok, new PositiveClickListener(this))
				.setNegativeButton(android.R.string.cancel, new NegativeClickListener(this));
				
				ArrayList pages = owner.pageSource.getPagesByType(-1);
				owner.dialog.setPages(owner.viewerHost.getCurrentPageNum(), pages);
				owner.dialog.buildDialog(owner.getContext());
				owner.viewerHost.setDialog(owner.dialog.getDialog());
			} else {
				// Later taps reuse the cached dialog and pass only the current page number, with
				// no page list.
				owner.dialog.setPages(owner.viewerHost.getCurrentPageNum(), null);
			}
			
			((Activity)owner.getContext()).showDialog(12);
		}
	}
}
