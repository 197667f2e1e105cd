/*
 * Callbacks a page loader uses to report a ready page view for a pass, a failure code, or a
 * PageState change.
 */
package com.telsazo.spsviewer;

import com.telsazo.utils.d.book.PageView;

public interface PageEventListener {

	public void onPageReady(PageView page, String id, int pass);

	public void onPageFailed(String id, int error);

	public void onPageStateChanged(String id, PageState state);
}
