/*
 * Builds an in-memory tree of categories and products from a slice of a local file. loadProducts
 * reads the slice, parses it with a pull parser, stores a version value into scale, and appends
 * each top-level category or product to nodes. parseCategory recursively fills a category until
 * its closing tag. Both methods move the parser with XmlParserUtils.advance and rely on each
 * node's constructor reading attributes while the parser still sits on its start tag. The shown
 * code only ever appends to nodes, so repeated loads accumulate.
 */
package com.telsazo.utils.msps.product;

import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.log.ConfigFileChecker;

import java.io.File;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProductManager {
	private ArrayList nodes = new ArrayList();
	/**
	 * Set from the text of a version element, with 1.0 passed as the fallback; it stays 1 if no
	 * version text is reached.
	 */
	public float scale = 1f;

	public ProductManager() {
	}

	private void parseCategory(ProductCategory category, XmlPullParser parser) {
		try {
			// Steps past the category's own start tag so the loop begins with its content.
			XmlParserUtils.advance(parser);
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (parser.getEventType()) {
				// Tags other than category and product are skipped but their content is still
				// walked, so a product inside an unknown wrapper still lands in this category.
				case XmlPullParser.START_TAG: {
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("category")) {
						ProductCategory child = new ProductCategory(parser);
						category.addChild(child);
						// The recursive call returns on the nested category's end tag, which the
						// advance at the bottom of the loop then moves past.
						parseCategory(child, parser);
					} else if (tagName.equalsIgnoreCase("product")) {
						ProductItem product = new ProductItem(parser);
						category.addChild(product);
					}
				}
					break;
				case XmlPullParser.END_TAG:
					String tagName = parser.getName();
					if (tagName.equalsIgnoreCase("category")) {
						// Any category end tag closes this level; reaching the end of the document
						// also ends the loop.
						return;
					}
					break;
				default:
					break;
				}
				XmlParserUtils.advance(parser);
			}
		} catch (Exception e) {
			ConfigFileChecker.logException("ProductManager", e);
			// Wrapped so that loadProducts' catch logs it a second time, sets the error code and
			// returns false.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Reads file.size bytes starting at file.offset from the file at url, parses them as XML,
	 * and appends top-level nodes to nodes.
	 */
	public boolean loadProducts(DownloadFile file, String url, ToolBarBase toolbar) {
		try {
			File prdFile = new File(url);
			byte[] data = new byte[file.size];
			RandomAccessFile fileAccess = new RandomAccessFile(prdFile, "r");
			try {
				fileAccess.skipBytes(file.offset);
				fileAccess.read(data);
			} finally {
				fileAccess.close();
			}
			XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
			xmlFactoryObject.setNamespaceAware(true);
			XmlPullParser parser = xmlFactoryObject.newPullParser();
			// Decoded as UTF-8 and trimmed, so leading or trailing whitespace in the slice is
			// dropped before parsing.
			String s = new String(data, "UTF-8");
			parser.setInput(new StringReader(s.trim()));

			String tagName = null;
			// Set by a version start tag and consumed by the next TEXT event, whichever element
			// that text belongs to.
			boolean isVersion = false;

			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (parser.getEventType()) {
				case XmlPullParser.START_TAG: {
					tagName = parser.getName();
					if (tagName.equalsIgnoreCase("version")) {
						isVersion = true;
					} else if (tagName.equalsIgnoreCase("category")) {
						ProductCategory category = new ProductCategory(parser);
						nodes.add(category);
						parseCategory(category, parser);
					} else if (tagName.equalsIgnoreCase("product")) {
						ProductItem product = new ProductItem(parser);
						nodes.add(product);
					}
				}
					break;
				case XmlPullParser.TEXT: {
					if (isVersion) {
						String string = parser.getText().trim().replace("\n", "").replace("\r", "");
						// Line breaks are stripped from the text first; tagName still holds the
						// name of the most recent start tag.
						scale = AttributeHelper.getFloat(tagName, string, 1.0f);
						isVersion = false;
					}
				}
					break;
				default:
					break;
				}

				XmlParserUtils.advance(parser);
			}
		} catch (Exception e) {
			ConfigFileChecker.logException("ProductManager", e);
			// On failure, nodes keeps whatever was appended before the exception.
			ViewerErrorState.viewerErrorCode = -2;
			return false;
		}

		// Debug dump of every top-level tree, reached only on success.
		for (Iterator iter = nodes.iterator(); iter.hasNext();) {
			ProductNode e = (ProductNode) iter.next();
			e.printTree(0);
		}

		return true;
	}

}
