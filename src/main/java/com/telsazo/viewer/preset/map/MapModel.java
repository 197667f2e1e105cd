/*
 * Holds the settings of a map preset read from markup attributes: the map type, centre
 * coordinates, annotation title and subtitle, and zoom level. parseAttribute matches each
 * attribute name without regard to case. Names it does not know go to the parent Action, whose
 * answer is returned.
 */
package com.telsazo.viewer.preset.map;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.utils.d.book.AttributeHelper;

import org.xmlpull.v1.XmlPullParser;

public class MapModel extends Action {
    public String mapType = "MAP_STANDARD";
    public double latitude = 0d;
    public double longitude = 0d;
    public boolean useAnnotation = false;
    public String title = "";
    public String subTitle = "";
    public int zoomLevel = 15;

    public MapModel(XmlPullParser xpp, PresetNode node, boolean isZooming, boolean isPortrait) {
        super(node,isZooming,isPortrait);
    }

    @Override
    public boolean parseAttribute(String name, String value) {
        // Stays true for every name matched here; only unmatched names take the parent's answer.
        boolean accept = true;
        if (name.equalsIgnoreCase("mapType")) {
            mapType = value;
        } else if (name.equalsIgnoreCase("latitude")) {
            latitude = AttributeHelper.getDouble(name, value);
        } else if (name.equalsIgnoreCase("longitude")) {
            longitude = AttributeHelper.getDouble(name, value);
        } else if (name.equalsIgnoreCase("useAnnotation")) {
            useAnnotation = AttributeHelper.parseBoolean(name, value);
        } else if (name.equalsIgnoreCase("title")) {
            title = value;
        } else if (name.equalsIgnoreCase("subTitle")) {
            subTitle = value;
        } else if (name.equalsIgnoreCase("zoomLevel")) {
            // The third argument, 15, matches the field's default zoom.
            zoomLevel = AttributeHelper.getInt(name, value, 15);
        } else {
            accept = super.parseAttribute(name, value);
        }
        return accept;
    }
}
