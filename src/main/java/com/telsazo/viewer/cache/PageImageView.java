/*
 * An ImageView with the bookmark icon as its background, used as the per-page view a PageCache
 * registers. Of the PopupActions methods only raise has an effect, bringing the view in front of
 * its siblings; the rest do nothing or return 0.
 */
package com.telsazo.viewer.cache;

import android.content.Context;
import android.widget.ImageView;

import com.common.util.Size;
import com.telsazo.utils.ViewerResources;
import com.telsazo.viewer.ui.PopupActions;

public class PageImageView extends ImageView implements PopupActions {

	public PageImageView(Context context) {
		super(context);

		setBackgroundResource(ViewerResources.getInstance(context).bookmarkIcon);
	}

	protected Size getIntrinsicSize() {
		// The size comes from the background drawable, so it reflects the bookmark icon rather
		// than any image set on the view.
		return new Size(getBackground().getIntrinsicWidth(), getBackground().getIntrinsicHeight());

	}

	public void setSize(Size size) {
	}

	public float getActionX() {
		return 0;
	}

	public float getActionY() {
		return 0;
	}

	@Override
	public int getActionWidth() {
		return 0;
	}

	@Override
	public int getActionHeight() {
		return 0;
	}

	@Override
	public void isScrapped() {
	}

	@Override
	public void setThemePopupShow(boolean show) {
	}

	@Override
	public void raise() {
		bringToFront();
	}

	@Override
	public void setScale(float scale) {
	}

	@Override
	public void setAnimationScale(float scale) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void clearSelection() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void reloadPages() {
	}

}
