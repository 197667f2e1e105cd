/*
 * Contract between the viewer and a theme view made by ThemeViewFactory. It covers lifecycle and
 * setup, the page viewer and navigator, paging, scraps and sharing, the map, dialogs and
 * broadcasts. In this package ClassicNavigator and ThemeAssetViewer pass their theme view as the
 * ThemeHost, and the share and scrap listeners cast their theme view to ThemeHost to capture the
 * screen.
 */
package com.telsazo.theme;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.MapView;
import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.theme.crop.TextStyleBar;
import com.telsazo.theme.preset.PresetComponent;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.download.MSPSBackGroundDownloadManager;
import com.telsazo.viewer.cache.PageImageView;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.listener.BooleanCallback;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.map.MapModel;

public interface ThemeHost {
	public void restoreState(Bundle savedInstanceState);
	/**
	 * In ClassicThemeView and ThemeAssetViewer, setup builds the page viewer and navigator before
	 * calling the base setup.
	 */
	public void setup();

	public void setDownloadService(MSPSBackGroundDownloadManager downloadService);

	public void setPageData(PresetNode value);

	public boolean hasNavigator();
	public PresetComponent getNavigator();

	public PageViewerBase getPageViewer();

	public boolean isKeyguardMode();

	public void setIsKeyguard(boolean isKeyguard);

	public int getToolbarConfig();

	public int getVersionCode();

	public boolean handleMessage(int which, Object value);

	public boolean isLandscape();

	public boolean isDownloaded(String url);

	public void onResumeView();

	public void openUrl(String url);

	public void setPageMode(int index);

	public boolean runAction(ListCallback onAction, int arg1 );

	public BooleanCallback getOnSendMailListener();

	public ListCallback getOnActionCameraListener();

	public void isScrapped();

	public void toggleScrap();
	
	/**
	 * PageSeekBarListener calls this after jumping to a dropped page, and ThumbGridClickListener
	 * calls it before opening the thumbnail grid.
	 */
	public void hideOverlay();

	/**
	 * The seek bar passes its progress value here when a drag ends.
	 */
	public void goToPage(int page);

	public void clearSelection();

	public void showNavigator();

	public BookBase getBook();

	public void reloadPages();

	public boolean attachPages(ActionPageView pageParent, PresetNode page);

	public void setScale(float scale);

	public void setListener(MapModel view);

	public void zoomReset();

	public void setActivityIntent(Intent intent);

	public void setDialog(Dialog dialog);

	public Dialog getDialog();

	public void showText(String title);

	public TextStyleBar getTextStyleBar();

	public MapView getMapView();

	public boolean addPageIndexListener(PageIndexListener l);

	public void setStartPage(int position);

	/**
	 * ClassicThemeView returns a new receiver on each call that forwards intents to onUserPresent.
	 */
	public BroadcastReceiver getBroadcastReceiver();

	/**
	 * Used for click statistics and as the page-move extra sent to the thumbnail grid.
	 */
	public int getCurrentPageNum();

	public PageImageView createOverlay(RelativeLayout context);
}
