/*
 * Holds a carousel's parsed options on top of the base Action attributes. parseAttribute matches
 * names case-insensitively and stores each recognised carousel key in a public field read by the
 * view and controller. Any other name goes to the base parser. applyScale keeps the optional
 * page-control style in step with the node scale.
 */
package com.telsazo.viewer.preset.action;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PresetNode;

public class CarouselModel extends Action
{
  /**
   * Stays true unless the slideBlock attribute equals "NO" in any case; while true, CarouselView
   * turns horizontal flings into page turns only when the carousel covers the crop area.
   */
  public boolean slideBlock = true;
  public boolean topLayer = false;
  public boolean paging = false;
  public boolean bounding = false;
  public boolean showIndicator = true;
  public boolean delaysContentTouches = false;
  public String direction;
  /**
   * Filled by CarouselController.handleActionEvent, either from the action's items or from pages
   * built from image paths.
   */
  public ArrayList pages = null;
  public PageControlStyle pageControl;
  public float autoSlideInterval;
  public String carouselType;
  public boolean reverse = false;
  public boolean introAnimation;
  /**
   * Pixels the auto-slide handler moves the view per message; 2 unless the autoSlideOffset
   * attribute sets it.
   */
  public int autoSlideOffset = 2;
  
  public CarouselModel(XmlPullParser parser, PresetNode parent, boolean isZooming, boolean isPortrait)
  {
    super(parent, isZooming, isPortrait);
  }
  
  @Override
  public void applyScale(float s)
  {
    super.applyScale(s);
    if (pageControl != null)
      this.pageControl.setScale(s);
  }
  
  @Override
  public boolean parseAttribute(String name, String value)
  {
    boolean handled = true;
    if (name.equalsIgnoreCase("slideBlock")) {
      if (value.equalsIgnoreCase("NO"))
        slideBlock = false;
    } else if (name.equalsIgnoreCase("dir")) {
    	direction = value;
    } else if ((name.equalsIgnoreCase("topLayer")) || (name.equalsIgnoreCase("touchAtTopLayer"))) {
    	topLayer = AttributeHelper.parseBoolean(name, value);
    } else if (name.equalsIgnoreCase("paging")) {
    	paging = AttributeHelper.parseBoolean(name, value);
    } else if (name.equalsIgnoreCase("bounding")) {
    	bounding = AttributeHelper.parseBoolean(name, value);
    } else if (name.equalsIgnoreCase("showIndicator")) {
      showIndicator = AttributeHelper.parseBoolean(name, value);
    } else if (name.equalsIgnoreCase("delaysContentTouches")) {
      delaysContentTouches = AttributeHelper.parseBoolean(name, value);
    } else if ((name.equalsIgnoreCase("showPageControl")) || (name.equalsIgnoreCase("pageControlSelectedColor")) || (name.equalsIgnoreCase("pageControlDeselectedColor")) || (name.equalsIgnoreCase("pageControlX")) || (name.equalsIgnoreCase("pageControlY")) || (name.equalsIgnoreCase("pageControlWidth")) || (name.equalsIgnoreCase("pageControlHeight"))) {
      // Page-control keys are kept only in mode 1 or when maxZoom is at least 4.04; otherwise they
      // are dropped but still reported as handled.
      if ((BookBase.mode == 1) || (BookBase.maxZoom >= 4.04F)) {
        if (pageControl == null) {
        	pageControl = new PageControlStyle();
        }
        // The style is created on first use and gets the current scale before each attribute, so
        // scaled values match the node.
        this.pageControl.scale = scale;
        this.pageControl.applyAttribute(name, value);
      }
    } else if (name.equalsIgnoreCase("reverse")) {
    	reverse = AttributeHelper.parseBoolean(name, value);
    } else if (name.equalsIgnoreCase("autoSlideInterval")) {
    	autoSlideInterval = AttributeHelper.getFloat(name, value, 0.0F);
    } else if (name.equalsIgnoreCase("autoSlideOffset")) {
      autoSlideOffset = AttributeHelper.getInt(name, value, 0);
    } else if (name.equalsIgnoreCase("carouselType")) {
        carouselType = value;
    } else if (name.equalsIgnoreCase("introAnimation")) {
    	introAnimation = AttributeHelper.parseBoolean(name, value);
    } else {
      handled = super.parseAttribute(name, value);
    }
    return handled;
  }
}
