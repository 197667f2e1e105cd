/*
 * Builds the node for one preset XML element and holds what it parsed. create picks the node class
 * from the tag name, parse reads the element's attributes, and parseItem appends one ViewerItem
 * per item element, sized by the node's current scale. applyScale later recomputes position and
 * size from the unscaled values and rescales the items by the ratio of the new scale to the old
 * one. computeDuration totals an animation's delay and duration, and it also records that
 * animation as the exit animation.
 */
package com.telsazo.utils.d.book;

import android.util.Log;

import com.common.util.Utils;
import com.telsazo.theme.preset.GridTagHandler;
import com.telsazo.theme.preset.share.ButtonSettings;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.action.CarouselModel;
import com.telsazo.viewer.preset.audio.AudioParams;
import com.telsazo.viewer.preset.button.ButtonModel;
import com.telsazo.viewer.preset.gif.GifModel;
import com.telsazo.viewer.preset.map.MapModel;
import com.telsazo.viewer.preset.movie.MovieAttributes;
import com.telsazo.viewer.preset.sensor.SensorConfig;
import com.telsazo.viewer.preset.textedit.TextEditProperties;
import com.telsazo.viewer.preset.gallery.GalleryAttrParser;
import com.telsazo.viewer.preset.web.WebElementParser;
import com.telsazo.viewer.preset.image.ZoomPresetElement;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class Action extends PresetItem {
	public String tagName;
	public boolean loaded = false;
	/**
	 * Raw list of ViewerItem that stays null until the first parseItem call, so readers must check
	 * for null, as applyScale and dump do.
	 */
	public ArrayList items;
	private AnimationTag animation;
	private AnimationTag exitAnimation;



	public Action() {
		nodeType = 2;
	}


	/**
	 * The node takes the book's static zoom for the orientation only when zooming; otherwise scale
	 * keeps its inherited value.
	 */
	public Action(PresetNode parent, boolean isZooming, boolean isPortrait) {
		if (isZooming) {
			if (isPortrait) {
				scale = BookBase.portraitZoom;
			} else {
				scale = BookBase.landscapeZoom;
			}
		}
		this.parent = parent;
		nodeType = 2;
	}


	/**
	 * The parser is not read here; the element's attributes are read through parse.
	 */
	public Action(XmlPullParser xpp, PresetNode parent, boolean isZooming, boolean isPortrait) {
		this(parent, isZooming, isPortrait);
	}


	/**
	 * Always zooms: passes isZooming = true.
	 */
	public static Action create(boolean isPortrait, XmlPullParser xpp, PresetNode parent) {
		return create(isPortrait, true, xpp, parent);
	}


	/**
	 * Matches the tag name ignoring case, and the first match wins, so "Button_Show" yields a
	 * ButtonModel; any tag that matches nothing falls through to a plain Action.
	 */
	public static Action create(boolean isPortrait, boolean isZooming, XmlPullParser xpp, PresetNode parent) {
		String tag = xpp.getName();
		if (tag.equalsIgnoreCase("gif")) {
			return new GifModel(xpp, parent, isZooming, isPortrait);
		}
		if (tag.equalsIgnoreCase("buttonLink") || 
				tag.equalsIgnoreCase("button") || 
				tag.equalsIgnoreCase("button_show") || 
				tag.equalsIgnoreCase("button_hide") || 
				tag.equalsIgnoreCase("button_movie_show") || 
				tag.equalsIgnoreCase("button_movie_hide")) {
			return new ButtonModel(xpp, parent, isZooming, isPortrait);
		}
		if (tag.equalsIgnoreCase("web")) {
			return new WebElementParser(xpp, parent, isZooming, isPortrait);
		}
		if (tag.equalsIgnoreCase("map")) {
			return new MapModel(xpp, parent, isZooming, isPortrait);
		}
		if (tag.equalsIgnoreCase("movie")) {
			return new MovieAttributes(xpp, parent, isZooming, isPortrait);
		}
		if (tag.equalsIgnoreCase("tracking") || tag.equalsIgnoreCase("objectVR")) {
			return new GalleryAttrParser(xpp, parent, isZooming, isPortrait);
		}
		if (tag.equalsIgnoreCase("accelerometer")) {
			return new SensorConfig(xpp, parent, isZooming, isPortrait);
		}
		if (tag.equalsIgnoreCase("slide") || tag.equalsIgnoreCase("carousel") || tag.equalsIgnoreCase("dragSlide")) {
			return new CarouselModel(xpp, parent, isZooming, isPortrait);
		}
		if (tag.equalsIgnoreCase("audio")) {
			return new AudioParams(xpp, parent, isZooming, isPortrait);
		}
		if (tag.equalsIgnoreCase("text_input")) {
			return new TextEditProperties(xpp, parent, isZooming, isPortrait);
		}
		// The zoom, function_button and list handlers are built without the isZooming argument.
		if (tag.equalsIgnoreCase("zoom")) {
			return new ZoomPresetElement(xpp, parent, isPortrait);
		}
		if (tag.equalsIgnoreCase("function_button")) {
			return new ButtonSettings(xpp, parent, isPortrait);
		}
		if (tag.equalsIgnoreCase("thumb_list") || tag.equalsIgnoreCase("share_list") || tag.equalsIgnoreCase("search_list")) {
			return new GridTagHandler(xpp, parent, isPortrait);
		}
		
		return new Action(xpp, parent, isZooming, isPortrait);
	}


	// maps an align keyword to the matching RelativeLayout rule
	protected int parseAlign(String align) {
		if (align.equalsIgnoreCase("LEFT")) {
			return 5;
		}
		if (align.equalsIgnoreCase("RIGHT")) {
			return 11;
		}
		if (align.equalsIgnoreCase("TOP")) {
			return 10;
		}
		if (align.equalsIgnoreCase("BOTTOM")) {
			return 12;
		}
		if (align.equalsIgnoreCase("CENTER")) {
			return 13;
		}
		if (align.equalsIgnoreCase("CENTER_VERTICAL")) {
			return 15;
		}
		if (align.equalsIgnoreCase("CENTER_HORIZONTAL")) {
			return 14;
		}
		// Unknown keywords give -1, the same value ViewerItem.align starts with; parseItem does
		// not trim values, so a padded keyword also gives -1.
		return -1;
	}


	public AnimationTag getAnimation() {
		return animation;
	}


	/**
	 * Positions and sizes are recomputed from the unscaled values, so repeated calls give the same
	 * result, and the base copies record the scaled state. Item sizes, parsed at the old scale, are
	 * rescaled in place by the new scale over the old one; the FILL (-1) and WARP (-2) markers stay.
	 */
	@Override
	public void applyScale(float scale) {
		// The ratio must be taken before this.scale is overwritten: going from 0.5 to 1.0 gives 2,
		// so an item width of 50 becomes 100.
		float ratio = scale / this.scale;
		this.scale = scale;
		positionX = Math.round(xValue * this.scale);
		baseX = positionX;
		positionY = Math.round(yValue * this.scale);
		baseY = positionY;
		height = Math.round(heightValue * this.scale);
		baseHeight = height;
		width = Math.round(widthValue * this.scale);
		baseWidth = width;
		if (items != null) {
			ViewerItem item;
			// The for update clause rescales zOrder after the body has rescaled index, so each
			// item gets both.
			for (Iterator localIterator = items.iterator(); localIterator.hasNext(); 
			item.zOrder = item.zOrder < 0 ? item.zOrder : Math.round((float)item.zOrder * ratio)) {
				item = (ViewerItem)localIterator.next();
				item.index = item.index < 0 ? item.index : Math.round((float)item.index * ratio);
			}
		}
	}


	@Override
	public void dump(int depth) {
		// Three spaces of indent per depth level, so depth 2 gives six.
		String indent = "";
		for (int i=0; i<depth; i++) {
			indent = indent + "   ";
		}

		// Logged at error level: the tag name first, then each item path prefixed by "=>".
		Log.e("Action", indent + tagName);

		if (items != null) {
			Iterator item;
			for (item = items.iterator(); item.hasNext();) {
				ViewerItem vItem = (ViewerItem)item.next();
				Log.e("TREE", indent + "=>" + vItem.path);
			}

		}
	}


	public void setAnimation(AnimationTag anim) {
		animation = anim;
	}


	public void parse(XmlPullParser xpp) {
		tagName = xpp.getName();

		int attrCount = xpp.getAttributeCount();
		for (int i=0; i<attrCount; i++) {
			String key = xpp.getAttributeName(i);
			// Values are trimmed before parseAttribute sees them.
			String value = xpp.getAttributeValue(i).trim();

			parseAttribute(key, value);
		}
	}


	/**
	 * Adds every attribute named delay or duration, ignoring case, and values that do not parse
	 * count as 0; delay 0.5 with duration 1.5 gives 2.0.
	 */
	public float computeDuration(AnimationTag tag) {
		float total = 0.0f;

		for (Iterator localIterator = tag.attributes.keySet().iterator(); localIterator.hasNext();) {
			String key = (String)localIterator.next();
			if (key.equalsIgnoreCase("delay") || key.equalsIgnoreCase("duration")) {
				total = total + Utils.parseFloatOr(tag.attributes.get(key), 0.0F);
			}
		}

		// As a side effect, the measured animation becomes the one getExitAnimation returns.
		exitAnimation = tag;
		return total;
	}


	public AnimationTag getExitAnimation() {
		return exitAnimation;
	}


	public void parseItem(XmlPullParser xpp) {
		// The list is created for the first item and kept for later calls.
		if (items == null) {
			items = new ArrayList();
		}

		int attrCount = xpp.getAttributeCount();
		ViewerItem item = new ViewerItem();

		for (int i=0; i<attrCount; i++) {
			String key = xpp.getAttributeName(i);
			String value = xpp.getAttributeValue(i);

			// width fills index and height fills zOrder; a number is multiplied by the node's
			// scale at parse time and rounded, so 100 at scale 0.75 gives 75.
			if (key.equalsIgnoreCase("width")) {
				if (value.equalsIgnoreCase("FILL")) {
					item.index = -1;
				} else {
					if (value.equalsIgnoreCase("WARP")) {
						item.index = -2;
					} else {
						item.index = Math.round(AttributeHelper.getFloatOrZero(key, value) * scale);
					}
				}
			} else if (key.equalsIgnoreCase("height")) {
				if (value.equalsIgnoreCase("FILL")) {
					item.zOrder = -1;
				} else {
					if (value.equalsIgnoreCase("WARP")) {
						item.zOrder = -2;
					} else {
						item.zOrder = Math.round(AttributeHelper.getFloatOrZero(key, value) * scale);
					}
				}
			} else if (key.equalsIgnoreCase("path") || key.equalsIgnoreCase("path_off")) {
				item.path = AttributeHelper.resolveResource(key, value);
			} else {
				if (key.equalsIgnoreCase("path_on")) {
					item.label = AttributeHelper.resolveResource(key, value);
				} else {
					if (key.equalsIgnoreCase("function")) {
						item.setKind(value);
					} else {
						if (key.equalsIgnoreCase("align")) {
							item.align = parseAlign(value);
						} else {
							if (key.equalsIgnoreCase("use_short_title")) {
								item.enabled = AttributeHelper.getBoolean(key, value, false);
							} else {
								if (key.equalsIgnoreCase("fontsize")) {
									// fontsize is stored in offset without scaling and defaults to
									// 0.
									item.offset = AttributeHelper.getInt(key, value, 0);
								}
							}
						}
					}
				}
			}
		}

		// Unknown attributes are skipped, but the item is still added.
		items.add(item);
	}
}
