package com.telsazo.utils.builder;

import android.content.Context;

import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.PageView;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.viewer.preset.ActionPageView;

/**
 * Singleton. init must run before buildElement, because viewFactory is only set there.
 */
public class ItemBuilder 
{
	/** The (only) instance of this singleton */
	private static final ItemBuilder instance = new ItemBuilder();
	
	private Context context;
	private PageView listener;
	ActionPageView presetHost;
	private ThemeLoader dispatcher;
	private ThemeHost themeSettings;
	private AnimationBuilder animationBuilder;
	private ViewBuilder viewFactory;
	
	/**
	 * This is private to this singleton class.
	 */
	private ItemBuilder() {}
	
	/**
	 * Returns the singleton instance.
	 * @return The singleton instance
	 */
	public static ItemBuilder getInstance() {
		return instance;
   }
	
	public void init(Context context, ThemeLoader dispatcher) {
		this.context = context;
		animationBuilder = AnimationBuilder.getInstance();
        viewFactory = ViewBuilder.getInstance();
		this.dispatcher = dispatcher;
	}
	

	public void setThemeSettings(ThemeHost themeSettings) {
		this.themeSettings = themeSettings;
    }
	
	public void setHost(ActionPageView host) {
		this.presetHost = host;
    }

	/**
	 * The element becomes the only child of a fresh node, so buildImage reads it as a one-action
	 * preset. No scalable layout is passed, and parent becomes the image's parent.
	 */
	public void buildElement(Action element, com.telsazo.viewer.preset.PresetNode parent, String name, int default_value) {
		// wrap the single element in a temporary node and build it as an image
        PresetNode temp = new PresetNode(100, 0);
        temp.addChild(element);
        viewFactory.buildImage(temp, null, parent, name, default_value);
    }

	public void setListener(PageView listener) {
		this.listener = listener;
	}
}
