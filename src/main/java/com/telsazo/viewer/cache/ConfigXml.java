/*
 * Reads and writes a book's reading state (page, current, max) as a small XML file. Both static
 * methods map a book path to one file: a sibling .cnt file when the path is an existing .sps file,
 * otherwise config.xml inside the path, treated as a folder. An instance loads the state once from
 * ViewerPaths.bookPath in its constructor and keeps it in a ConfigData. Each setter updates that
 * copy and rewrites the whole file from it, so every write stores all three values.
 */
package com.telsazo.viewer.cache;

import android.util.Log;
import android.util.Xml;

import com.common.util.FileUtils;
import com.common.util.log.DebugLog;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.log.ConfigFileChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class ConfigXml {

	/**
	 * Cached state; stays null when bookPath was null at construction, until a setter creates it.
	 */
	private ConfigData config; 

	private int	index = 1;

	public ConfigXml( int index ) {
		this.index = index;
		if ( ViewerPaths.bookPath != null ) this.config = ConfigXml.readConfig( ViewerPaths.bookPath );
	}

	public static ConfigData readConfig( String path ) {
		File xmlfile = new File( path );

		// An .sps book keeps its state in a sibling .cnt file, a folder book in config.xml.
		String n = xmlfile.getName();
		// Names of five characters or fewer, such as a.sps, skip the .sps check and go to
		// config.xml.
		if ( n.length() > 5 ) {

			String e = n.substring( n.length() - 5, n.length() );
			e = FileUtils.getFileExtension( path );

			// Only an existing regular file with the sps extension counts as a packed book; a
			// missing .sps path falls back to path/config.xml.
			if ( xmlfile.exists() &&  xmlfile.isFile() && e.equalsIgnoreCase("sps") ) {


				// Drops the four-character .sps suffix: /books/novel.sps gives novel, so the state
				// file is /books/novel.cnt.
				n = xmlfile.getName().substring( 0, xmlfile.getName().length() - 4 );
				xmlfile = new File(xmlfile.getParent() + "/" + n + ".cnt" );

			} else 
				xmlfile = new File( path+"/config.xml" );

		} else
			xmlfile = new File( path+"/config.xml" );

		Log.e("ConfigXml", "KDS3933_TEST_ConfigXml get = " + xmlfile.getPath() );

		ConfigData cfg = new ConfigData();
		// A missing file returns the all-zero defaults; a parse error keeps whatever attributes
		// were read before it.
		if ( xmlfile.exists() ) {
			FileReader reader = null;
			try {//Get an pull parser.

				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true); 
				XmlPullParser pullParser = factory.newPullParser();
				reader = new FileReader(xmlfile);

				pullParser.setInput(reader);
				//Parse the configuration file.
				while (pullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
					// Only start tags matter; a later continue or msps tag overwrites the values
					// from an earlier one.
					switch (pullParser.getEventType()) {
					case XmlPullParser.START_TAG:
						if (pullParser.getName().equalsIgnoreCase("continue")) {
							cfg.page	= XmlParserUtils.getIntAttr(pullParser, "page");	
						} else if (pullParser.getName().equalsIgnoreCase("msps")) {
							cfg.current		= XmlParserUtils.getIntAttr(pullParser, "current");	
							cfg.max			= XmlParserUtils.getIntAttr(pullParser, "max");	
						}
						break;
					}
					// Advancing outside the switch moves the parser on for every event type, so
					// the loop can reach END_DOCUMENT.
					XmlParserUtils.advance(pullParser);
				}	
				reader.close();
			} catch (Exception e) {
				ConfigFileChecker.logException("ConfigXml", e);
			} finally {
				FileUtils.closeQuietly(reader);
			}
		}
		return cfg;
	}


	/**
	 * Overwrites the resolved state file with a root element holding continue(page) and
	 * msps(current, max); failures are logged, not thrown.
	 */
	public static void writeConfig( String path, int page, int current, int max ) {

		File xmlfile = new File( path );
		String n = xmlfile.getName();
		if ( n.length() > 5 ) {

			String e = n.substring( n.length() - 5, n.length() );
			e = FileUtils.getFileExtension( path );

			if ( xmlfile.exists() &&  xmlfile.isFile() && e.equalsIgnoreCase("sps") ) {


				n = xmlfile.getName().substring( 0, xmlfile.getName().length() - 4 );
				xmlfile = new File(xmlfile.getParent() + "/" + n + ".cnt" );
				Log.e("ConfigXml", "KDS3393 newxmlfile = " + xmlfile );

			} else 
				xmlfile = new File( path+"/config.xml" );

		} else
			xmlfile = new File( path+"/config.xml" );

		Log.e("ConfigXml", "KDS3933_TEST_ConfigXml get = " + xmlfile.getPath() );

		try {
			// Creates the file if it is absent; the FileOutputStream below truncates an existing
			// file in any case.
			xmlfile.createNewFile();
		} catch (IOException e1) {
			ConfigFileChecker.logException("ConfigXml", e1);
		} 
		
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream( xmlfile );
		} catch (FileNotFoundException e1) {
			ConfigFileChecker.logException("ConfigXml", e1);
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		try {
			serializer.setOutput( stream, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
			serializer.startTag(null, "root");

			serializer.startTag(null, "continue");
			serializer.attribute(null, "page", String.valueOf(page) );
			serializer.endTag(null, "continue");
			
			serializer.startTag(null, "msps");
			serializer.attribute(null, "current", String.valueOf(current) );
			serializer.attribute(null, "max", String.valueOf(max) );
			serializer.endTag(null, "msps");

			serializer.endTag(null, "root");
			serializer.endDocument();
			serializer.flush();
			stream.close();
		} catch ( Exception e ) {
			DebugLog.logException( "ConfigXml", e );
		} finally {
			// Closes the stream when serialization throws before stream.close() is reached.
			FileUtils.closeQuietly(stream);
		}
	}

	/**
	 * Returns 0 when no state was loaded; the int page widens to long.
	 */
	public long getPage( ) {
		return config != null ? config.page : 0;
	}
	
	
	/**
	 * A negative page leaves the stored page unchanged but still rewrites the file with the
	 * current values.
	 */
	public void setPage( int page ) {

		if ( config == null ) {
			config = new ConfigData();
		}
		
		if ( page >= 0 )
			config.page = page; 
		
		writeConfig( ViewerPaths.bookPath, config.page, config.current, config.max );
	}
	
	/**
	 * Unlike page, current and max are stored without checks; the write targets
	 * ViewerPaths.bookPath as it is at call time, which may differ from the path loaded in the
	 * constructor.
	 */
	public void saveState( int page, int current, int max ) {

		if ( config == null ) {
			config = new ConfigData();
		}

		if ( page >= 0 )
			config.page = page; 

		config.current = current; 
		config.max = max; 

		writeConfig( ViewerPaths.bookPath, config.page, config.current, config.max );
	}
	
	
	

}
