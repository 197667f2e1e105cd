/*
 * Builds a tree node from an XML "action", "hotspot" or other element, turning the type and
 * sub_type strings into a numeric type and subType through two name tables. Preset subtypes are
 * positions in presetNames, and the newer names among them are folded onto older ones. Theme
 * subtypes are 100 plus a position in themeNames. addChild appends and numbers children, moveNext
 * and current walk them with a cursor, and resetAll rewinds every cursor in the subtree.
 * applyScale and dump recurse through the children, and hasMatchingChild searches a child list for
 * page nodes below certain subtypes.
 */
package com.telsazo.utils.d.book;

import android.util.Log;

import com.telsazo.utils.builder.XmlParserUtils;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class PresetNode extends TreeNode{
    /**
     * A name's position in this table is its numeric preset subType, so "PRESET_MOVIE" at position
     * 5 gives 5; names after AFTER_MSPS_VERSION are then remapped by mapLegacySubType.
     */
    private static String[] presetNames = {
        "PRESET_IMAGE1" //0
        ,"PRESET_TEXT"
        ,"PRESET_BUTTON_LINK"
        ,"PRESET_SLIDE"
        ,"PRESET_CAROUSEL"
        ,"PRESET_MOVIE"
        ,"PRESET_HOTSPOT"
        ,"PRESET_HOTSPOT2"
        ,"PRESET_HOTSPOT_SLIDE"
        ,"PRESET_POPUP"
        ,"PRESET_POPUP1"
        ,"PRESET_POPUP2"
        ,"PRESET_POPUP3"
        ,"PRESET_POPUP4"
        ,"PRESET_POPUP5"
        ,"PRESET_DRAG_SLIDE"
        ,"PRESET_WEB"
        ,"PRESET_GIF"
        ,"PRESET_MAP"
        ,"PRESET_hotspot"
        ,"PRESET_CHOICE_SLIDE"
        ,"PRESET_SLIDE_GROUP"
        ,"PRESET_TRACKING"
        ,"PRESET_ACCELEROMETER"
        ,"PRESET_PHYSICS"
        ,"PRESET_BUTTON_MP3"
        ,"PRESET_BUTTON_MP3_GROUP"
        ,"PRESET_IMAGE_MASK"
        ,"PRESET_TIMER"
        ,"PRESET_TEXT_INPUT"
        ,"PRESET_VR"
        ,"AFTER_MSPS_VERSION"
        ,"PRESET_LINK"
        ,"PRESET_IMAGE"
        ,"PRESET_OBJECT_VR"
        ,"PRESET_HOTSPOT_GROUP"
        ,"PRESET_SOUND"
        ,"PRESET_SOUND_GROUP"
        ,"PRESET_IMAGE_ZOOM"
        ,"PRESET_GYROSCOPE"
        ,"UNKNOWN"
        ,"CHILD"
    };



    /**
     * A theme's subType is PRESET_THEME_START plus its position here, so "PRESET_TITLE" gives 105
     * and "PRESET_SEARCH" gives 107; dump maps back by subtracting 100.
     */
    private static String[] themeNames = {
        "PRESET_BACKGROUND"
        ,"PRESET_TOOLS"
        ,"PRESET_FUNCTION_BUTTON"
        ,"PRESET_THUMB_LIST"
        ,"PRESET_SHARE_VIA"
        ,"PRESET_TITLE"
        ,"PRESET_THUMB_GRID"
        ,"PRESET_SEARCH"
    };
    public static final int PRESET_IMAGE1	 = 0;
    public static final int PRESET_TEXT		= 1;
    public static final int PRESET_BUTTON_LINK		= 2;
    public static final int PRESET_MOVIE		= 5;
    public static final int PRESET_HOTSPOT		= 6;
    public static final int PRESET_HOTSPOT2	 = 7;
    public static final int PRESET_GIF		= 17;
    public static final int PRESET_TRACKING	= 22;
    public static final int PRESET_BUTTON_MP3	= 25 ;
    public static final int PRESET_BUTTON_MP3_GROUP	= 26 ;
    public static final int AFTER_MSPS_VERSION	= 31 ;
    public static final int UNKNOWN		= 40;

    public static final int PRESET_THEME_START = 100;
    public static final int PRESET_BACKGROUND   = 100;
    public static final int PRESET_TOOLS				= 101;
    public static final int PRESET_FUNCTION_BUTTON		= 102;
    public static final int PRESET_THUMB_LIST		= 103;
    public static final int PRESET_SHARE_VIA			= 104;
    public static final int PRESET_THEME_TITLE			= 105;


    public int type = TreeNode.TYPE_PRESET;
    public int subType = -1;
    // Maps sub types listed after AFTER_MSPS_VERSION onto their older equivalents.
    private static final int mapLegacySubType(int type,String tag) {
        if (type == 32) {
            type = PRESET_BUTTON_LINK;
        } else if (type == 33) {
            type = PRESET_IMAGE1;
        } else if (type == 34) {
            type = PRESET_TRACKING;
        } else if (type == 35) {
            type = PRESET_HOTSPOT2;
        } else if (type == 36) {
            type = PRESET_BUTTON_MP3;
        } else if (type == 37) {
            type = PRESET_BUTTON_MP3_GROUP;
        } else {
            Log.e("Group", "Error_subtype = "+type+" sub_type_tag = "+tag);
        }
        return type;
    }

    private ArrayList children = new ArrayList();
    /**
     * Nodes built here keep nodeType NODETYPE_UNKNOWN, so hasMatchingChild treats them as
     * non-action entries and never looks into their children.
     */
    public PresetNode(int type, int subtype) {
        super();
        this.type = type;
        this.subType = subtype;
    }

    public int width = 0;
    public int height = 0;
    public int density = 0;
    /**
     * Every node built here is NODETYPE_ACTION, hotspot and child elements included; only type and
     * subType tell them apart.
     */
    public PresetNode(XmlPullParser parser,PresetNode parent) {
        super();
        nodeType = NODETYPE_ACTION;
        this.parent = parent;
        if (parser.getName().equalsIgnoreCase("action")) {
            String str_type = XmlParserUtils.getAttr(parser, "type");
            String str_sub_type = XmlParserUtils.getAttr(parser, "sub_type");
            if (str_type.equalsIgnoreCase("ACTION_PRESET")) {
                this.type = TreeNode.TYPE_PRESET;
                // Names match case-insensitively and the search stops at the first hit.
                for (int j=0; j < presetNames.length ; j++) {
                    if (str_sub_type.equalsIgnoreCase(presetNames[j])) {
                        this.subType = j;
                        break;
                    }
                }
                if (this.subType > AFTER_MSPS_VERSION) {
                    this.subType = mapLegacySubType(this.subType,str_sub_type);
                }
                // An unmatched name leaves subType at -1, and that becomes UNKNOWN (40).
                if (this.subType<0) {
                    this.subType = UNKNOWN;
                }
            } else if (str_type.equalsIgnoreCase("ACTION_THEME")) {
                this.type = TreeNode.TYPE_THEME;
                // An unmatched theme name keeps subType -1, which dump prints as a plain number.
                int j = 0;
                for (j=0; j < themeNames.length ; j++) {
                    if (str_sub_type.equalsIgnoreCase(themeNames[j])) {
                        this.subType = PRESET_THEME_START + j;
                        break;
                    }
                }
                // Only the tools and background themes read a size, and tools also read show_type.
                if (subType == PRESET_TOOLS || subType == PRESET_BACKGROUND) {
                    width = XmlParserUtils.getIntAttr(parser, "width");
                    height = XmlParserUtils.getIntAttr(parser, "height");
                    density = XmlParserUtils.getIntAttr(parser, "density");
                    if (subType == PRESET_TOOLS) {
                        showType = ItemSelector.parseTapMode(XmlParserUtils.getAttr(parser, "show_type"));
                    }
                }
            } else if (str_type.equalsIgnoreCase("ACTION_UI")) {
                // UI elements keep subType -1.
                this.type = TreeNode.TYPE_PRESET_UI_ELEMENT;
            }
        } else if (parser.getName().equalsIgnoreCase("hotspot")) {
            this.type = TreeNode.TYPE_PRESET;
            this.subType = PRESET_HOTSPOT; 
        } else {
            this.type = TreeNode.TYPE_CHILD;
            this.subType = TreeNode.TYPE_CHILD;
        }
    }
    
    // -- PRESET_TOOLS attributes.
    public static final int POPUP_SHOW_NORMAL = 0; 
    
    public int showType = POPUP_SHOW_NORMAL;
    
    
    public void resetCursor() {
        cursor = -1;
    }
    

    @Override
    public void applyScale(float scale) {
        TreeNode node;
        for (Iterator i = children.iterator();i.hasNext();) {
            node = (TreeNode)i.next();
            node.applyScale(scale);
        }
    }


    @Override
    public void dump(int level) {
        // Indents three spaces per level, so level 2 gives six.
        String line = "";
        for (int i = 0; i < level; ++i) {
            line = line+"   ";
        }
        if (type == TreeNode.TYPE_CHILD) {
            Log.e("Preset", line+"Child ");
        } else if (subType>=PRESET_THEME_START) {
            Log.e("Preset", line+"Action "+themeNames[subType-PRESET_THEME_START]);
        } else if (subType < 0) {
            Log.e("Preset", line+"Action "+subType);
        } else {
            // Every non-child node from 0 to 99 lands here, so subType must be a valid presetNames
            // index.
            Log.e("Preset", line+"Action "+presetNames[subType]);
        }
        for (Iterator i = children.iterator();i.hasNext();) {
            TreeNode node = (TreeNode)i.next();
            if (node instanceof PresetNode) {
                PresetNode preset = (PresetNode)node;
                preset.dump(level + 1);
            } else {
                node.dump(level + 1);
            }
        }
    }


    /**
     * index records the position at insertion time; the third child added gets 2.
     */
    public void addChild(TreeNode o) {
        o.index = children.size();
        children.add(o);
    }
    
    /**
     * Considers non-action nodes, plus action nodes of the listed subtypes or of TYPE_CHILD. Such
     * a node matches if it is a page and traverse is false, or if it is an action whose own
     * children match with traverse false. Other action subtypes, such as PRESET_SLIDE, are skipped
     * together with their subtrees. With traverse true a page sitting directly in the list does
     * not count; only one found a level or more down does. A PRESET_TEXT action with a page among
     * its children matches in both modes.
     */
    public boolean hasMatchingChild(ArrayList childList, boolean traverse) {
        boolean bRes = false;
        for (Iterator i = childList.iterator(); i.hasNext();) {
            TreeNode n = (TreeNode)i.next();
            if (n.nodeType != TreeNode.NODETYPE_ACTION
                    || ((PresetNode)n).subType == PRESET_IMAGE1
                    || ((PresetNode)n).subType == PRESET_TEXT
                    || ((PresetNode)n).subType == PRESET_BUTTON_LINK
                    || ((PresetNode)n).subType == PRESET_GIF
                    || ((PresetNode)n).subType == PRESET_BUTTON_MP3
                    || ((PresetNode)n).subType == PRESET_MOVIE
                    || ((PresetNode)n).subType == PRESET_FUNCTION_BUTTON
                    || ((PresetNode)n).subType == PRESET_THUMB_LIST
                    || ((PresetNode)n).subType == PRESET_THEME_TITLE
                    || ((PresetNode)n).subType == PRESET_SHARE_VIA
                    || ((PresetNode)n).type == TreeNode.TYPE_CHILD) {
                if (!traverse && n.nodeType == TreeNode.NODETYPE_PAGE) {
                    if (n.nodeType == TreeNode.NODETYPE_PAGE) {
                        bRes = true;
                        break;
                    }
                } else if (n.nodeType == TreeNode.NODETYPE_ACTION && hasMatchingChild(((PresetNode)n).getChildren(),false)) {
                    bRes = true;
                    break;
                }
                
            }
        }
        return bRes;
    }
    
    /**
     * -1 means before the first child; moveNext advances only while another child exists.
     */
    private int cursor = -1;
    
    public boolean moveNext() {
        if (cursor + 1 < childCount()) {
            cursor++;
            return true;
        }
        return false;
    }
    
    /**
     * Calling this before moveNext fixes the cursor at 0 and returns the first child, so the next
     * moveNext goes to the second. With no children, get(0) throws IndexOutOfBoundsException.
     */
    public TreeNode current() {
        if (cursor < 0) {
            cursor = 0;
        }
        return (TreeNode)children.get(cursor);
    }
    
    public int childCount() {
        return children.size();
    }

    public ArrayList getChildren() {
        return children;
    }
    
    /**
     * Rewinds this node's cursor and, recursively, the cursor of every PresetNode descendant;
     * plain TreeNode children have no cursor.
     */
    public void resetAll() {
        resetCursor();
        PresetNode n;
        for (Iterator i = children.iterator(); i.hasNext();) {
            Object o = i.next();
            if (o instanceof PresetNode) {
                n = (PresetNode)o;
                n.resetAll();
            }
        }
    }

}
