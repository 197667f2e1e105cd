/*
 * Base node of the parsed preset tree, holding the node kind, its position among its parent's
 * children and a parent link; applyScale and dump do nothing here.
 */
package com.telsazo.utils.d.book;

public class TreeNode {
    
    public static final int TYPE_PRESET = 1;
    public static final int TYPE_THEME = 2;
    public static final int TYPE_PRESET_UI_ELEMENT= 3;
    public static final int TYPE_CHILD = 99;
    
    public static final int NODETYPE_UNKNOWN = -1;
    public static final int NODETYPE_PAGE = 2;
    public static final int NODETYPE_ACTION = 1;
    
    public int nodeType = NODETYPE_UNKNOWN;
    public int index = 0;
    public PresetNode parent = null;
    
    
    public void applyScale(float scale) {
        
    }
    
    public void dump(int level) {
        
    }
}
