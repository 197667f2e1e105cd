/*
 * Classic theme host. setup sizes the margins, builds the page viewer with classic page and scrap
 * listeners, loads the book from index 0, adds the web overlay and sizes the map. It then attaches
 * a ClassicNavigator, reports the book's start position and ends with the base setup. scrapButton
 * and pageList are filled by the navigator and read by the scrap and share listeners in this
 * package.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.widget.Button;

import com.telsazo.theme.crop.ShareTargetListView;
import com.telsazo.utils.PageLayoutHelper;

public class ClassicThemeView extends ToolBarBase {
	Button scrapButton;
	ShareTargetListView pageList;

	public ClassicThemeView(Activity context) {
		super(context);
		// Clears bit 8 of the inherited toolbarConfig and keeps every other bit.
		toolbarConfig &= ~8;
	}
		
	@Override
	public void setup() {
		computeDensityMargins();
		createPageViewer();
		// The book starts at index 0; the position reported below comes from book.getBeginIndex().
		setBookWithStart(book, 0);
		initWebOverlay();
		updateMapSize();
		// show() creates the navigator, and with it scrapButton and pageList, before the base
		// setup runs last.
		show();
		onPagePosition(book.getRootPath(), book.getBeginIndex(), book.getTotalPages());
		
		super.setup();
	}
	@Override
	protected void createPageViewer() {
		super.createPageViewer();
		// The viewer is placed relative to the layout and offset by the density margins computed
		// at the start of setup.
		PageLayoutHelper.setRelativeRule(pageViewer, -1, -1, -1);
		pageViewer.setOrigin(viewerLeftMargin, viewerTopMargin);
		pageViewer.setOnPageSelectedListener(new ClassicPageListener(this));
		// ScrapActionListener sets the scrap button's drawable and canScrap from whether a scrap
		// file already exists for the selected page.
		pageViewer.setOnActionScrapListener(new ScrapActionListener(this));
	}
	/**
	 * Builds and attaches the classic navigator if none is set yet.
	 */
	@Override
	protected void show() {
		if(getNavigator() == null){
			ClassicNavigator built = new ClassicNavigator(this, getContext(), this);
			setNavigator(built);
			built.buildLayout();
			addView(getNavigator().getView());
		}
	}
	@Override
	public BroadcastReceiver getBroadcastReceiver() {
		return new ClassicBroadcastReceiver(this);
	}
}
