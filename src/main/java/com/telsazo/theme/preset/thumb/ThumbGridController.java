/*
 * Drives an inline page-thumbnail grid and its button inside a preset theme layout.
 * handleActionEvent receives the parsed actions first, keeping the thumb_list action as layout and
 * the button action as item. handleEvent then builds the matching view from them, so that order
 * must hold. The button either launches ThemeThumbGridViewActivity through ThumbGridLaunchListener
 * when no thumb_list was given, or shows and hides the inline grid through
 * ThumbGridToggleListener. setCoverMode fills useTitle and snapPath from the layout's items, and
 * the launch listener passes both on.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.common.util.ViewFactory;
import com.telsazo.theme.preset.GridTagHandler;
import com.telsazo.theme.preset.PresetComponent;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.ViewerItem;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;

import java.util.ArrayList;
import java.util.Iterator;

public class ThumbGridController extends PresetNode {
    public Button button;
    public ThumbGridView gridView;
    private PresetItem item;
    public ListCallback popupView = null;
    /**
     * Set by setCoverMode when the layout has an item of kind -5, and sent to the thumbnail
     * activity as EXTRA_THUMB_USE_TITLE.
     */
    boolean useTitle = false;
    private boolean hasSnapPath = false;
    /**
     * Path of the last kind -4 item seen by setCoverMode; it stays empty when there is none and is
     * sent as EXTRA_THUMB_SNP_PATH.
     */
    String snapPath = "";
    private PresetComponent themePopup;

    public ThumbGridController(Context context, String localSource, PresetComponent themePopup) {
        this.context = context;
        this.source = localSource;
        this.themePopup = themePopup;
    }

    /**
     * Closes the theme popup, finds the first cell whose page index equals the viewer's selected
     * page, and scrolls there, falling back to cell 0. If selected page 7 sits in cell 6, the grid
     * scrolls to 6 while setCurrentPage still gets 7, the page number rather than the cell.
     */
    final void scrollToCurrentPage() {
        themePopup.getView().setThemePopupShow(false);
        int pos = this.theme.getPageViewer().getSelectedItemPageNum();
        int count = this.gridView.getAdapter().getCount();
        int currentPos = 0;
        // find the cell showing the selected page; fall back to the first cell
        while (currentPos < count) {
            // The grid's adapter must return ThumbItemView items because each one is cast; a cell
            // with no pageView is skipped.
            ThumbItemView v = (ThumbItemView) this.gridView.getAdapter().getItem(currentPos);
            if (v.pageView != null && v.pageView.pageInfo.index == pos) {
                break;
            }
            currentPos++;
        }
        if (currentPos >= count) {
            currentPos = 0;
        }
        Log.e("ThumbGridController", "DEV0427_currentPos = " + currentPos + " pos = " + pos);

        this.gridView.smoothScrollToPosition(currentPos);
        this.gridView.setCurrentPage(pos);
        this.gridView.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleEvent(ScalableLayout parent, Action obj) {
        // thumb_list builds the grid from the stored layout, which must be a GridTagHandler
        // because align, spacing and columns are read from it.
        if (obj.tagName.equalsIgnoreCase("thumb_list")) {
            this.gridView = new ThumbGridView(this.context, this.theme);
            this.gridView.portrait = this.layout.enabled;
            parent.addView(this.gridView);
            this.gridView.setTag(this.source);
            // The margins start from the layout position and the alignment check below can zero
            // either axis; for align 13 a position of (40, 20) becomes margins (0, 0).
            int mX = (int) this.layout.positionX;
            int mY = (int) this.layout.positionY;
            int align = ((GridTagHandler) this.layout).align;
            // alignments that pin the list to an edge drop the offset on that axis
            if (align == 9 || align == 11 || align == 14) {
                mX = 0;
            } else if (align == 10 || align == 12 || align == 15) {
                mY = 0;
            } else if (align == 13) {
                mY = 0;
                mX = 0;
            }
            this.gridView.setCellSize(this.layout.width, this.layout.height);
            PageLayoutHelper.setRelativeMargins(this.gridView, this.layout.width, this.layout.height, mX, mY, align);
            // A non-empty color text wins over an image path; with neither, the grid keeps its
            // default background.
            if (TextUtils.isEmpty(this.layout.colorText)) {
                if (!TextUtils.isEmpty(this.layout.path)) {
                    this.gridView.setBackgroundDrawable(PresetNode.loadDrawable(this.context, this.layout.path));
                }
            } else {
                this.gridView.setBackgroundColor(this.layout.color);
            }
            this.gridView.setSpacing(((GridTagHandler) this.layout).vSpacing, ((GridTagHandler) this.layout).hSpacing);
            this.gridView.setNumColumns(((GridTagHandler) this.layout).columns);
            this.gridView.setCacheColorHint(0);
            this.gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.gridView.setVerticalScrollBarEnabled(false);
            this.gridView.setHorizontalScrollBarEnabled(false);
            this.gridView.setScrollingCacheEnabled(false);
            // The grid starts hidden and is shown later by scrollToCurrentPage, setFlags or raise.
            this.gridView.setVisibility(View.INVISIBLE);
        } else if (obj.tagName.equalsIgnoreCase("button")) {
            // The button uses the size and offset-adjusted position that handleActionEvent stored
            // in item, so that action must have come first.
            this.button = ViewFactory.createButton(this.context, parent, item.width, item.height, (int) item.positionX, (int) item.positionY);
            this.button.setBackgroundDrawable(PresetNode.loadCombinedDrawable(this.context, this.item.pathOff, this.item.pathOn));
            this.button.setVisibility(View.VISIBLE);
            // Without a thumb_list layout the button opens the full-screen thumbnail activity;
            // with one it toggles the inline grid. This check sees layout as it stands when the
            // button is built.
            if (this.layout == null) {
                this.button.setOnClickListener(new ThumbGridLaunchListener(this));
            } else {
                this.button.setOnClickListener(new ThumbGridToggleListener(this));
            }

            // An inactive node still creates its button but hides it; raise later sets visibility
            // again from active.
            if (!this.active) {
                this.button.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void handleActionEvent(String event, Action obj) {
        if (obj.tagName.equalsIgnoreCase("thumb_list")) {
            // The action is kept as it is; handleEvent reads its position, size and grid settings
            // later.
            this.layout = obj;
        } else if (obj.tagName.equalsIgnoreCase("button")) {
            // The button's base position is shifted by this node's offset, which a parent's
            // addChild sets, and the drawn position is copied from it. With baseX 10 and offsetX
            // 100, both become 110.
            this.item = (PresetItem) obj;
            PresetItem presetItem = this.item;
            this.item.baseX += super.offsetX;
            presetItem.positionX = presetItem.baseX;
            presetItem = this.item;
            this.item.baseY += super.offsetY;
            presetItem.positionY = presetItem.baseY;
            // The node takes the thumb_list index only if that action has already arrived.
            if (this.layout != null) {
                this.index = this.layout.index;
            }
        }
    }

    @Override
    public void setFlags(boolean isShow, boolean isAnimation) {
        // Showing brings the grid to the front with an optional fade-in. Hiding acts only on a
        // visible grid and clears any running animation before the optional fade-out. The base
        // class is told in both cases, even when there is no grid.
        if (this.gridView != null) {
            if (isShow) {
                this.gridView.bringToFront();
                this.gridView.setVisibility(View.VISIBLE);
                if (isAnimation) {
                    this.gridView.startAnimation(this.fadeIn);
                }
            } else if (this.gridView.getVisibility() == View.VISIBLE) {
                this.gridView.setVisibility(View.INVISIBLE);
                this.gridView.clearAnimation();
                if (isAnimation) {
                    this.gridView.startAnimation(this.fadeOut);
                }
            }
        }
        super.setFlags(isShow, isAnimation);
    }

    @Override
    public boolean dispatchTouch(int x, int y) {
        // Every touch is reported as not handled.
        return false;
    }

    /**
     * Updates the grid's orientation flag, then either hands the items to the grid when showView
     * is set, or scans them for the title and mark-image settings. A scan only sets useTitle and
     * snapPath, so old values stay until a call finds the layout null or not a GridTagHandler,
     * which clears them.
     */
    public void setCoverMode(boolean isCover) {
        if (this.gridView != null) {
            this.gridView.portrait = isCover;
        }
        if (this.layout != null && (this.layout instanceof GridTagHandler)) {
            if (((GridTagHandler) this.layout).showView) {
                this.gridView.setThumbnail(isCover);
                this.gridView.setObject(((GridTagHandler) this.layout).items);
                return;
            }
            ArrayList list = ((GridTagHandler) this.layout).items;
            if (list != null) {
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    ViewerItem objWk = (ViewerItem) it.next();
                    // Kind -5 turns on the title and kind -4 supplies the mark image path; with
                    // several kind -4 items the last one wins.
                    if (objWk.kind == -5) {
                        this.useTitle = true;
                    } else if (objWk.kind == -4) {
                        this.hasSnapPath = true;
                        this.snapPath = objWk.path;
                    }
                }
                return;
            }
            return;
        }
        this.useTitle = false;
        this.hasSnapPath = false;
        this.snapPath = "";
    }

    @Override
    public void addChild(PresetNode c) {
        float f;
        // Children are offset by this node's layout base position, or 0 when there is no layout
        // yet, and they inherit its active, locked and index values.
        float f2 = 0.0f;
        PresetNode presetNode = c;
        if (this.layout != null) {
            f = this.layout.baseX;
        } else {
            f = 0.0f;
        }
        presetNode.offsetX = f;
        PresetNode presetNode2 = c;
        if (this.layout != null) {
            f2 = this.layout.baseY;
        }
        presetNode2.offsetY = f2;
        c.active = this.active;
        c.locked = this.locked;
        c.index = this.index;
        c.index = this.index;
        super.addChild(c);
    }

    @Override
    public void hide() {
        // Only the grid's statuses are reset; visibility is left unchanged.
        if (this.gridView != null) {
            this.gridView.resetStatuses();
        }
    }

    @Override
    public ArrayList collectViews() {
        // The grid, when present, comes first, followed by every view the base class reports.
        ArrayList list = new ArrayList();
        if (this.gridView != null) {
            list.add(this.gridView);
        }
        ArrayList objs = super.collectViews();
        if (objs != null) {
            Iterator it = objs.iterator();
            while (it.hasNext()) {
                list.add((View) it.next());
            }
        }
        return list;
    }

    @Override
    public void raise() {
        // A button node just follows active; a grid node without a button is hidden when inactive
        // and otherwise shown on the selected page.
        if (this.button != null) {
            if (!this.active) {
                this.button.setVisibility(View.INVISIBLE);
            } else {
                this.button.setVisibility(View.VISIBLE);
            }
        } else if (this.gridView != null) {
            if (!this.active) {
                this.gridView.setVisibility(View.INVISIBLE);
            } else {
                scrollToCurrentPage();
            }
        }
        super.raise();
    }

    @Override
    public void reloadPages() {
        if (this.gridView != null) {
            // The background is replaced by a SizedDrawable of the layout size and the grid is
            // hidden; a layout exists here because the grid is only built from one.
            this.gridView.setBackgroundDrawable(new SizedDrawable(this.layout.width, this.layout.height));
            this.gridView.setVisibility(View.INVISIBLE);
            this.gridView.clearAnimation();
        }
        super.reloadPages();
    }

    @Override
    public void setThemePopupShow(boolean b) {
        // The grid is hidden whichever value the popup flag has.
        if (this.gridView != null) {
            this.gridView.setVisibility(View.INVISIBLE);
        }
        super.setThemePopupShow(b);
    }
}
