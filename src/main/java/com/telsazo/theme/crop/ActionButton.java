/*
 * An image button whose position, size, images and click action come from string key/value pairs
 * passed to applyAttribute. The "type" attribute installs one of three listeners. Each listener
 * holds this button and reaches the host through its theme field: HistoryListener steps back in
 * the page viewer, CoverListener jumps to position 0, and FinishListener calls the activity's back
 * handling. raise() then picks the background from the stored attributes, so attributes, type
 * above all, should be applied before raise() is called.
 */
package com.telsazo.theme.crop;

import com.telsazo.utils.ViewerResources;
import com.telsazo.viewer.preset.button.ButtonView;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageButton;

import com.common.util.Size;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.image.ImageUtils;
import com.telsazo.viewer.ui.PopupActions;

public class ActionButton extends ImageButton implements PopupActions {

    /**
     * Package-private so the click listeners in this package can reach the page viewer through it.
     */
    ThemeHost theme;

    /**
     * Stays -1 until an x or y attribute arrives; the parsed value is an int held as a float.
     */
    private float actionX = -1;
    private float actionY = -1;
    private int actionWidth = 0;
    private int actionHeight = 0;
    /**
     * Image sources read by raise(): a non-empty path takes priority, and the on/off pair is used
     * only when both are set.
     */
    private String path = null;
    private String resourcePathOn = null;
    private String resourcePathOff = null;
    /**
     * Starts at 3, equal to FINISH, but no click listener exists until setType matches a value.
     */
    private int type = FINISH;

    public ActionButton(Context context, ThemeHost theme) {
        super(context);
        this.theme = theme;
        initView();
    }

    private void initView() {

    }

    /**
     * Matches case-insensitively and replaces any earlier click listener. Empty or unrecognised
     * text leaves both type and the current listener as they were.
     */
    private void setType(String vals) {
        if (!TextUtils.isEmpty(vals)) {
            if (vals.equalsIgnoreCase("HISTORY")) {
                type = HISTORY_BACK;
                setOnClickListener(new HistoryListener(this));

            } else if (vals.equalsIgnoreCase("COVER")) {
                type = COVER;
                setOnClickListener(new CoverListener(this));

            } else if (vals.equalsIgnoreCase("FINSIH")) {
                type = FINISH;
                setOnClickListener(new FinishListener(this));

            }
        }
    }

    /**
     * Keys are matched without regard to case, and unknown keys are ignored. Width and height are
     * parsed as floats and truncated, so a parsed 12.7 becomes 12. x and y are parsed as ints,
     * with 0 passed as the default.
     */
    public void applyAttribute(String key, String vals) {
        if (key.equalsIgnoreCase("x")) {
            actionX = AttributeHelper.getInt(key, vals, 0);
        } else if (key.equalsIgnoreCase("y")) {
            actionY = AttributeHelper.getInt(key, vals, 0);
        } else if (key.equalsIgnoreCase("height")) {
            actionHeight = (int) AttributeHelper.getFloatOrZero(key, vals);
        } else if (key.equalsIgnoreCase("width")) {
            actionWidth = (int) AttributeHelper.getFloatOrZero(key, vals);
        } else if (key.equalsIgnoreCase("path")) {
            path = AttributeHelper.getStringOrEmpty(key, vals);
        } else if (key.equalsIgnoreCase("resource_path_on")) {
            resourcePathOn = AttributeHelper.getStringOrEmpty(key, vals);
        } else if (key.equalsIgnoreCase("resource_path_off")) {
            resourcePathOff = AttributeHelper.getStringOrEmpty(key, vals);
        } else if (key.equalsIgnoreCase("type")) {
            // type takes effect at once, because setType installs the matching listener as it sets
            // the value.
            setType(AttributeHelper.getStringOrEmpty(key, vals));
        }
    }

    @Override
    public void clearSelection() {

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

    @Override
    public void hide() {
    }

    @Override
    public void isScrapped() {

    }

    /**
     * Picks exactly one background source, in priority order: a non-empty path loaded through
     * ImageLoader; the fixed ks back images when ToolBarBase.currentIndex is 1; the off/on
     * resource pair; the home images for COVER; otherwise the default back images. Example: type
     * COVER with only resource_path_on set falls through to the home images, because the pair
     * needs both paths.
     */
    @Override
    public void raise() {
        if (path != null && !TextUtils.isEmpty(path)) {
            ImageLoader.loadImage(AttributeHelper.resolvePath(path), this, 3,
                    true, 1.0f);
        } else if (ToolBarBase.currentIndex == 1) {
            this.setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(this.getContext(), "msv_ks_back_normal"), ViewerResources.loadResourceDrawable(this.getContext(), "msv_ks_back_press")));
        } else {
            if (resourcePathOn != null && resourcePathOff != null) {
                // The off path goes where the other branches pass their _normal image, and the on
                // path where they pass _press.
                setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(this.getContext(), resourcePathOff), ViewerResources.loadResourceDrawable(this.getContext(), resourcePathOn)));
            } else if (type == COVER) {
                setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(getContext(), "msv_d_home_normal"), ViewerResources.loadResourceDrawable(getContext(), "msv_d_home_press")));
            } else {
                setBackgroundDrawable(ButtonView.createStateDrawable(ViewerResources.loadResourceDrawable(this.getContext(), "msv_d_back_normal"), ViewerResources.loadResourceDrawable(this.getContext(), "msv_d_back_press")));
            }
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void setAnimationScale(float animationScale) {
    }

    @Override
    public void setScale(float scaleX) {
    }

    /**
     * Overwrites any width or height set by attributes, so whichever call comes later wins.
     */
    public void setSize(Size newSize) {
        actionWidth = newSize.width;
        actionHeight = newSize.height;
    }

    @Override
    public void reloadPages() {
        // nothing to do
    }

    @Override
    public void setThemePopupShow(boolean isThemePopupShow) {

    }

    /**
     * Values stored in type; raise() compares against COVER to choose the home images.
     */
    public static final int HISTORY_BACK = 1;
    public static final int COVER = 2;
    public static final int FINISH = 3;
}
