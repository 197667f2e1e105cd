/*
 * Builds a ContentBook from two XML sources. The info file's action_group elements become locked
 * ActionPageView pages that carry nested preset and action trees. main_content.xml then assigns
 * chapters and labels to pages already held by the book. Failures are recorded as codes in
 * ViewerErrorState rather than thrown: -4 when the info path is not an existing file, -5 when the
 * info parse fails, -3 when main content fails, plus the DRM code. Every parser shares one
 * XmlPullParser moved by XmlParserUtils.advance, and each helper consumes events up to its own
 * closing tag so its caller resumes right after it.
 */
package com.telsazo.utils.builder;

import android.content.Context;

import com.common.util.FileUtils;
import com.common.util.Size;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.ViewerErrorState;
import com.telsazo.utils.image.ImageLoader;
import com.common.util.log.DebugLog;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AnimationTag;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.ContentBook;
import com.telsazo.utils.d.book.PageEntry;
import com.telsazo.utils.d.book.PageInfo;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.viewer.preset.ActionPageView;

import code.samsung.drm.DrmManager;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ViewerParser {
	public static boolean enabled = true;

	/**
	 * A null screen takes the fit-scale path; otherwise scale is computed from the screen size and
	 * the crop size for the current orientation.
	 */
	public static void parseInfoFile(Context context, Size screen, ContentBook content, String infoPath, ToolBarBase toolbar) {
		try {
			File file = new File(infoPath);
			if (!file.exists() || file.isFile() == false) {
				ViewerErrorState.viewerErrorCode = -4;
				return;
			}

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			Reader r = null;
			// With a DRM manager, the reader comes from it and any error it reports ends the
			// parse. Without one, code 10000002 is recorded, and that code with no reader selects
			// the plain-file fallback below.
			DrmManager drmManager = ImageLoader.getDrm();
			if (drmManager != null) {
				r = drmManager.openReader(infoPath);
				ViewerErrorState.drmErrorCode = drmManager.getErrorCode();
				if (ViewerErrorState.hasError())
					return;
			} else {
				ViewerErrorState.drmErrorCode = 10000002;
			}
            if (ViewerErrorState.drmErrorCode == 10000002 && r == null) {
				// Reads the whole file in 2048-char chunks and replaces every & with &amp; before
				// parsing from memory.
				StringBuffer buff = new StringBuffer();
				FileReader fr = new FileReader(infoPath);
				try {
					char[] buffer = new char[2048];
					int len;
					while ((len = fr.read(buffer)) > 0) {
						buff.append(new String(buffer, 0, len));
					}
				} finally {
					fr.close();
				}
				String content2 = buff.toString().replaceAll("&", "&amp;");
				r = new StringReader(content2);
			}
			xpp.setInput(r);
			XmlParserUtils.errorCount = 0;
			// isVersion carries a version start tag over to the following TEXT event. That event's
			// trimmed text, with line breaks removed, becomes the max zoom.
			boolean isVersion = false;
			int eventType;
			// currentChapter is the next page index to assign, and recentIndex is the uuid
			// expected after the last group added. Together they detect gaps in the uuid sequence.
			int currentChapter =0;
			int recentIndex = 0;
			int arr = 0;
			while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (!xpp.getName().equalsIgnoreCase("data")) {
						if (xpp.getName().equalsIgnoreCase("version")) {
							isVersion = true;
						} else if(xpp.getName().equalsIgnoreCase("info")){			
							// Pages are created for the current orientation before scaling. Bit 8
							// of toolbarConfig marks browser mode for applyOrientation.
							content.parse(xpp);
							content.createPages(BookBase.getInstance().portrait);
							ViewerPaths.portrait=BookBase.getInstance().portrait;
							boolean isbrowser = (toolbar.toolbarConfig & 8)==8;
							Size.applyOrientation(context,BookBase.getInstance().portrait,isbrowser);
							//Call Scale functions
							if(screen == null){
								BookBase.getFitScale(BookBase.getInstance().portrait);
							}else
							{
								BookBase.computeScale(BookBase.getInstance().portrait,screen.width,screen.height,
										BookBase.getCropWidth(ViewerPaths.portrait),BookBase.getCropHeight(ViewerPaths.portrait));
							}
							// The crop size is stored scaled by the current orientation's zoom, so
							// it depends on the scale computed just above.
							float scaleValue=ViewerPaths.portrait==true?BookBase.portraitZoom:BookBase.landscapeZoom;
							content.setCropSize(BookBase.scaleValue(BookBase.getCropWidth(ViewerPaths.portrait),scaleValue), 
									BookBase.scaleValue(BookBase.getCropHeight(ViewerPaths.portrait),scaleValue));
						} else if (xpp.getName().equalsIgnoreCase("action_group")) {
							ActionPageView pageView = new ActionPageView(context);
							pageView.pageInfo = new PageInfo(xpp, false);
							pageView.touchEnabled = XmlParserUtils.getBoolAttr(xpp, "slideBlock", true);
							// The book path is used as a format pattern with the numeric uuid as
							// its argument. A non-numeric uuid throws here, and the catch below
							// logs it and records -5.
							pageView.background = String.format("/" + content.path,
									new Object[] { Integer.parseInt(pageView.pageInfo.uuid) });
							pageView.setSize(new Size(BookBase.getCropWidth(ViewerPaths.portrait),
									BookBase.getCropHeight(ViewerPaths.portrait)));
							// Moves past the action_group start tag. If the next event is already
							// its end tag, the group is empty and no presets are parsed.
							XmlParserUtils.advance(xpp);
							if (!xpp.getName().equalsIgnoreCase("action_group"))
								parseActionGroups(xpp, pageView, BookBase.getInstance().portrait);

							pageView.pageInfo.locked = true;
							arr = Integer.parseInt(pageView.pageInfo.uuid);
							// When uuids skip, a locked placeholder page is added for each missing
							// uuid so page indexes stay contiguous. After a group with uuid 3,
							// recentIndex is 4, so a group with uuid 7 first adds hidden pages 4,
							// 5 and 6. The currentChapter > 0 test means no placeholders come
							// before the first group.
							if (currentChapter > 0
									&& arr > recentIndex) {
								for (int n = recentIndex; n < arr; n++) {

									ActionPageView hidden = new ActionPageView(context);
									hidden.setIdx(String.valueOf(n));
									hidden.background = String.format("/" + content.path,
											new Object[] { Integer.parseInt(hidden.pageInfo.uuid) });
									hidden.pageInfo.index = currentChapter;
									hidden.pageInfo.linkType = null;								
									hidden.setTag(hidden.pageInfo.uuid);
									hidden.setSize(new Size(BookBase.getCropWidth(ViewerPaths.portrait),
											BookBase.getCropHeight(ViewerPaths.portrait)));
									hidden.pageInfo.locked = true;
									content.addPage(hidden, BookBase.getInstance().portrait);
									currentChapter++;
								}
							}
							recentIndex = Integer.parseInt(pageView.pageInfo.uuid) + 1;							
							pageView.pageInfo.index = currentChapter;
							currentChapter++;
							content.addPage(pageView, BookBase.getInstance().portrait);
							// parseActionGroups stops on the closing action_group tag without
							// consuming it. Continuing re-enters the loop on that end tag, which
							// the switch ignores before the bottom advance moves past it.
							if (xpp.getName() != null && xpp.getName().equalsIgnoreCase("action_group"))
								continue;
						}
					}
					break;
				case XmlPullParser.TEXT:
					if (isVersion) {
						content.setMaxZoom(xpp.getText().trim().replace("\n", "").replace("\r",""));
						isVersion = false;
					}
					break;
				}
				// Any failed advance aborts with -5, so recycle and logActions run only after a complete
				// parse.
				if (!XmlParserUtils.advance(xpp)) {					
					ViewerErrorState.viewerErrorCode = -5;
					return;
				}
			}
			
			content.recycle();
			content.logActions();
		} catch (Exception e) {
			DebugLog.logException("ViewerParser", e);
			ViewerErrorState.viewerErrorCode = -5;
		}
	}

	/**
	 * Reads main_content.xml from ViewerPaths.bookPath with a plain FileReader, with no DRM
	 * reader. It labels pages already present in content rather than creating them.
	 */
	public static void parseMainContent(Context context, ContentBook content) {
		FileReader r = null;
		try {
		String contentPath = ViewerPaths.bookPath + "/main_content.xml";
		File file = new File(contentPath);
		if (!file.exists() || file.isFile() == false) {			
			ViewerErrorState.viewerErrorCode = -3;
			return;
		}
		int eventType;		
		boolean isVersion = false;
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		r = new FileReader(ViewerPaths.bookPath + "/main_content.xml");
		xpp.setInput(r);			
		// Chapters are numbered from 0 because currentChapter starts at -1 and grows on each
		// chapter tag. page holds the next page index not yet labeled, starting at 1.
		int currentChapter = -1;
		int page = 1;
		String name;	
		while ((eventType = xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				name = xpp.getName();
				if (name.equalsIgnoreCase("content_info")) {					
					content.parseAttributes(xpp);
				} else if (name.equalsIgnoreCase("chapter_list")) {
					content.getPages(BookBase.getInstance().portrait).readLayoutAttributes(xpp);
				} else if (name.equalsIgnoreCase("chapter")) {
					currentChapter++;					
					PageEntry entry = new PageEntry(currentChapter, xpp);					
					content.getPages(BookBase.getInstance().portrait).addChapter(entry);
				} else if (name.equalsIgnoreCase("page")) {					
					// A page tag without a page attribute yields -100, and getPageAt is asked for
					// that index.
					int index = XmlParserUtils.getIntAttr(xpp,"page", -100);					
					PageView pageView = content.getPageAt(BookBase.getInstance().portrait,index);
					if (pageView != null) {
						// A BookBase.minZoom at or above 4.041 selects full label parsing with
						// root path, title and display mode; below that, only chapter info is
						// parsed.
						if(BookBase.minZoom>=4.041f)
							pageView.parseLabels(currentChapter, content.rootPath, content.title,content.getPages(BookBase.getInstance().portrait).displayMode, xpp);
						else
							pageView.parseInfo(currentChapter, xpp);
					}					
					// Skipped pages take the current chapter. With page at 1 and a parsed
					// pageInfo.index of 4, pages 1 to 3 get setLabels for this chapter and page
					// becomes 5.
					if (pageView != null && pageView.pageInfo.index != -100){
						if ((pageView.pageInfo.index > page)){
							for (int i = page; i < pageView.pageInfo.index; i++) {
								content.getPageAt(BookBase.getInstance().portrait,i).setLabels(currentChapter,content.rootPath,content.getPages(BookBase.getInstance().portrait).displayMode);
							}
						}
						page = pageView.pageInfo.index + 1;
					}
				}
				else if (xpp.getName().equalsIgnoreCase("version")) {
					isVersion=true;					
				}	
				break;	
			case XmlPullParser.TEXT:
				if (isVersion) {
					// Here the version text sets the min zoom, whereas in the info file it sets
					// the max zoom.
					content.setMinZoom(xpp.getText().trim().replace("\n", "").replace("\r",""));
					isVersion = false;
				}
				break;
			}
			XmlParserUtils.advance(xpp);
		}
		// Without layout attributes from chapter_list, setLayout(1, 2) is applied and every page
		// from 0 to pageCount - 1 is labeled with chapter -1.
		if (!content.getPages(BookBase.getInstance().portrait).layoutSet){
			content.getPages(BookBase.getInstance().portrait).setLayout(1,2);
			for (int j = 0; j < content.pageCount; j++){
				content.getPageAt(BookBase.getInstance().portrait,j).setLabels(-1, content.rootPath,content.getPages(BookBase.getInstance().portrait).displayMode);	    				
			}
		}else{    			
			// With a layout set and fewer listed pages than pageCount, labeling starts one past
			// the last listed page's index and runs through pageCount inclusive, using chapter -1.
			if ((content.getPageCount() < content.pageCount)){
				int j = content.getPages(BookBase.getInstance().portrait).getPage(content.getPageCount()-1).pageInfo.index + 1;
				for (;j <= content.pageCount; j++){	    					
					content.getPageAt(BookBase.getInstance().portrait,j).setLabels(-1, content.rootPath,content.getPages(BookBase.getInstance().portrait).displayMode);	    					
				}	    				
			}
		}	    	
		if (DebugLog.enabled && content.getPages(BookBase.getInstance().portrait).layoutSet){
			content.getPages(BookBase.getInstance().portrait).logPages();
		}
		} catch (Exception e) {
			DebugLog.logException("ViewerParser", e);
			// Any failure here also records -3.
			ViewerErrorState.viewerErrorCode = -3;
		} finally {
			// Closes the reader on every path, including the early return for a missing file,
			// where it is still null.
			FileUtils.closeQuietly(r);
		}	
	}

	/**
	 * Passing a null screen makes parseInfoFile use BookBase.getFitScale instead of computing
	 * scale from screen dimensions.
	 */
	static public void parseFile(Context context, ContentBook content, String infoPath,
			ToolBarBase toolbar) {
		parseInfoFile(context,null,content,infoPath,toolbar);
	}
	
	/**
	 * Consumes events until the end tag named by action.tagName, handing each object start tag to
	 * action.parseItem. It returns with the parser just past that end tag. Exceptions are logged
	 * and swallowed, leaving the parser wherever it stopped for the caller to continue from.
	 */
	static public void parseObjects(XmlPullParser xpp ,Action action, boolean portrait){
		try{		
		while ((xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
			switch (xpp.getEventType()) {
			case XmlPullParser.START_TAG:
				if(xpp.getName().equalsIgnoreCase("object")){
					action.parseItem(xpp);
					// The continue avoids a second advance, so the event right after the object
					// tag is examined.
					XmlParserUtils.advance(xpp);	
					continue;
				}
				break;
			case XmlPullParser.END_TAG:
				if(xpp.getName().equalsIgnoreCase(action.tagName)){
					XmlParserUtils.advance(xpp);
					return;
				}
			}
			XmlParserUtils.advance(xpp);
		}
		}
		catch(Exception e){
			DebugLog.logException("ViewerParser", e);
		}
	}
	

	/**
	 * Builds the preset tree under parent recursively. Action, child and hotspot tags open a
	 * nested PresetNode handled by a recursive call, which returns just past the matching close
	 * tag. Other tags with attributes become Actions, and animation tags attach to the most recent
	 * Action at this level.
	 */
	static public void parseActions(XmlPullParser xpp ,PresetNode parent, boolean child, boolean portrait){
		try{
		Action action = null;		
		float scaleValue = portrait ? BookBase.portraitZoom : BookBase.landscapeZoom; 
		while ((xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {
			switch (xpp.getEventType()) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				if (name.equalsIgnoreCase("action")||name.equalsIgnoreCase("child")||name.equalsIgnoreCase("hotspot")) {
					PresetNode childNode = new PresetNode(xpp, parent);
					parent.addChild(childNode);
					XmlParserUtils.advance(xpp);
					parseActions(xpp,childNode,true,portrait);
					continue;
				}
				else if(name.equalsIgnoreCase("animation")||name.equalsIgnoreCase("animation_slide")||
						name.equalsIgnoreCase("animation_show")||name.equalsIgnoreCase("animation_hide"))
				{
					// An animation tag that appears before any Action at this level is dropped.
					if(action != null)
					{
						action.setAnimation(new AnimationTag(xpp,scaleValue));
					}
					break;
				}
				// Tags without attributes are skipped by the bottom advance.
				if(xpp.getAttributeCount()>0)
				{
					action = Action.create(portrait, xpp, parent);
					// Actions are enabled only when parsed for portrait.
					action.enabled = portrait;
					action.parse(xpp);
					// A positive timer on any action marks the whole book as animated through the
					// static BookBase.animated.
					if(action.timer>0)
					{
						BookBase.animated = true;
					}
					parent.addChild(action);
					XmlParserUtils.advance(xpp);	
					// If the action's tag closes at once, there are no objects to read; otherwise
					// parseObjects consumes through its end tag.
					if( xpp.getEventType()!=XmlPullParser.END_TAG)
						parseObjects(xpp, action, portrait);
					continue;
				}
				break;
			case XmlPullParser.END_TAG:
				name = xpp.getName();
				// The closing tag of this level's element is consumed before returning, so the
				// caller continues with the next sibling.
				if (name.equalsIgnoreCase("action")||name.equalsIgnoreCase("child")||name.equalsIgnoreCase("hotspot")){
					XmlParserUtils.advance(xpp);
					return;
				}
				break;
			}
			XmlParserUtils.advance(xpp);
		}
		}
		catch(Exception e){
			DebugLog.logException("ViewerParser", e);
		}
	}
	
	/**
	 * Adds a root PresetNode, with a null parent, for each action start tag and hands its contents
	 * to parseActions. It returns on the closing action_group tag without advancing past it, and
	 * parseInfoFile relies on that position. Exceptions are logged and swallowed.
	 */
	static public void parseActionGroups(XmlPullParser xpp ,PageView view, boolean portrait){
		try{
		while ((xpp.getEventType()) != XmlPullParser.END_DOCUMENT) {		
			switch (xpp.getEventType()) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				if (name.equalsIgnoreCase("action")) {
					PresetNode preset = new PresetNode(xpp,null);
					XmlParserUtils.advance(xpp);
					view.addPreset(preset);
					parseActions(xpp,preset,false,portrait);
					continue;
				}
			}
			if (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equalsIgnoreCase("action_group"))
				return;
			XmlParserUtils.advance(xpp);
		}
		}catch(Exception e){
			DebugLog.logException("ViewerParser", e);
		}
	}
}
