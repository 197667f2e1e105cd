/*
 * Holds a button's attributes from preset XML, adding a selectable flag, link, browser choice,
 * page target and default flag on top of Action. parseAttribute matches names case-insensitively,
 * stores the values it recognises and returns true, and passes any other name to Action.
 */
package com.telsazo.viewer.preset.button;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.PresetNode;

import org.xmlpull.v1.XmlPullParser;

public class ButtonModel extends Action
{
    /**
     * When true, ButtonView toggles its checked state on each release.
     */
    public boolean selected = false;
    public String externBrowser = null;
    public String url = null;
    /**
     * Starts empty rather than null because PresetButton.onPrepare calls isEmpty on it.
     */
    public String page = "";
    public boolean isDefault = false;

    public ButtonModel(XmlPullParser parser, PresetNode parent, boolean isZooming, boolean isPortrait)
    {
        super(parent, isZooming, isPortrait);
    }

    @Override
    public boolean parseAttribute(String name, String value)
    {
        if (name.equalsIgnoreCase("selected"))
        {
            this.selected = AttributeHelper.parseBoolean(name, value);
        }
        else if (name.equalsIgnoreCase("externBrowser"))
        {
            this.externBrowser = AttributeHelper.getStringOrEmpty(name, value);
        }
        else if (name.equalsIgnoreCase("url") || name.equalsIgnoreCase("uri"))
        {
            this.url = AttributeHelper.getStringOrEmpty(name, value);
        }
        else if (name.equalsIgnoreCase("page"))
        {
            this.page = AttributeHelper.getStringOrEmpty(name, value);
        }
        else
        {
            // default is checked last; a name matching none of these returns whatever
            // Action.parseAttribute returns instead of true.
            if (!name.equalsIgnoreCase("default"))
            {
                return super.parseAttribute(name, value);
            }

            this.isDefault = AttributeHelper.parseBoolean(name, value);
        }

        return true;
    }
}
