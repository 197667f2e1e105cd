/*
 * Reads one page entry from a byte range in a file and attaches its actions and background to a
 * page of an AutoRotateBook. parsePage reads the bytes, takes version and uuid from the sps tag,
 * then picks or creates the page for each portrait or landscape tag. It hands the parser to
 * parseActions, which passes each action's children to ViewerParser.parseActions and stops at the
 * end of the orientation or action group. The sps tag must come before the orientation tags, since
 * they use its uuid and version.
 */
package com.telsazo.utils.download;

import android.content.Context;

import com.common.util.Utils;
import com.common.util.log.DebugLog;
import com.telsazo.utils.builder.ViewerParser;
import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.d.book.AutoRotateBook;
import com.telsazo.utils.d.book.PageInfo;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.viewer.preset.ActionPageView;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class MSPSParserPage {
	private Context context;

	public MSPSParserPage(Context context)
	{
		this.context = context;
	}

	/**
	 * Reads 'action' and 'background' elements from the given
	 * <code>parser</code> until the enclosing group or orientation ends.
	 * 
	 * @param parser
	 *            The parser positioned inside the page element
	 * @param currentPage
	 *            A reference to the page that will embed the actions
	 * @param portrait
	 *            Whether the page belongs to the portrait orientation
	 */
	public static void parseActions(
			XmlPullParser parser, PageView currentPage, boolean portrait)
	{
		PresetNode action = null;
		try
		{
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				switch (parser.getEventType())
				{
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();

					if (tagName.equalsIgnoreCase("action"))
					{
						action = new PresetNode(parser, null);
						// Moves past the action start tag before ViewerParser reads its children.
						XmlParserUtils.advance(parser);
						currentPage.addPreset(action);
						ViewerParser.parseActions(parser, action, false, portrait);
						// Skips the advance and end-tag check below, so the event where
						// ViewerParser stopped is examined again; it may be the next action.
						continue;
					}
					else if (tagName.equalsIgnoreCase("background"))
					{
						currentPage.setBackgroundAttr(parser);
					}
					break;
				}
				// Returns on the closing orientation or action_group tag without advancing;
				// parsePage's loop advances past it.
				if (parser.getEventType() == XmlPullParser.END_TAG) 
				{
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("action_group") || tagName.equalsIgnoreCase("portrait") || tagName.equalsIgnoreCase("landscape"))
						return;
				}
				XmlParserUtils.advance(parser);
			}
		}
		catch( Exception e )
		{
			ConfigFileChecker.logException("MSPSParserPage", e);
			ViewerErrorState.viewerErrorCode = -2;
		}
	}

	/**
	 * Parse the page stored in the given file entry. Returns a reference to
	 * the parsed page.
	 * 
	 * @param context
	 *            The current Activity context
	 * @param bookView
	 *            The book the page belongs to
	 * @param contentsXmlFile
	 *            The offset and length of the page data inside the file
	 * @param fullPath
	 *            The path of the file holding the page data
	 * @return A reference to the constructed PageView.
	 */
	public PageView parsePage(Context context, AutoRotateBook bookView, DownloadFile contentsXmlFile, String fullPath)
	{
		// With this overload pages are looked up in the book by uuid rather than created.
		return parsePage( context, bookView, contentsXmlFile, fullPath, true );	
	}
	
	/**
	 * With isBookDefault true the page is the book's existing page with the entry's uuid;
	 * otherwise a new ActionPageView with a PageInfo for common_page.sps is created and added to
	 * the book. Returns the page for the orientation tag handled last, or null if a lookup finds
	 * nothing or an exception is caught.
	 */
	public PageView parsePage(Context context, AutoRotateBook bookView, DownloadFile contentsXmlFile, String fullPath, boolean isBookDefault)
	{
		PageView parsedPage = null;
		
		try
		{
			PageView currentPage = null;
			File file = new File(fullPath);
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			byte[] fileContent = new byte[contentsXmlFile.size];
			raf.skipBytes(contentsXmlFile.offset);
			raf.read(fileContent);
			raf.close();

			XmlPullParserFactory factory = XmlPullParserFactory
					.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			String contentString = new String(fileContent, "UTF-8").trim();
			DebugLog.logMessage("MSPSParserPage", contentString);
			parser.setInput(new StringReader(contentString));

			// Used as they stand when no sps tag precedes the orientation tags.
			int majorVersion = 1;
			float minorVersion = 1.0f;
			String uuid = null;
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT)
			{
				switch (parser.getEventType())
				{
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();

					if (tagName.equalsIgnoreCase("sps")) 
					{
						String contentVersion = XmlParserUtils
								.getAttr(parser, "contentVersion");
						// Split at the first dot: "2.5" gives layout 2 and zoom 5.0f, with 1 and
						// 1.0f as the fallbacks passed in. Without a dot substring throws and null
						// is returned.
						int idx = contentVersion.indexOf(".");
						majorVersion = Utils.parseIntOr(contentVersion.substring(0, idx), 1);
						minorVersion = Utils.parseFloatOr(contentVersion.substring(idx + 1, contentVersion.length()), 1.0f);
						uuid = XmlParserUtils.getAttr(parser, "uuid");
					}
					else if (tagName.equalsIgnoreCase("portrait")) 
					{
						if( isBookDefault ) {
							currentPage = bookView.getPage(true, uuid);
						}
						else {
							currentPage = new ActionPageView(context);
							currentPage.pageInfo = new PageInfo( "common_page.sps" );
							bookView.addPage( currentPage, true );
						}
						
						// parsedPage is still null here, so a failed lookup returns null even if
						// an earlier orientation page was found.
						if (currentPage == null) return parsedPage;
						currentPage.pageInfo.layout = majorVersion;
						currentPage.pageInfo.zoom = minorVersion;
						currentPage.pageInfo.locked = true;
						
						parseActions(parser, currentPage, true);						
					}
					else if(tagName.equalsIgnoreCase("landscape"))
					{
						if( isBookDefault )
							currentPage = bookView.getPage( false, uuid );
						else {
							currentPage = new ActionPageView(context);
							currentPage.pageInfo = new PageInfo( "common_page.sps" );
							
							bookView.addPage( currentPage, false );		
						}
						
						if (currentPage == null) return parsedPage;
						currentPage.pageInfo.layout = majorVersion;
						currentPage.pageInfo.zoom = minorVersion;
						currentPage.pageInfo.locked = true;
						
						parseActions(parser, currentPage, false);
					}
						
					break;
				case XmlPullParser.END_TAG:
					break;
				}

				XmlParserUtils.advance(parser);
			}
			
			if( ConfigFileChecker.enabled ) {
				if( bookView.getPages( true ) != null && bookView.getPages( true ).layoutSet )
					bookView.getPages( true ).logPages();
				
				if( bookView.getPages( false ) != null && bookView.getPages( false ).layoutSet )
					bookView.getPages( false ).logPages();

			}

			// Only the page from the last orientation tag is returned.
			parsedPage = currentPage;
		}
		catch (Exception e)
		{
			ConfigFileChecker.logException("MSPSParserPage", e);
			ViewerErrorState.viewerErrorCode = -2;
		}
		
		return parsedPage;

	}
}
