/*
 * Drives a popup preset made of an open button, the popup image, and an optional close button.
 * handleActionEvent takes one model per tag (image or popup, button_show, button_hide) and fixes
 * its positions, placing the close button relative to the popup's base. handleEvent then builds
 * the matching view for each tag. setPopupOpen is the switch both listeners and raise call: it
 * loads or releases the image, shows or hides the views, and tells the page viewer which popup is
 * open. popupOpen and firstShow carry state between calls, and raise resets them.
 */
package com.telsazo.viewer.preset.popup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.viewer.preset.InterceptingLayout;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.button.ButtonModel;
import com.telsazo.viewer.preset.button.ButtonView;
import com.telsazo.viewer.preset.image.PresetImageView;

import java.util.ArrayList;

public class PopupElement extends PresetNode {

    public ButtonView openButton;
    public PresetImageView popupView;
    public ButtonView closeButton;

    /**
     * Package-visible so the toggle listener can read it when choosing whether to open or close.
     */
    boolean popupOpen = false;
    public ButtonModel openButtonModel;
    public ButtonModel closeButtonModel;

    /**
     * Set at construction and again by raise; it makes the next setPopupOpen call super.raise
     * once.
     */
    private boolean firstShow = true;
    /**
     * Exists only when the image model is loaded and has an animation; when it is null, popupView
     * itself is added, shown and hidden.
     */
    public InterceptingLayout popupContainer;

    public PopupElement(Context context,String source) {
        this.context = context;
        this.source = source;
        // A plain placeholder, so popupView is set before handleEvent replaces it with a PopupView
        // for the image tag.
        popupView = new PresetImageView(context);
    }

    /**
     * The popup image animates from origin 0,0, the open button from this node's offset after
     * being hidden, and the close button from the popup's base. Actions with no animation or
     * another tag do nothing.
     */
    public void dispatchTap(Action targetAction,AnimationBuilder animation) {
        if(targetAction.getAnimation() != null) {
            if(targetAction.tagName.equalsIgnoreCase("image") || targetAction.tagName.equalsIgnoreCase("popup")) {
                animation.applyAnimations(0,0,popupView.touchHandler, targetAction);
            } else if(targetAction.tagName.equalsIgnoreCase("button_show")) {
                openButton.setVisibility(View.INVISIBLE);
                animation.applyAnimations(offsetX,offsetY,openButton.transformer, targetAction);
            } else if(targetAction.tagName.equalsIgnoreCase("button_hide")) {
                if(closeButton != null) {
                    animation.applyAnimations(layout.baseX,layout.baseY,closeButton.transformer, targetAction);
                }
            }
        }
    }

    @Override
    public void handleEvent(ScalableLayout canvas,Action data) {
        // Each call builds the view for one tag, so handleActionEvent must already have stored
        // that tag's model.
        if(data.tagName.equalsIgnoreCase("image") || data.tagName.equalsIgnoreCase("popup")) {
            popupView = new PopupView(this,context);
            popupView.setTag(source);
            PageLayoutHelper.layoutPreset(popupView, layout);
            popupView.setBackgroundDrawable(new SizedDrawable(layout.width,layout.height));

            if(data.loaded && data.getAnimation() != null) {
                popupContainer = new InterceptingLayout(context);
                PageLayoutHelper.applyLayoutMargins(popupContainer, 0, 0, -1, -1);
                popupContainer.addView(popupView);
                popupView.touchHandler.setView(popupContainer);
                popupContainer.setVisibility(View.INVISIBLE);
            } else {
                popupView.setVisibility(View.INVISIBLE);
            }
            if(popupContainer != null) {
                canvas.addView(popupContainer);
            } else {
                canvas.addView(popupView);
            }
        } else if(data.tagName.equalsIgnoreCase("button_show")) {
            openButton = new ButtonView(context);
            openButton.setTag(source);
            PageLayoutHelper.layoutPreset(openButton, openButtonModel);
            // A locked element builds and configures the open button but leaves it off the canvas.
            if(!locked) {
                canvas.addView(openButton);
            }
            openButton.setModel(openButtonModel);
            openButton.setToolbar(this.theme);
            openButton.setBackgroundDrawable(new SizedDrawable(openButtonModel.width,openButtonModel.height));

            openButton.setOnClickListener ( new PopupToggleClickListener(this) );
            if(!active) {
                openButton.setVisibility(View.INVISIBLE);
            }
        } else if(data.tagName.equalsIgnoreCase("button_hide")) {
            // The close button is built only when its model has an off-state path or colour text.
            // Otherwise closeButton stays null, and every later use in this class checks for that.
            if(!TextUtils.isEmpty(closeButtonModel.pathOff) || !TextUtils.isEmpty(closeButtonModel.colorText)) {
                closeButton = new ButtonView(context);
                closeButton.setTag(source);
                PageLayoutHelper.layoutPreset(closeButton, closeButtonModel);
                closeButton.setBackgroundDrawable(new SizedDrawable(closeButtonModel.width,closeButtonModel.height));
                // Unlike the open button, this one is added even when locked, and it stays hidden
                // until the popup opens.
                canvas.addView(closeButton);
                closeButton.setModel(closeButtonModel);
                closeButton.setBackgroundDrawable(new SizedDrawable(closeButtonModel.width,closeButtonModel.height));
                closeButton.setOnClickListener( new PopupCloseClickListener(this) );
                closeButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void logAction(String prefix) {
        // Logs the class-qualified toString after its last dot for this node, the open button, the
        // popup view and the close button, with visibility codes for the first two, then recurses
        // into children with a deeper prefix.
        String curName = toString().substring(toString().lastIndexOf(".") + 1, toString().length());
        Log.e("", prefix + "ACTION:" + curName);

        String targetName = openButton.toString().substring(openButton.toString().lastIndexOf(".") + 1, openButton.toString().length());
        Log.e("", prefix + "   " + "VIEW:" + openButton.getVisibility() + ":" + targetName);

        String viewImageName = popupView.toString().substring(popupView.toString().lastIndexOf(".") + 1,popupView.toString().length());

        Log.e("", prefix + "   " + "VIEW:" + popupView.getVisibility() + ":" + viewImageName);

        if(closeButton != null) {
            String closeName = closeButton.toString().substring(closeButton.toString().lastIndexOf(".") + 1,closeButton.toString().length());
            Log.e("", prefix + "   " + "VIEW:" + closeName);
        }

        if(children != null) {
            for(Object child:children) {
                ((PresetNode) child).logAction(prefix + "   ");
            }
        }
    }

    @Override
    public void handleActionEvent(String event, Action data) {
        if(data.tagName.equalsIgnoreCase("image") || data.tagName.equalsIgnoreCase("popup")) {
            this.layout = data;
            // In mode 1, a gridX of 0 or more replaces the base with the grid coordinates, while a
            // negative gridX adds the parent offset; for example, baseX 40 with offsetX 100 gives
            // 140. In other modes the base is used without the offset.
            if(BookBase.mode == 1) {
                if(layout.gridX >= 0) {
                    layout.positionX = layout.baseX = layout.gridX;
                    layout.positionY = layout.baseY = layout.gridY;
                } else {
                    layout.positionX = layout.baseX += offsetX;
                    layout.positionY = layout.baseY += offsetY;
                }
            } else {
                layout.positionX = layout.baseX;
                layout.positionY = layout.baseY;
            }

        } else if(data.tagName.equalsIgnoreCase("button_show")) {
            openButtonModel = (ButtonModel)data;
            // The open button is shifted by the parent offset, like a child node.
            openButtonModel.positionX = openButtonModel.baseX += offsetX;
            openButtonModel.positionY = openButtonModel.baseY += offsetY;
        } else if(data.tagName.equalsIgnoreCase("button_hide")) {
            closeButtonModel = (ButtonModel)data;
        }
        if(data.tagName.equalsIgnoreCase("image") || data.tagName.equalsIgnoreCase("popup") || data.tagName.equalsIgnoreCase("button_hide")) {
            // The shift runs on whichever image, popup or button_hide call finds both models set.
            // It makes the close button's coordinates relative to the popup, so a close baseX of
            // 20 with a popup baseX of 300 gives 320.
            if((this.layout != null) && closeButtonModel != null) {
                closeButtonModel.positionX = closeButtonModel.baseX += this.layout.baseX;
                closeButtonModel.positionY = closeButtonModel.baseY += this.layout.baseY;
            }
        }
    }

    @Override
    public void setFlags(boolean active, boolean animate) {
        // Activating shows only the open button; the popup and close button appear through
        // setPopupOpen.
        if(active) {
            openButton.bringToFront();
            openButton.setVisibility(View.VISIBLE);
            // With an enter animation the transformer brings the button in; otherwise it fades in
            // only when animate is set and no other animation is running.
            if(openButton.transformer.hasEnterAnimation()) {
                openButton.transformer.animateIn((int)openButtonModel.positionX,(int)openButtonModel.positionY,openButtonModel.width,openButtonModel.height);
            } else if(openButton.getAnimation() == null) {
                openButton.setVisibility(View.VISIBLE);
                if(animate) {
                    openButton.startAnimation(fadeIn);
                }
            }
        } else {
            if(openButton.getVisibility() == View.VISIBLE) {
                openButton.setVisibility(View.INVISIBLE);
                if(animate) {
                    openButton.startAnimation(fadeOut);
                }
            }
            // Deactivating hides the close button and the popup as well, but only the ones
            // currently visible.
            if(closeButton != null) {
                if(closeButton.getVisibility() == View.VISIBLE) {
                    closeButton.setVisibility(View.INVISIBLE);
                    if(animate) {
                        closeButton.setAnimation(fadeOut);
                    }
                }
            }
            if(popupContainer != null) {
                if(popupContainer.getVisibility() == View.VISIBLE) {
                    popupContainer.setVisibility(View.INVISIBLE);
                    if(animate) {
                        popupContainer.setAnimation(fadeOut);
                    }
                }
            } else {
                if(popupView.getVisibility() == View.VISIBLE) {
                    popupView.setVisibility(View.INVISIBLE);
                    if(animate) {
                        popupView.setAnimation(fadeOut);
                    }
                }
            }
            // Only deactivation reaches the parent's setFlags; activation stays with the open
            // button.
            super.setFlags(active,animate);
        }
    }

    @Override
    public boolean dispatchTouch(int x,int y) {
        // A point hits if the parent claims it, or if it lies strictly inside the visible popup
        // (the container's visibility when one exists), or strictly inside the visible open
        // button. The close button has no area here.
        return super.dispatchTouch(x, y) || (((popupContainer != null ? popupContainer.getVisibility() : popupView.getVisibility()) == View.VISIBLE) &&
                (x > layout.positionX) &&
                (y > layout.positionY) &&
                (x < layout.positionX + layout.width) &&
                (y < layout.positionY + layout.height)) ||
                ((openButton.getVisibility() == View.VISIBLE) &&
                (x > openButtonModel.positionX) &&
                (y > openButtonModel.positionY) &&
                (x < openButtonModel.positionX + openButtonModel.width) &&
                (y < openButtonModel.positionY + openButtonModel.height));
    }

    @Override
    public void addChild(PresetNode view) {
        view.offsetX = layout.baseX;
        view.offsetY = layout.baseY;
        // Children start inactive and unlocked whatever this node's flags are, and they take the
        // popup's base as their offset.
        view.active = false;
        view.locked = false;
        view.index = index;
        super.addChild(view);
    }

    @Override
    public void hide() {
        // Unchecks the open button and hides both buttons. popupOpen is cleared directly, so the
        // popup image is neither hidden nor released here.
        openButton.loadBackground();
        openButton.setChecked(false);
        openButton.setVisibility(View.INVISIBLE);
        if(closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
        }
        popupOpen = false;
        super.hide();
    }

    @Override
    public ArrayList collectViews() {
        ArrayList temp = new ArrayList();
        // Only the open button is returned; the popup image, close button and children are not
        // included.
        temp.add(openButton);
        return temp;
    }

    /**
     * Returns true only when the state changed. A repeated request returns false and, if the popup
     * is already open and the open-button model is selected, checks the open button again.
     */
    public boolean setPopupOpen(boolean open) {
        boolean alreadyInState = false;

        if(popupOpen != open) {
            popupOpen = open;
            // Resolved once and used both to load the image on open and to release it on close.
            String path = AttributeHelper.resolvePath(layout.path);

            if(popupOpen) {
                // Loads only while the background is empty or still the SizedDrawable placeholder
                // and a path exists, so an image already in place is not fetched again.
                if(((popupView.getBackground() == null) || (popupView.getBackground() instanceof SizedDrawable)) && !TextUtils.isEmpty(path)) {
                    ImageLoader.loadImage(path, popupView, 3, false, layout.scale);
                }
                popupView.touchHandler.animateIn((int)layout.positionX,(int)layout.positionY,layout.width,layout.height);
                // The popup takes the open button's current scale so it matches any zoom already
                // applied.
                popupView.scale = openButton.scale;
                if(popupContainer != null) {
                    popupContainer.bringToFront();
                    // The bounds are the crop size times layoutScale; for example, a crop width of
                    // 1024 at layoutScale 1.5 gives 1536.
                    popupContainer.setBounds(0, 0,(int)(BookBase.getCropWidth(layout.enabled) * popupContainer.layoutScale),(int)(BookBase.getCropHeight(layout.enabled) * popupContainer.layoutScale));
                    // If the container already has an animation it is not shown here; otherwise it
                    // is made visible and faded in.
                    if(popupContainer.getAnimation() == null) {
                        popupContainer.setVisibility(View.VISIBLE);
                        popupContainer.startAnimation(fadeIn);
                    }
                } else {
                    popupView.bringToFront();
                    if(popupView.getAnimation() == null) {
                        popupView.setVisibility(View.VISIBLE);
                        popupView.startAnimation(fadeIn);
                    }
                }
                PageLayoutHelper.layoutPresetScaled(popupView, layout, popupView.scale);
                theme.hideOverlay();
            }
            // super.raise runs on the first open or close after construction or after raise.
            if(firstShow) {
                super.raise();
                firstShow = false;
            }
            // The parent's flags follow the open state, with animation, on both open and close.
            super.setFlags(open,true);
            if(popupOpen) {
                if(closeButton != null) {
                    // The close button shows its image when no colour text is set, and a solid
                    // colour otherwise.
                    if(TextUtils.isEmpty(closeButtonModel.colorText)) {
                        closeButton.loadBackground();
                    } else {
                        closeButton.setBackgroundColor(closeButtonModel.color);
                    }
                    closeButton.scale = openButton.scale;
                    PageLayoutHelper.layoutPresetScaled(closeButton, closeButtonModel, closeButton.scale);
                    closeButton.bringToFront();
                    closeButton.transformer.animateIn((int)closeButtonModel.positionX,(int)closeButtonModel.positionY,closeButtonModel.width,closeButtonModel.height);
                    // The close button fades in only when the popup view or its container has no
                    // animation of its own.
                    if(popupContainer != null) {
                        if(popupContainer.getAnimation() == null) {
                            closeButton.startAnimation(fadeIn);
                        }
                    } else if(popupView.getAnimation() == null) {
                        closeButton.startAnimation(fadeIn);
                    }
                }
                // Records this popup with the page viewer as the one open; the close listener
                // clears it by passing null.
                theme.getPageViewer().setPopupCloseEnable(this);
            } else {
                if(popupContainer != null) {
                    popupContainer.setVisibility(View.INVISIBLE);
                    popupContainer.startAnimation(fadeOut);
                } else {
                    popupView.setVisibility(View.INVISIBLE);
                    popupView.startAnimation(fadeOut);
                }
                // Releases the image only after its view's fade-out has started.
                ImageLoader.releaseView(popupView, path);
                if(closeButton != null) {
                    closeButton.setVisibility(View.INVISIBLE);
                    closeButton.startAnimation(fadeOut);
                }
                // A selected-style open button is unchecked on close so that it matches the closed
                // popup.
                if(openButtonModel.selected) {
                    openButton.setChecked(false);
                }
            }
        } else {
            alreadyInState = true;
            if(popupOpen && openButtonModel.selected) {
                openButton.setChecked(true);
            }
        }
        return !alreadyInState;
    }

    @Override
    public void raise() {
        // Prepares for the page being shown: animates the open button in if active, hides the
        // popup and close button, closes an open popup through setPopupOpen, and sets firstShow
        // again. It ends with super.hide rather than super.raise.
        openButton.clearAnimation();
        if(active) {
            openButton.transformer.animateIn((int)openButtonModel.positionX,(int)openButtonModel.positionY,openButtonModel.width,openButtonModel.height);
        } else {
            openButton.setVisibility(View.INVISIBLE);
        }
        if(popupContainer != null) {
            popupContainer.setVisibility(View.INVISIBLE);
            popupContainer.clearAnimation();
        } else {
            popupView.setVisibility(View.INVISIBLE);
            popupView.clearAnimation();
        }
        if(closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
        }
        if(popupOpen) {
            setPopupOpen(false);
        }
        popupOpen = false;
        firstShow = true;
        super.hide();
    }

    @Override
    public void reloadPages() {
        // Putting back the sized placeholder also lets setPopupOpen load the image again on the
        // next open.
        popupView.setBackgroundDrawable(new SizedDrawable(layout.width,layout.height));
        popupView.clearAnimation();
        if(popupContainer != null) {
            popupContainer.clearAnimation();
        }
        openButton.reset();
        if(closeButton != null) {
            closeButton.reset();
            closeButton.setVisibility(View.INVISIBLE);
        }
        // The parent is deactivated without animation before its own reloadPages runs.
        super.setFlags(false,false);
        super.reloadPages();
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
    }

    @Override
    public void isScrapped() {
        super.isScrapped();
    }

    public boolean isPopupOpen() {
        return popupOpen;
    }

    @Override
    public void setAnimationScale(float progress) {
        super.setAnimationScale(progress);
        // openButton and closeButton stay null until handleEvent builds them, and closeButton may
        // never be built.
        if(popupView != null) {
            popupView.touchHandler.applyProgress(progress);
        }
        if(openButton != null) {
            openButton.transformer.applyProgress(progress);
        }
        if(closeButton != null) {
            closeButton.transformer.applyProgress(progress);
        }
    }

    @Override
    public void setScale(float scale) {
        // Nothing is rescaled while the open button is invisible. The popup and close button are
        // rescaled only while the popup view is not invisible.
        if(openButton.getVisibility() != View.INVISIBLE) {
            if((openButton != null) && (openButton.getVisibility() != View.INVISIBLE)) {
                openButton.scale = scale;
                PageLayoutHelper.layoutPresetScaled(openButton, openButtonModel,openButton.scale);
            }
            super.setScale(scale);
            if(popupView.getVisibility() != View.INVISIBLE) {
                if(popupContainer != null) {
                    popupContainer.layoutScale = scale;
                    // Uses the same bounds formula as setPopupOpen, with the new scale.
                    popupContainer.setBounds(0, 0,(int)(BookBase.getCropWidth(layout.enabled) * popupContainer.layoutScale),(int)(BookBase.getCropHeight(layout.enabled) * popupContainer.layoutScale));
                }
                popupView.scale = scale;
                PageLayoutHelper.layoutPresetScaled(popupView, layout,popupView.scale);

                if(closeButton != null) {
                    closeButton.scale = scale;
                    PageLayoutHelper.layoutPresetScaled(closeButton, closeButtonModel, closeButton.scale);
                }
            }
        }
    }
}
