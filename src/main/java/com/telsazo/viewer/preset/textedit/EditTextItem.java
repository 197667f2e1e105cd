/*
 * Builds and manages one editable text field on a preset page, driven by a TextEditProperties
 * model held in layout. handleActionEvent installs that model and shifts its position by the
 * parent offset. handleEvent then creates the EditTextView, styles it from the model, wires the
 * focus, touch, text and back-key listeners, and adds it to the root. setFlags, raise, setScale
 * and updateScreen later show, hide, rescale and move the view, and reloadPages writes the edited
 * text back into the model as HTML. The theme's style bar comes from setTheme and is placed by
 * setControllerVisible whenever touch or focus reaches the field.
 */
package com.telsazo.viewer.preset.textedit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.widget.RelativeLayout;

import com.common.util.Size;
import com.telsazo.theme.ToolBarBase;
import com.telsazo.theme.ThemeHost;
import com.telsazo.theme.crop.TextStyleBar;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.PresetItem;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.sensor.SensorParallax;

import java.util.ArrayList;

/**
 * Preset node that shows an editable text field together with the theme's text style controller.
 */
public class EditTextItem extends PresetNode {

    /**
     * Created in handleEvent; most methods dereference it, so they assume handleEvent has already
     * run.
     */
    public EditTextView editView;
    /**
     * Style bar taken from the theme in setTheme; it stays null until then.
     */
    TextStyleBar controllerView;
    public boolean selected = false;

    public EditTextItem(Context context, String source)  {
        this.context = context;
        this.source = source;
	    layout = new PresetItem();
    }

    /**
     * Acts only when the visibility differs or forceJustDoIt is set. When showing, fields whose
     * top is below 750 get the bar 81 above them, so positionY 900 gives a margin of 819; all
     * other fields get a fixed margin of 777.
     */
    void setControllerVisible(int vis, boolean forceJustDoIt) {
        if (controllerView.getVisibility() != vis || forceJustDoIt) {
            if (vis == View.VISIBLE) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)controllerView.getLayoutParams();
                if (layout.positionY > 750)
                    params.topMargin = (int)(layout.positionY -81);
                else
                    params.topMargin = 777;
                controllerView.setLayoutParams(params);
            }
            controllerView.setVisibility(vis);
        }
    }

    @Override
    public View getChildView(int index) {
        return editView;
    }

    @Override
    public void updateScreen(float posX, float posY, Display disp) {
        // The parallax offset for this node's index is added only to the applied margins; the
        // stored position stays unchanged.
        Point off = SensorParallax.computeOffset(posX, posY, index, disp);
        PageLayoutHelper.applyLayoutMargins(editView, (int)(layout.positionX + off.x), (int)(layout.positionY + off.y), layout.width, layout.height);
        super.updateScreen(posX, posY, disp);
    }

    public void playAnimation(Action animation, AnimationBuilder animator) {
        // The view is hidden before the animations are applied; nothing happens when there is no
        // view or the action carries no animation.
        if (editView != null && animation.getAnimation() != null){
            editView.setVisibility(View.INVISIBLE);
            animator.applyAnimations(offsetX, offsetY, editView.animationHelper, animation);
        }
    }

    @Override
    public void setPageData(PresetNode pagedata) {
        // The text is saved into the model before the view is detached from its parent, which is
        // cast to ActionPageView.
        reloadPages();
        ((ActionPageView)editView.getParent()).removeView(editView);
    }

    @Override
    public void handleEvent(ScalableLayout root, Action actionObject) {
        // Each call builds a new view, replacing any earlier one, and the casts below need layout
        // to hold a TextEditProperties installed through handleActionEvent.
        editView = new EditTextView(context);
        editView.setTag(source);
        editView.setModel(this.layout);
        // In edit mode a fixed translucent highlight replaces the model's background colour.
        if (ToolBarBase.editMode) {
            editView.setBackgroundColor(Color.parseColor("#77FFFFCC"));
        } else
            editView.setBackgroundColor(layout.color);
        editView.setGravity(((TextEditProperties)layout).gravity);
        String text = ((TextEditProperties)layout).text;
        // Null or empty text leaves the field blank; otherwise the stored HTML is decoded without
        // paragraph tags.
        if (!TextUtils.isEmpty(text)) {
            editView.setText(stripParagraphs(text));
        }
        //update text properties
        editView.setTextColor(((TextEditProperties)layout).textColor);
        editView.setTextSize(((TextEditProperties)layout).fontSize);

        // Editing is allowed only when the theme reports this node's resource as downloaded and
        // the model's enabled3 flag is set.
        if (theme.isDownloaded(layout.name))
            editView.setEnabled(((TextEditProperties)layout).enabled3);
        else
            editView.setEnabled(false);
        if (!((TextEditProperties)layout).multiLine)
            editView.setMaxLines(1);
        editView.setVerticalScrollBarEnabled(((TextEditProperties)layout).scroll);
        PageLayoutHelper.layoutPreset(editView, layout);
        editView.setOnFocusChangeListener(new EditFocusListener(this));
        editView.setOnTouchListener(new EditTouchListener(this));
        EditTextWatcher watcher = new EditTextWatcher(this);
        editView.addTextChangedListener(watcher);
        editView.setOnShowTextEditController(new EditControllerCallback(this));
        // A locked node builds its view but never attaches it to the root; an inactive node is
        // attached but hidden.
        if (!locked)
            root.addView(editView);
        if (!active)
           editView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void handleActionEvent(String event, Action actionObject) {
        // The action object becomes the model, and its base and current positions both move by the
        // parent offset: baseX 100 with offsetX 40 sets both to 140. Each call adds the offset
        // again.
        this.layout = actionObject;
        this.layout.positionX = this.layout.baseX = this.layout.baseX + offsetX;
        this.layout.positionY = this.layout.baseY = this.layout.baseY + offsetY;
        // The node index takes the model's accelerometerMaxOffset, which updateScreen passes to
        // the parallax computation.
        this.index = this.layout.accelerometerMaxOffset;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the background reflects the flag, grey when enabled and none otherwise; the view's
        // own enabled state is left as it is.
        if (enabled)
            editView.setBackgroundColor(Color.GRAY);
        else
            editView.setBackgroundDrawable(null);
    }

	@Override
	public void setFlags(boolean onoff, boolean isAnimation) {
		// Hiding acts only on a visible view, and it cancels any running animation before the
		// optional fade-out.
		if (!onoff) {
			if (editView.getVisibility() == View.VISIBLE) {
                editView.setVisibility(View.INVISIBLE);
                editView.clearAnimation();
                if (isAnimation)
                    editView.startAnimation(fadeOut);
            }
		} else {
			// Showing brings the view to the front, lays it out at the stored scale and prefers
			// the enter animation; the plain fade-in runs only when there is no enter animation
			// and no view animation is attached.
			editView.bringToFront();
            PageLayoutHelper.layoutPresetScaled(editView, layout, editView.scaleFactor);
            if (editView.animationHelper.hasEnterAnimation())
                editView.animationHelper.animateIn((int)layout.positionX, (int)layout.positionY, layout.width, layout.height);
            else if (editView.getAnimation() == null) {
                editView.setVisibility(View.VISIBLE);
                if (isAnimation)
                    editView.startAnimation(fadeIn);
            }
		}
        super.setFlags(onoff, isAnimation);
	}

    @Override
    public boolean dispatchTouch(int x, int y) {
        // A touch counts when a child takes it, or when the view is visible and the point lies
        // strictly inside the model rectangle; positionX 10 with width 100 accepts x from 11 to
        // 109.
        return super.dispatchTouch(x, y) ||
                (editView.getVisibility() == View.VISIBLE) &&
                        x > layout.positionX &&
                        y > layout.positionY &&
                        x < layout.positionX + layout.width &&
                        y < layout.positionY + layout.height;
    }

	@Override
	public void setTheme(ThemeHost pTheme) {
		theme = pTheme;
        // This must run before any touch, focus or back key reaches setControllerVisible, which
        // uses the bar without a null check.
        controllerView = theme.getTextStyleBar();
	}	

    @Override
    public PresetItem getLayoutInfo(int flag) {
        return layout;
    }

    @Override
    public void addChild(PresetNode node) {
        // Children take the base position as their offset, along with this node's active, locked
        // and index values, before the superclass registers them.
        node.offsetX = layout.baseX;
        node.offsetY = layout.baseY;
        node.active = active;
        node.locked = locked;
        node.index = index;
        node.index = index;
        super.addChild(node);
    }

    @Override
    public void hide() {
        super.hide();
    }

    // Decodes the stored HTML and drops paragraph tags before rendering
    public Spanned stripParagraphs(String text) {
        // The first decode turns escaped tags into literal text: "&lt;p&gt;Hi&lt;/p&gt;" becomes
        // "<p>Hi</p>", is stripped to "Hi" and decoded again. Styling from the first pass is lost
        // by toString.
        Spanned content = Html.fromHtml(text);
        content = Html.fromHtml(content.toString().replaceAll("<p>", "").replaceAll("</p>", ""));
        return content;
    }

    @Override
    public ArrayList collectViews() {
        // The edit view comes first, followed by any views the superclass returns; a null result
        // from the superclass adds nothing.
        ArrayList ret = new ArrayList();
        ret.add(editView);
        ArrayList removeable = super.collectViews();
        if (removeable != null) {
            for (Object o:removeable) {
                ret.add(o);
            }
        }
        return ret;
    }

    @Override
    public void raise() {
        // The bar is hidden first. The model's image becomes the background only when the current
        // background is empty or still a SizedDrawable placeholder and the resolved path is not
        // empty.
        if (controllerView != null)
            controllerView.setVisibility(View.INVISIBLE);
        String path = AttributeHelper.resolvePath(layout.path);
        if (editView != null && (editView.getBackground() == null || editView.getBackground() instanceof SizedDrawable) && !TextUtils.isEmpty(path)) {
            ImageLoader.loadImage(path, editView, 3, true, layout.scale, new Size(layout.width, layout.height));
        }
        if (!active) {
            editView.setVisibility(View.INVISIBLE);
        } else {
            editView.animationHelper.animateIn((int)layout.positionX, (int)layout.positionY, layout.width, layout.height);
        }
        super.raise();
    }

    @Override
    public void reloadPages() {
        // A SizedDrawable placeholder is put back, which raise treats as replaceable; the view is
        // hidden and its animation stopped, and the current text is stored as HTML so that
        // handleEvent can restore it.
        if (editView != null)
            editView.setBackgroundDrawable(new SizedDrawable(layout.width, layout.height));
        editView.setVisibility(View.INVISIBLE);
        editView.clearAnimation();
        ((TextEditProperties)layout).text = Html.toHtml(editView.getText());
        super.reloadPages();
    }

    @Override
    public void clearSelection() {
        // The call is not forced, so this changes the bar only if it is currently visible.
        setControllerVisible(View.INVISIBLE, false);
        super.clearSelection();
    }

    @Override
    public void isScrapped() {
        super.isScrapped();
    }

    @Override
    public void setAnimationScale(float animScale) {
        // The superclass gets the scale first, and the view's animation is then moved to the same
        // progress.
        super.setAnimationScale(animScale);
        if (editView != null) {
            editView.animationHelper.applyProgress(animScale);
        }
    }

    @Override
    public void setScale(float scaleFactor) {
        // The factor is always stored, but an invisible view is not laid out again and the
        // superclass is not told; setFlags applies the stored factor when the view is next shown.
        editView.scaleFactor = scaleFactor;
        if (editView.getVisibility() != View.INVISIBLE) {
            PageLayoutHelper.layoutPresetScaled(editView, layout, editView.scaleFactor);
            super.setScale(scaleFactor);
        }
    }

}
