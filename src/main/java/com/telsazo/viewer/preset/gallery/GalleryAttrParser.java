/*
 * Extends the base action's attribute parsing with gallery settings: swipe speed, drag direction,
 * reverse stepping and wraparound, plus the image list that GalleryPreset fills in later.
 */
package com.telsazo.viewer.preset.gallery;

import com.common.util.Utils;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.PresetNode;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

/**
 * Action data for galleries, filled from the preset's attributes.
 */
public class GalleryAttrParser extends Action {

    public int speed = 0;
    public String direction = null;
    public boolean reverse = false;
    public boolean wrap = false;
    /**
     * Holds ViewerItem objects and is set by GalleryPreset.handleActionEvent, not by parsing.
     */
    public ArrayList images = null;
    
    
    public GalleryAttrParser(XmlPullParser parser, PresetNode model, boolean isZooming, boolean isPortrait) {
        super(model, isZooming, isPortrait);
    }

    @Override
    public boolean parseAttribute(String name, String value) { 
        if (name.equalsIgnoreCase("speed")) {
            // The parsed float is truncated toward zero, so "2.9" becomes 2.
            speed = (int)Utils.parseFloatOr(value, 0.0f);
        } else if (name.equalsIgnoreCase("dir")) {
            direction = value;
        } else if (name.equalsIgnoreCase("reverse")) {
            reverse = AttributeHelper.parseBoolean(name, value);
        } else if (name.equalsIgnoreCase("wrap")) {
            wrap = AttributeHelper.parseBoolean(name, value);
        } else {
            // Unrecognized names go to the base parser, and its result is returned; recognized
            // names report true.
            return super.parseAttribute(name, value);
        }
        return true;
    }
}
