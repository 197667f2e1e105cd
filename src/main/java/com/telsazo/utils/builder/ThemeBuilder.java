/*
 * Builds theme widgets from parsed preset nodes: function buttons, thumbnail lists, grids and
 * strips, a share list, a search popup and a text label. Each build method creates the widget and
 * applies the theme settings. It then adds the widget to the given parent, or registers it with
 * the host page when there is no parent. Next it walks the preset with its cursor: matching action
 * nodes (nodeType 2) configure the widget through handleActionEvent and handleEvent, and child
 * presets (nodeType 1) go back to the ThemeLoader dispatcher with the widget as parent.
 * buildThumbDispatch only inspects the preset to pick the list or grid builder. init and setHost
 * must be called before any build.
 */
package com.telsazo.utils.builder;

import android.content.Context;

import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.preset.GridTagHandler;
import com.telsazo.theme.preset.PresetComponent;
import com.telsazo.theme.preset.search.SearchPopupView;
import com.telsazo.theme.preset.share.ButtonSettings;
import com.telsazo.theme.preset.share.FunctionButtonView;
import com.telsazo.theme.preset.share2.ShareListController;
import com.telsazo.theme.preset.text.TextLabelController;
import com.telsazo.theme.preset.thumb.ThumbGridController;
import com.telsazo.theme.preset.thumb.ThumbListPreset;
import com.telsazo.theme.preset.thumb.ThumbPageController;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.ScalableLayout;

public class ThemeBuilder {
    private final int invalidIndex = -1;
    private final int invalidCount = -1;
    
    /** The (only) instance of this singleton */
    private static final ThemeBuilder instance = new ThemeBuilder();
    
    private Context context;
    /**
     * Host page: it owns widgets built without a parent and is the handleEvent target when no
     * scalable layout applies.
     */
    ActionPageView presetHost;
    private ThemeLoader dispatcher;
    private ThemeHost themeSettings;
    /**
     * Holds the ItemBuilder singleton, fetched in init.
     */
    private ItemBuilder animationBuilder;
    /**
     * Passed to the thumbnail, share list and search popup constructors, and receives one function
     * button's inner button.
     */
    private PresetComponent themeData;
    
    /**
     * This is private to this singleton class.
     */
    private ThemeBuilder() {}
    
    /**
     * Returns the singleton instance.
     * @return The singleton instance
     */
    public static ThemeBuilder getInstance() {
    	return instance;
   }
    
    /**
     * Must run before any build: widgets are created with this context and child presets go to
     * this dispatcher. Unlike the other builders, this one fetches only the ItemBuilder singleton.
     */
    public void init(Context context, ThemeLoader dispatcher) {
    	this.context = context;
        this.dispatcher = dispatcher;
        
        animationBuilder = ItemBuilder.getInstance();
    }
    
    /**
     * Must be set before the thumbnail, share list and search popup builders run, and before a
     * button with function 6 is built.
     */
    public void setThemeData(PresetComponent theme) {
    	this.themeData = theme;
    }
    
    public void setThemeSettings(ThemeHost themeSettings) {
        this.themeSettings = themeSettings;
    }
    public void setHost(ActionPageView host) {
        this.presetHost = host;
    }
    /**
     * Only "function_button" actions configure the button; when a scalable layout is given, it
     * replaces the host as the handleEvent target.
     */
    public void buildFunctionButton(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, ScalableLayout scalable, String name, int default_value) {
    	FunctionButtonView view = new FunctionButtonView(context, name);
    	view.setTheme(themeSettings);
        // A null parent makes the widget top-level, so the host registers it instead.
        if (parent != null) {
            parent.addChild(view);
        } else {
            presetHost.registerElement(view);
        }

        while (preset.moveNext()) {
            if (preset.current().nodeType == 2) { // action(action)

                Action action = (Action)preset.current();

                if (action.tagName.equalsIgnoreCase("function_button")) {
                    view.handleActionEvent(action.tagName, action);
                    if (scalable != null) {
                        view.handleEvent(scalable, action);
                    } else {
                        view.handleEvent(presetHost, action);
                    }

                    // The cast needs every function_button action to be a ButtonSettings. A button
                    // with function 6 has its inner button stored in themeData at child slot 1.
                    if (((ButtonSettings)action).function == 6) {
                        themeData.setChildView(1, view.button);
                    }
                }
            } else if (preset.current().nodeType == 1) { // preset
				PresetNode child = (PresetNode)preset.current();
                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
            }
        }
        
    }
    /**
     * Builds nothing itself; the first "thumb_list" action picks the widget. A direction that is
     * set and is not "DIR_UD", in any case, gives buildThumbGrid, while a null direction or
     * "DIR_UD" gives buildThumbListView. For example, "dir_lr" builds a grid and "Dir_UD" builds a
     * list. If there is no thumb_list action, nothing is built.
     */
    public void buildThumbDispatch(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, ScalableLayout scalable, String name,  int default_value) {
        // thumb_list 에 direction 이 없으면, list view로 바로 프로세스 함.
        while (preset.moveNext()) {
            if (preset.current().nodeType == 2) { // action(action)

                Action action = (Action)preset.current();
                if (action.tagName.equalsIgnoreCase("thumb_list")) {
                    // Rewound so the chosen builder walks the preset from its first child,
                    // including the thumb_list action.
                    preset.resetCursor();
                    if (((GridTagHandler)action).direction != null && !((GridTagHandler)action).direction.equalsIgnoreCase("DIR_UD") ) {
                    	buildThumbGrid(preset, parent, scalable, name, default_value);
                    } else {
                    	buildThumbListView(preset, parent, scalable, name, default_value);
                    }
                    // Stops after one build; the rewound cursor would otherwise reach the same
                    // action again.
                    break;
                }
            }
        }
    }
    
    /**
     * Every action, whatever its tag, configures the list.
     */
    public void buildThumbListView(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, ScalableLayout scalable, String name, int default_value) {
        ThumbListPreset view = new ThumbListPreset(context, name, themeData);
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
                    // The thumb_list action always goes to the host, even when scalable is given;
                    // other actions use scalable when it is present.
                    if (scalable == null || action.tagName.equalsIgnoreCase("thumb_list")) {
                        view.handleEvent(presetHost, action);
                    } else {
                        view.handleEvent(scalable, action);
                    }
                
            } else if (preset.current().nodeType == 1) { // preset
                PresetNode child = (PresetNode)preset.current();
                // Child presets are dispatched with no layout target and this list as the parent
                // view.
                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
            }
        }
        
        // ViewerPaths.portrait is read once, after all children are built, to set the thumbnail
        // mode.
        view.setThumbnailMode(ViewerPaths.portrait);
    }
    /**
     * Builds the grid with the same action rules as buildThumbListView, but ends by setting cover
     * mode.
     */
    public void buildThumbGrid(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, ScalableLayout scalable, String name, int default_value) {
        ThumbPageController view = new ThumbPageController(context, name, themeData);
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
                // Same rule as the list: thumb_list events go to the host, and other actions go to
                // scalable when it is given.
                if (scalable == null || action.tagName.equalsIgnoreCase("thumb_list")) {
                    view.handleEvent(presetHost, action);
                } else {
                    view.handleEvent(scalable, action);
                }
            } else if (preset.current().nodeType == 1) { // preset
                PresetNode child = (PresetNode)preset.current();
                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
            }
        }
        
        view.setCoverMode(ViewerPaths.portrait);
    }
    
    /**
     * Unlike the list and grid, every action here, including thumb_list, uses scalable when it is
     * given.
     */
    public void buildThumbStrip(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, ScalableLayout scalable, String name, int default_value) {
        ThumbGridController view = new ThumbGridController(context, name, themeData);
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
                if (scalable != null) {
                    view.handleEvent(scalable, action);
                } else {
                    view.handleEvent(presetHost, action);
                }
            } else if (preset.current().nodeType == 1) { // preset
                PresetNode child = (PresetNode)preset.current();
                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
            }
        }
        
        // Cover mode follows ViewerPaths.portrait as read after the loop.
        view.setCoverMode(ViewerPaths.portrait);
    }
    
    /**
     * Builds a share list widget with the theme data; every action configures it and goes to
     * scalable when given, or else to the host.
     */
    public void buildImageView(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, ScalableLayout scalable, String name, int default_value) {
        ShareListController view = new ShareListController(context, name, themeData);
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
                if (scalable != null) {
                    view.handleEvent(scalable, action);
                } else {
                    view.handleEvent(presetHost, action);
                }
            } else if (preset.current().nodeType == 1) { // preset
                PresetNode child = (PresetNode)preset.current();
                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
            }
        }
    }

    
    /**
     * Builds a search popup with the theme data, following the same action and child rules as
     * buildImageView.
     */
    public void buildShapeView(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, ScalableLayout scalable, String name, int default_value) {
    	SearchPopupView view = new SearchPopupView(context, name, themeData);
    	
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
                if (scalable != null) {
                    view.handleEvent(scalable, action);
                } else {
                    view.handleEvent(presetHost, action);
                }
            } else if (preset.current().nodeType == 1) { // preset
				PresetNode child = (PresetNode)preset.current();
                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
            }
        }
    }
    /**
     * Builds a text label without theme data; its action and child handling match buildImageView.
     */
    public void buildVideoView(PresetNode preset, com.telsazo.viewer.preset.PresetNode parent, ScalableLayout scalable, String name, int default_value) {
         TextLabelController view = new TextLabelController(context, name);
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
                if (scalable != null) {
                    view.handleEvent(scalable, action);
                } else {
                    view.handleEvent(presetHost, action);
                }
            } else if (preset.current().nodeType == 1) { // preset
				PresetNode child = (PresetNode)preset.current();
                dispatcher.processActions(child, null, view, ThemeLoader.MODE_SECOND);
            }
        }
    }
}
