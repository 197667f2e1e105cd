/*
 * Persists bookmarks in a bookmark.xml file under the book path: the constructor reads each page
 * element into the inherited map, and each add or remove rewrites the whole file from that map.
 * Each page element carries an idx attribute, used as page number and map key, and a chapter
 * attribute. Read and write errors are logged and not rethrown, so a missing or broken file leaves
 * the map empty or partly filled instead of failing the constructor.
 */
package com.telsazo.viewer.cache;

import android.content.Context;
import android.util.Xml;

import com.common.util.FileUtils;
import com.telsazo.provider.Bookmark;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.log.ConfigFileChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlBookmarkCache extends PageCache {

	// -----------------------------------------------------------------------

	public XmlBookmarkCache(Context context) {
		super(context);
		loadBookmarks();
	}

	private void loadBookmarks() {
		File f = new File(ViewerPaths.bookPath + "/bookmark.xml");

		// With no file there is nothing to read: no parser is created and the map stays empty.
		boolean exists = (f.exists());
		FileReader reader = null;

		try {
			if (exists) {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();

				reader = new FileReader(f);
				xpp.setInput(reader);

				while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
					switch (xpp.getEventType()) {
					case XmlPullParser.START_TAG:
						// Tag names match case-insensitively; other elements and all non-start
						// events are skipped.
						if (xpp.getName().equalsIgnoreCase("page")) {
							long idx = XmlParserUtils.getLongAttr(xpp, "idx");
							String chapter = XmlParserUtils.getAttr(xpp,
									"chapter");

							Bookmark b = new Bookmark(ViewerPaths.bookPath,
									chapter, idx, null);

							// A repeated idx overwrites the earlier entry.
							pages.put(idx, b);
						}
						break;
					}

					// Advancing at the end of every pass moves the parser on after both handled
					// and skipped events.
					XmlParserUtils.advance(xpp);
				}
			}

		} catch (Exception e) {
			ConfigFileChecker.logException("BookmarkXML", e);
		} finally {
			FileUtils.closeQuietly(reader);
		}
	}

	private void saveBookmarks() {
		// create empty XML file if it does not already exist

		File outputFile = new File(ViewerPaths.bookPath + "/bookmark.xml");

		try {
			// createNewFile leaves an existing file as it is; the FileOutputStream below truncates
			// it, so each save replaces the whole content.
			outputFile.createNewFile();
		} catch (IOException e) {
			ConfigFileChecker.logException("BookmarkXML", e);
		}

		FileOutputStream stream = null;

		try {
			stream = new FileOutputStream(outputFile);
		} catch (FileNotFoundException e) {
			ConfigFileChecker.logException("BookmarkXML", e);
		}

		XmlSerializer s = Xml.newSerializer();

		try {

			s.setOutput(stream, "UTF-8");
			s.startDocument(null, true);
			s.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
					true);
			s.startTag(null, "root");
			s.startTag(null, "bookmark");

			Iterator i = pages.keySet().iterator();
			ArrayList l = new ArrayList();

			while (i.hasNext()) {
				l.add(((Long) i.next()).longValue());
			}

			// Keys are sorted so pages are written in ascending order; for example, 12, 3, 7 are
			// written as 3, 7, 12.
			Collections.sort(l);

			for (Iterator h = l.iterator(); h.hasNext();) {
				long idx = ((Long) h.next()).longValue();
				s.startTag(null, "page");
				s.attribute(null, "idx", String.valueOf(idx));

				Bookmark b = (Bookmark) pages.get(idx);
				if (b != null) {
					s.attribute(null, "chapter", b.chapterName);
				} else {
					// A key mapped to null is written with the literal chapter text NULL.
					s.attribute(null, "chapter", "NULL");
				}

				s.endTag(null, "page");
			}

			s.endTag(null, "bookmark");
			s.endTag(null, "root");
			s.endDocument();
			s.flush();

			// Closed here after flushing, and closeQuietly in finally also covers the path where
			// writing throws.
			stream.close();

		} catch (Exception e) {
			ConfigFileChecker.logException("BookmarkXML", e);
		} finally {
			FileUtils.closeQuietly(stream);
		}
	}

	@Override
	public HashMap getPages() {
		return pages;
	};

	@Override
	public void removePage(long i) {
		pages.remove(i);
		// The file is rewritten after every removal, even when the page was not present.
		saveBookmarks();
	}

	@Override
	public void addPageWithBook(long pageNumber, String tid, String book,
			String date) {
		Bookmark b = new Bookmark(ViewerPaths.bookPath, book, pageNumber, tid,
				date);

		pages.put(pageNumber, b);
		saveBookmarks();
	}

	@Override
	public boolean hasPage(long page) {
		return pages.get(page) != null;
	}
}
