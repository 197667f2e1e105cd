/*
 * Reads one XML entry stored at a byte offset inside a larger file and fills an AutoRotateBook
 * from it. parseFile walks the top-level tags and hands the parser to parseMetadata for metadata
 * and to parseContents for contents. parseMetadata in turn hands each frame element to parseFrame.
 * Each helper starts on the current start tag, advances from there and leaves the parser where it
 * stopped. parseFrame sets the static crop sizes in BookBase and the book's crop size.
 * parseContents builds one page per portrait or landscape tag, and addPage sizes any extra page
 * from those crop sizes, so a frame parsed earlier decides the size of inserted pages.
 */
package com.telsazo.utils.download;

import android.app.Activity;
import android.content.Context;

import com.common.util.KeyboardUtil;
import com.common.util.Size;
import com.common.util.log.DebugLog;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageInfo;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.viewer.preset.ActionPageView;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MSPSParserContent {
	private Context context;
	/**
	 * Optional extra pages, looked up by page number starting at 1; addPage inserts each one right
	 * after the generated page with the same count. May be null.
	 */
	private HashMap pages;
	/**
	 * When set, supplies the page objects that parseContents fills; when null, a new
	 * ActionPageView is created for each orientation tag.
	 */
	private PageEntryProvider pageFactory;
	
	public MSPSParserContent(Context context, HashMap pages)
	{
		this.pageFactory = null;
		this.pages = null;
		
		this.context = context;
		this.pages = pages;
	}

	/**
	 * Adds the view stored in pages under page_number, if there is one, sized to the crop size for
	 * the current ViewerPaths.portrait. A null map or a missing key adds nothing.
	 */
	private void addPage(AutoRotateBook bookView, int page_number, boolean portrait)
	{
		if (this.pages != null)
		{
			// page_number is autoboxed to Integer, so keys stored as any other number type would
			// not match.
			PageView view = (PageView) (this.pages.get(page_number));
			if (view != null)
			{
				Size origMaxSize = new Size(BookBase.getCropWidth(ViewerPaths.portrait),
						BookBase.getCropHeight(ViewerPaths.portrait));
				view.setSize(origMaxSize);
				bookView.addPage(view, portrait);
			}
		}
	}

	// parse contents.
	private void parseContents(XmlPullParser parser, AutoRotateBook bookView)
	{
		PageView page = null;
		PageInfo pageInfo = null;
		// Separate counters per orientation: each gives the index of the next page and, after the
		// increment, the key looked up in pages. E.g. the first portrait tag gets index 0 and
		// addPage then looks up key 1.
		int pageIndexPort = 0;
		int pageIndexLand = 0;

		try
		{
			// Moves past the contents start tag that parseFile stopped on.
			XmlParserUtils.advance(parser);

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				switch (parser.getEventType())
				{
					case XmlPullParser.START_TAG:
						String tagName = parser.getName();

						// A content element creates the PageInfo that every following portrait and
						// landscape page points to until the next content element; an orientation
						// tag met before any content leaves pageInfo null, throws at the index
						// assignment and ends the parse through the catch below.
						if (tagName.equalsIgnoreCase("content"))
						{
							pageInfo = new PageInfo(parser, true);
						}
						else if (tagName.equalsIgnoreCase("portrait"))
						{
							{
								if (this.pageFactory != null)
									page = this.pageFactory.getPageEntry(true, pageIndexPort);
								else
									page = new ActionPageView(context);
								page.pageInfo = pageInfo;
								page.pageInfo.index = pageIndexPort;
								page.path = XmlParserUtils.getAttr(parser, "thumbPath");

								// The counter is advanced before the lookup so the map is read
								// with 1-based numbers and any map page lands right after the page
								// just added.
								pageIndexPort++;
								bookView.addPage(page, true);
								addPage(bookView, pageIndexPort, true);
							}
						}
						else if (tagName.equalsIgnoreCase("landscape"))
						{
							{
								if (this.pageFactory != null)
									page = this.pageFactory.getPageEntry(false, pageIndexLand);
								else
									page = new ActionPageView(context);
								page.pageInfo = pageInfo;
								page.pageInfo.index = pageIndexLand;
								page.path = XmlParserUtils.getAttr(parser, "thumbPath");
								pageIndexLand++;
								bookView.addPage(page, false);
								addPage(bookView, pageIndexLand, false);
							}
						}
						break;
					// On the contents end tag one extra advance skips the event after it; the loop
					// does not stop here and keeps reading to the end of the document.
					case XmlPullParser.END_TAG:
						if (parser.getName().equalsIgnoreCase("contents"))
							XmlParserUtils.advance(parser);
						break;
				}
				XmlParserUtils.advance(parser);
			}
			// Only orientations that have a page list get the layout call; an orientation never
			// created by parseFrame is skipped.
			if (bookView.getPages(true) != null)
				bookView.getPages(true).setLayout(1, 2);
			if (bookView.getPages(false) != null)
				bookView.getPages(false).setLayout(1, 2);
			
			if (DebugLog.enabled) {
				// Bookmark keys come from the orientation currently set on BookBase and are looked
				// up in both orientations; each match is logged together with the thumbnail page
				// at the same index.
				Iterator iter = bookView.getBookmarks(BookBase.getInstance().portrait).keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					if (bookView.getPages(true) != null && bookView.getBookmarks(true).get(key) != null) {
						PageView view = (ActionPageView) bookView.getBookmarks(true).get(key);
						DebugLog.logMessage("MSPSParserContent", "KDS3393 id = " + view.pageInfo.pageId
								+ " uuid = " + view.pageInfo.uuid + " port = " + view.background + " numOfSwipe = " + view.pageInfo.swipeCount);
						DebugLog.logMessage("MSPSParserContent", "        thumb id = " + bookView.getPages(true).getPageAt(view.pageInfo.index).pageInfo.pageId
								+ " uuid = " + bookView.getPages(true).getPageAt(view.pageInfo.index).pageInfo.uuid
								+ " port = " + bookView.getPages(true).getPageAt(view.pageInfo.index).path
								+ " title = " + bookView.getPages(true).getPageAt(view.pageInfo.index).title
								+ " desc = " + bookView.getPages(true).getPageAt(view.pageInfo.index).desc);
					}
					if (bookView.getPages(false) != null && bookView.getBookmarks(false).get(key) != null) {
						PageView view = (ActionPageView) bookView.getBookmarks(false).get(key);
						DebugLog.logMessage("MSPSParserContent", "KDS3393 id = " + view.pageInfo.pageId
								+ " uuid = " + view.pageInfo.uuid + " port = " + view.background + " numOfSwipe = " + view.pageInfo.swipeCount);
						DebugLog.logMessage("MSPSParserContent", "        thumb id = " + bookView.getPages(false).getPageAt(view.pageInfo.index).pageInfo.pageId
								+ " uuid = " + bookView.getPages(false).getPageAt(view.pageInfo.index).pageInfo.uuid
								+ " port = " + bookView.getPages(false).getPageAt(view.pageInfo.index).path
								+ " title = " + bookView.getPages(false).getPageAt(view.pageInfo.index).title
								+ " desc = " + bookView.getPages(false).getPageAt(view.pageInfo.index).desc);
					}
				}
			}
			// Reached only when parsing and logging finished without an exception, since the catch
			// skips it.
			bookView.recycle();
		}
		catch (Exception e)
		{
			// Errors are only logged; ViewerErrorState is not touched here.
			ConfigFileChecker.logException("MSPSParserContent", e);
		}
	}

	/**
	 * Called on the metadata start tag; reads title, year, month, desc and frame children until
	 * the metadata end tag or the end of the document, leaving the parser on that end tag for
	 * parseFile to advance past.
	 */
	private void parseMetadata(XmlPullParser parser, AutoRotateBook bookView, ToolBarBase toolbar)
	{
		try
		{
			XmlParserUtils.advance(parser);
			do
			{
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
					return;
				switch (parser.getEventType())
				{
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("frame"))
					{
						// Bit 3 of toolbarConfig sets browser: 12 (binary 1100) gives true
						// and 4 gives false. A null toolbar throws once a frame tag is met.
						parseFrame(parser, bookView, (toolbar.toolbarConfig & 8) == 8);
					}
					else if (tagName.equalsIgnoreCase("title"))
					{
						bookView.title = XmlParserUtils.getAttr(parser, "value");
					}
					else if (tagName.equalsIgnoreCase("year"))
					{
						bookView.year = XmlParserUtils.getIntAttr(parser, "value");
					}
					else if (tagName.equalsIgnoreCase("month"))
					{
						bookView.month = XmlParserUtils.getIntAttr(parser, "value");
					}
					else if (tagName.equalsIgnoreCase("desc"))
					{
						bookView.pathOverride = XmlParserUtils.getAttr(parser, "value");
					}
					// falls through: the current tag name is checked for the end of metadata as well
				case XmlPullParser.END_TAG:
					// After a frame, parseFrame has left the parser on the frame end tag, so this
					// check sees that name and goes on; a start tag named metadata would also end
					// the method here.
					if (parser.getName().equalsIgnoreCase("metadata"))
					{
						return;
					}
					break;
				}
				XmlParserUtils.advance(parser);
			}
			while (true);
		}
		catch (Exception e)
		{
			ConfigFileChecker.logException("MSPSParserContent", e);
		}
	}

	/**
	 * Called on the frame start tag. Portrait and landscape children set BookBase's static crop
	 * and full sizes and the book's thumbnail sizes, and the frame end tag chooses the book's crop
	 * size. Each orientation tag also sets BookBase.getInstance().portrait, so the one declared
	 * last becomes the fixed orientation.
	 */
	private void parseFrame(XmlPullParser parser, AutoRotateBook bookView, boolean browser)
	{
		try
		{
			XmlParserUtils.advance(parser);

			do
			{
				if (parser.getEventType() == XmlPullParser.END_DOCUMENT)
					return;
				switch (parser.getEventType())
				{
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("portrait"))
					{
						bookView.createPages(true);
						BookBase.getInstance().portrait = true;
						// Defaults apply only when an attribute is missing: portrait 768 by 1024,
						// landscape the reverse, thumbnails 90 by 120 for both.
						BookBase.portraitCropWidth = XmlParserUtils.getIntAttr(parser, "width", 768);
						BookBase.portraitCropHeight = XmlParserUtils.getIntAttr(parser, "height", 1024);
						BookBase.portraitWidth = BookBase.portraitCropWidth;
						BookBase.portraitHeight = BookBase.portraitCropHeight;
						bookView.getPages(true).thumbWidth = XmlParserUtils.getIntAttr(parser, "thumbWidth", 90);
						bookView.getPages(true).thumbHeight = XmlParserUtils.getIntAttr(parser, "thumbHeight", 120);
						String appBgColor = XmlParserUtils.getAttr(parser, "appBgColor");
						// Without appBgColor the background color is left as it was.
						if (appBgColor != null)
							bookView.setBackColor(true, AttributeHelper.parseColor(tagName, appBgColor));
					}
					else if (tagName.equalsIgnoreCase("landscape"))
					{
						bookView.createPages(false);
						BookBase.getInstance().portrait = false;
						BookBase.landscapeCropWidth = XmlParserUtils.getIntAttr(parser, "width", 1024);
						BookBase.landscapeCropHeight = XmlParserUtils.getIntAttr(parser, "height", 768);
						BookBase.landscapeWidth = BookBase.landscapeCropWidth;
						BookBase.landscapeHeight = BookBase.landscapeCropHeight;
						bookView.getPages(false).thumbWidth = XmlParserUtils.getIntAttr(parser, "thumbWidth", 90);
						bookView.getPages(false).thumbHeight = XmlParserUtils.getIntAttr(parser, "thumbHeight", 120);
						String appBgColor = XmlParserUtils.getAttr(parser, "appBgColor");
						if (appBgColor != null)
							bookView.setBackColor(false, AttributeHelper.parseColor(tagName, appBgColor));
					}
					// falls through: the current tag name is checked for the end of the frame as well
				case XmlPullParser.END_TAG:
					if (!parser.getName().equalsIgnoreCase("frame"))
						break;
					// Rotation is switched on only when both orientations have positive crop
					// sizes, and it is never switched off here. The crop fields are static and
					// only the orientations present in this frame are written, so values left from
					// before also count.
					if ((BookBase.portraitCropWidth > 0) && (BookBase.portraitCropHeight > 0)
							&& (BookBase.landscapeCropWidth > 0) && (BookBase.landscapeCropHeight > 0))
						BookBase.getInstance().rotateOrientation = true;

					// With rotation the device decides: a tablet keeps the portrait crop scaled by
					// portraitZoom and zeroes the landscape crop, any other device does the
					// opposite. E.g. with 768 by 1024 and 1024 by 768 declared, a tablet ends with
					// a landscape crop of 0 by 0.
					if (BookBase.getInstance().rotateOrientation)
					{
						Size.setFullScreen((Activity) context);

						boolean tablet = KeyboardUtil.isTablet(context);
						ViewerPaths.portrait = tablet;
						
						// getFitScale runs before either zoom field is read by scaleValue below.
						BookBase.getFitScale(tablet);
						if (tablet)
						{
							bookView.setCropSize(
									tablet,
									BookBase.scaleValue(BookBase.portraitCropWidth, BookBase.portraitZoom),
									BookBase.scaleValue(BookBase.portraitCropHeight, BookBase.portraitZoom));
							BookBase.landscapeCropWidth = 0;
							BookBase.landscapeCropHeight = 0;
						}
						else
						{
							bookView.setCropSize(
									tablet,
									BookBase.scaleValue(BookBase.landscapeCropWidth, BookBase.landscapeZoom),
									BookBase.scaleValue(BookBase.landscapeCropHeight, BookBase.landscapeZoom));
							BookBase.portraitCropWidth = 0;
							BookBase.portraitCropHeight = 0;
						}
					}
					else
					{
						// Fixed orientation: uses the orientation declared last in the frame with
						// its own crop size and zoom; the other orientation's crop values stay
						// untouched.
						ViewerPaths.portrait = BookBase.getInstance().portrait;
						Size.setOrientation(context, BookBase.getInstance().portrait, browser);
						
						BookBase.getFitScale(BookBase.getInstance().portrait);
						int max_cropWidth = BookBase.getInstance().portrait ? BookBase.portraitCropWidth : BookBase.landscapeCropWidth;
						int max_cropHeight = BookBase.getInstance().portrait ? BookBase.portraitCropHeight : BookBase.landscapeCropHeight;
						float zoom = BookBase.getZoom(BookBase.getInstance().portrait);
						bookView.setCropSize(BookBase.getInstance().portrait, BookBase.scaleValue(max_cropWidth, zoom),
								BookBase.scaleValue(max_cropHeight, zoom));
					}
					// Returns on the frame end tag without advancing, so the caller sees that tag
					// next.
					return;
				}
				XmlParserUtils.advance(parser);
			} while (true);
		}
		catch (Exception e)
		{
			ConfigFileChecker.logException("MSPSParserContent", e);
		}
	}

	/**
	 * Must be called before parseFile to take effect, since parseContents reads the field at each
	 * orientation tag.
	 */
	public void setPageFactory(PageEntryProvider pageFactory)
	{
		this.pageFactory = pageFactory;
	}

	/**
	 * Returns false on every path. A failure inside this method shows only through
	 * ViewerErrorState.viewerErrorCode being set to -2, while failures inside the helpers are
	 * logged by them and not flagged.
	 */
	public boolean parseFile(AutoRotateBook bookView, DownloadFile contentsXmlFile, String fullPath, ToolBarBase toolbar)
	{
		try
		{
			File file = new File(fullPath);
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			// contentsXmlFile gives the entry's position: size bytes are read starting offset
			// bytes into the file at fullPath.
			byte[] fileContent = new byte[contentsXmlFile.size];
			raf.skipBytes(contentsXmlFile.offset);
			raf.read(fileContent);
			raf.close();

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			// Trimming drops surrounding whitespace before the parser sees the text.
			String contentString = new String(fileContent, "UTF-8").trim();
			DebugLog.logMessage("MSPSParserContent", contentString);
			parser.setInput(new StringReader(contentString));

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				switch (parser.getEventType())
				{
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();

					if (tagName.equalsIgnoreCase("data"))
					{
						// contentVersion is split at its first dot: "3.2" gives start page "3" and
						// min zoom "2". A value without a dot makes substring throw, which lands
						// in the catch and sets the error code.
						String contentVersion = XmlParserUtils.getAttr(parser, "contentVersion");
						int idx = contentVersion.indexOf(".");
						bookView.setStartPage(contentVersion.substring(0, idx));
						bookView.setMinZoom(contentVersion.substring(idx + 1, contentVersion.length()));
					}
					else if (tagName.equalsIgnoreCase("metadata"))
					{
						parseMetadata(parser, bookView, toolbar);
					}
					else if (tagName.equalsIgnoreCase("contents"))
					{
						parseContents(parser, bookView);
					}
					break;
				}

				// Advances past each tag handled here; after metadata this steps off the metadata
				// end tag.
				XmlParserUtils.advance(parser);
			}
			
			// Page lists are logged only for orientations whose layout has been set.
			if( ConfigFileChecker.enabled ) {
				if( bookView.getPages( true ) != null && bookView.getPages( true ).layoutSet )
					bookView.getPages( true ).logPages();
				
				if( bookView.getPages( false ) != null && bookView.getPages( false ).layoutSet )
					bookView.getPages( false ).logPages();
			}

			return false;
		}
		catch (Exception e)
		{
			ConfigFileChecker.logException("MSPSParserContent", e);
			ViewerErrorState.viewerErrorCode = -2;
		}
		return false;
	}
}
