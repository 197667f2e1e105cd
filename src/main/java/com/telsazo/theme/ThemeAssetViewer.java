/*
 * ToolBarBase theme whose themePath names theme/theme.xml in the app's assets. setup sizes the
 * margins, builds the page viewer, loads the book from index 0, adds the web overlay and sizes the
 * map. It then attaches the navigator and finishes with the base setup.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.view.View;

import com.telsazo.theme.preset.PopupToolbarView;
import com.telsazo.utils.PageLayoutHelper;

/**
 * Theme that is loaded from the bundled theme asset.
 */
public class ThemeAssetViewer extends ToolBarBase {
	
	public ThemeAssetViewer(Activity context) {
		super(context);
		themePath = "ASSET:theme/theme.xml";
		// Sets bit 4 of the inherited toolbarConfig and keeps every other bit.
		toolbarConfig |= 4;
	}

	@Override
	public void setup() {
		computeDensityMargins();
		createPageViewer();
		setBookWithStart(book, 0);
		initWebOverlay();
		updateMapSize();
		// Runs before super.setup(), so the navigator exists and has the book's style applied when
		// the base setup runs.
		loadMspsBook();
		super.setup();
	}
	@Override
	protected void createPageViewer() {
		super.createPageViewer();
		PageLayoutHelper.setRelativeRule(pageViewer, -1, -1, -1);
		pageViewer.setOrigin(viewerLeftMargin, viewerTopMargin);
		pageViewer.setOnPageSelectedListener(new ThemeAssetPageListener(this));
	}
	/**
	 * Attaches a new popup navigator, or re-adds the existing navigator.
	 */
	protected void loadMspsBook() {
		if(getNavigator() == null){

			PopupToolbarView popupNavi = new PopupToolbarView(getContext(), this);
			setNavigator(popupNavi);
			addView(getNavigator().getView());
			// The book's page style is applied only when the navigator is first created.
			getNavigator().applyPageStyle(book);

		} else {
			// In this branch the navigator itself is added, cast to View, instead of its
			// getView(); the cast fails unless the navigator object is a View.
			ThemeAssetViewer.this.addView((View)getNavigator());
		}
	}
}
