/*
 * Holds the model for an editable text preset. parseAttribute matches attribute names without
 * regard to case, copies the values into fields and hands any other name to the Action superclass.
 * Alignment text such as "TOP|CENTER_HORIZONTAL" is split on bars, and each token is mapped to an
 * Android Gravity constant.
 */
package com.telsazo.viewer.preset.textedit;

import android.graphics.Color;
import android.view.Gravity;

import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.PresetNode;

import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;

public class TextEditProperties extends Action {

    public String format;
    public String key;
    public String text;
    /**
     * These defaults hold when an attribute is absent: no scrolling, size 20, no gravity, black
     * text, enabled and single line.
     */
    public boolean scroll = false;
    public int fontSize = 20;
    public int gravity = Gravity.NO_GRAVITY;
    public int textColor = Color.BLACK;
    public boolean enabled3 = true;
    public boolean multiLine = false;

    public TextEditProperties(){ super(); }
    public TextEditProperties(XmlPullParser xpp, PresetNode root, boolean isZooming, boolean isPortrait) {
        super(root, isZooming, isPortrait);
    }

    private void setGravityFlags(String data) {
        // A single word replaces gravity outright. A bar-separated list ORs each token into the
        // current value, so starting from the default NO_GRAVITY, "LEFT|TOP" gives LEFT | TOP.
        if (data.indexOf("|") < 0) {
            gravity = parseAlign(data);
        } else {
            StringTokenizer t = new StringTokenizer(data, "|");
            while (t.hasMoreElements()) {
                gravity |= parseAlign(t.nextToken());
            }
        }
    }

    @Override
    protected int parseAlign(String str) {
        // Any unrecognised word falls back to LEFT.
        int ret = Gravity.LEFT;
        if (str.equalsIgnoreCase("LEFT"))
            ret = Gravity.LEFT;
        else if (str.equalsIgnoreCase("RIGHT"))
            ret = Gravity.RIGHT;
        else if (str.equalsIgnoreCase("TOP"))
            ret = Gravity.TOP;
        else if (str.equalsIgnoreCase("BOTTOM"))
            ret = Gravity.BOTTOM;
        else if (str.equalsIgnoreCase("CENTER"))
            ret = Gravity.CENTER;
        else if (str.equalsIgnoreCase("CENTER_VERTICAL"))
            ret = Gravity.CENTER_VERTICAL;
        else if (str.equalsIgnoreCase("CENTER_HORIZONTAL"))
            ret = Gravity.CENTER_HORIZONTAL;
        return ret;
    }

    @Override
    public boolean parseAttribute(String attr, String data){
        if (attr.equalsIgnoreCase("strKey"))
            key = AttributeHelper.getStringOrEmpty(attr, data);
        else if (attr.equalsIgnoreCase("scroll"))
            scroll = AttributeHelper.parseBoolean(attr, data);
        else if(attr.equalsIgnoreCase("fontSize"))
            fontSize = AttributeHelper.getInt(attr, data, fontSize);
        else if (attr.equalsIgnoreCase("align"))
            setGravityFlags(data);
        else if (attr.equalsIgnoreCase("backColor")) {
            // Both the parsed colour and the raw attribute text are kept.
            color = AttributeHelper.parseColor(attr, data);
            colorText = data;
        }
        else if (attr.equalsIgnoreCase("textColor"))
            textColor = AttributeHelper.parseColor(attr, data);
        else if (attr.equalsIgnoreCase("text"))
            text = AttributeHelper.getStringOrEmpty(attr, data);
        else if (attr.equalsIgnoreCase("multiLine"))
            multiLine = AttributeHelper.parseBoolean(attr, data);
        else if (attr.equalsIgnoreCase("format"))
            format = AttributeHelper.getStringOrEmpty(attr, data);
        else
            return super.parseAttribute(attr, data);
        // True marks the attribute as handled here; other names return whatever the superclass
        // reports.
        return true;
    }

}
