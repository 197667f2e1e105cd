/*
 * A page viewer whose ThemeNavigator toolbar lets the user scrap and share the current page. Setup
 * creates the page viewer, loads the book from index 0 and adds the navigator only once. Page
 * events and scrap state arrive through ThemePageListener and ScrapStateListener. shareList and
 * scrapButton are created by the navigator's buildLayout and stay null until show has run.
 */
package com.telsazo.theme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.res.Configuration;
import android.widget.Button;

import com.telsazo.theme.crop.ShareTargetListView;
import com.telsazo.utils.PageLayoutHelper;

public class ThemeViewer extends ToolBarBase {

	ShareTargetListView shareList;
	Button scrapButton;

	/**
	 * 생성자
	 * 
	 * @param context
	 *            Viewer를 보여줄 Activity
	 */
	public ThemeViewer(Activity context) {
		super(context);
		toolbarConfig &= ~8; // 툴바 설정에서 8번 비트를 끈다.
	}

	/**
	 * 뷰어의 페이지를 보여주기 위한 초기 작업을 한다.
	 */
	@Override
	public void setup() {
		// Runs first because createPageViewer places the viewer at viewerLeftMargin and
		// viewerTopMargin.
		computeDensityMargins();

		createPageViewer();

		setBookWithStart(book, 0);

		initWebOverlay();

		updateMapSize();

		show();

		super.setup();
	}

	/**
	 * 페이지를 표시할 PageViewer를 생성한다.
	 */
	@Override
	protected void createPageViewer() {
		super.createPageViewer();

		PageLayoutHelper.setRelativeRule(pageViewer, -1, -1, -1);

		pageViewer.setOrigin(viewerLeftMargin, viewerTopMargin);
		pageViewer.setOnPageSelectedListener(new ThemePageListener(this));
		// Keeps scrapButton's image and canScrap in step with the selected page;
		// ScrapClickListener checks canScrap before saving.
		pageViewer.setOnActionScrapListener(new ScrapStateListener(this));
	}

	/**
	 * 네비게이터가 없으면 생성해서 추가한다.
	 */
	@Override
	protected void show() {
		// The navigator is created only once, so repeated show calls reuse the existing toolbar.
		if (getNavigator() == null) {
			setNavigator(new ThemeNavigator(this, getContext(), this));
			((ThemeNavigator) getNavigator()).buildLayout();
			this.addView(getNavigator().getView());
		}
	}

	@Override
	public BroadcastReceiver getBroadcastReceiver() {
		return new ThemeReceiver(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
