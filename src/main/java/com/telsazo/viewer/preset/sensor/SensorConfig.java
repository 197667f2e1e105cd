/*
 * Model for a sensor node that reads an updateInterval attribute, default 0.1, and leaves all
 * other attributes to Action's parser.
 */
package com.telsazo.viewer.preset.sensor;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.utils.d.book.AttributeHelper;

import org.xmlpull.v1.XmlPullParser;

public class SensorConfig extends Action {
    public float updateInterval = 0.1f;
    
    public SensorConfig(XmlPullParser xpp, PresetNode parentGroup, boolean isZooming, boolean isPortrait) {
        super(parentGroup, isZooming, isPortrait);
    }

    public boolean parseAttribute(String attrName, String attrValue) {
        if (attrName.equalsIgnoreCase("updateInterval")) {
            // Matched case-insensitively; 0.0 is the default handed to getFloat.
            updateInterval = AttributeHelper.getFloat(attrName, attrValue, 0.0f);
            return true;
        } else {
            return super.parseAttribute(attrName, attrValue);
        }
    }
}
