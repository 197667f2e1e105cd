/*
 * Reacts to typing in the page field. When the text parses to a number from 0 to pageCount-1, it
 * becomes the current page and updates the preview and the wheel. Empty text, text that is not a
 * number, and numbers out of range leave the current page unchanged.
 */
package com.telsazo.theme.dialog;

import android.text.Editable;
import android.text.TextWatcher;

class PageInputWatcher implements TextWatcher {
	final PageSelectDialog owner;
	
	PageInputWatcher(PageSelectDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String str = s.toString();
		if(str.length() > 0) {
			try {
				int newPageIndex = Integer.parseInt(str);
				if(newPageIndex >= 0 && newPageIndex < owner.pageCount) {
					owner.currentPage = newPageIndex;
					owner.showPage(owner.currentPage);
					owner.pageWheel.setCurrentItem(owner.currentPage);
				}
			} catch(Exception e) {}
		}
	}
}
