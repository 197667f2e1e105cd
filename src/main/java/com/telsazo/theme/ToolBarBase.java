package com.telsazo.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.common.util.LayoutUtils;
import com.common.util.Size;
import com.google.android.gms.maps.MapView;
import com.telsazo.spsviewer.PageState;
import com.telsazo.spsviewer.PageStandardViewer;
import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.crop.TextStyleBar;
import com.telsazo.theme.preset.PresetComponent;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.builder.ThemeParser;
import com.telsazo.utils.builder.ViewerParser;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ContentBook;
import com.telsazo.utils.d.book.PageManager;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.download.MSPSBackGroundDownloadManager;
import com.telsazo.utils.messages.LocaleMessages;
import com.telsazo.viewer.cache.PageImageView;
import com.telsazo.viewer.listener.BooleanCallback;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.map.MapModel;

/**
 * Base of the viewer themes. It holds the page viewer, the navigator, the web overlay, the map
 * view and the text style bar, and hands the page viewer's events on to the themes. The themes
 * build their own navigator in show() and call super.setup() last.
 */
public class ToolBarBase extends RelativeLayout implements ThemeHost {
	/** The theme ThemeViewFactory builds; ViewerActivity sets it from MAG_TOOL_BAR_TYPE. */
	public static int currentIndex = 98;
	public static boolean editMode = false;

	public static boolean isEditMode() {
		return editMode;
	}

	/**
	 * Bit 1: page indicator, 2: finish broadcast, 4: save the statistics log, 8: browser mode. On
	 * exit the viewer saves the reading position and tells the app how far the book was read.
	 */
	public int toolbarConfig = 1 | 2 | 8;
	public BookBase book;
	public PageViewerBase pageViewer;
	protected int viewerLeftMargin;
	protected int viewerTopMargin;
	protected int minTopMargin = 0;
	protected ViewerResources skin;
	/** The theme file; null means the book folder's theme.xml. */
	protected String themePath;
	protected int debugModeLevel = 1;
	RelativeLayout webContainer;
	WebView webView;
	MapView mapView;
	Intent callIntent;
	/** True while the current page has no scrap yet. */
	boolean canScrap = true;

	private PresetComponent navigator;
	private Dialog dialog;
	private TextStyleBar textStyleBar;
	private boolean keyguard;
	private ListCallback cameraListener;
	private BooleanCallback mailListener;
	private MSPSBackGroundDownloadManager downloadService;
	private MapModel shownMap;
	private String currentPageId;

	public ToolBarBase(Activity context) {
		super(context);
		skin = ViewerResources.getInstance(context);
		// The remote load task fills this book without calling showNavigator.
		book = BookBase.getInstance();
	}

	/**
	 * Centres the book's page area on the screen, below minTopMargin.
	 */
	protected void computeDensityMargins() {
		boolean portrait = book == null || book.portrait;
		viewerLeftMargin = Math.max(0, (Size.screenWidth - BookBase.getCropWidth(portrait)) / 2);
		viewerTopMargin = Math.max(minTopMargin, (Size.screenHeight - BookBase.getCropHeight(portrait)) / 2);
	}

	/**
	 * Creates the page viewer and adds it; the themes then lay it out and set its listeners.
	 */
	protected void createPageViewer() {
		if (pageViewer != null) {
			removeView(pageViewer);
		}
		pageViewer = new PageStandardViewer(getContext(), this);
		addView(pageViewer);
		pageViewer.initBookmarkManager(2, ViewerPaths.bookPath);
	}

	/**
	 * Builds the book's pages in the page viewer and selects the start page.
	 */
	public void setBookWithStart(BookBase book, int start) {
		this.book = book;
		PageManager pages = book.getPages(book.portrait);
		pageViewer.setViewSize(Size.screenWidth, Size.screenHeight);
		pageViewer.setEditMode(editMode);
		pageViewer.bindBookmarks();
		if (pages != null) {
			pageViewer.setStartPageNum(start);
			pageViewer.loadBook(pages, BookBase.getZoom(book.portrait));
		}
	}

	/**
	 * The web overlay: a hidden full-size container with a web view and a close button.
	 */
	protected void initWebOverlay() {
		if (webContainer != null) {
			return;
		}
		webContainer = new RelativeLayout(getContext());
		webContainer.setBackgroundColor(Color.BLACK);
		addView(webContainer);
		LayoutUtils.setRelativeRule(webContainer, -1, -1, -1);
		webView = new WebView(getContext());
		webContainer.addView(webView);
		LayoutUtils.setRelativeRule(webView, -1, -1, -1);
		Button close = new Button(getContext());
		close.setText("X");
		webContainer.addView(close);
		LayoutUtils.setRelativeRule(close, -2, -2, RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setOnClickListener(new WebViewResetClickListener(this));
		webContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * Places the map view over the shown map preset's area of the page.
	 */
	void updateMapSize() {
		if (mapView != null && shownMap != null && mapView.getParent() == pageViewer) {
			LayoutUtils.setLinearMarginsDefault(mapView, shownMap.width, shownMap.height,
					(int) shownMap.positionX + pageViewer.originX, (int) shownMap.positionY + pageViewer.originY);
		}
	}

	/**
	 * Builds the theme's navigator; this base has none.
	 */
	protected void show() {
	}

	/**
	 * A plain background: the viewer background image, else the book's background colour.
	 */
	protected void layoutBackground() {
		if (skin.viewerBackground != 0) {
			setBackgroundResource(skin.viewerBackground);
		} else if (book != null) {
			setBackgroundColor(book.getBackColor(book.portrait));
		}
	}

	/**
	 * Edit-mode debug buttons along the bottom edge.
	 */
	protected void setDebugMode(int level) {
		if (level <= 0) {
			return;
		}
		LinearLayout bar = new LinearLayout(getContext());
		addView(bar);
		LayoutUtils.setRelativeRule(bar, -2, -2, RelativeLayout.ALIGN_PARENT_BOTTOM);
		addDebugButton(bar, "Stats", new ActionClickListener(this));
		addDebugButton(bar, "Memory", new MemoryStatsClickListener(this));
		addDebugButton(bar, "Actions", new ReloadClickListener(this));
		addDebugButton(bar, "Views", new ShareViewerClickListener(this));
		addDebugButton(bar, "Cache", new ToolbarClickListener(this));
		addDebugButton(bar, "Toolbar", new ViewToggleClickListener(this));
		addDebugButton(bar, "Reset", new ViewerActionClickListener(this));
		addDebugButton(bar, "Stop", new ViewerRefreshClickListener(this));
	}

	private void addDebugButton(LinearLayout bar, String label, View.OnClickListener listener) {
		Button button = new Button(getContext());
		button.setText(label);
		button.setOnClickListener(listener);
		bar.addView(button);
	}

	public void onPagePosition(String rootPath, int beginIndex, int totalPages) {
	}

	/**
	 * The image path of the page at that number, or null when there is none.
	 */
	public String getPageIdAt(int pageNum) {
		PageView item = book.getPageAt(book.portrait, pageNum);
		return item == null ? null : item.path;
	}

	public void setNavigator(PresetComponent navigator) {
		this.navigator = navigator;
	}

	/**
	 * A page became the current one.
	 */
	public void setCurrentPage(String pageId) {
		currentPageId = pageId;
		if (navigator != null) {
			navigator.refresh();
		}
	}

	/**
	 * Tells the reader that the first or last page is reached, or that the page is not made yet.
	 */
	public void showPageMessage(PageState state) {
		int msgno;
		if (state == PageState.FIRST_PAGE) {
			msgno = 206;
		} else if (state == PageState.END_PAGE) {
			msgno = 207;
		} else if (state == PageState.NO_CREATE) {
			msgno = 208;
		} else {
			return;
		}
		Toast.makeText(getContext(), LocaleMessages.getLocalizedMessage(msgno), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The screen was unlocked: the current page starts again.
	 */
	public void onUserPresent(Intent intent) {
		keyguard = false;
		if (pageViewer != null && pageViewer.getCurrentView() instanceof ActionPageView) {
			pageViewer.post(new ViewerStartRunnable(this, pageViewer.getCurrentView()));
		}
	}

	public void setOverlayVisible(boolean visible) {
		if (navigator != null) {
			if (visible) {
				navigator.show();
			} else {
				navigator.hideToolbar();
			}
		}
	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		getMapView().onCreate(savedInstanceState);
	}

	/**
	 * Shows the text style bar and brings the navigator to the front once the theme is built.
	 */
	@Override
	public void setup() {
		getTextStyleBar();
		if (navigator != null) {
			navigator.getView().bringToFront();
		}
		if (webContainer != null) {
			webContainer.bringToFront();
		}
	}

	@Override
	public void setDownloadService(MSPSBackGroundDownloadManager downloadService) {
		this.downloadService = downloadService;
		if (book != null && book.getPages(book.portrait) != null) {
			for (Object page : book.getPages(book.portrait).getPages()) {
				((PageView) page).setDownloadService(downloadService);
			}
		}
	}

	/**
	 * Takes the preset off the current page.
	 */
	@Override
	public void setPageData(PresetNode value) {
		PageView page = pageViewer.getCurrentView();
		if (page != null) {
			page.setPageData(value);
		}
	}

	@Override
	public boolean hasNavigator() {
		return navigator != null;
	}

	@Override
	public PresetComponent getNavigator() {
		return navigator;
	}

	@Override
	public PageViewerBase getPageViewer() {
		return pageViewer;
	}

	@Override
	public boolean isKeyguardMode() {
		return keyguard;
	}

	@Override
	public void setIsKeyguard(boolean isKeyguard) {
		keyguard = isKeyguard;
	}

	@Override
	public int getToolbarConfig() {
		return toolbarConfig;
	}

	@Override
	public int getVersionCode() {
		return -1;
	}

	/**
	 * 4: go to a page id; 5: open {url, externBrowser}; 6: offer to dial a number; 7: a wish-list
	 * link, which this viewer does not handle.
	 */
	@Override
	public boolean handleMessage(int which, Object value) {
		if (which == 4) {
			return pageViewer.trySelectPage((String) value);
		} else if (which == 5) {
			String[] link = (String[]) value;
			if ("YES".equalsIgnoreCase(link[1])) {
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link[0])));
			} else {
				openUrl(link[0]);
			}
			return true;
		} else if (which == 6) {
			callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value));
			dialog = new AlertDialog.Builder(getContext()).setMessage((String) value)
					.setPositiveButton(android.R.string.ok, new OpenIntentDialogListener(this))
					.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this)).create();
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Back is left to the viewer only in portrait.
	 */
	@Override
	public boolean isLandscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean isDownloaded(String url) {
		return true;
	}

	@Override
	public void onResumeView() {
	}

	@Override
	public void openUrl(String url) {
		initWebOverlay();
		webContainer.setVisibility(View.VISIBLE);
		webContainer.bringToFront();
		webView.loadUrl(url);
	}

	/**
	 * 0 (a tap on the page) shows or hides the navigator; anything else hides it.
	 */
	@Override
	public void setPageMode(int index) {
		if (index == 0 && navigator != null && !navigator.isToolbarVisible()) {
			navigator.show();
		} else {
			hideOverlay();
		}
	}

	/**
	 * Keeps the callback that ViewerActivity hands the camera and album results to; null clears it.
	 */
	@Override
	public boolean runAction(ListCallback onAction, int arg1) {
		cameraListener = onAction;
		return true;
	}

	@Override
	public BooleanCallback getOnSendMailListener() {
		return mailListener;
	}

	@Override
	public ListCallback getOnActionCameraListener() {
		return cameraListener;
	}

	@Override
	public void isScrapped() {
		if (navigator != null) {
			navigator.refresh();
		}
	}

	@Override
	public void toggleScrap() {
		setPageMode(0);
	}

	@Override
	public void hideOverlay() {
		if (navigator != null) {
			navigator.hideToolbar();
		}
	}

	/**
	 * Goes to the page with that number.
	 */
	@Override
	public void goToPage(int page) {
		pageViewer.setSelection(page);
	}

	@Override
	public void clearSelection() {
		if (pageViewer != null) {
			pageViewer.refreshCurrentView();
		}
	}

	/**
	 * Loads the book: a folder book from its main.xml and theme; a packaged book is opened by
	 * the remote load task.
	 */
	@Override
	public void showNavigator() {
		book = BookBase.getInstance();
		if (BookBase.mode == 0) {
			ViewerParser.parseFile(getContext(), (ContentBook) book, ViewerPaths.bookPath + "/main.xml", this);
			ViewerParser.parseMainContent(getContext(), (ContentBook) book);
			ThemeParser.parseTheme(getContext(), book,
					themePath != null ? themePath : ViewerPaths.bookPath + "/theme.xml");
		}
	}

	@Override
	public BookBase getBook() {
		return book;
	}

	@Override
	public void reloadPages() {
		if (pageViewer != null) {
			pageViewer.disable();
		}
	}

	@Override
	public boolean attachPages(ActionPageView pageParent, PresetNode page) {
		return false;
	}

	@Override
	public void setScale(float scale) {
		pageViewer.setScale(scale);
	}

	/**
	 * Shows the map view over a map preset, or fades it out for null.
	 */
	@Override
	public void setListener(MapModel model) {
		shownMap = model;
		MapView map = getMapView();
		if (model != null) {
			map.setText(model.title + "\n" + model.latitude + ", " + model.longitude);
			map.setBackgroundColor(Color.rgb(0xCC, 0xE5, 0xCC));
			map.clearAnimation();
			if (map.getParent() == null) {
				pageViewer.addView(map);
			}
			updateMapSize();
		} else if (map.getParent() != null) {
			Animation fade = new AlphaAnimation(1.0f, 0.0f);
			fade.setDuration(300);
			fade.setAnimationListener(new RemoveViewAnimationListener(this));
			map.startAnimation(fade);
		}
	}

	@Override
	public void zoomReset() {
		// The remote load task resets the zoom before setup() has made the page viewer.
		if (pageViewer != null) {
			pageViewer.setScale(1.0f);
		}
	}

	@Override
	public void setActivityIntent(Intent intent) {
	}

	@Override
	public void setDialog(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public Dialog getDialog() {
		return dialog;
	}

	@Override
	public void showText(String title) {
		Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The text style bar for text inputs, made once, hidden along the bottom edge.
	 */
	@Override
	public TextStyleBar getTextStyleBar() {
		if (textStyleBar == null) {
			textStyleBar = new TextStyleBar(getContext(), this);
			addView(textStyleBar);
			LayoutUtils.setRelativeRule(textStyleBar, -2, -2, RelativeLayout.ALIGN_PARENT_BOTTOM);
			textStyleBar.setVisibility(View.GONE);
		}
		return textStyleBar;
	}

	@Override
	public MapView getMapView() {
		if (mapView == null) {
			mapView = new MapView(getContext());
		}
		return mapView;
	}

	/**
	 * No version check here (ViewerToolbarTheme makes one): false tells the viewer that none
	 * will call back.
	 */
	@Override
	public boolean addPageIndexListener(PageIndexListener l) {
		return false;
	}

	/**
	 * Opens the requested page; a negative one opens the first.
	 */
	@Override
	public void setStartPage(int position) {
		pageViewer.setSelectedItemPosition(position);
		pageViewer.setSelection(pageViewer.getSelectedItemPageNum());
	}

	@Override
	public BroadcastReceiver getBroadcastReceiver() {
		return new BaseBroadcastReceiver(this);
	}

	@Override
	public int getCurrentPageNum() {
		return pageViewer == null ? 0 : pageViewer.getSelectedItemPageNum();
	}

	/**
	 * The bookmark marker of a page; a tap removes the bookmark and shows the navigator's
	 * bookmark button again.
	 */
	@Override
	public PageImageView createOverlay(RelativeLayout page) {
		PageImageView overlay = new PageImageView(getContext());
		overlay.setId(99);
		page.addView(overlay);
		LayoutUtils.setRelativeLayout(overlay, -2, -2, 0, 0, 0, 0, RelativeLayout.ALIGN_PARENT_RIGHT);
		overlay.setOnClickListener(new NavigatorShowClickListener(this));
		return overlay;
	}
}
