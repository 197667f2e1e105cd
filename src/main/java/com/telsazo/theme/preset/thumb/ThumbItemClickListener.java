/*
 * Handles taps on ThumbGridView cells according to getPage. A page index of zero or more opens
 * that page in the host and hides the overlay, or shows a localized toast if the page is not
 * loaded yet. A value of -2 scrolls the grid to the top, and -3 opens the page-select dialog.
 */
package com.telsazo.theme.preset.thumb;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telsazo.theme.dialog.PageSelectDialog;
import com.telsazo.utils.messages.LocaleMessages;

import java.util.ArrayList;

class ThumbItemClickListener implements AdapterView.OnItemClickListener {
	final ThumbGridView owner;
	
	ThumbItemClickListener(ThumbGridView list) {
		this.owner = list;
	}	
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ThumbItemView tiv = (ThumbItemView)view;
		if (tiv.getPage() >= 0) {
			if (!tiv.isLoaded()) {			
				Toast.makeText(owner.getContext(), LocaleMessages.getLocalizedMessage(300), 1).show();	
			} else {
				// Message 4 carries the page's uuid to the host.
				owner.viewerHost.handleMessage(4, tiv.pageView.pageInfo.uuid);
				owner.viewerHost.hideOverlay();
			}
		} else if (tiv.getPage() == -2) {								
			owner.setSelection(0);
		}	else if (tiv.getPage() == -3) {
			// The dialog, its buttons and its full page list are built only on the first tap;
			// later taps just reset its current page, passing null pages.
			if (owner.dialog == null) {
				owner.dialog = new PageSelectDialog(owner.getContext());  
				owner.dialog.getBuilder() 
					.setPositiveButton(android.R.string.ok, new SaveClickListener(this))
					.setNegativeButton(android.R.string.cancel, new CancelClickListener(this));
				ArrayList pp = owner.pageSource.getPagesByType(-1);
				owner.dialog.setPages(owner.adapter.currentPage, pp);
				owner.dialog.buildDialog(owner.getContext());
				owner.viewerHost.setDialog(owner.dialog.getDialog());
			} else {
				owner.dialog.setPages(owner.adapter.currentPage, null);				
			}
			((Activity)owner.getContext()).showDialog(12);
		}
	}
}
