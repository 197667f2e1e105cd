/*
 * Reads a book's theme XML with a pull parser and stores its action groups on the book as two
 * selectors. parseTheme opens the file or asset, scans the top-level tags and hands each group to
 * parseAction. parseAction recurses through nested action and child tags, makes items for other
 * tags that carry attributes, and attaches animation tags to the last item. parseObject fills an
 * item from its object tags. All three share one parser moved by XmlParserUtils.advance, and each
 * normally returns with the parser past the closing tag it consumed, which is why callers continue
 * instead of advancing again.
 */
package com.telsazo.utils.builder;

import android.content.Context;
import android.text.TextUtils;

import com.common.util.FileUtils;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AnimationTag;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ItemSelector;
import com.telsazo.utils.d.book.PresetNode;
import com.common.util.log.DebugLog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeParser {
	public static boolean enabled = true;
    public static int UNSET_A = -2, UNSET_B = -2;
    
	/**
	 * Does nothing when a viewer error is already recorded or themePath is empty. Otherwise the
	 * book's selectors are assigned only if the whole document is parsed, and are left untouched
	 * on a missing file, an open error, too many parser errors or an exception.
	 */
	public static void parseTheme(Context context, BookBase book, String themePath) {
		if (!ViewerErrorState.hasError()) {
            ItemSelector mainSelector = null, 
            			 popupSelector = null;

            if (!TextUtils.isEmpty(themePath)) {
    			// A theme.xml in the book folder, if present, takes precedence over the path
    			// passed in.
    			String newPath = ViewerPaths.bookPath + "/theme.xml";
    			if (FileUtils.fileExists(newPath)) {
    				themePath = newPath;
    			}
    			
    			InputStreamReader reader = null;
	    		
	    		try {
	    			// An ASSET: marker selects the app's assets, and the text after the marker's
	    			// length is the asset path: ASSET:theme/a.xml opens theme/a.xml. This expects
	    			// the marker at the start of the path.
	    			if (themePath.indexOf("ASSET:") >= 0) {
	    				String path = themePath.substring("ASSET:".length(), themePath.length());
	    				reader = new InputStreamReader(context.getAssets().open(path));
					} else {
						File file = new File(themePath);
						if (file.exists() && file.isFile()) {
							reader = new FileReader(themePath);
						} else {
	    					// A missing file returns quietly, with no error code set.
	    					return;
						}
					} 
				} catch (IOException e1) {
					DebugLog.logException("ThemeParser", e1);
					return;
				}
	    			
	    		// Set by a version start tag so that the next text event is read as the book's
	    		// default scale.
	    		boolean version = false;

	    		try {
	    			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	    			factory.setNamespaceAware(true);
	    			XmlPullParser parser = factory.newPullParser();
	    			
	    			parser.setInput(reader);
	    			
	    			// Reset here because advance counts failures for the whole parse in this
	    			// static field.
	    			XmlParserUtils.errorCount = 0;				
	    			
	    			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
	    				switch (parser.getEventType()) {
	    					case XmlPullParser.START_TAG: {
	    						// data and any other unlisted tag reach the break and are stepped
	    						// past, so their contents are scanned at this level.
	    						if (parser.getName().equalsIgnoreCase("data")) {
	    							break;
	    						} else 
	    						if (parser.getName().equalsIgnoreCase("version")) {
	    							version = true;
	    							break;
	    						}
	    						
	    						if (parser.getName().equalsIgnoreCase("action")) {
	    							PresetNode action = new PresetNode(parser, null);
	    							// Steps past the opening tag so that parseAction starts on the
	    							// group's first child.
	    							XmlParserUtils.advance(parser);
	    			    			
	    							// sub type 100: main action group, 101: popup action group
	    							if (action.subType == 100) {
	    								if (mainSelector == null) mainSelector = new ItemSelector();
	    								
	    								mainSelector.addItem(action);
	    								parseAction(parser, action, false, null);
	    							} else
	    			    			if (action.subType == 101) {
	    								if (popupSelector == null) popupSelector = new ItemSelector();
	    								
	    								popupSelector.addItem(action);
	    								// Only popup groups get the selector passed down, so only
	    								// their animation_close durations can raise its ratio.
	    								parseAction(parser, action, false, popupSelector);
	    			    			}
	    			    			// parseAction has already advanced past the closing tag, so
	    			    			// skipping the advance below keeps the next event from being
	    			    			// lost. An action with any other subType is built but not
	    			    			// kept.
	    			    			continue;
	    						}
	    						break;
	    					}
	    				}

						if (parser.getEventType() == XmlPullParser.TEXT) {
							if (version) {
								version = false;
								// Whitespace and line breaks are stripped before the value reaches
								// setDefaultScale.
								book.setDefaultScale(parser.getText().trim().replace("\n", "").replace("\r", ""));
							}
						}

	    				// advance fails only after repeated parser errors; error code -7 is then
	    				// set and the selectors are not assigned.
	    				if (!XmlParserUtils.advance(parser)) {
	    					ViewerErrorState.viewerErrorCode = -7;
	    					return;
	    				}	    				
	    			}
					
					// Only the main selector gets selectItem. Both selectors are stored even when
					// null, replacing any earlier ones.
					if (mainSelector != null) mainSelector.selectItem();
					book.portraitSelector = mainSelector;
					book.landscapeSelector = popupSelector;
					
					return;
				} catch (Exception e) {
					DebugLog.logException("ThemeParser", e);
				} finally {
					// Also runs after the return inside the try, so the reader is closed on every
					// path that got this far.
					FileUtils.closeQuietly(reader);
				}	    		
            }	    		
		}

		return;	    	
	}

	/**
	 * Passes each object child tag to action.parseItem until the end tag named like action.tagName
	 * (case-insensitive), then steps past that tag. An exception is logged and ends the call
	 * wherever the parser stands.
	 */
	public static void parseObject(XmlPullParser parser, Action action) {
		try {
			while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
				switch (parser.getEventType()) {
					case XmlPullParser.START_TAG: {
						if (parser.getName().equalsIgnoreCase("object")) {
							action.parseItem(parser);
							XmlParserUtils.advance(parser);
                            continue;
						}
						break;
					}
					case XmlPullParser.END_TAG: {
						if (parser.getName().equalsIgnoreCase(action.tagName)) {
							XmlParserUtils.advance(parser);
							return;
                        }
						break;
					}
				}
				
				XmlParserUtils.advance(parser);
			} 
		} catch (Exception e) {
			DebugLog.logException("ThemeParser", e);
			return;
		}	    		
	}

    /**
     * Walks the body of preset up to its closing action or child tag. lastAction is local to one
     * call, so animation tags attach only to items at the same nesting level, and any that come
     * before the first item are ignored.
     */
    public static void parseAction(XmlPullParser parser, PresetNode preset, boolean fillZero, ItemSelector group) {
    	Action lastAction = null;

    	try {
    		while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {	    			
    			switch (parser.getEventType()) {
    				case XmlPullParser.START_TAG: {
    					final String tag = parser.getName();
    					if (tag.equalsIgnoreCase("action") || tag.equalsIgnoreCase("child")) {
    						PresetNode action = new PresetNode(parser, preset);
    						preset.addChild(action);

    						XmlParserUtils.advance(parser);
    						parseAction(parser, action, true, group);
    						continue;
    					} else 
    					if (tag.equalsIgnoreCase("animation") || tag.equalsIgnoreCase("animation_slide") || tag.equalsIgnoreCase("animation_show") || tag.equalsIgnoreCase("animation_hide")) {
							if (lastAction != null)
								lastAction.setAnimation(new AnimationTag(parser, 1f));
    					} else 
    					if (tag.equalsIgnoreCase("animation_close")) {
    						if (lastAction != null) {
    							float current = lastAction.computeDuration(new AnimationTag(parser, 1f));
    							// group.ratio keeps the longest close duration times 1000: a
    							// computed 0.4 gives 400 and replaces a ratio of 250, while a
    							// later 0.2 leaves it at 400.
    							if (group != null && group.ratio < current * 1000)
    								group.ratio = current * 1000;
    						}
    					} else {
    						if (parser.getAttributeCount() > 0) {
	    	    				// Any other tag with attributes becomes an item built for the
	    	    				// book's current orientation, and its enabled flag follows that
	    	    				// orientation; tags without attributes are skipped.
	    	    				Action action = Action.create(BookBase.getInstance().portrait, false, parser, preset);
	    		    			action.parse(parser);
	    		    			action.enabled = BookBase.getInstance().portrait;

    		    				preset.addChild(action);

	    		    			lastAction = action;

	    		    			XmlParserUtils.advance(parser);
	    		    			
	    		    			// An empty element leaves the parser on its own end tag, which is
	    		    			// neither action nor child and so is just stepped past; otherwise
	    		    			// parseObject consumes the body and the closing tag.
	    		    			if (parser.getEventType() != XmlPullParser.END_TAG)
	    		    				parseObject(parser, action);
	    		    			
	    		    			continue;
    						}
    					}
	    				break;
    				}
    				case XmlPullParser.END_TAG: {
    					final String tag = parser.getName();
    					// Reaching this preset's closing tag ends the call; nested closing tags
    					// were consumed by their own recursive calls.
    					if (tag.equalsIgnoreCase("action") || tag.equalsIgnoreCase("child")) {
    						XmlParserUtils.advance(parser);
    						return;
    					}
						break;
    				}
    			}

    			XmlParserUtils.advance(parser);
    		}
    	} catch (Exception e) {
    		DebugLog.logException("ThemeParser", e);
    		return;
    	}	    		

    	return;
    }
}
