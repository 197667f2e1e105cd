/*
 * Handles taps on thumbnail list rows by each row's page code. Pages of 0 or more open in the
 * viewer, -2 jumps the list to its first row, and -3 opens the page-select dialog. The dialog is
 * created once with ItemPositiveClickListener and ResetClickListener as its buttons and is then
 * reused.
 */
package com.telsazo.theme.preset.thumb;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telsazo.theme.dialog.PageSelectDialog;
import com.telsazo.utils.messages.LocaleMessages;

import java.util.ArrayList;

class ThumbItemClickListener3 implements AdapterView.OnItemClickListener {
	
	final ThumbListView owner;
	
	ThumbItemClickListener3(ThumbListView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int ps, long id) {

		ThumbItemView thumb = (ThumbItemView) view;
		if(thumb.getPage() >= 0){
			// A page whose thumbnail has not loaded yet shows localized message 300 as a long
			// toast and leaves the viewer where it is.
			if(!thumb.isLoaded()){
				Toast.makeText(owner.getContext(), LocaleMessages.getLocalizedMessage(300), Toast.LENGTH_LONG).show();
				return;
			} 
			// Navigates by the page's own index rather than the row position ps, because ps also
			// counts non-page rows.
			owner.viewerHost.goToPage(thumb.pageView.pageInfo.index);
			owner.viewerHost.hideOverlay();
		} else if(thumb.getPage() == -2){
			owner.setSelection(0);
		} else if(thumb.getPage() == -3){
			if(owner.dialog == null){
				owner.dialog = new PageSelectDialog(owner.getContext());
				owner.dialog.getBuilder().setPositiveButton(android.R.string.ok, new ItemPositiveClickListener(this))
				.setNegativeButton(android.R.string.cancel, new ResetClickListener(this));
				
				ArrayList pages = owner.pageSource.getPagesByType(-1);
				// The dialog is seeded with the adapter's current page, which setCurrentPage keeps
				// up to date.
				owner.dialog.setPages(owner.adapter.currentPage, pages);
				owner.dialog.buildDialog(owner.getContext());
				owner.viewerHost.setDialog(owner.dialog.getDialog());
			} else {
				// On reuse, only the current page is refreshed and no page list is passed.
				owner.dialog.setPages(owner.adapter.currentPage, null);
			}
			
			((Activity)owner.getContext()).showDialog(12);
		}		
	}
}
