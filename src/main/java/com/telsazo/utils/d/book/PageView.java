/*
 * Holds one page of a book as a scalable Android layout: its labels, background, parsed page
 * metadata and the preset trees built for it. Calls that arrive through PopupActions and
 * PresetCallback are passed on to childViews. collectChildren fills that list from the direct
 * children implementing PopupActions plus any registered elements. Until collectChildren runs
 * these calls reach no one, and clearAll empties the list again so that a later collectChildren
 * can rebuild it. The presets list is kept apart from the views and is used for scaling, counting
 * and logTree.
 */
package com.telsazo.utils.d.book;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.builder.XmlParserUtils;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.download.MSPSBackGroundDownloadManager;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetCallback;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.ui.PopupActions;

import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class PageView extends ScalableLayout implements PopupActions, PresetCallback{
    public String background = null;
    public boolean backgroundIsColor = false;

    public boolean enabled = true;
    /**
     * Book-package PresetNode trees added by addPreset; these are data nodes, not views, and
     * collectChildren does not put them into childViews.
     */
    private ArrayList presets= new ArrayList();

    public boolean loaded = false;
    public String title;
    public String path;
    public boolean interactive;
    public boolean touchEnabled = true;
    
    public PageInfo pageInfo;
    public int pageId = -1;
    public String shortTitle;    
    public String desc;

    /**
     * Targets of the forwarding PopupActions methods; filled by collectChildren and emptied by
     * clearAll.
     */
    protected ArrayList childViews= new ArrayList();
    protected MSPSBackGroundDownloadManager downloadManager;
    /**
     * Viewer-package preset nodes; registerElement creates the list on first use, so it is null
     * until then.
     */
    protected ArrayList registeredElements;
    
    public float scale = 1.0f;
    protected float actionX = 0;
    protected float actionY = 0;
    protected int actionWidth = 0;
    protected int actionHeight = 0;

    public void onBoundsChanged(boolean changed, int left, int top, int right, int bottom) {}
    
    public PageView(Context context) {
        super(context);
    }
    
    /**
     * Lays the view out at once and writes the same box into its layout params as margins and
     * size, so the next layout pass keeps it in place; for example left 10 and right 110 give
     * width 100. The view's params must already be FrameLayout.LayoutParams or the cast throws.
     */
    public static void layoutAt(PageView view, int left, int top, int right, int bottom) {
        view.layout(left, top, right, bottom);
        
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.topMargin = top;
        params.leftMargin = left;
        params.width = right - left;
        params.height = bottom - top;
    }


    @Override
    public void onShow() {
        // Only children that also implement PresetCallback get onShow; plain PopupActions children
        // are passed over.
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            PopupActions child = (PopupActions)i.next();
            if (child!=null && child instanceof PresetCallback) {
                ((PresetCallback)child).onShow();
            }
        }
    }
    
    /**
     * reloadPages must run first because it walks childViews, which the following lines empty;
     * afterwards loaded is false and no child gets forwarded calls until collectChildren runs
     * again.
     */
    public void clearAll() {
        reloadPages();
        if (registeredElements!=null) registeredElements.clear();
        if (childViews!=null) childViews.clear();
        loaded = false;
        removeAllViews();
    }
    
    /**
     * labelMode 1 sets only path, 2 only title (to an empty string), 3 both; when BookBase.minZoom
     * is below 4.041 both are set whatever the mode. Example: format "p%d" with pageInfo.index 4
     * gives path "p5". pageInfo must be set before this call.
     */
    public void setLabels(int page_id, String path_format, int labelMode) {
        pageId = page_id;
        if (labelMode==3 || labelMode==1 || BookBase.minZoom<4.041f) {
            path = String.format(path_format, this.pageInfo.index+1);
        }
        if (labelMode==3 || labelMode==2 || BookBase.minZoom<4.041f) {
            title="";
        }
    }
    
    /**
     * Follows the same mode rules as setLabels without the minZoom override, but the element's own
     * path and title attributes win and the formats serve only as fallbacks; desc and short_title
     * are read in every mode.
     */
    public void parseLabels(int page_id, String path_format, String title_format, int labelMode, XmlPullParser parser) {
        pageId = page_id;
        if (labelMode==3 || labelMode==1) {
            path = XmlParserUtils.getAttr(parser,"path");
            if (path==null) {
                path = String.format(path_format, this.pageInfo.index+1);
            }
        }
        if (labelMode==3 || labelMode==2) {
            title = XmlParserUtils.getAttr(parser,"title");
            if (title == null) {
                title = (title_format != null) ? title_format : "";
            }
        }
        desc = XmlParserUtils.getAttr(parser,"desc");
        shortTitle = XmlParserUtils.getAttr(parser,"short_title");
    }
    
    /**
     * Copies the four labels straight from the element, with no mode check and no fallback.
     */
    public void parseInfo(int page_id, XmlPullParser parser) {
        pageId = page_id;
        path = XmlParserUtils.getAttr(parser,"path");
        title = XmlParserUtils.getAttr(parser,"title");
        desc = XmlParserUtils.getAttr(parser,"desc");
        shortTitle = XmlParserUtils.getAttr(parser,"short_title");
    }
    
    
    public void addPreset(PresetNode o) {
        presets.add(o);
    }

    public void onProgress(long pos, long all) {
        
    }

    /**
     * Each PresetNode passes the scale on down through its children; TreeNode's own applyScale is
     * empty.
     */
    public void applyScaleToPresets(float scale) {
        for (Iterator i = presets.iterator(); i.hasNext();) {
            PresetNode o = (PresetNode)i.next();
            o.applyScale(scale);
        }
    }
    
    public void registerElement(com.telsazo.viewer.preset.PresetNode p) {
        if (registeredElements == null) {
            registeredElements = new ArrayList();
        }
        registeredElements.add(p);
    }

    public void unregisterElement(com.telsazo.viewer.preset.PresetNode p) {
        if (registeredElements != null) {      
            registeredElements.remove(p);
        }
    }
    
    public PresetNode getPreset(int index) {
        return (PresetNode)presets.get(index);
    }

    @Override
    public void setPageData(com.telsazo.viewer.preset.PresetNode p) {
        p.setPageData((com.telsazo.viewer.preset.PresetNode)null);
        registeredElements.remove(p);
        childViews.remove(p);
    }
    
    @Override
    public void hide() {
        // Like the other forwarding methods below, this passes the call to each non-null entry of
        // childViews in list order, and it does nothing while collectChildren has not yet filled
        // the list.
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            PopupActions child = (PopupActions)i.next();
            if (child!=null) {
                child.hide();
            }
        }
    }


    @Override
    public void raise() {
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            PopupActions child = (PopupActions)i.next();
            if (child!=null) {
                child.raise();
            }
        }
    }


    @Override
    public void reset() {
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            PopupActions child = (PopupActions)i.next();
            if (child!=null) {
                child.reset();
            }
        }
    }


    @Override
    public void reloadPages() {
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            PopupActions child = (PopupActions)i.next();
            if (child!=null) {
                child.reloadPages();
            }
        }
    }


    @Override
    public void clearSelection() {
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            PopupActions child = (PopupActions)i.next();
            if (child!=null) {
                child.clearSelection();
            }
        }
    }


    @Override
    public void isScrapped() {
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            PopupActions child = (PopupActions)i.next();
            if (child!=null) {
                child.isScrapped();
            }
        }
    }


    @Override
    public void setAnimationScale(float scale) {
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            PopupActions child = (PopupActions)i.next();
            if (child!=null) {
                child.setAnimationScale(scale);
            }
        }
    }


    @Override
    public int getActionHeight() {
        return actionHeight;
    }


    @Override
    public int getActionWidth() {
        return actionWidth;
    }


    public float getActionX() {
        return actionX;
    }


    public float getActionY() {
        return actionY;
    }


    public ArrayList getChildController() {
        return null;
    }


    /**
     * Counts the preset trees added by addPreset, not the child views.
     */
    public int getCount() {
        return presets.size();
    }


    public int getViewCount() {
        return 0;
    }


    public ArrayList getViews() {
        return null;
    }


    /**
     * When both attributes appear, path wins in either order: a later path overwrites a color, and
     * a color is skipped once background holds a path. A color is also ignored if background was
     * already set before this call, and an empty path is ignored.
     */
    public void setBackgroundAttr(XmlPullParser parser) {
        String key;
        String val;
        int loops = parser.getAttributeCount();
        for(int i=0;i<loops;i++){
            key = parser.getAttributeName(i);
            val = XmlParserUtils.getAttr(parser, parser.getAttributeName(i));
            if(key.equalsIgnoreCase("color")
                    && TextUtils.isEmpty(this.background)) {
                this.backgroundIsColor = true;
                this.background = AttributeHelper.normalizeColor(key, val);
            } else if(key.equalsIgnoreCase("path") && !TextUtils.isEmpty(val)) {
                this.backgroundIsColor = false;
                this.background = XmlParserUtils.getAttr(parser, "path");
            } 
        }
    }


    public void setDownloadService(MSPSBackGroundDownloadManager downloadService) {
        this.downloadManager = downloadService;
    }


    /**
     * Only the registeredElements entries are toggled; other views gathered into childViews keep
     * their state.
     */
    public void setEditMode(boolean enabled) {
        if (registeredElements!=null) {
            for(Iterator i = registeredElements.iterator(); i.hasNext();) {
                com.telsazo.viewer.preset.PresetNode n = (com.telsazo.viewer.preset.PresetNode)i.next();
                n.setEnabled(enabled);
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
    }


    public void setPageMain(ActionPageView actionPageView) {
        
    }


    /**
     * Children are told only when the value really changes, by exact float comparison, so passing
     * the same scale again does nothing.
     */
    @Override
    public void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            for (Iterator i = childViews.iterator(); i.hasNext();) {
                PopupActions child = (PopupActions)i.next();
                if (child!=null) {
                    child.setScale(scale);
                }
            }
        }
    }


    /**
     * Gives the ScalableLayout design size and the action size returned by getActionWidth and
     * getActionHeight the same values.
     */
    public void setSize(Size size) {
        designWidth = actionWidth = size.width;
        designHeight = actionHeight= size.height;
    }


    public void setSwitchTimer(boolean enabled) {
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            Object o = i.next();
            // Only viewer PresetNode children are told. Other PopupActions are skipped.
            if (o instanceof com.telsazo.viewer.preset.PresetNode)
                ((com.telsazo.viewer.preset.PresetNode)o).setTransitionEnabled(enabled);
        }
    }

    @Override
    public void setThemePopupShow(boolean enabled) {
        for (Iterator i = childViews.iterator(); i.hasNext();) {
            PopupActions child = (PopupActions)i.next();
            if (child!=null) {
                child.setThemePopupShow(enabled);
            }
        }
    }


    public void setToolbar(ThemeHost toolbar) {
        
    }


    /**
     * Logs only while ConfigFileChecker.enabled is set. Pages with a linkType use the swipe format
     * when swipeCount is above 0 and the >>>> format otherwise; all other pages log as a plain
     * Page. Each preset tree is then dumped from depth 0. pageInfo must be set.
     */
    public void logTree() {
        if (ConfigFileChecker.enabled) {
            if (pageInfo.linkType != null) {
                if (pageInfo.swipeCount > 0) {
                    Log.e("TREE","*"+pageInfo.uuid+"."+pageInfo.index+" :"+pageInfo.swipeCount+" Swipe  link["+pageInfo.leftLink+":"+pageInfo.rightLink+":"+pageInfo.upLink+":"+pageInfo.downLink+":]"+pageInfo.sortOrder+":"+pageInfo.groupIndex + "--------------");
                } else {
                    Log.e("TREE","*>>>>"+pageInfo.uuid+"."+pageInfo.index+" link["+pageInfo.leftLink+":"+pageInfo.rightLink+":"+pageInfo.upLink+":"+pageInfo.downLink+":]"+pageInfo.sortOrder+":"+pageInfo.groupIndex + "----------------------");
                }
            } else {
                Log.e("TREE","*"+pageInfo.uuid+"."+pageInfo.index+" Page ------ link["+pageInfo.leftLink+":"+pageInfo.rightLink+":"+pageInfo.upLink+":"+pageInfo.downLink+":]"+pageInfo.sortOrder+":"+pageInfo.groupIndex);
            }
            PresetNode n;
            for (Iterator i = presets.iterator();i.hasNext();) {
                n = (PresetNode)i.next();
                n.dump(0);
            }
        }
    }
    
    public void onPrepare() {
        
    }

    /**
     * Runs only while childViews is empty, so a second call does nothing until clearAll empties
     * it. Direct children implementing PopupActions come first, then registered elements in
     * registration order. Each registered element must implement PopupActions for the cast.
     */
    public void collectChildren() {
        if (childViews!=null && childViews.size() == 0) {
            for (int i=0;i<getChildCount();i++) {
                if (getChildAt(i) instanceof PopupActions) {
                    childViews.add((PopupActions) getChildAt(i));
                }
            }
            if (registeredElements!=null) {
                for (Iterator it = registeredElements.iterator();it.hasNext();) {
                    PopupActions n = (PopupActions)it.next();
                    childViews.add(n);
                }
            }
        }
    }

}
