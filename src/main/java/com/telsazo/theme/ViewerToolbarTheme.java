/*
 * Builds a book viewer screen with a toolbar, a page overlay panel and a page seek bar, and wires
 * the listener classes of this package to it. setActivityIntent reads the ids and DRM settings,
 * showNavigator loads the book content, and setup builds the layout in a fixed order that relies
 * on book already being loaded. The listener classes hold this instance and read or write its
 * package-private fields, such as autoScroll, versionCode, bookmarkButton and pageSeekBar, so
 * those fields are shared state. Size.deviceType selects the toolbar, button and seek bar
 * dimensions.
 */
package com.telsazo.theme;

import com.telsazo.viewer.preset.button.ButtonView;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.common.util.KeyboardUtil;
import com.common.util.PrefsHelper;
import com.common.util.Size;
import com.telsazo.spsviewer.ViewerFlags;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.preset.ToolbarView;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.ViewerResources;
import com.telsazo.utils.builder.ThemeParser;
import com.telsazo.utils.builder.ViewerParser;
import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ContentBook;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.viewer.cache.ConfigXml;
import com.telsazo.viewer.cache.PageImageView;
import code.samsung.HexAesDecryptor;
import code.samsung.drm.DrmInitializer;
import code.samsung.drm.DrmManager;

import java.util.ArrayList;

public class ViewerToolbarTheme extends ToolBarBase implements ThemeHost {
	/**
	 * Set by addPageIndexListener and read by VersionCheckCallback on the handler's thread.
	 */
	protected PageIndexListener resultListener;
	/**
	 * Written by the background AppVersionChecker thread; stays -1 when the check fails or finds
	 * no matching app.
	 */
	int versionCode = -1;

	// 이거 환경설정에 저장
	boolean autoScroll = true;

	/**
	 * The no-argument Handler binds to the constructing thread's looper, so posted callbacks run
	 * on that thread.
	 */
	Handler handler = new Handler();
	private String purchasePageUrl;
	private int seriesFlag;
	private String viewerFont;
	private long postProductId;
	private long productId;
	private int buttonSize;

	private LinearLayout scrapButton;
	LinearLayout bookmarkButton;
	private int buttonPadding;
	private int toolbarHeight;
	private Point toolbarMargin;
	private int iconPadding;
	private long lightingTime = 1;
	private boolean pageTurnSound;
	private String deviceId;
	private String userId;
	private String licenseServerUrl;
	private String secureTimeServerUrl;
	private String orderId;
	private boolean supportScrapbook;

	private String bsVersion;

	/**
	 * Sets default sizes that loadMspsBook may override per device type, writes two static viewer
	 * flags that affect the whole process, and initializes DRM.
	 */
	public ViewerToolbarTheme(Activity context) {
		super(context);

		toolbarHeight = LayoutParams.WRAP_CONTENT;
		toolbarMargin = new Point(0, 9);
		buttonSize = LayoutParams.WRAP_CONTENT;
		buttonPadding = 10;
		iconPadding = 33;

		ViewerPaths.moveExtraKey = "Open_Page";

		ViewerFlags.enableSync = true;

		initDrm();
	}

	/**
	 * Initialization failures are only printed and do not stop the caller; addPageIndexListener
	 * calls this again.
	 */
	private void initDrm() {
		try {
			DrmInitializer.init(getContext());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the package file, then each page's uuid file for both page sets, then applies the
	 * theme. The casts require book to be an AutoRotateBook; a page set that is null is skipped.
	 */
	private void loadSpsPages() {
		MspsFileManager fm = MspsFileManager.getInstance();
		fm.openMspsFile(getContext(), (AutoRotateBook) book, ViewerPaths.bookPath, this);
		if (book.getPages(true) != null)
			for (PageView page : (ArrayList<PageView>) book.getPages(true).getPages()) {
				fm.openUuidFile(getContext(), (AutoRotateBook) book, page.pageInfo.uuid, ViewerPaths.bookPath,
						editMode);
			}
		if (book.getPages(false) != null)
			for (PageView page : (ArrayList<PageView>) book.getPages(false).getPages()) {
				fm.openUuidFile(getContext(), (AutoRotateBook) book, page.pageInfo.uuid, ViewerPaths.bookPath,
						editMode);
			}
		ThemeParser.parseTheme(getContext(), book, themePath);
		book.logActions();
	}

	RelativeLayout overlayLayout;
	RelativeLayout.LayoutParams textLayoutParams;
	/**
	 * Adds a hidden, rounded, translucent panel holding the cover image and two text views to the
	 * navigator view, plus the page seek bar. It needs show() to have created the navigator and
	 * needs book to be set; the text views get 169 instead of 213 as their third layout value when
	 * book.isAllowed is false.
	 */
	private void buildPageOverlay() {
		overlayLayout = new RelativeLayout(getContext());
		getNavigator().getView().addView(overlayLayout);
		overlayLayout.setVisibility(View.INVISIBLE);
		// Eight radii give each corner an x and y radius of 9.
		ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(new float[] { 9, 9, 9, 9, 9,
				9, 9, 9 }, null, null));
		// Black with alpha 0x75, about 46 percent opaque.
		bg.getPaint().setColor(Color.parseColor("#75000000"));
		overlayLayout.setBackgroundDrawable(bg);
		coverImage = new ImageView(getContext());
		coverImage.setVisibility(View.INVISIBLE);
		overlayLayout.addView(coverImage);
		PageLayoutHelper.setRelativeMargins(coverImage, 135, 179, 31, 29, -1);
		if (book instanceof ContentBook)
			coverImage.setTag("Toolbar");
		else
			coverImage.setTag("content.sps");

		titleView = new TextView(getContext());
		overlayLayout.addView(titleView);
		if (!book.isAllowed(getContext()))
			textLayoutParams = PageLayoutHelper.setRelativeMargins(titleView, 122, 24, 169, 29, -1);
		else
			textLayoutParams = PageLayoutHelper.setRelativeMargins(titleView, 122, 24, 213, 29, -1);
		titleView.setTextColor(Color.parseColor("#FFFFFF"));
		titleView.setTextSize(20);
		titleView.setGravity(Gravity.LEFT);

		subtitleView = new TextView(getContext());
		overlayLayout.addView(subtitleView);
		if (!book.isAllowed(getContext()))
			textLayoutParams = PageLayoutHelper.setRelativeMargins(subtitleView, 122, 118, 169, 69, -1);
		else
			textLayoutParams = PageLayoutHelper.setRelativeMargins(subtitleView, 122, 118, 213, 69, -1);
		subtitleView.setTextColor(Color.parseColor("#FFFFFF"));
		subtitleView.setTextSize(16);
		subtitleView.setGravity(Gravity.LEFT);

		pageSeekBar = new SeekBar(getContext());
		getNavigator().getView().addView(pageSeekBar);
		// The seek bar's first layout value is seekWidthLandscape or seekWidthPortrait, depending
		// on orientation; loadMspsBook may change both.
		if (KeyboardUtil.isLandscape(getContext()))
			PageLayoutHelper.setRelativeMargins(pageSeekBar, seekWidthLandscape, LayoutParams.WRAP_CONTENT, 0, seekBarWidth, 14);
		else
			PageLayoutHelper.setRelativeMargins(pageSeekBar, seekWidthPortrait, LayoutParams.WRAP_CONTENT, 0, seekBarWidth, 14);

		pageSeekBar.setThumb(ViewerResources.loadResourceDrawable(getContext(), "msv_s_viewer_scrollbox_point"));
		pageSeekBar.setThumbOffset(-1);
		pageSeekBar.setOnSeekBarChangeListener(new PageSeekBarListener(this));
	}

	/**
	 * Draws one marker per page on a 626x18 background and returns it as the seek bar's progress
	 * drawable. Markers start at x=16 and are spaced 590/(n-1) apart, so the last one lands at
	 * 606, and n is capped at 90. For 11 pages the offset is 59 and the markers sit at 16, 75,
	 * ..., 606. With one page the loop never runs, so only the first marker is drawn.
	 */
	private Drawable buildProgressDrawable(int maxValue) {
		BitmapFactory.Options backgroundOption = new BitmapFactory.Options();
		backgroundOption.inDither = true;
		backgroundOption.inPurgeable = true;
		Size backgroundSize = new Size(626, 18);
		Bitmap background = ImageUtils.toBitmap(getContext().getResources().getDrawable(skin.scrollboxBackground),
				backgroundSize);
		Bitmap marker = ImageUtils.toBitmap(getContext().getResources().getDrawable(skin.scrollboxDot),
				new Size(4, 4));
		Canvas canvas = new Canvas(background);
		Paint paint = new Paint();
		paint.setDither(true);
		// Flag value 1 is Paint.ANTI_ALIAS_FLAG.
		paint.setFlags(1);
		if (maxValue > 90)
			maxValue = 90;
		float offset = 590f / (maxValue - 1);
		canvas.drawBitmap(marker, 16f, 7f, paint);
		for (int i = 1; i < maxValue; i++)
			canvas.drawBitmap(marker, (int) (i * offset + 16f), 7f, paint);
		marker.recycle();
		return ImageUtils.toDrawable(background);
	}

	@Override
	public PageImageView createOverlay(RelativeLayout relativeLayout) {
		PageImageView overlay = new PageImageView(getContext());

		overlay.setId(99);
		relativeLayout.addView(overlay);
		PageLayoutHelper.setRelativeLayout(overlay, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, 0, 0,
				RelativeLayout.ALIGN_PARENT_RIGHT);
		overlay.setOnClickListener(new BookmarkClickListener(this));
		return overlay;
	}

	@Override
	public String getPageIdAt(int pageNum) {
		PageView item = book.getPageAt(ViewerPaths.portrait, pageNum);

		if (item == null) {
			return null;
		}

		if (BookBase.mode == 0) {
			return ViewerPaths.bookPath + item.path;
		}

		return item.path;
	}

	@Override
	public void setup() {
		loadMspsBook();
		computeDensityMargins();
		layoutBackground();
		createPageViewer();
		setBookWithStart(book, 0);
		initWebOverlay();
		updateMapSize();
		show();
		buildPageOverlay();
		onPagePosition(book.getRootPath(), book.getBeginIndex(), book.getTotalPages());

		if (editMode) {
			setDebugMode(debugModeLevel);
		}
	}

	int pageCount = 0;
	int currentPage = 0;
	String currentPageTitle;

	/**
	 * @see com.telsazo.theme.ToolBarBase#onPagePosition(java.lang.String, int,
	 *      int)
	 */
	@Override
	public void onPagePosition(String title, int location, int pageIndex) {
		pageCount = book.getPageCount();
		currentPage = location;
		currentPageTitle = title;
		// pageSeekBar must exist already, so this can run only after buildPageOverlay.
		if (book.getPageCount() <= 0) {
			pageSeekBar.setMax(0);
			pageSeekBar.setProgressDrawable(getContext().getResources().getDrawable(
					skin.scrollboxBackground));
		} else {
			pageSeekBar.setMax(book.getPageCount() - 1);
			pageSeekBar.setProgressDrawable(buildProgressDrawable(book.getPageCount()));
		}
	}

	@Override
	public boolean addPageIndexListener(PageIndexListener resultListener) {
		this.resultListener = resultListener;
		new Thread(new AppVersionChecker(this)).start();
		initDrm();
		return true;
	}

	@Override
	public void onResumeView() {
		Intent intent = new Intent();
		intent.setClassName("com.sec.android.app.samsungapps", "com.sec.android.app.samsungapps.Main");
		intent.putExtra("directcall", true);
		intent.putExtra("CallerType", 1);
		intent.putExtra("GUID", getContext().getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		getContext().startActivity(intent);
	}

	@Override
	protected void createPageViewer() {
		super.createPageViewer();
		PageLayoutHelper.setRelativeRule(pageViewer, -1, -1, -1);
		pageViewer.setOrigin(viewerLeftMargin, viewerTopMargin);
		pageViewer.initBookmarkManager(3, ViewerPaths.bookPath);
		pageViewer.setOnPageSelectedListener(new PageChangeListener(this));
		pageViewer.setOrigin(viewerLeftMargin, viewerTopMargin);
	}

	@Override
	protected void show() {
		setNavigator(new ToolbarView(getContext(), this));
		addView(getNavigator().getView());
		getNavigator().applyPageStyle(book);
		PageLayoutHelper.setRelativeRule(getNavigator().getView(), -1, -1, -1);
		getNavigator().getView().setVisibility(View.INVISIBLE);
		toolbarContainer = new LinearLayout(getContext());
		getNavigator().getView().addView(toolbarContainer);
		PageLayoutHelper.setRelativeMargins(toolbarContainer, -1, toolbarHeight, toolbarMargin.x,
				toolbarMargin.y, -1);
		toolbarContainer.setGravity(Gravity.CENTER_VERTICAL);
		LinearLayout empty = new LinearLayout(getContext());
		toolbarContainer.addView(empty);
		PageLayoutHelper.setLinearSize(empty, -1, -1);
		PageLayoutHelper.setLinearWeight(empty, 1);
		empty.setGravity(Gravity.LEFT);
		LinearLayout right = new LinearLayout(getContext());
		toolbarContainer.addView(right);
		PageLayoutHelper.setLinearSize(right, -1, -1);
		PageLayoutHelper.setLinearWeight(right, 1);
		right.setGravity(Gravity.RIGHT);
		if (BookBase.animated) {
			// Same preference name and key that AutoScrollClickListener writes; the value is true
			// when nothing has been saved.
			autoScroll = PrefsHelper.loadBoolean((Activity) getContext(), "SToolbar", "PREFERENCE_IS_AUTOSCROLL", true);
			pageViewer.setSwitchTimer(autoScroll);
			LinearLayout li = new LinearLayout(getContext());
			li.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_s_comics_icon_bg_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_s_comics_icon_bg_press")));
			right.addView(li);
			PageLayoutHelper.setLinearLayout(li, buttonSize, buttonSize, 0, 0, buttonPadding, 0, Gravity.CENTER_VERTICAL);
			li.setOnClickListener(new AutoScrollClickListener(this));
			autoScrollButton = new ImageView(getContext());
			if (autoScroll)
				autoScrollButton.setBackgroundDrawable(ViewerResources.loadResourceDrawable(
						getContext(), "msv_s_btn_auto_page_off"));
			else
				autoScrollButton.setBackgroundDrawable(ViewerResources.loadResourceDrawable(
						getContext(), "msv_s_btn_auto_page_on"));

			li.addView(autoScrollButton);
			PageLayoutHelper.setLinearGravity(autoScrollButton, -1, -1, Gravity.CENTER);
		}
		// supportScrapbook comes from setActivityIntent and stays false if that method was never
		// called.
		if (supportScrapbook) {
			scrapButton = new LinearLayout(getContext());
			scrapButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_s_comics_icon_bg_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_s_comics_icon_bg_press")));
			right.addView(scrapButton);
			PageLayoutHelper.setLinearLayout(scrapButton, buttonSize, buttonSize, 0, 0, buttonPadding, 0, Gravity.CENTER_VERTICAL);

			scrapButton.setOnClickListener(new ScrapBookClickListener(this));
			ImageView tv = new ImageView(getContext());
			tv.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_s_btn_scrap"));
			scrapButton.addView(tv);
			PageLayoutHelper.setLinearGravity(tv, -1, -1, Gravity.CENTER);
		}
		LinearLayout pdf_grid = new LinearLayout(getContext());
		pdf_grid.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_s_comics_icon_bg_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_s_comics_icon_bg_press")));
		right.addView(pdf_grid);
		PageLayoutHelper.setLinearLayout(pdf_grid, buttonSize, buttonSize, 0, 0, buttonPadding, 0, Gravity.CENTER_VERTICAL);
		pdf_grid.setOnClickListener(new ThumbGridClickListener(this));
		ImageView pdf_img = new ImageView(getContext());
		pdf_img.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_s_btn_pdf_thumbnail"));
		pdf_grid.addView(pdf_img);
		PageLayoutHelper.setLinearGravity(pdf_img, -1, -1, Gravity.CENTER);


		bookmarkButton = new LinearLayout(getContext());
		bookmarkButton.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_s_comics_icon_bg_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_s_comics_icon_bg_press")));
		right.addView(bookmarkButton);
		// The bookmark button uses iconPadding where the other buttons use buttonPadding.
		PageLayoutHelper.setLinearLayout(bookmarkButton, buttonSize, buttonSize, 0, 0, iconPadding, 0, Gravity.CENTER_VERTICAL);
		bookmarkButton.setOnClickListener(new ScrapButtonListener(this));
		ImageView bookmark = new ImageView(getContext());
		bookmark.setBackgroundDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_s_btn_bookmark_black_press"));
		bookmarkButton.addView(bookmark);
		PageLayoutHelper.setLinearGravity(bookmark, -1, -1, Gravity.CENTER);

	}

	/**
	 * Tunes sizes by Size.deviceType: types 1 and 5 share toolbar metrics and differ only in
	 * landscape seek width, type 3 uses fixed pixel sizes, and type 6 sets its own values. Sync
	 * follows book.useZoom on types 1 and 5 and is turned off for all other types, replacing the
	 * constructor's true.
	 */
	protected void loadMspsBook() {

		if (Size.deviceType == 1 || Size.deviceType == 5) {
			ViewerFlags.enableSync = book.useZoom;
		} else {
			ViewerFlags.enableSync = false;
		}

		if (Size.deviceType == 1) {

			// Scaled by density; at density 2.0 the toolbar is 92 pixels high and the buttons are
			// 60.
			toolbarHeight = (int) (46 * Size.density);
			toolbarMargin = new Point(0, 16);
			buttonSize = (int) (30 * Size.density);
			buttonPadding = 30;
			iconPadding = 32;
			seekBarWidth = (int) (0.9 * Size.screenHeight);
			seekWidthLandscape = 600;

		} else if (Size.deviceType == 5) {
			toolbarHeight = (int) (46 * Size.density);
			toolbarMargin = new Point(0, 16);
			buttonSize = (int) (30 * Size.density);
			buttonPadding = 30;
			iconPadding = 32;
			seekBarWidth = (int) (0.9 * Size.screenHeight);
			seekWidthLandscape = 850;
		} else if (Size.deviceType == 3) {
			toolbarHeight = 78;
			toolbarMargin = new Point(0, 2);
			buttonSize = 51;
			buttonPadding = 15;
			iconPadding = 32;
			seekBarWidth = (int) (0.93 * Size.screenHeight);
		}

		if (Size.deviceType == 6) {
			minTopMargin = 72;
			toolbarHeight = 150;
			buttonSize = 100;
			buttonPadding = 20;
			iconPadding = 37;
			seekBarWidth = (int) (0.91 * Size.screenHeight);
			seekWidthLandscape = 900;
			seekWidthPortrait = 2250;
		} else {
			// For every type other than 6, this sets seekBarWidth to 0.9 times the screen height
			// after any value set above; a 1280-pixel height gives 1152.
			seekBarWidth = (int) (0.9 * Size.screenHeight);
		}
	}

	@Override
	public boolean isLandscape() {
		return super.isLandscape();
	}

	@Override
	public void reloadPages() {
		try {

			Intent intent = new Intent();
			intent.putExtra("Book_Id", bookId);
			// The casts make both extras longs.
			intent.putExtra("Total_Page_Count", (long) pageCount);
			intent.putExtra("Current_Page", getCurrentPageNum() + 1L);

			((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
		} catch (Exception e) {

		}

		super.reloadPages();
	}

	@Override
	public int getVersionCode() {
		return versionCode;
	}

	@Override
	public void showNavigator() {
		String str = ViewerPaths.bookPath.substring(ViewerPaths.bookPath.length() - 3, ViewerPaths.bookPath.length());
		// book is replaced with the shared BookBase instance before anything is loaded into it.
		book = BookBase.getInstance();
		if( str.equalsIgnoreCase("sps") ) {
			loadSpsPages();
		} else {
			loadMainXml();
		}

		new ConfigXml(0).setPage(-1);
	}

	/**
	 * Parses main.xml and theme.xml from the book folder into book, which must be a ContentBook;
	 * does nothing when an error state is already set.
	 */
	public void loadMainXml() {
		String path = ViewerPaths.bookPath + "/main.xml"; //$NON-NLS-1$
		if (!ViewerErrorState.hasError()) {
			ViewerParser.parseFile(getContext(), (ContentBook) book, path, this);
			ViewerParser.parseMainContent(getContext(), (ContentBook) book);
			ThemeParser.parseTheme(getContext(), (ContentBook) book, ViewerPaths.bookPath + "/theme.xml"); //$NON-NLS-1$

		}
	}

	@Override
	protected void initWebOverlay() {
		super.initWebOverlay();
		webContainer.setOnClickListener(new HideButtonClickListener(this));
	}

	long bookId = -1;
	private long bookIdCopy = -1;

	@Override
	public void setActivityIntent(Intent intent) {
		super.setActivityIntent(intent);
		if (!ViewerErrorState.hasError()) {
			bookId = intent.getLongExtra("Book_Id", -1);
			bookIdCopy = intent.getLongExtra("Book_Id", -1);
			productId = intent.getLongExtra("Product_Id", -1);
			postProductId = intent.getLongExtra("Post_Product_Id", -1);
			try {
				deviceId = HexAesDecryptor.decrypt(intent.getStringExtra("Device_Id"));
				userId = HexAesDecryptor.decrypt(intent.getStringExtra("User_Id"));
				licenseServerUrl = HexAesDecryptor.decrypt(intent.getStringExtra("License_Server_Url"));
				secureTimeServerUrl = HexAesDecryptor.decrypt(intent.getStringExtra("Secure_Time_Server_Url"));
				orderId = HexAesDecryptor.decrypt(intent.getStringExtra("OrderId"));
				bsVersion = HexAesDecryptor.decrypt(intent.getStringExtra("BS_Version"));
			} catch (Exception e) {
				deviceId = intent.getStringExtra("Device_Id");
				userId = intent.getStringExtra("User_Id");
				licenseServerUrl = intent.getStringExtra("License_Server_Url");
				secureTimeServerUrl = intent.getStringExtra("Secure_Time_Server_Url");
				orderId = intent.getStringExtra("OrderId");
				if (TextUtils.isEmpty(orderId)) {
					orderId = null;
				}
				bsVersion = intent.getStringExtra("BS_Version");
				ConfigFileChecker.logException("SToolbar", e);
			}
			lightingTime = intent.getLongExtra("Lighting_Time", -1);
			// Page-turn sound is on when the extra is 1 or missing.
			pageTurnSound = intent.getIntExtra("Page_Turn_Sound", 1) == 1;
			viewerFont = intent.getStringExtra("Viewer_Font");
			purchasePageUrl = intent.getStringExtra("Purchase_Page_Url");
			seriesFlag = intent.getIntExtra("Is_Serise", 0);
			// Scrapbook support is on when the extra is missing.
			supportScrapbook = intent.getBooleanExtra("SUPPORT_SCRAPBOOK", true);

			ConfigFileChecker.logMessage("SToolbar", "DEV0001 mLicenseUrl = " + licenseServerUrl);

			DrmManager drm = new DrmManager(getContext(), deviceId, userId, licenseServerUrl, bsVersion, orderId);

			ImageLoader.setDrm(drm);
			ViewerErrorState.drmErrorCode = drm.getErrorCode();
		}
	}

	private LinearLayout toolbarContainer;
	ImageView autoScrollButton;
	int seekBarWidth;
	/**
	 * These defaults hold unless loadMspsBook sets them; seekWidthPortrait changes only for device
	 * type 6.
	 */
	private int seekWidthLandscape = 426;
	private int seekWidthPortrait = 1130;
	SeekBar pageSeekBar;
	ImageView coverImage;
	TextView titleView;
	TextView subtitleView;
}
