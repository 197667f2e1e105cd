/*
 * Builds the views for a book page by walking its parsed preset tree and handing each node to one
 * of five shared builder singletons. The constructor fetches the builders with getInstance and
 * initialises them with the context. startPage, loadPage or processActionGroup then points the
 * builders at the target layout and theme before the walk. processElement, dispatchAction and
 * dispatchScriptAction pick a builder from the node's type and subType, and group nodes recurse
 * through processActions. The page id passed to every builder call and the hasFrameChange and
 * animating flags are kept here across one walk.
 */
package com.telsazo.utils.builder;

import android.content.Context;

import com.common.util.Size;
import com.telsazo.spsviewer.PageViewerBase;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.preset.PresetComponent;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.ItemSelector;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.utils.d.book.TreeNode;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.gallery.GalleryPreset;

public class ThemeLoader {
	private Context context;
	private String pageId;

	private ItemBuilder elementRenderer;
	private AnimationBuilder styleLoader;
	private ViewBuilder actionHandler;
	private SlideBuilder mediaHandler;
	private ThemeBuilder scriptHandler;

	/**
	 * Set when a subType 5 node is built; only startPage clears it, so once such a node is seen it
	 * stays true for the rest of the walk.
	 */
	public boolean hasFrameChange = false;
	/**
	 * Set by subType 4 and 21 nodes and read through hasAnimation; like hasFrameChange, only
	 * startPage clears it.
	 */
	public boolean animating = false;
	
	public ThemeHost theme;
	private ActionPageView page;

	public ThemeLoader(Context context, PageViewerBase host, ThemeHost theme) {
		this.context = context;
		this.theme = theme;
		// The gallery swipe threshold scales linearly with screen pixel count: a screen of 921600
		// pixels gets 80, and one with twice as many pixels gets 160. It is static, so the loader
		// constructed last sets it for all galleries.
		GalleryPreset.swipeThreshold = Size.screenWidth * Size.screenHeight / 921600f * 80f;
		elementRenderer = ItemBuilder.getInstance();
		styleLoader = AnimationBuilder.getInstance();
		actionHandler = ViewBuilder.getInstance();
		mediaHandler = SlideBuilder.getInstance();
		scriptHandler = ThemeBuilder.getInstance();

		// Every builder except styleLoader is given this loader as well as the context.
		elementRenderer.init(this.context, this);
		styleLoader.init(this.context);
		actionHandler.init(this.context, this);
		mediaHandler.init(this.context, this);
		scriptHandler.init(this.context, this);
	}

	/**
	 * Entry point for a fresh page: it clears both flags, records the page uuid as the id passed
	 * to builder calls, and then builds through loadPage.
	 */
	public void startPage(PageView page) {
		hasFrameChange = false;
		animating = false;
		
		// Views are tagged with the page's uuid, the key its package file is registered under
		// (MspsFileManager.openUuidFile) and the idx of a folder book's page.
		pageId = page.pageInfo.uuid;
		
		mediaHandler.setDispatcher(this);
		actionHandler.setWalker(this);
		loadPage(page, true);
	}

	/**
	 * Builds only when page.pageInfo.locked is set; otherwise it only re-targets the two listeners
	 * and returns the page unbuilt, with loaded untouched. pageView must be an ActionPageView, or
	 * the cast throws ClassCastException.
	 */
	public ActionPageView loadPage(PageView pageView, boolean withScale) {
		elementRenderer.setListener(pageView);
		mediaHandler.setListener(pageView);

		page = (ActionPageView) pageView;
		
		// Host, theme, dispatcher and walker are set before the loop so that the builders called
		// from processElement use this page and theme; scriptHandler is not re-targeted here,
		// unlike in processActionGroup.
		if (page.pageInfo.locked) {			
			actionHandler.setRootLayout(page);			
			elementRenderer.setHost(page);
			mediaHandler.setHost(page);
			actionHandler.setTheme(theme);
			elementRenderer.setThemeSettings(theme);
			mediaHandler.setThemeSettings(theme);

			mediaHandler.setDispatcher(this);
			actionHandler.setWalker(this);
			
			// Reset before the top-level loop so that a value from an earlier load does not carry
			// into this page.
			actionHandler.accumulatedHeight = 0;
			
			// Each top-level preset is built with the page as parent layout, no parent node and
			// MODE_FIRST; nested group nodes are reached through processActions.
			for (int i = 0; i < pageView.getCount(); i++) {
				processElement((TreeNode) pageView.getPreset(i), (ScalableLayout) page, (com.telsazo.viewer.preset.PresetNode) null, MODE_FIRST);
			}

			// Marked loaded only after every top-level preset has been dispatched.
			page.loaded = true;
		}
		return page;
	}

	/**
	 * The mode is passed unchanged to every builder call; loadPage always uses MODE_FIRST. Both
	 * fields are public and not final.
	 */
	public static int MODE_FIRST = 1, MODE_SECOND = 2;	

	public void processActions(PresetNode root, ScalableLayout parent, com.telsazo.viewer.preset.PresetNode parentNode, int mode) {
		// The cursor is reset first, so the walk always starts at the first child even if root was
		// iterated before; each child gets the same parent, parent node and mode.
		root.resetCursor();
		while (root.moveNext()) {
			processElement(root.current(), parent, parentNode, mode);
		}
	}

	public void processElement(TreeNode current, ScalableLayout parent, com.telsazo.viewer.preset.PresetNode parentNode, int mode) {
		// node type 1: preset node, node type 2: action item
		if (current.nodeType == 1) {
			PresetNode preset = (PresetNode) current;
			// A negative subType disables the node: nothing is built for it, and for a group none
			// of its children are built either.
			if (preset.subType < 0)
				return;

			// Types 1 and 99 share the view builders and type 2 takes the script path; a node of
			// any other type is dropped silently.
			if ((preset.type == 1) || (preset.type == 99)) {
				dispatchAction(preset, parent, parentNode, mode);
			} else
			if (preset.type == 2) {
				dispatchScriptAction(preset, parent, parentNode, mode);
			}
		} else
		if (current.nodeType == 2) {
			Action action = ((Action) current);
			
			// Only action items tagged image, compared case-insensitively, are built; every other
			// tag is skipped.
			if (action.tagName.equalsIgnoreCase("image")) {
				elementRenderer.buildElement(action, parentNode, pageId, mode);
			}
		}
	}
	
	/**
	 * Picks the builder by subType alone; an unmatched subType, for example 1, 8 or 19, builds
	 * nothing.
	 */
	private void dispatchAction(PresetNode preset, ScalableLayout parent, com.telsazo.viewer.preset.PresetNode parentNode, int mode) {
		if ((preset.subType == 0)) {
			actionHandler.buildImage(preset, parent, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 38)) {
			actionHandler.buildZoom(preset, parent, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 39)) {
			actionHandler.buildImageOnly(preset, parent, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 2)) {
			actionHandler.buildButton(preset, parent, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 3)) {
			mediaHandler.buildSlide(preset, parent, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 4)) {
			// Set before building, so hasAnimation reports true once any subType 4 node has been
			// met on the page.
			animating = true;
			mediaHandler.buildCarousel(preset, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 25)) {
			actionHandler.buildFrame(preset, parentNode, pageId, mode);
		} else 
		if (preset.subType == 26) {
			actionHandler.buildAudio(preset, parentNode, pageId, mode);
		} else 
		if (preset.subType == 5) {
			// subType 5 is the only case that sets hasFrameChange.
			hasFrameChange = true;
			actionHandler.buildMovie(preset, parent, parentNode, pageId, mode);
		} else 
		if (preset.subType == 6) {
			actionHandler.buildOverlay(preset, parent, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 7)) {
			actionHandler.buildContainer(preset, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 9) 
		 || (preset.subType == 10)
		 || (preset.subType == 11)
		 || (preset.subType == 12)
		 || (preset.subType == 13)
		 || (preset.subType == 14)) {
			// The six subTypes 9 through 14 share one builder, which gets the exact subType
			// through preset.
			actionHandler.buildSlide(preset, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 15)) {
			mediaHandler.buildDragSlidePage(preset, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 16)) {
			actionHandler.buildWeb(preset, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 18)) {
			actionHandler.buildMap(preset, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 17)) {
			actionHandler.buildGif(preset, parent, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 21)) {
			animating = true;
			mediaHandler.buildSimpleGroup(preset, parent, parentNode, pageId, mode);
		} else 
		if ((preset.subType == 22)) {
			actionHandler.buildSequence(preset, parentNode, pageId, mode);
		} else 
		if (preset.subType == 23) {
			actionHandler.buildPlainItem(preset, parentNode, pageId, mode);
		} else 
		if (preset.subType == 27) {
			actionHandler.buildMask(preset, parentNode, pageId, mode);			
		} else 
		if (preset.subType == 29) {
			actionHandler.buildTextInput(preset, parentNode, pageId, mode);			
		} else
		if (preset.subType == 20) {
			mediaHandler.buildGenericView(preset, parentNode, pageId, mode);
		}
	}

	/**
	 * subTypes 100 and 101 are containers whose children are walked with the same parent and mode,
	 * so groups can nest. subTypes 102 to 107 go to scriptHandler, which takes parentNode before
	 * parent, the reverse of the other builders.
	 */
	private void dispatchScriptAction(PresetNode preset, ScalableLayout parent, com.telsazo.viewer.preset.PresetNode parentNode, int mode) {
		if ((preset.subType == 100)
		|| (preset.subType == 101)) {
			processActions(preset, parent, parentNode, mode);
		} else
		if ((preset.subType == 102)) {
			scriptHandler.buildFunctionButton(preset, parentNode, parent, pageId, mode);
		} else 
		if ((preset.subType == 103)) {
			scriptHandler.buildThumbDispatch(preset, parentNode, parent, pageId, mode);
		} else 
		if ((preset.subType == 104)) {
			scriptHandler.buildImageView(preset, parentNode, parent, pageId, mode);
		} else 
		if ((preset.subType == 105)) {
			scriptHandler.buildVideoView(preset, parentNode, parent, pageId, mode);
		} else 
		if ((preset.subType == 106)) {
			scriptHandler.buildThumbStrip(preset, parentNode, parent, pageId, mode);
		} else
		if ((preset.subType == 107)) {
			scriptHandler.buildShapeView(preset, parentNode, parent, pageId, mode);
		}
	}
	
	/**
	 * Builds the selected branch of a selector into parent. A null group builds nothing. A
	 * selector with nothing selected also builds nothing, although the builders are still
	 * re-targeted in that case.
	 */
	public void processActionGroup(ItemSelector group, ActionPageView parent, com.telsazo.viewer.preset.PresetNode parentNode, int mode) {
		if (group != null) {
			actionHandler.setRootLayout(parent);
			elementRenderer.setHost(parent);
			mediaHandler.setHost(parent);
			scriptHandler.setHost(parent);
			actionHandler.setTheme(theme);
			elementRenderer.setThemeSettings(theme);
			mediaHandler.setThemeSettings(theme);
			scriptHandler.setThemeSettings(theme);

			mediaHandler.setDispatcher(this);
			actionHandler.setWalker(this);
			
			// The theme data is handed over only when parent also implements PresetComponent.
			if (parent instanceof PresetComponent)
				scriptHandler.setThemeData((PresetComponent) parent);
			
			// The selected item is cast to PresetNode and walked like a group, so its children are
			// built rather than the node itself.
			if (group.getSelected() != null)
				processActions((PresetNode) group.getSelected(), parent, parentNode, mode);
		}
	}

	/**
	 * Replaces the id passed to later builder calls; the next startPage overwrites it again with
	 * the page uuid.
	 */
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	
	public boolean isReady() {
		return false;
	}

	/**
	 * True once a subType 4 or 21 node has been built since the last startPage.
	 */
	public boolean hasAnimation() {
		return animating;
	}
}
