/*
 * Builds and drives one button node on a preset page. handleActionEvent stores the model and
 * shifts it by the parent offset, so it must run before the other methods, which all read layout.
 * handleEvent creates the ButtonView, hide starts image loading, and setFlags, raise and hide
 * handle visibility before passing control to PresetNode. setScale positions the view by hand
 * while zooming. A click reaches onPrepare, which turns the model's url or page into a theme
 * message and records a statistics entry. Child nodes inherit this button's base position and its
 * active, locked and index values.
 */
package com.telsazo.viewer.preset.button;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;

import java.util.ArrayList;
import java.util.Iterator;

public class PresetButton extends PresetNode
{
    public ButtonView buttonView;

    public PresetButton(Context context, String nodeSource)
    {
        this.context = context;
        this.source = nodeSource;
    }

    /**
     * Only an action with an animation starts hidden; the builder then attaches its animations to
     * the view's controller at this node's offset, so buttonView must already exist.
     */
    public void loadPreview(Action action, AnimationBuilder animationBuilder)
    {
        if (action.getAnimation() != null)
        {
            buttonView.setVisibility(View.INVISIBLE);
            animationBuilder.applyAnimations(offsetX, offsetY, buttonView.transformer, action);
        }
    }

    @Override
    public void handleEvent(final ScalableLayout target, Action action)
    {
        // A positive timer fires onPrepare through the base class's AutoPlayPreset.
        super.startTransition(this.layout.timer, this.layout.switchTimer);

        // A view is built only when there is a colour, an on image or an off image. Otherwise
        // buttonView stays null, which hide, raise, reloadPages and setScale check for.
        if (!TextUtils.isEmpty(this.layout.colorText) || !TextUtils.isEmpty(this.layout.pathOn) || !TextUtils.isEmpty(this.layout.pathOff))
        {
            buttonView = new ButtonView(this.context);
            buttonView.setToolbar(this.theme);
            // BackgroundLoader reads this tag back as the file name for mode 1 image reads.
            buttonView.setTag(this.source);

            PageLayoutHelper.layoutPreset(buttonView, this.layout);

            // A locked node still gets a view, but the view is not added to the target.
            if (!this.locked)
            {
                target.addView(buttonView);
            }

            buttonView.setModel((ButtonModel) this.layout);

            // A colour takes precedence over images. Otherwise a placeholder of the layout size is
            // set, and loadBackground later replaces it.
            if (!TextUtils.isEmpty(this.layout.colorText))
            {
                buttonView.setBackgroundColor(this.layout.color);
            }
            else
            {
                buttonView.setBackgroundDrawable(new SizedDrawable(this.layout.width, this.layout.height));
            }

            buttonView.setOnClickListener(new ClickListener(this));
        }
    }

    @Override
    public void handleActionEvent(String action, Action actionParam)
    {
        // The base and current positions both take the shifted value. E.g. baseX 100 with offsetX
        // 20 sets baseX and positionX to 120. Calling this again on the same model shifts it a
        // second time.
        this.layout = actionParam;
        this.layout.positionX = this.layout.baseX = this.layout.baseX + this.offsetX;
        this.layout.positionY = this.layout.baseY = this.layout.baseY + this.offsetY;
    }

    @Override
    public void setFlags(boolean visible, boolean animate)
    {
        // visible shows the button and false hides it. animate decides whether the show or hide
        // animation plays. An enter transition takes precedence, and a view with an animation
        // still attached is left alone.
        if (visible)
        {
            buttonView.bringToFront();

            if (buttonView.transformer.hasEnterAnimation())
            {
                buttonView.transformer.animateIn((int) this.layout.positionX, (int) this.layout.positionY, this.layout.width, this.layout.height);
            }
            else if (buttonView.getAnimation() == null)
            {
                buttonView.setVisibility(View.VISIBLE);

                if (animate)
                {
                    buttonView.startAnimation(this.fadeIn);
                }
            }
        }
        else if (buttonView.getVisibility() == View.VISIBLE)
        {
            // Only a visible button is hidden, so fadeOut never plays on a button that is already
            // hidden.
            buttonView.setVisibility(View.INVISIBLE);

            if (animate)
            {
                buttonView.startAnimation(this.fadeOut);
            }
        }

        super.setFlags(visible, animate);
    }

    @Override
    public boolean dispatchTouch(int x, int y)
    {
        // Children are tested first through the base class. The button's own test uses strict
        // bounds, so its edges miss. E.g. position 10,10 and size 50x20 accept x from 11 to 59 and
        // y from 11 to 29.
        return super.dispatchTouch(x, y) || buttonView.getVisibility() == View.VISIBLE && x > this.layout.positionX && y > this.layout.positionY && x < this.layout.positionX + this.layout.width && y < this.layout.positionY + this.layout.height;
    }

    @Override
    public void addChild(PresetNode child)
    {
        // Children are placed from this button's unscaled base position.
        child.offsetX = this.layout.baseX;
        child.offsetY = this.layout.baseY;
        child.active = this.active;
        child.locked = this.locked;
        child.index = this.index;

        super.addChild(child);
    }

    @Override
    public void hide()
    {
        // An inactive button is hidden first. Images are loaded only for buttons without a colour.
        if (!this.active && buttonView != null)
        {
            buttonView.setVisibility(View.INVISIBLE);
        }

        if (buttonView != null && TextUtils.isEmpty(this.layout.colorText))
        {
            buttonView.loadBackground();
        }

        super.hide();
    }

    @Override
    public ArrayList collectViews()
    {
        // The button's own view comes first, followed by every view the children report.
        ArrayList views = new ArrayList();
        views.add(this.buttonView);
        ArrayList childViews = super.collectViews();

        if (childViews != null)
        {
            Iterator iterator = childViews.iterator();

            while (iterator.hasNext())
            {
                View view = (View) iterator.next();
                views.add(view);
            }
        }

        return views;
    }

    @Override
    public void raise()
    {
        if (this.buttonView != null)
        {
            // Inactive buttons are hidden; active ones replay the enter animation at the current
            // scaled position and size.
            if (!this.active)
            {
                this.buttonView.setVisibility(View.INVISIBLE);
            }
            else
            {
                this.buttonView.transformer.animateIn((int) this.layout.positionX, (int) this.layout.positionY, this.layout.width, this.layout.height);
            }
        }

        super.raise();
    }

    @Override
    public void reloadPages()
    {
        if (this.buttonView != null)
        {
            // Dropping the drawables lets the next hide reload the images.
            this.buttonView.reset();
        }

        super.reloadPages();
    }

    @Override
    public void onPrepare()
    {
        final ButtonModel buttonModel;

        // Without a theme, nothing is sent and nothing is recorded.
        if (this.theme != null)
        {
            if (BookBase.mode == 1)
            {
                // In mode 1, the first four characters of url choose the message. msps sends 4
                // with the text after the fifth character, http sends 5 with url and
                // externBrowser, wish sends 7, and tel: sends 6 with what follows tel:. E.g.
                // msps:page3 sends page3. Any other prefix sends nothing, and page is not used in
                // this mode.
                if (!TextUtils.isEmpty((buttonModel = (ButtonModel) this.layout).url) && buttonModel.url.length() > 3)
                {
                    String data = buttonModel.url.substring(0, 4);

                    // Requiring a length above 4 keeps substring(5) in range; a five-character url
                    // yields an empty string.
                    if (data.equalsIgnoreCase("msps") && buttonModel.url.length() > 4)
                    {
                        this.theme.handleMessage(4, buttonModel.url.substring(5, buttonModel.url.length()));
                    }
                    else if (data.equalsIgnoreCase("http"))
                    {
                        this.theme.handleMessage(5, new String[]{buttonModel.url, buttonModel.externBrowser});
                    }
                    else if (data.equalsIgnoreCase("wish") && buttonModel.url.length() > 4)
                    {
                        this.theme.handleMessage(7, buttonModel.url.substring(5, buttonModel.url.length()));
                    }
                    else if (data.equalsIgnoreCase("tel:"))
                    {
                        this.theme.handleMessage(6, buttonModel.url.substring(4, buttonModel.url.length()));
                    }
                }
            }
            else if (!TextUtils.isEmpty((buttonModel = (ButtonModel) this.layout).url) && buttonModel.url.length() > 7)
            {
                // Outside mode 1, any url longer than seven characters is sent as a link without
                // checking its scheme. A shorter or empty url falls back to page.
                this.theme.handleMessage(5, new String[]{buttonModel.url, buttonModel.externBrowser});
            }
            else if (!buttonModel.page.isEmpty())
            {
                // An empty page sends nothing, but the action is still recorded below whenever a
                // theme exists.
                this.theme.handleMessage(4, buttonModel.page);
            }

            // record the statistics
            StatisticsUtils.recordAction(theme.getCurrentPageNum(), layout.name);
        }
    }

    @Override
    public void clearSelection()
    {
        super.clearSelection();
    }

    @Override
    public void isScrapped()
    {
        super.isScrapped();
    }

    @Override
    public void setAnimationScale(float progress)
    {
        // The base class applies the progress first, then the view's animation controller gets the
        // same value.
        super.setAnimationScale(progress);

        if (this.buttonView != null)
        {
            this.buttonView.transformer.applyProgress(progress);
        }
    }

    @Override
    public void setScale(float scale)
    {
        // Without a view, only the base class scales. When the view already has this scale,
        // nothing happens, not even the base class update.
        if (this.buttonView == null)
        {
            super.setScale(scale);
        }
        else if (this.buttonView.scale != scale)
        {
            this.buttonView.scale = scale;
            this.buttonView.scale = scale;
            // Size and position are recomputed from the base values, so repeated calls do not
            // compound. E.g. baseWidth 80 and baseX 40 at scale 1.5 give width 120 and positionX
            // 60.
            this.layout.width = (int) ((float) this.layout.baseWidth * scale);
            this.layout.height = (int) ((float) this.layout.baseHeight * scale);
            this.layout.positionX = this.layout.baseX * scale;
            this.layout.positionY = this.layout.baseY * scale;

            // The view is placed directly because ButtonView ignores requestLayout above scale 1
            // and accepts a layout only at the model's position, which matches the one passed
            // here.
            this.buttonView.layout((int) this.layout.positionX, (int) this.layout.positionY, (int) (this.layout.positionX + (float) this.layout.width), (int) (this.layout.positionY + (float) this.layout.height));

            super.setScale(scale);
        }
    }
}
