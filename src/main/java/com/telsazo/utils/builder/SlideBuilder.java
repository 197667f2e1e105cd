/*
 * Builds slide, paged, carousel and group views from parsed preset nodes and attaches them to the
 * view tree. Each build method creates its view and applies the theme settings. It then adds the
 * view to the given parent, or registers it with the host page when there is no parent. Next it
 * walks the preset with its cursor: matching action nodes (nodeType 2) configure the view, and
 * child presets (nodeType 1) go back to the ThemeLoader dispatcher with the new view as parent.
 * buildSlide and buildCarousel only look for the selecting action, rewind the cursor and pass the
 * whole preset to one concrete builder. init, setHost and setThemeSettings must be called before
 * building, because context, presetHost, dispatcher and themeSettings are read on every build.
 */
package com.telsazo.utils.builder;

import android.content.Context;
import android.widget.RelativeLayout;

import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.action.CarouselController;
import com.telsazo.viewer.preset.action.CarouselModel;
import com.telsazo.viewer.preset.action.GroupGestureListener;
import com.telsazo.viewer.preset.action.PagedElement;
import com.telsazo.viewer.preset.action.SlideElement;
import com.telsazo.viewer.preset.carousel.CarouselRotaryController;
import com.telsazo.viewer.preset.carousel.CylinderCarouselController;
import com.telsazo.viewer.preset.carousel.GalleryCarouselController;

public class SlideBuilder {
	 private final int invalidIndex = -1;
	    private final int invalidCount = -1;
	    
	    /** The (only) instance of this singleton */
	    private static final SlideBuilder instance = new SlideBuilder();
	    
	    private Context context;
	    private PageView listener;
	    /**
	     * Host page that owns views built without a parent and supplies touchEnabled; the panel
	     * and cylinder carousel builders switch its enabled flag off.
	     */
	    ActionPageView presetHost;
	    /**
	     * Receives every child preset for building; it is set by init and can be replaced through
	     * setDispatcher.
	     */
	    private ThemeLoader dispatcher;
	    private ThemeHost themeSettings;
	    /**
	     * Passed to each view's preview, display or layout call, together with the slide or
	     * carousel action.
	     */
	    private AnimationBuilder animationBuilder;
	    private ViewBuilder viewFactory;
	    private ItemBuilder itemBuilder;
	    
	    /**
	     * This is private to this singleton class.
	     */
	    private SlideBuilder() {}
	    
	    /**
	     * Returns the singleton instance.
	     * @return The singleton instance
	     */
	    public static SlideBuilder getInstance() {
	    	return instance;
	   }
	    
	    /**
	     * Must run before any build, since every view is created with this context and every child
	     * preset goes to this dispatcher.
	     */
	    public void init(Context context, ThemeLoader dispatcher) {
	    	this.context = context;
	    	animationBuilder = AnimationBuilder.getInstance();
	    	itemBuilder = ItemBuilder.getInstance();
	        viewFactory = ViewBuilder.getInstance();
	        this.dispatcher = dispatcher;
	    }

	    public void setThemeSettings(ThemeHost themeSettings) {
	        this.themeSettings = themeSettings;
	    }
	    
	    /**
	     * Only "dragSlide" actions configure the view, and the host's touchEnabled decides whether
	     * sliding is on; other actions are skipped.
	     */
	    public void buildDragSlidePage(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	        CarouselController view = new CarouselController(context, name);
	    	view.setTheme(themeSettings);
	        // A null parent means a top-level element, so the host registers the view instead.
	        if ( parent != null) {
	            parent.addChild(view);
	        } else {
	            presetHost.registerElement(view);
	        }


	        while (preset.moveNext()) {
	            if (preset.current().nodeType == 2) { // action(action)
	                Action action = (Action)preset.current();

	                if (action.tagName.equalsIgnoreCase("dragSlide")) {
	                    view.handleActionEvent(action.tagName, action);
	                    view.setSlideEnabled(presetHost.touchEnabled);
	                    view.handleEvent(presetHost, action);
	                    view.hideUntilLoaded(action, animationBuilder);
	                }
	            } else if (preset.current().nodeType == 1) { // preset
	                PresetNode child = (PresetNode)preset.current();

	                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
	                // Runs once for each child preset, right after that child is dispatched with
	                // this view as parent.
	                view.addChildViews();
	            }
	        }
	    }

	    /**
	     * Builds nothing itself; it scans for the first "slide" action to pick a builder.
	     * Direction "DIR_LR", in any case, goes to buildSlideView and any other value goes to
	     * buildPagedSlide. If there is no slide action, nothing is built and the cursor is left at
	     * the end.
	     */
	    public void buildSlide(PresetNode preset, ScalableLayout scalable, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	        while (preset.moveNext()) {
	            if (preset.current().nodeType == 2) { // action(action)
	                Action action = (Action)preset.current();

	                if (action.tagName.equalsIgnoreCase("slide")) {
	                    // Rewinding lets the chosen builder walk the preset from its first child,
	                    // including the nodes already passed here.
	                    preset.resetCursor();
	                    // The cast needs slide actions to be CarouselModel instances, and
	                    // direction must be non-null for the comparison.
	                    if (((CarouselModel)action).direction.equalsIgnoreCase("DIR_LR")) {
	                    	buildSlideView(preset, scalable, parent, name, default_value);
	                    } else {
	                    	buildPagedSlide(preset, scalable, parent, name, default_value);
	                    }
	                    // Stops the scan so the preset is built once; the cursor was rewound, so
	                    // continuing would meet the slide action again.
	                    break;
	                }
	            }
	        }
	    }

		public void setListener(PageView listener) {
			this.listener = listener;
		}
	    
		public void setDispatcher(ThemeLoader dispatcher) {
			this.dispatcher = dispatcher;
		}

		public void setHost(ActionPageView host) {
			this.presetHost = host;
		}
	    
	    /**
	     * Picks a carousel builder from the first "carousel" action whose carouselType is set; a
	     * carousel action with a null type is skipped and scanning goes on. Types match without
	     * regard to case: "CAROUSEL_CYLINDER" and "CAROUSEL_ROTARY" get their own builders, while
	     * "CAROUSEL_CUSTOM" and any unknown type go to buildCarouselPanel.
	     */
	    public void buildCarousel(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	        while (preset.moveNext()) {
	            if (preset.current().nodeType != 2) continue; // only actions pick the carousel type
	            Action action = (Action)preset.current();
	            if (action.tagName.equalsIgnoreCase("carousel")) {
	                if( ((CarouselModel)action).carouselType == null) {
	                    continue;
	                }
	                // Rewound so the chosen builder sees the whole preset from its first child.
	                preset.resetCursor();

	                if (((CarouselModel)action).carouselType.equalsIgnoreCase("CAROUSEL_CUSTOM"))
	                {

	                    buildCarouselPanel(preset, parent, name, default_value);
	                }
	                else if (((CarouselModel)action).carouselType.equalsIgnoreCase("CAROUSEL_CYLINDER"))
	                {

	                    buildCylinderCarousel(preset, parent, name, default_value);
	                }
	                else if (((CarouselModel)action).carouselType.equalsIgnoreCase("CAROUSEL_ROTARY"))
	                {

	                    buildRotaryCarousel(preset, parent, name, default_value);
	                }
	                else {
	                    buildCarouselPanel(preset, parent, name, default_value);
	                }
	                // Ends the scan after one build, since the rewound cursor would otherwise lead
	                // back to the same action.
	                break;
	            }
	        }
	    }

	    
	    /**
	     * Child presets are dispatched with view.pageContent.pageView as their target layout.
	     * attachOrphanViews then runs after each child.
	     */
	    public void buildSlideView(PresetNode preset, ScalableLayout scalable, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	        com.telsazo.viewer.preset.action.PageView view = new com.telsazo.viewer.preset.action.PageView(context, name);
	    	view.setTheme(themeSettings);
	        if (parent != null) {
	            parent.addChild(view);
	        } else {
	            presetHost.registerElement(view);
	        }

	        while (preset.moveNext()) {
	            if (preset.current().nodeType == 2) { // action(action)

	                Action action = (Action)preset.current();

	                if (action.tagName.equalsIgnoreCase("slide")) {
	                    view.handleActionEvent(action.tagName, action);
	                    // Here the host's touchEnabled goes to setFlag; when scalable is given, it
	                    // replaces the host as the handleEvent target.
	                    view.setFlag(presetHost.touchEnabled);

	                    if (scalable != null) {
	                        view.handleEvent(scalable, action);
	                    } else {
	                        view.handleEvent(presetHost, action);
	                    }

	                    view.showPreview(action, animationBuilder);
	                    // The view is also attached directly to the host layout when BookBase.mode
	                    // is 1 or maxZoom is at least 4.04; for example, mode 0 with maxZoom 4.0
	                    // skips it. The cast needs presetHost to be a RelativeLayout.
	                    if(BookBase.mode == 1 || BookBase.maxZoom >= 4.04f ) {
							view.attachTo((RelativeLayout) presetHost);
						}
	    	            } // slide
	    	        } else if (preset.current().nodeType == 1) { // preset
	    	        	PresetNode child = (PresetNode)preset.current();
	    	        	dispatcher.processActions(child, view.pageContent.pageView, view, ThemeLoader.MODE_SECOND);
	    	        	view.attachOrphanViews();
	    	        }
	    	   }
	    
	    }
	    
	    /**
	     * Turns the host's enabled flag off before adding the view, and nothing here turns it back
	     * on. Only "carousel" actions configure the gallery, and child presets are dispatched with
	     * no per-child attach step.
	     */
	    public void buildCarouselPanel(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	    	GalleryCarouselController view = new GalleryCarouselController(context, name);
	    	view.setTheme(themeSettings);
	        presetHost.enabled = false;
	        if (parent != null) {
	            parent.addChild(view);
	        } else {
	            presetHost.registerElement(view);
	        }
	        
	        while (preset.moveNext()) {
	            if (preset.current().nodeType == 2) { // action(action)
	                Action action = (Action)preset.current();

	                if (action.tagName.equalsIgnoreCase("carousel")) {
	                    view.handleActionEvent(action.tagName, action);
	                    view.handleEvent(presetHost, action);
	                    view.loadPreview(action, animationBuilder);
	                }
	            } else if (preset.current().nodeType == 1) { // preset
	                PresetNode child = (PresetNode)preset.current();
	                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
	            }
	        }
	    }
	    /**
	     * Same flow as buildSlideView, but the host's touchEnabled drives setAutoScroll. No
	     * pageContent node is passed to child presets.
	     */
	    public void buildPagedSlide(PresetNode preset, ScalableLayout scalable, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	        PagedElement view = new PagedElement(context, name);
	    	view.setTheme(themeSettings);
	        if (parent != null) {
	            parent.addChild(view);
	        } else {
	            presetHost.registerElement(view);
	        }
	        
	        while (preset.moveNext()) {
	            if (preset.current().nodeType == 2) { // action(action)
	                Action action = (Action)preset.current();

	                if (action.tagName.equalsIgnoreCase("slide")) {
	                    view.handleActionEvent(action.tagName, action);
	                    // Only "slide" actions reach this point; here the host's touchEnabled sets
	                    // auto scrolling.
	                    view.setAutoScroll(presetHost.touchEnabled);
	                    if (scalable != null) {
	                        view.handleEvent(scalable, action);
	                    } else {
	                        view.handleEvent(presetHost, action);
	                    }
	                    view.updateLayout(action, animationBuilder);
	                }
	            } else if (preset.current().nodeType == 1) { // preset
	            	PresetNode child = (PresetNode)preset.current();
	                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
	                // addChildViews follows each dispatched child preset, as in
	                // buildDragSlidePage.
	                view.addChildViews();
	            }
	        }

	    }
	    
	    /**
	     * Same steps as buildCarouselPanel, including disabling the host, but this method builds
	     * the cylinder carousel.
	     */
	    public void buildCylinderCarousel(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	    	CylinderCarouselController view = new CylinderCarouselController(context, name);
	    	view.setTheme(themeSettings);
	        presetHost.enabled = false;
	        if (parent != null) {
	            parent.addChild(view);
	        } else {
	            presetHost.registerElement(view);
	        }
	        
	        while (preset.moveNext()) {
	            if (preset.current().nodeType == 2) { // action(action)
	                Action action = (Action)preset.current();

	                if (action.tagName.equalsIgnoreCase("carousel")) {
	                    view.handleActionEvent(action.tagName, action);
	                    view.handleEvent(presetHost, action);
	                    view.loadPreview(action, animationBuilder);
	                }
	            } else if (preset.current().nodeType == 1) { // preset
	                PresetNode child = (PresetNode)preset.current();
	                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
	            }
	        }
	    }
	    /**
	     * Builds a group in which child presets with subType 3 go through buildSlide with the
	     * group as their parent, so each becomes a slide or paged slide. Other child presets go to
	     * the dispatcher, and the group's own action nodes are not used.
	     */
	    public void buildSimpleGroup(PresetNode preset, ScalableLayout scalable, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	        // 여기서는 N개까지 포함될수 있는 형식으로 만듭니다.
	        GroupGestureListener view = new GroupGestureListener(context);
	    	view.setTheme(themeSettings);
	        if (parent != null) {
	            parent.addChild(view);
	        } else {
	            presetHost.registerElement(view);
	        }
	        
	        while (preset.moveNext()) { // iterate tags
	        	if ( preset.current().nodeType == 1 && ((PresetNode)preset.current()).subType == 3) {
					PresetNode node = (PresetNode)preset.current();
					if( node.subType == 3 ) {
						buildSlide(node, scalable, view, name, default_value );
						
					}
	            } else if (preset.current().nodeType == 1) { // preset
	            	PresetNode child = (PresetNode)preset.current();
	                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
	            }
	    	}
	        // Runs once, after every child has been built and added to the group.
	        view.attachTouchCallbacks();
	    }
	    
	    /**
	     * Like the panel and cylinder builders, except that the host's enabled flag is left
	     * unchanged and bindDisplay takes the carousel action.
	     */
	    public void buildRotaryCarousel(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	    	CarouselRotaryController view = new CarouselRotaryController(context, name);
	    	view.setTheme(themeSettings);
	        if (parent != null) {
	            parent.addChild(view);
	        } else {
	            presetHost.registerElement(view);
	        }
	        
	        while (preset.moveNext()) {
	            if (preset.current().nodeType == 2) { // action(action)
	                Action action = (Action)preset.current();

	                if (action.tagName.equalsIgnoreCase("carousel")) {
	                    view.handleActionEvent(action.tagName, action);
	                    view.handleEvent(presetHost, action);
	                    view.bindDisplay(action, animationBuilder);
	                }
	            } else if (preset.current().nodeType == 1) { // preset
	                PresetNode child = (PresetNode)preset.current();
	                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
	            }
	        }
	    }
	    
	    /**
	     * Every action, whatever its tag, configures the view, unlike buildDragSlidePage,
	     * buildSlideView, buildPagedSlide and the carousel builders, which act only on one tag.
	     */
	    public void buildGenericView(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
	        SlideElement view = new SlideElement(context, name);
	    	view.setTheme(themeSettings);
	        if (parent != null) {
	            parent.addChild(view);
	        } else {
	            presetHost.registerElement(view);
	        }
	        
	        while (preset.moveNext()) {
	            if (preset.current().nodeType == 2) { // action(action)
	                Action action = (Action)preset.current();

	                view.handleActionEvent(action.tagName, action);
	                view.handleEvent(presetHost, action);
	                view.updateLayout(action, animationBuilder);
	            } else if (preset.current().nodeType == 1) { // preset
	                PresetNode child = (PresetNode)preset.current();
	                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
	            }
	        }
	    }
}
