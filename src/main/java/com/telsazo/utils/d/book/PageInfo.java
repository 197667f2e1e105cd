/*
 * Holds one page's metadata, read from the attributes of the pull parser's current XML element.
 * The parser constructor picks one of two attribute sets. With isVer4 true it reads id, uuid,
 * title, desc, the vertical swipe count and comma-separated keywords. Otherwise it reads idx,
 * numOfSwipe and the l, r, u and d neighbour links. Any link attribute also sets the class-wide
 * linkPresent flag, which is shared by every instance.
 */
package com.telsazo.utils.d.book;

import com.telsazo.utils.builder.XmlParserUtils;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class PageInfo {
    
    /**
     * Set by parseLinkAttributes whenever any page carries an l, r, u or d attribute; nothing in
     * this class clears it, so once one page sets it, it stays true for all later pages.
     */
    public static boolean linkPresent = false;

    public String pageId = null;
    
    public int layout = 1;
    public float zoom = 1.0F;
    public String title;
    public String desc;
    public ArrayList keywords;
    public boolean locked = false;
    public String uuid = null;
    /**
     * index, sortOrder and groupIndex start at -1 and neither parse method fills them;
     * PageView.setLabels numbers paths from index+1, so index 0 gives page number 1.
     */
    public int index = -1;
    public int sortOrder = -1;
    public int groupIndex = -1;
    
    public boolean linked = false;
    public String leftLink = null;
    public String rightLink = null;
    public String upLink = null;
    public String downLink = null;
    public int swipeCount = 0;
    /**
     * Becomes "link" only for up or down links; left and right links set linked but leave this
     * null, and logTree picks its log format from it.
     */
    public String linkType = null;

    
    
    public PageInfo(String tagName) {
        super();
        uuid = tagName;
    }
    
    public PageInfo(XmlPullParser parser, boolean isVer4) {
        super();
        if (isVer4)
            parseAttributes(parser);
        else
            parseLinkAttributes(parser);
    }
    
    /**
     * Splits on bare commas without trimming, following String.split: "a, b" gives "a" and " b",
     * "a,b," drops the trailing empty item and gives two, and "" gives one empty item.
     */
    private ArrayList splitKeywords(String keywords) {
        ArrayList arrList = new ArrayList();
        String[] strs = keywords.split(",");
        for (int i=0; i<strs.length; i++) {
            arrList.add(strs[i]);
        }
        return arrList;
    }
    
    
    /**
     * Attribute names match case-insensitively, and unknown attributes are ignored. If a name
     * repeats, the later value overwrites the earlier one.
     */
    private void parseAttributes(XmlPullParser parser) {
        int loops = parser.getAttributeCount();
        for(int i=0;i<loops;i++){
            if(parser.getAttributeName(i).equalsIgnoreCase("id"))
                pageId = XmlParserUtils.getAttr(parser, parser.getAttributeName(i));
            else if(parser.getAttributeName(i).equalsIgnoreCase("uuid"))
                uuid = XmlParserUtils.getAttr(parser, parser.getAttributeName(i));
            else if(parser.getAttributeName(i).equalsIgnoreCase("title"))
                title = XmlParserUtils.getAttr(parser, parser.getAttributeName(i));
            else if(parser.getAttributeName(i).equalsIgnoreCase("desc"))
                desc = XmlParserUtils.getAttr(parser, parser.getAttributeName(i));
            else if(parser.getAttributeName(i).equalsIgnoreCase("numOfVerticalSwipe"))
                swipeCount = XmlParserUtils.getIntAttr(parser, parser.getAttributeName(i),0);
            else if(parser.getAttributeName(i).equalsIgnoreCase("keywords"))
                keywords = splitKeywords(XmlParserUtils.getAttr(parser, parser.getAttributeName(i)));
        }
    }
    
    private void parseLinkAttributes(XmlPullParser parser) {
        int loops = parser.getAttributeCount();
        for(int i=0;i<loops;i++){
            if(parser.getAttributeName(i).equalsIgnoreCase("idx"))
                uuid = XmlParserUtils.getAttr(parser, "idx");
            else if(parser.getAttributeName(i).equalsIgnoreCase("numOfSwipe"))
                swipeCount = XmlParserUtils.getIntAttr(parser, "numOfSwipe",0);
            else if(parser.getAttributeName(i).equalsIgnoreCase("l")) {
                linked = true;
                PageInfo.linkPresent = true;
                leftLink = XmlParserUtils.getAttr(parser, "l");
            } else if(parser.getAttributeName(i).equalsIgnoreCase("r")) {
                linked = true;    
                PageInfo.linkPresent = true;
                rightLink = XmlParserUtils.getAttr(parser, "r");
            } else if(parser.getAttributeName(i).equalsIgnoreCase("u")) {
                linked = true;    
                PageInfo.linkPresent = true;
                linkType = "link";
                upLink = XmlParserUtils.getAttr(parser, "u");
            } else if(parser.getAttributeName(i).equalsIgnoreCase("d")) {
                linked = true;    
                PageInfo.linkPresent = true;
                linkType = "link";
                downLink = XmlParserUtils.getAttr(parser, "d");
            }
        }
    }
}
