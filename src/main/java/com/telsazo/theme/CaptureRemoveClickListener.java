/*
 * Set on the captured-image preview by ScrapCaptureClickListener; a click removes that preview
 * from the ClassicThemeView.
 */
package com.telsazo.theme;

import android.view.View;
import android.view.View.OnClickListener;

class CaptureRemoveClickListener implements OnClickListener {
	ScrapCaptureClickListener owner;
	CaptureRemoveClickListener(ScrapCaptureClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View arg0) {
		owner.owner.owner.removeView(arg0);

	}

}
