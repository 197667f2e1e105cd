/*
 * A list-style viewer that builds its page viewer, bookmark manager, top bar and right-aligned
 * overlay in a fixed setup order, then records the book's starting position. Page events reach it
 * through ThemeListPageListener, and broadcasts reach it through ThemeListReceiver.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.widget.RelativeLayout;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.viewer.cache.PageImageView;

public class ThemeListViewer extends ToolBarBase {

	public ThemeListViewer(Activity context) {
		super(context);
	}

	@Override
	public PageImageView createOverlay(RelativeLayout viewContainer) {
		PageImageView imgView = new PageImageView(getContext());
		imgView.setId(99);
		viewContainer.addView(imgView);

		PageLayoutHelper.setRelativeLayout(imgView, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT, 0, 0, 0, 0,
				RelativeLayout.ALIGN_PARENT_RIGHT);
		imgView.setOnClickListener(new HomeButtonListener(this));
		return imgView;
	}

	@Override
	public void setup() {

		// Runs before createPageViewer, which reads viewerLeftMargin and viewerTopMargin for the
		// page viewer's origin.
		computeDensityMargins();

		createPageViewer();

		setBookWithStart(book, 0);

		initWebOverlay();

		updateMapSize();

		show();

		// Seeds the position fields from the book before the base setup runs.
		onPagePosition(book.getRootPath(), book.getBeginIndex(), book.getTotalPages());

		super.setup();
	}

	int scrollPosition = 0;
	int currentPage = 0;
	String bookId;

	@Override
	public void onPagePosition(String bookId, int angle, int page) {
		// The page argument is not used: currentPage takes the book's page count, and the angle
		// argument is kept as the scroll position.
		currentPage = book.getPageCount();
		scrollPosition = angle;
		this.bookId = bookId;
	}

	@Override
	protected void createPageViewer() {
		super.createPageViewer();

		PageLayoutHelper.setRelativeRule(pageViewer, -1, -1, -1);

		pageViewer.setOrigin(viewerLeftMargin, viewerTopMargin);

		pageViewer.initBookmarkManager(1, ViewerPaths.bookPath);

		pageViewer.setOnPageSelectedListener(new ThemeListPageListener(this));
	}

	@Override
	protected void show() {
		// The top bar is built only on the first call, so calling show again adds no second bar.
		if (getNavigator() == null) {
			setNavigator(new TopBarView(this, getContext(), this));
			((TopBarView) getNavigator()).buildLayout();
			this.addView(getNavigator().getView());
		}
	}

	@Override
	public BroadcastReceiver getBroadcastReceiver() {
		return new ThemeListReceiver(this);
	}
}
