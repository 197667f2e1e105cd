/*
 * Drives a thumbnail strip and its toggle button inside a preset theme layout, with the strip
 * wrapped in a positioned RelativeLayout container. handleActionEvent stores the thumb_list action
 * as layout and the button action as item, and handleEvent then builds either the container with
 * its ThumbnailStrip or the button from them. The button always toggles the container through
 * ThumbPageToggleListener. showPage marks the selected page, identified by its page id string,
 * before making the container visible. Most methods use container and grid without null checks, so
 * the thumb_list view must be built before they run.
 */
package com.telsazo.theme.preset.thumb;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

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

public class ThumbPageController extends PresetNode {
    public Button button;
    public RelativeLayout container;
    public ThumbnailStrip grid;
    private PresetItem item;
    public ListCallback popupView = null;
    private PresetComponent themePopup;

    public ThumbPageController(Context context, String localSource, PresetComponent themePopup) {
        this.context = context;
        this.source = localSource;
        this.themePopup = themePopup;
        // layout starts as an empty PresetItem so addChild and handleActionEvent can read it
        // before the thumb_list action replaces it; the GridTagHandler cast in handleEvent needs
        // that replacement to have happened.
        this.layout = new PresetItem();
    }

    /**
     * Closes the theme popup, passes the viewer's selected page id to the strip and shows the
     * container.
     */
    final void showPage() {
        themePopup.getView().setThemePopupShow(false);
        this.theme.getPageViewer().getSelectedItemPageNum();
        String pos = this.theme.getPageViewer().getSelectedItemPageId();
        this.grid.setCurrentPage(pos);
        this.container.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleEvent(ScalableLayout parent, Action obj) {
        if (obj.tagName.equalsIgnoreCase("thumb_list")) {
            // The container carries the alignment, margins and background; the strip sits inside
            // it at its origin with the same size.
            this.container = new RelativeLayout(this.context);
            parent.addView(this.container);
            this.grid = new ThumbnailStrip(this.context, this.theme);
            this.container.addView(this.grid);
            this.grid.setTag(this.source);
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

            // items must be non-null here. The first item of kind 1 supplies the caption size from
            // its offset, and with none the size stays 0; for kinds -5, 1 (offset 14), 1 (offset
            // 20) the size is 14.
            Iterator it = ((GridTagHandler) this.layout).items.iterator();

            float thumbTextSize = 0.0f;

            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ViewerItem objWk = (ViewerItem) it.next();
                if (objWk.kind == 1) {
                    thumbTextSize = objWk.offset;
                    break;
                }
            }
            this.grid.setThumbTextSize(thumbTextSize);
            this.grid.setThumbSize(this.layout.width, this.layout.height);
            PageLayoutHelper.setRelativeMargins(this.container, this.layout.width, this.layout.height, mX, mY, align);
            PageLayoutHelper.setRelativeMargins(this.grid, this.layout.width, this.layout.height, 0, 0, -1);
            // A non-empty color text wins over an image path; with neither, the container keeps
            // its default background.
            if (TextUtils.isEmpty(this.layout.colorText)) {
                if (!TextUtils.isEmpty(this.layout.path)) {
                    this.container.setBackgroundDrawable(PresetNode.loadDrawable(this.context, this.layout.path));
                }
            } else {
                this.container.setBackgroundColor(this.layout.color);
            }
            this.grid.setCellSize(((GridTagHandler) this.layout).vSpacing, ((GridTagHandler) this.layout).hSpacing);
            this.grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
            this.grid.setVerticalScrollBarEnabled(false);
            this.grid.setHorizontalScrollBarEnabled(false);
            // The container stays hidden until setFlags, raise or the toggle button shows it.
            this.container.setVisibility(View.INVISIBLE);
        } else if (obj.tagName.equalsIgnoreCase("button")) {
            // The button is built from item, so the button action must have been handled first;
            // unlike the grid controller, it always toggles the container.
            this.button = ViewFactory.createButton(this.context, parent, item.width, item.height, (int) item.positionX, (int) item.positionY);
            this.button.setBackgroundDrawable(PresetNode.loadCombinedDrawable(this.context, this.item.pathOff, this.item.pathOn));
            this.button.setVisibility(View.VISIBLE);
            this.button.setOnClickListener(new ThumbPageToggleListener(this));

            if (!this.active) {
                this.button.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void handleActionEvent(String event, Action obj) {
        if (obj.tagName.equalsIgnoreCase("thumb_list")) {
            this.layout = obj;
        } else if (obj.tagName.equalsIgnoreCase("button")) {
            // The button's base position is shifted by this node's offset and the drawn position
            // copied from it, so baseX 10 with offsetX 100 gives 110 for both. The index is always
            // copied, and comes from the placeholder PresetItem if no thumb_list has arrived.
            this.item = (PresetItem) obj;
            PresetItem presetItem = this.item;
            this.item.baseX += super.offsetX;
            presetItem.positionX = presetItem.baseX;
            presetItem = this.item;
            this.item.baseY += super.offsetY;
            presetItem.positionY = presetItem.baseY;
            this.index = this.layout.index;
        }
    }

    @Override
    public void setFlags(boolean isShow, boolean isAnimation) {
        // With a button, showing reveals only the button; without one, the container is shown and
        // showPage moves the strip to the selected page.
        if (isShow) {
            if (this.button != null) {
                this.button.bringToFront();
                this.button.setVisibility(View.VISIBLE);
                if (isAnimation) {
                    this.button.startAnimation(this.fadeIn);
                }
            } else {
                this.container.bringToFront();
                this.container.setVisibility(View.VISIBLE);
                if (isAnimation) {
                    this.container.startAnimation(this.fadeIn);
                }
                showPage();
            }
        } else {
            // Once the first block hides the container, the second block is
            // skipped, so the fade-out runs at most once.
            if (this.button != null && this.button.getVisibility() == View.VISIBLE) {
                this.container.setVisibility(View.INVISIBLE);
                this.container.clearAnimation();
                if (isAnimation) {
                    this.container.startAnimation(this.fadeOut);
                }
            }
            if (this.container.getVisibility() == View.VISIBLE) {
                this.container.setVisibility(View.INVISIBLE);
                this.container.clearAnimation();
                if (isAnimation) {
                    this.container.startAnimation(this.fadeOut);
                }
            }
        }
        super.setFlags(isShow, isAnimation);
    }

    @Override
    public boolean dispatchTouch(int x, int y) {
        return false;
    }

    @Override
    public void addChild(PresetNode c) {
        // Children are offset by the layout base position and share this node's active, locked and
        // index values; before the thumb_list action arrives, the offset comes from the
        // placeholder PresetItem.
        c.offsetX = this.layout.baseX;
        c.offsetY = this.layout.baseY;
        c.active = this.active;
        c.locked = this.locked;
        c.index = this.index;
        c.index = this.index;
        super.addChild(c);
    }

    @Override
    public void hide() {
        // The strip's thumbnail state is reset before the base class hides the node.
        this.grid.resetThumbStatus();
        super.hide();
    }

    public void setCoverMode(boolean isCover) {
        // Every call hands the items to the strip together with the cover flag.
        this.grid.pageMode = isCover;
        this.grid.setThumbnail(isCover);
        this.grid.setObject(((GridTagHandler) this.layout).items);
    }

    @Override
    public ArrayList collectViews() {
        ArrayList list = new ArrayList();
        // The strip comes first, followed by every view the base class reports.
        list.add(this.grid);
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
        // A button node follows active; without a button, raise shows the container on the
        // selected page whatever active is.
        if (this.button != null) {
            if (!this.active) {
                this.button.setVisibility(View.INVISIBLE);
            } else {
                this.button.setVisibility(View.VISIBLE);
            }
        } else {
            showPage();
        }
        super.raise();
    }

    @Override
    public void reset() {
        // GONE rather than INVISIBLE, so the container also gives up its layout space until it is
        // shown again.
        this.container.setVisibility(View.GONE);
        super.reset();
    }

    @Override
    public void reloadPages() {
        if (this.container != null) {
            // The background is replaced by a SizedDrawable of the layout size, and the container
            // is hidden with any animation cleared.
            this.container.setBackgroundDrawable(new SizedDrawable(this.layout.width, this.layout.height));
            this.container.setVisibility(View.INVISIBLE);
            this.container.clearAnimation();
        }
        super.reloadPages();
    }

    @Override
    public void setThemePopupShow(boolean b) {
        // The container is hidden whichever value the popup flag has.
        this.container.setVisibility(View.INVISIBLE);
        super.setThemePopupShow(b);
    }
}
