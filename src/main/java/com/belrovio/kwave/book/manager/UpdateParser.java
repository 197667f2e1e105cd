/*
 * Parses an XML update response and decides whether the content in the app's external qc folder
 * needs refreshing. A QCVersion tag is compared with the stored QCVer preference, imageName tags
 * collect file names, and QCUrl supplies a content URL that is added last. The list is returned
 * when the version rose, the qc folder is missing, or the folder holds fewer files than listed
 * images; otherwise, or on any error, the result is null.
 */
package com.belrovio.kwave.book.manager;

import android.content.Context;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateParser {

	ArrayList entries = new ArrayList();
	String status = "";
	
	public ArrayList parseUpdate(Context context, String responseString) {
		int counter = 0;
		try {
			status = "";

			boolean qcUpdate = false;
			int newVersion = 0;
			ArrayList newImages = new ArrayList();

			ByteArrayInputStream headerStream = new ByteArrayInputStream(
					responseString.getBytes());

			InputStreamReader responseStream = new InputStreamReader(
					headerStream);
			BufferedReader is = new BufferedReader(responseStream);

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(is);

			int eventType = parser.getEventType();
			String qcUrl = "";

			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().compareTo("QCVersion") == 0) {
						String version = parser.getAttributeValue(null, "ver");
						newVersion = Integer.parseInt(version);

						int currentVersion = 0;
						String currentVer = AppUtils.getPreference(context,
								"QCVer");
						if (currentVer != null && currentVer != "")
							currentVersion = Integer.parseInt(currentVer);

						// The new version is stored before the caller fetches anything, so a
						// second parse of the same response no longer counts the version as newer.
						AppUtils.putPreference(context, "QCVer", version);

						qcUpdate = currentVersion < newVersion;

					} else if (parser.getName().compareTo("imageName") == 0) {
						newImages.add(parser
								.getAttributeValue(null, "filename"));
					} else if (parser.getName().compareTo("QCUrl") == 0) {
						qcUrl = parser.getAttributeValue(null, "contentUrl");
					}
				}
				eventType = parser.next();
			}

			// The URL is added even without a QCUrl tag, in which case the last element is an
			// empty string.
			newImages.add(qcUrl);

			File qcPath = new File(context.getExternalFilesDir(null), "qc");

			if( qcPath.exists() ) {
				File[] files = qcPath.listFiles();
				counter = 0;
				for( File f: files ) {
					if( !f.isDirectory() ) {
						counter++;						
					}
				}
				// Subtracting 1 leaves out the URL; with 3 images and 2 plain files in qc, 3 > 2
				// forces an update.
				if( (newImages.size() - 1) > counter )
					qcUpdate = true;
			} else {
				qcUpdate = true;				
			}
			
			if (qcUpdate) {
				return newImages;
			} else {
				return null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
