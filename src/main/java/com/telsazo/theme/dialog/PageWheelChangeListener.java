/*
 * On each wheel change, writes the new number into the page field and moves the cursor to its end;
 * the field's watcher then updates the current page and the preview.
 */
package com.telsazo.theme.dialog;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class PageWheelChangeListener implements OnWheelChangedListener {
	final PageSelectDialog owner;
	
	PageWheelChangeListener(PageSelectDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		owner.pageInput.setText(String.valueOf(newValue));
		owner.pageInput.setSelection(String.valueOf(newValue).length());
	}
}
