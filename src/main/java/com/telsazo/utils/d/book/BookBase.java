/*
 * Holds a book's layout settings and its pages for portrait and landscape. Zoom, page and crop
 * sizes, start page, mode and selection are static, so every instance and caller shares them;
 * getInstance keeps one book, built according to the static mode, until reset clears it. Each
 * orientation's pages live in a PageManager, which createPages must build before addPage, getPage,
 * getPageAt or getBookmarks use it. Subclasses fill the settings from the book XML and override
 * the defaults for page count, begin index, root path and isAllowed.
 */
package com.telsazo.utils.d.book;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

import com.common.util.Size;
import com.common.util.Utils;
import com.common.util.log.DebugLog;
import com.telsazo.spsviewer.ViewerFlags;
import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.msps.product.ProductManager;

public class BookBase {
	public int curlType = 1;
	public int pageStyle = 1;
	public String portraitPath = null;
	public String title = null;
	public int year = -1;
	public int month = -1;
	protected PageManager portraitPages;
	protected PageManager landscapePages;
	/** The theme's main group (sub type 100) and popup group (101). */
	public ItemSelector portraitSelector = null;
	public ItemSelector landscapeSelector = null;
	protected ProductManager zoomer;
	protected PageView portraitCurl = null;
	protected PageView landscapeCurl = null;
	public boolean rotateOrientation = false;
	public boolean portrait = true;
	public boolean useZoom = true;
	public int portraitBackColor = ViewerFlags.defaultBackColor;
	public int landscapeBackColor = ViewerFlags.defaultBackColor;
	public static float landscapeZoom = 1.0f;
	public static float portraitZoom = 1.0f;
	public static float maxZoom = 0;
	public static float minZoom=0;
	public static float defaultScale=0;
	public static boolean animated = false;
	public static int startPage = -1;
	public static int mode = -1;
	public static int selected = -1;
	public static int portraitWidth = 0;
	public static int portraitHeight = 0;
	public static int landscapeWidth = 0;
	public static int landscapeHeight = 0;
	public static int portraitCropWidth = 0;
	public static int portraitCropHeight = 0;
	public static int landscapeCropWidth = 0;
	public static int landscapeCropHeight = 0;
	private static BookBase instance = null;


	/**
	 * Picks the smaller of the width and height ratios so the whole book fits the view, and stores
	 * it as that orientation's zoom; a 1080 by 1920 view with a 768 by 1024 book gives 1.40625 and
	 * 1.875, so 1.40625. A zero book size gives an infinite or NaN scale rather than an exception.
	 */
	public static float computeScale(boolean portrait, int viewWidth, int viewHeight, int bookWidth, int bookHeight) {
		float currentZoom;
		float scaleX = (float)viewWidth/bookWidth;
		float scaleY = (float)viewHeight/bookHeight;
		if (portrait) {
			if (scaleX < scaleY) {
				portraitZoom = scaleX;
				currentZoom = portraitZoom;
			} else {
				portraitZoom = scaleY;
				currentZoom = portraitZoom;
			}
		} else {
			if (scaleX < scaleY) {
				landscapeZoom = scaleX;
				currentZoom = landscapeZoom;
			} else {
				landscapeZoom = scaleY;
				currentZoom = landscapeZoom;
			}
		}
		return currentZoom;
	}


	/**
	 * Each construction resets the shared animated flag and turns zoom off for this book,
	 * overriding the field's initial true.
	 */
	protected BookBase() {
		animated = false;
		useZoom = false;
	}


	/**
	 * Rounds to the nearest whole number: 100 at 0.75 gives 75, and 3 at 0.5 gives 2.
	 */
	public static int scaleValue(int value, float scale) {
		return Math.round((float)value*scale);
	}


	/**
	 * Any other mode returns null and caches nothing, so a later call made after mode is set still
	 * builds the book.
	 */
	public static BookBase getInstance() {
		if (instance == null) {
			// mode 0 builds a content book, mode 1 an auto-rotating book
			if (mode == 0) {
				instance = new ContentBook();
			} else if (mode == 1) {
				instance = new AutoRotateBook();
			}
		}
		return instance;
	}


	public static String formatScaled(String value, float scale) {
		// Text that does not parse counts as 0 and gives "0.0"; the result is always in float
		// form, such as "75.0".
		return "" + (float)Math.round(Utils.parseFloatOr(value, 0.0F) * scale);
	}


	public static int getWidth(boolean portrait) {
		if (portrait) {
			return portraitWidth;
		}
		return landscapeWidth;
	}


	public static int getHeight(boolean portrait) {
		if (portrait) {
			return portraitHeight;
		}
		return landscapeHeight;
	}


	public static int getCropWidth(boolean portrait) {
		if (portrait) {
			return portraitCropWidth;
		}
		return landscapeCropWidth;
	}


	public static int getCropHeight(boolean portrait) {
		if (portrait) {
			return portraitCropHeight;
		}
		return landscapeCropHeight;
	}


	/**
	 * Fits the book to the static screen size and, through computeScale, also updates the stored
	 * zoom.
	 */
	public static float getFitScale(boolean portrait) {
		if (portrait) {
			return computeScale(portrait, Size.screenWidth, Size.screenHeight, portraitWidth, portraitHeight);
		}
		return computeScale(portrait, Size.screenWidth, Size.screenHeight, landscapeWidth, landscapeHeight);
	}


	public static float getZoom(boolean portrait) {
		if (portrait) {
			return portraitZoom;
		}
		return landscapeZoom;
	}


	public int getBackColor(boolean portrait) {
		if (portrait) {
			return portraitBackColor;
		}
		return landscapeBackColor;
	}


	public PageView getPage(boolean portrait, String pageIndex) {
		if (portrait) {
			return portraitPages.getPageById(pageIndex);
		}
		return landscapePages.getPageById(pageIndex);
	}


	public void setCurl(PageView curl, boolean portrait) {
		if (portrait) {
			portraitCurl = curl;
		} else {
			landscapeCurl = curl;
		}
	}


	/**
	 * Non-numeric text makes Integer.parseInt throw NumberFormatException; null means page 0.
	 */
	public void setStartPage(String paramStartPage) {
		if (paramStartPage != null) {
			startPage = Integer.parseInt(paramStartPage);
		} else {
			startPage = 0;
		}
	}


	/**
	 * An unknown curl_type value leaves curlType as it was.
	 */
	protected void parseCurl(XmlPullParser xpp) {
		String curlType = XmlParserUtils.getAttr(xpp, "curl_type");
		if (curlType != null) {
			// 1 = slide, 2 = page curl
			if (curlType.equalsIgnoreCase("CURL_SLIDE")) {
				this.curlType = 1;
			} else if (curlType.equalsIgnoreCase("CURL_PAGE")) {
				this.curlType = 2;
			}
		}
	}


	public void setBackColor(boolean portrait, int color) {
		if (portrait) {
			portraitBackColor = color;
		} else {
			landscapeBackColor = color;
		}
	}


	public boolean isAllowed(Context context) {
		return true;
	}


	public PageView getPageAt(boolean portrait, int index) {
		// Clamps the index into the page range: 10 with 5 pages gives 4, and -3 gives 0.
		int targetIndex = 0;

		if(portrait) {
			if (index >= portraitPages.getPageCount()) {
				targetIndex = portraitPages.getPageCount() - 1;
			} else if (index < 0) {
				targetIndex = 0;
			} else {
				targetIndex = index;
			}
			return portraitPages.getPage(targetIndex);
		}

		if (index >= landscapePages.getPageCount()) {
			targetIndex = landscapePages.getPageCount() - 1;
		} else if (index < 0) {
			targetIndex = 0;
		} else {
			targetIndex = index;
		}

		return landscapePages.getPage(targetIndex);
	}


	/**
	 * Clears the shared state and drops the singleton; mode goes back to -1, so it must be set
	 * again before getInstance can build a book. Page and book sizes, min and max zoom and the
	 * default scale are not reset.
	 */
	public void reset() {
		startPage = -1;
		mode = -1;
		selected = -1;
		portraitCropWidth = 0;
		portraitCropHeight = 0;
		landscapeCropWidth = 0;
		landscapeCropHeight = 0;
		portraitZoom = 1.0f;
		landscapeZoom = 1.0f;
		if (portraitPages != null) {
			portraitPages.clear();
		}
		if (landscapePages != null) {
			landscapePages.clear();
		}
		instance = null;
	}


	public void addPage(PageView page, boolean portrait) {
		if (portrait) {
			portraitPages.addPage(page);
		} else {
			landscapePages.addPage(page);
		}
	}

	/**
	 * A missing value defaults to 4.0, and a non-numeric one makes Float.parseFloat throw.
	 */
	public void setMinZoom(String paramMinZoom) {
		if (paramMinZoom != null) {
			minZoom = Float.parseFloat(paramMinZoom);
		} else {
			minZoom = 4.0f;
		}
	}


	public void createZoomer() {
		zoomer = new ProductManager();
	}


	/**
	 * Same rules as setMinZoom: null gives 4.0, and non-numeric text throws.
	 */
	public void setMaxZoom(String paramMaxZoom) {
		if (paramMaxZoom != null) {
			maxZoom = Float.parseFloat(paramMaxZoom);
		} else {
			maxZoom = 4.0f;
		}
	}


	public ProductManager getZoomer() {
		return zoomer;
	}


	/**
	 * null gives 1.0, and non-numeric text throws NumberFormatException.
	 */
	public void setDefaultScale(String paramScale) {
		if (paramScale != null) {
			defaultScale = Float.parseFloat(paramScale);
		} else {
			defaultScale = 1.0f;
		}
	}


	/**
	 * Lays out the pages of each orientation that has been created.
	 */
	public void recycle() {
		if (portraitPages != null) {
			portraitPages.layoutPages();
		}
		if (landscapePages != null) {
			landscapePages.layoutPages();
		}
	}


	/**
	 * Portrait pages win when both exist; landscape pages count only if portrait pages were never
	 * created, and with neither the result is 0.
	 */
	public int getPageCount() {
		if (portraitPages != null) {
			return portraitPages.getPageCount();
		} 
		if (landscapePages != null) {
			return landscapePages.getPageCount();
		}
		return 0;
	}


	public void createPages(boolean portrait) {
		if (portrait) {
			portraitPages = new PageManager(portrait);
		} else {
			landscapePages = new PageManager(portrait);
		}
	}

	public int getTotalPages() {
		return 0;
	}


	public PageManager getPages(boolean portrait) {
		if (portrait) {
			return portraitPages;
		}
		return landscapePages;
	}

	public int getBeginIndex() {
		return 0;
	}


	public PageView getCurl(boolean portrait) {
		if (portrait) {
			return portraitCurl;
		}
		return landscapeCurl;
	}

	public String getRootPath() {
		return null;
	}


	/**
	 * Returns the manager's own id map, not a copy.
	 */
	public HashMap getBookmarks(boolean portrait) {
		if (portrait) {
			return portraitPages.pagesById;
		}
		return landscapePages.pagesById;
	}


	/**
	 * Runs only when DebugLog is enabled, and logs the tree of every page in each created
	 * orientation at error level.
	 */
	public void logActions() {
		if (DebugLog.enabled) {
			ArrayList<PageView> pages;
			if (portraitPages != null) {
				Log.e("BookBase", "[[[[[[[[[[  Portrait Action  ]]]]]]]]]]");
				pages = portraitPages.getPages();
				Iterator page = pages.iterator();
				while(page.hasNext()){
					((PageView)page.next()).logTree();
				}
			}
			if (landscapePages != null) {
				Log.e("BookBase", "[[[[[[[[[[  Landscape Action  ]]]]]]]]]]");
				pages = landscapePages.getPages();
				Iterator page = pages.iterator();
				while(page.hasNext()){
					((PageView)page.next()).logTree();
				}
			}
		}
	}
}
