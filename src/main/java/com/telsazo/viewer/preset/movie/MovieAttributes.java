/*
 * Holds the playback options of a movie element, filled one attribute at a time through
 * parseAttribute; names it does not know go to the Action base class. Matching is
 * case-insensitive. controlType can set several flags at once, while every other known name sets a
 * single boolean.
 */
package com.telsazo.viewer.preset.movie;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.PresetNode;

import org.xmlpull.v1.XmlPullParser;

public class MovieAttributes extends Action {
    public boolean autoPlay = false;

    public boolean fullScreen = false;
    public boolean showController = true;
    public boolean preload = false;
    public boolean orientation = false;
    public boolean customControls = false;

    public boolean repeat = false;

    /**
     * The parser argument is not read here; values arrive later through parseAttribute.
     */
    public MovieAttributes(XmlPullParser parser, PresetNode builder, boolean isZooming, boolean isPortrait) {
        super(builder, isZooming, isPortrait);
    }

    @Override
    public boolean parseAttribute(String field, String value) {
        if (field.equalsIgnoreCase("autoplay"))
            this.autoPlay = AttributeHelper.parseBoolean(field, value);
        else if (field.equalsIgnoreCase("repeat"))
            this.repeat = AttributeHelper.parseBoolean(field, value);
        else if (field.equalsIgnoreCase("controlType") ) {
            // Example: MOVIE_CONTROL_CUSTOM sets showController false and customControls true,
            // MOVIE_CONTROL_NONE only sets showController false, and other values change nothing.
            if (value.equalsIgnoreCase("MOVIE_CONTROL_FULLSCREEN") ) {
                this.fullScreen = true;
            } else if (value.equalsIgnoreCase("MOVIE_CONTROL_CUSTOM") ) {
                this.showController = false;
            } else if (value.equalsIgnoreCase("MOVIE_CONTROL_NONE") ) {
                this.showController = false;
            }

            if (value.equalsIgnoreCase("MOVIE_CONTROL_CUSTOM")) {
                this.customControls = true;
            }
        } else if (field.equalsIgnoreCase("controller") ) {
            // Later attributes win: controller=true after controlType=MOVIE_CONTROL_NONE turns the
            // controller back on.
            this.showController = AttributeHelper.parseBoolean(field, value);
        } else if (field.equalsIgnoreCase("fullscreen") ) {
            this.fullScreen = AttributeHelper.parseBoolean(field, value);
        } else if (field.equalsIgnoreCase("preload") ) {
            this.preload = AttributeHelper.parseBoolean(field, value);
        } else if (field.equalsIgnoreCase("orientation") ) {
            this.orientation = AttributeHelper.parseBoolean(field, value);
        }
        else
            return super.parseAttribute(field, value);
        // True means the attribute was consumed here.
        return true;
    }
}
