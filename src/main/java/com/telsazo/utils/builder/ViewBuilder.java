/*
 * Builds viewer controller objects from parsed preset nodes, attaching each one either to a parent
 * preset node or directly to the root page view. Every build method follows the same path: create
 * one controller, attach it, then walk the node's children with its cursor. Attribute children,
 * cast to Action, configure the controller. Element children go back to the ThemeLoader in
 * MODE_SECOND with the new controller as their parent, so nesting recurses through the loader. The
 * single shared instance keeps context, assets, walker, root layout and theme between calls, so
 * init, setRootLayout and setTheme must run before any build method. The image-style builders hand
 * the whole node to buildGif when they meet a gif attribute.
 */
package com.telsazo.utils.builder;

import android.content.Context;
import android.widget.RelativeLayout;

import com.telsazo.theme.ThemeHost;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.d.book.PresetNode;
import com.telsazo.viewer.preset.ActionPageView;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.action.CarouselModel;
import com.telsazo.viewer.preset.action.PageView;
import com.telsazo.viewer.preset.action.PagedElement;
import com.telsazo.viewer.preset.audio.AudioController;
import com.telsazo.viewer.preset.audio.AudioGroup;
import com.telsazo.viewer.preset.button.PresetButton;
import com.telsazo.viewer.preset.dual.DualContainer;
import com.telsazo.viewer.preset.dual.DualPreset;
import com.telsazo.viewer.preset.gallery.GalleryPreset;
import com.telsazo.viewer.preset.gif.GifPreset;
import com.telsazo.viewer.preset.image.ActionImageController;
import com.telsazo.viewer.preset.image.ImageController;
import com.telsazo.viewer.preset.image.TiltImageController;
import com.telsazo.viewer.preset.map.MapElement;
import com.telsazo.viewer.preset.mask.MaskElement;
import com.telsazo.viewer.preset.movie.ActionMovieController;
import com.telsazo.viewer.preset.popup.PopupElement;
import com.telsazo.viewer.preset.sensor.SensorParallax;
import com.telsazo.viewer.preset.textedit.EditTextItem;
import com.telsazo.viewer.preset.web.WebElement;

import org.w3c.dom.Node;

/**
 *
 * 컨트롤러 컴포넌트들의 인스턴스를 생성한다.
 *
 */
public class ViewBuilder {

    /**
     * Passed to every controller constructor. It stays null until init runs.
     */
    private Context context;
    /**
     * The AnimationBuilder singleton fetched in init. It is the second argument of each
     * controller's final content step, such as fillFrom, drawContent, layoutImage or renderTo.
     */
    private AnimationBuilder assets;
    /**
     * Fallback host: when no parent preset node is given, controllers are registered here, and it
     * is the handleEvent target when no ScalableLayout is supplied. Any build call with a null
     * parent dereferences it, so it must be set first.
     */
    private ActionPageView rootLayout;
    /**
     * Receives element children for recursive processing. It is set by init and can be replaced by
     * setWalker; the later call wins.
     */
    private ThemeLoader walker;
    /**
     * Given to most controllers through setTheme, but not to the web, gif, dual container, audio
     * group, gallery, sensor or mask objects built here. It stays null until setTheme is called.
     */
    private ThemeHost theme;
    /**
     * Running sum of galleryPreset.estimateMemoryMb() over every attribute handled by
     * buildSequence. Nothing in this class resets it, so the sum carries across all later builds
     * on the shared instance. If swipeThreshold were 100 and three gallery attributes each
     * estimated 40, the sums would be 40, 80 and 120, and only the third gallery would get
     * drawableMode false.
     */
    public float accumulatedHeight = 0f;

    /**
     * Private, so the eager static instance below is the only one, and every caller shares its
     * fields.
     */
    private ViewBuilder() {
    }

    private static final ViewBuilder instance = new ViewBuilder();

    /**
     * Returns the same object on every call, including whatever theme, root layout and
     * accumulatedHeight earlier callers left in it.
     */
    public static ViewBuilder getInstance() {
        return instance;
    }

    /**
     * 초기화
     */
    public void init(Context ctx, ThemeLoader walker) {
        this.context = ctx;
        // Build methods pass assets on without checking it, so this assignment must happen before
        // any build runs.
        this.assets = AnimationBuilder.getInstance();
        this.walker = walker;
    }

    /**
     * Affects only controllers built after this call; controllers that already exist keep the
     * theme they were given.
     */
    public void setTheme(ThemeHost theme) {
        this.theme = theme;
    }

    /**
     * Must be set before any build with a null parent, and before buildContainer, which always
     * adds a view to it.
     */
    public void setRootLayout(ActionPageView e) {
        this.rootLayout = e;
    }

    /**
     * Overrides the walker stored by init.
     */
    public void setWalker(ThemeLoader w) {
        this.walker = w;
    }

    /**
     * Web attributes configure the element, and element children are walked in MODE_SECOND with
     * the element as parent.
     */
    public void buildWeb(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        WebElement element = new WebElement(context, mPrev);

        // A given parent node takes the element as a child; otherwise the root layout registers
        // it. Every builder below uses this same choice.
        if (po != null) {
            po.addChild(element);
        } else {
            this.rootLayout.registerElement(element);
        }
        while (n.moveNext()) {
            // Only attributes tagged "web", compared case-insensitively, configure the element;
            // attributes with other tags are skipped. The cast to Action is evaluated only after
            // the node-type test.
            if (n.current().nodeType == Node.ATTRIBUTE_NODE && ((Action) n.current()).tagName.equalsIgnoreCase("web")) {
                Action k = (Action) n.current();
                element.handleActionEvent(k.tagName, k);
                // Events always target the root layout here, because this builder takes no
                // ScalableLayout.
                element.handleEvent(this.rootLayout, k);
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                // Nested elements get a null layout and this web element as parent.
                walker.processActions(pn, null, element, ThemeLoader.MODE_SECOND);
            }
        }
    }

    public void buildImage(PresetNode n, ScalableLayout lm, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        // ImageController is created and attached before its attributes are read, so it may be
        // detached again further down.
        ImageController controller = new ImageController(context, mPrev);
        controller.setTheme(theme);

        if (po != null) {
            po.addChild(controller);
        } else {
            this.rootLayout.registerElement(controller);
        }
        while (n.moveNext()) {
            int childType = n.current().nodeType;

            // Inside an image attribute, the order is handleActionEvent, then the loaded flag,
            // then handleEvent on lm or the root, then fillFrom with the shared assets.
            if (childType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                if (k.tagName.equalsIgnoreCase("image")) {
                    controller.handleActionEvent(k.tagName, k);
                    if (k.getAnimation() != null) {
                        // The action is marked loaded only when it carries an animation and
                        // hasMatchingChild reports a match among this node's children.
                        if (n.hasMatchingChild(n.getChildren(), true)) {
                            k.loaded = true;
                        }
                    }
                    if (lm != null) {
                        controller.handleEvent(lm, k);
                    } else {
                        controller.handleEvent(this.rootLayout, k);
                    }
                    controller.fillFrom(k, assets);
                } else if (k.tagName.equalsIgnoreCase("gif")) {
                    // gif 항목이 있으면 이 컨트롤러를 빼고 GIF 프리셋으로 다시 구성한다.
                    n.resetCursor();
                    // The half-built image controller is detached the same way it was attached, so
                    // the parent ends up holding only the gif preset.
                    if (po != null) {
                        po.removeChild(controller);
                    } else {
                        this.rootLayout.unregisterElement(controller);
                    }
                    buildGif(n, lm, po, mPrev, m);
                    return;
                }
            } else if (childType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                // Nested elements go into the controller's own container when it has one,
                // otherwise into lm, which may be null.
                if (controller.container != null) {
                    walker.processActions(pn, controller.container, controller, ThemeLoader.MODE_SECOND);
                } else {
                    walker.processActions(pn, lm, controller, ThemeLoader.MODE_SECOND);
                }
            }
        }
        // If the walk finished without controller.view being set, the controller is detached
        // again, so the parent keeps no controller without a view.
        if (controller.view == null) {
            if (po != null) {
                po.removeChild(controller);
            } else {
                this.rootLayout.unregisterElement(controller);
            }
        }
    }

    public void buildMap(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        // Map elements receive the theme but no ScalableLayout or event target; only
        // handleActionEvent configures them.
        MapElement element = new MapElement(context, mPrev);
        element.setTheme(theme);

        if (po != null) {
            po.addChild(element);
        } else {
            this.rootLayout.registerElement(element);
            // The root layout's mapReady flag is cleared only when the map is registered on the
            // root, not when it is nested under a parent.
            this.rootLayout.mapReady = false;
        }
        while (n.moveNext()) {
            // Only "map" attributes are applied; nested elements are walked with a null layout.
            if (n.current().nodeType == Node.ATTRIBUTE_NODE && ((Action) n.current()).tagName.equalsIgnoreCase("map")) {
                Action k = (Action) n.current();
                element.handleActionEvent(k.tagName, k);
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                walker.processActions(pn, null, element, ThemeLoader.MODE_SECOND);
            }
        }
    }

    public void buildZoom(PresetNode n, ScalableLayout lm, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        // Follows the same pattern as buildImage with ActionImageController, using drawContent
        // instead of fillFrom and checking imageView instead of view.
        ActionImageController controller = new ActionImageController(context, mPrev);
        controller.setTheme(theme);

        if (po != null) {
            po.addChild(controller);
        } else {
            this.rootLayout.registerElement(controller);
        }
        while (n.moveNext()) {
            int childType = n.current().nodeType;

            if (childType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                if (k.tagName.equalsIgnoreCase("zoom")) {
                    controller.handleActionEvent(k.tagName, k);
                    // As in buildImage, loaded becomes true only for an animated action that
                    // hasMatchingChild confirms.
                    if (k.getAnimation() != null) {
                        if (n.hasMatchingChild(n.getChildren(), true)) {
                            k.loaded = true;
                        }
                    }
                    if (lm != null) {
                        controller.handleEvent(lm, k);
                    } else {
                        controller.handleEvent(this.rootLayout, k);
                    }
                    controller.drawContent(k, assets);
                } else if (k.tagName.equalsIgnoreCase("gif")) {
                    // The switch to a gif preset follows the same steps as in buildImage: rewind,
                    // detach, delegate, return.
                    n.resetCursor();
                    if (po != null) {
                        po.removeChild(controller);
                    } else {
                        this.rootLayout.unregisterElement(controller);
                    }
                    buildGif(n, lm, po, mPrev, m);
                    return;
                }
            } else if (childType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                // Unlike buildImage, nested elements always use lm, because there is no container
                // branch.
                walker.processActions(pn, lm, controller, ThemeLoader.MODE_SECOND);
            }
        }
        // Checks imageView rather than view; the controller is detached if the walk never set it.
        if (controller.imageView == null) {
            if (po != null) {
                po.removeChild(controller);
            } else {
                this.rootLayout.unregisterElement(controller);
            }
        }
    }

    public void buildContainer(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        // DualContainer is built without context or theme; the root layout is set as its
        // controller right after attachment.
        DualContainer container = new DualContainer();

        if (po != null) {
            po.addChild(container);
        } else {
            this.rootLayout.registerElement(container);
        }
        container.setController(this.rootLayout);
        // The child count is read before the walk, and it decides both whether a dual view is
        // added and which layout the overlays receive.
        int childSize = n.childCount();

        // 자식이 둘 이상일 때만 별도의 듀얼 뷰를 붙인다.
        if (childSize > 1) {
            this.rootLayout.addView(container.getDualView(context));
        }
        while (n.moveNext()) {
            int childType = n.current().nodeType;
            if (childType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                // Only element children of subType 6 or 19 are built, each as an overlay with the
                // container as parent. Attribute children and other subtypes are ignored and never
                // reach the walker.
                if (pn.subType == 6
                        || pn.subType == 19) {
                    // For example, a node with one subType 6 child has childCount 1, so no dual
                    // view is added and buildOverlay gets a null layout, which makes it fall back
                    // to the root layout for events.
                    if (childSize > 1) {
                        buildOverlay(pn, container.getDualView(context), container, mPrev, m);
                    } else {
                        buildOverlay(pn, null, container, mPrev, m);
                    }
                }
            }
        }
    }


    public void buildImageOnly(PresetNode n, ScalableLayout lm, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {

        // TiltImageController handles only image attributes, with no content step using assets.
        // Element children are not walked at all.
        TiltImageController controller = new TiltImageController(context, mPrev);
        controller.setTheme(theme);

        if (po != null) {
            po.addChild(controller);
        } else {
            this.rootLayout.registerElement(controller);
        }

        while (n.moveNext()) {
            int childType = n.current().nodeType;
            if (childType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                if (k.tagName.equalsIgnoreCase("image")) {
                    controller.handleActionEvent(k.tagName, k);
                    if (lm != null) {
                        controller.handleEvent(lm, k);
                    } else {
                        controller.handleEvent(this.rootLayout, k);
                    }
                } else if (k.tagName.equalsIgnoreCase("gif")) {
                    n.resetCursor();
                    if (po != null) {
                        po.removeChild(controller);
                    } else {
                        this.rootLayout.unregisterElement(controller);
                    }
                    buildGif(n, lm, po, mPrev, m);
                    return;
                }
            }
        }

        // The controller is removed if no view was produced for it.
        if (controller.view == null) {
            if (po != null) {
                po.removeChild(controller);
            } else {
                this.rootLayout.unregisterElement(controller);
            }
        }
    }


    public void buildSlide(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {

        // The popup hosts whatever each attribute produces. Slide, movie and map attributes each
        // add a new child controller, and the remaining tags configure the popup itself.
        PopupElement popup = new PopupElement(context, mPrev);
        popup.setTheme(theme);

        if (po != null) {
            po.addChild(popup);
        } else {
            this.rootLayout.registerElement(popup);
        }
        while (n.moveNext()) {
            int childType = n.current().nodeType;

            if (childType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();

                if (k.tagName.equalsIgnoreCase("slide")) {

                    // The cast assumes every "slide" action is a CarouselModel.
                    CarouselModel cm = (CarouselModel) k;

                    // A case-insensitive "DIR_LR" direction builds a PageView; any other direction
                    // builds a PagedElement. Both are added to the popup before they are
                    // configured.
                    if (cm.direction.equalsIgnoreCase("DIR_LR")) {
                        PageView pageView = new PageView(context, mPrev);

                        pageView.setTheme(theme);
                        popup.addChild(pageView);
                        pageView.handleActionEvent(k.tagName, k);
                        pageView.handleEvent(this.rootLayout, k);
                        pageView.showPreview(k, assets);

                        // The page view is attached straight to the root layout when BookBase.mode
                        // is 1 or maxZoom is at least 4.04F. This relies on the root being a
                        // RelativeLayout.
                        if (BookBase.mode == 1 || BookBase.maxZoom >= 4.04F) {
                            pageView.attachTo((RelativeLayout) this.rootLayout);
                        }
                    }
                    else {
                        PagedElement pagedElement = new PagedElement(context, mPrev);
                        pagedElement.setTheme(theme);
                        popup.addChild(pagedElement);
                        pagedElement.handleActionEvent(k.tagName, k);
                        pagedElement.handleEvent(this.rootLayout, k);
                        pagedElement.updateLayout(k, assets);
                    }
                }
                else if (k.tagName.equalsIgnoreCase("movie")) {
                    // Each movie attribute creates its own movie controller, hosted by the root
                    // layout and nested in the popup.
                    ActionMovieController movieController = new ActionMovieController(context, mPrev);
                    movieController.setHost(this.rootLayout);
                    movieController.setTheme(theme);
                    popup.addChild(movieController);
                    movieController.handleActionEvent(k.tagName, k);
                    movieController.handleEvent(this.rootLayout, k);
                    movieController.runButtonAction(k, assets);
                }
                else if (k.tagName.equalsIgnoreCase("map")) {
                    // A nested map receives only handleActionEvent, with no event target or
                    // content step.
                    MapElement mapElement = new MapElement(context, mPrev);
                    mapElement.setTheme(theme);
                    popup.addChild(mapElement);
                    mapElement.handleActionEvent(k.tagName, k);
                }
                else if (k.tagName.equalsIgnoreCase("image") || k.tagName.equalsIgnoreCase("popup")) {
                    if (n.hasMatchingChild(n.getChildren(), true)) {
                        k.loaded = true;
                    }
                    popup.handleActionEvent(k.tagName, k);
                    popup.handleEvent(this.rootLayout, k);
                    popup.dispatchTap(k, assets);
                }
                else {
                    popup.handleActionEvent(k.tagName, k);
                    popup.handleEvent(this.rootLayout, k);
                    popup.dispatchTap(k, assets);
                }
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                // Nested elements go into the popup's container when it exists; otherwise they get
                // a null layout.
                if (popup.popupContainer != null) {
                    walker.processActions(pn, popup.popupContainer, popup, ThemeLoader.MODE_SECOND);
                } else {
                    walker.processActions(pn, null, popup, ThemeLoader.MODE_SECOND);
                }
            }
        }
    }


    public void buildGif(PresetNode n, ScalableLayout lm, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        // buildImage, buildZoom and buildImageOnly enter here after rewinding the cursor, so the
        // walk starts again from the node's first child.
        GifPreset gifPreset = new GifPreset(context, mPrev);

        if (po != null) {
            po.addChild(gifPreset);
        } else {
            this.rootLayout.registerElement(gifPreset);
        }
        while (n.moveNext()) {
            int childType = n.current().nodeType;

            if (childType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                // Only "gif" attributes configure the preset, through handleActionEvent,
                // handleEvent on lm or the root, and then layoutImage.
                if (k.tagName.equalsIgnoreCase("gif")) {
                    gifPreset.handleActionEvent(k.tagName, k);
                    if (lm != null) {
                        gifPreset.handleEvent(lm, k);
                    } else {
                        gifPreset.handleEvent(this.rootLayout, k);
                    }
                    gifPreset.layoutImage(k, assets);
                }
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                // Nested elements always get a null layout, even when lm was supplied.
                walker.processActions(pn, null, gifPreset, ThemeLoader.MODE_SECOND);
            }
        }
    }

    public void buildFrame(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {

        // buildAudio also calls this for its subType 25 children, passing the audio group as the
        // parent.
        AudioController audioController = new AudioController(context, mPrev);

        if (po != null) {
            po.addChild(audioController);
        } else {
            this.rootLayout.registerElement(audioController);
        }
        while (n.moveNext()) {
            if (n.current().nodeType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                // Every attribute is applied whatever its tag. The theme is set again for each
                // one, and it is never set when the node has no attributes.
                audioController.setTheme(theme);
                audioController.handleActionEvent(k.tagName, k);
                audioController.handleEvent(this.rootLayout, k);
                audioController.renderTo(k, assets);
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                walker.processActions(pn, null, audioController, ThemeLoader.MODE_SECOND);
            }
        }
    }

    public void buildButton(PresetNode n, ScalableLayout lm, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        PresetButton presetButton = new PresetButton(context, mPrev);
        presetButton.setTheme(theme);

        if (po != null) {
            po.addChild(presetButton);
        } else {
            this.rootLayout.registerElement(presetButton);
        }
        while (n.moveNext()) {
            if (n.current().nodeType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                // "buttonLink" and "button" attributes take identical steps; any other tag is
                // ignored.
                if (k.tagName.equalsIgnoreCase("buttonLink")) {
                    presetButton.handleActionEvent(k.tagName, k);
                    if (lm != null) {
                        presetButton.handleEvent(lm, k);
                    } else {
                        presetButton.handleEvent(this.rootLayout, k);
                    }
                    presetButton.loadPreview(k, assets);
                } else if (k.tagName.equalsIgnoreCase("button")) {
                    presetButton.handleActionEvent(k.tagName, k);
                    if (lm != null) {
                        presetButton.handleEvent(lm, k);
                    } else {
                        presetButton.handleEvent(this.rootLayout, k);
                    }
                    presetButton.loadPreview(k, assets);
                }
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                // Nested elements are walked with a null layout even though this builder receives
                // lm.
                walker.processActions(pn, null, presetButton, ThemeLoader.MODE_SECOND);
            }
        }
    }

    public void buildAudio(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {

        // AudioGroup is created without context or theme and only collects audio controllers.
        AudioGroup audioGroup = new AudioGroup();

        if (po != null) {
            po.addChild(audioGroup);
        } else {
            this.rootLayout.registerElement(audioGroup);
        }
        while (n.moveNext()) {
            if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                // Only subType 25 element children become frames under this group; other element
                // children are dropped and never reach the walker.
                if (pn.subType == 25) {
                    buildFrame(pn, audioGroup, mPrev, m);
                }
            } else if (n.current().nodeType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                if (k.tagName.equalsIgnoreCase("audio")) {
                    // Each "audio" attribute produces its own controller. It is configured fully
                    // before being added to the group, which reverses the attach-then-configure
                    // order used elsewhere.
                    AudioController audioController = new AudioController(context, mPrev);
                    audioController.setTheme(theme);
                    audioController.handleActionEvent(k.tagName, k);
                    audioController.handleEvent(this.rootLayout, k);
                    audioController.renderTo(k, assets);
                    audioGroup.addChild(audioController);
                }
            }
        }
    }


    public void buildMovie(PresetNode n, ScalableLayout lm, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {

        // The host is set before the controller is attached, so it is present while the attributes
        // are applied.
        ActionMovieController movieController = new ActionMovieController(context, mPrev);

        movieController.setHost(this.rootLayout);
        movieController.setTheme(theme);

        if (po != null) {
            po.addChild(movieController);
        } else {
            this.rootLayout.registerElement(movieController);
        }
        while (n.moveNext()) {
            if (n.current().nodeType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                // Every attribute is applied whatever its tag, and handleEvent receives lm exactly
                // as passed in.
                movieController.handleActionEvent(k.tagName, k);
                movieController.handleEvent(lm, k);
                movieController.runButtonAction(k, assets);
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                walker.processActions(pn, null, movieController, ThemeLoader.MODE_SECOND);
            }
        }
        // onDetach is called once, after every child has been processed.
        movieController.onDetach();
    }

    public void buildSequence(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        // The gallery preset receives neither a theme nor a ScalableLayout; its events always
        // target the root layout.
        GalleryPreset galleryPreset = new GalleryPreset(context, mPrev);

        if (po != null) {
            po.addChild(galleryPreset);
        } else {
            this.rootLayout.registerElement(galleryPreset);
        }

        while (n.moveNext()) {
            if (n.current().nodeType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                galleryPreset.handleActionEvent(k.tagName, k);
                galleryPreset.handleEvent(this.rootLayout, k);
                // hideAndRequest runs before the memory estimate is added, so the estimate
                // reflects the state left by that call.
                galleryPreset.hideAndRequest(k, assets);
                this.accumulatedHeight += galleryPreset.estimateMemoryMb();
                // The strict comparison means a sum exactly equal to the threshold leaves
                // drawableMode untouched.
                if (GalleryPreset.swipeThreshold < this.accumulatedHeight) {
                    galleryPreset.drawableMode = false;
                }
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                walker.processActions(pn, null, galleryPreset, ThemeLoader.MODE_SECOND);
            }
        }
    }

    public void buildOverlay(PresetNode n, ScalableLayout lm, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        // buildContainer calls this with either the dual view or null as lm; the choice selects
        // the event target.
        DualPreset dualPreset = new DualPreset(context, mPrev);
        dualPreset.setTheme(theme);
        if (po != null) {
            po.addChild(dualPreset);
        } else {
            this.rootLayout.registerElement(dualPreset);
        }
        while (n.moveNext()) {
            if (n.current().nodeType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                // Every attribute is applied, whatever its tag, and then placed through placeView
                // with the shared assets.
                dualPreset.handleActionEvent(k.tagName, k);
                if (lm != null) {
                    dualPreset.handleEvent(lm, k);
                } else {
                    dualPreset.handleEvent(this.rootLayout, k);
                }
                dualPreset.placeView(k, assets);
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                // Unlike most builders, nested elements inherit lm, so they can target the same
                // dual view.
                walker.processActions(pn, lm, dualPreset, ThemeLoader.MODE_SECOND);
            }
        }
    }

    public void buildPlainItem(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        // SensorParallax receives no theme and no content step; each attribute only goes through
        // handleActionEvent and handleEvent on the root layout.
        SensorParallax sensorParallax = new SensorParallax(context, mPrev);

        if (po != null) {
            po.addChild(sensorParallax);
        } else {
            this.rootLayout.registerElement(sensorParallax);
        }
        while (n.moveNext()) {
            if (n.current().nodeType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                sensorParallax.handleActionEvent(k.tagName, k);
                sensorParallax.handleEvent(this.rootLayout, k);
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                walker.processActions(pn, null, sensorParallax, ThemeLoader.MODE_SECOND);
            }
        }
    }

    public void buildMask(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        MaskElement maskElement = new MaskElement(context, mPrev);

        if (po != null) {
            po.addChild(maskElement);
        } else {
            this.rootLayout.registerElement(maskElement);
        }
        while (n.moveNext()) {
            if (n.current().nodeType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                // "image" and "mask" attributes are handled identically, and each ends with onTap
                // using the shared assets.
                if (k.tagName.equalsIgnoreCase("image")) {
                    maskElement.handleActionEvent(k.tagName, k);
                    maskElement.handleEvent(this.rootLayout, k);
                    maskElement.onTap(k, assets);
                } else if (k.tagName.equalsIgnoreCase("mask")) {
                    maskElement.handleActionEvent(k.tagName, k);
                    maskElement.handleEvent(this.rootLayout, k);
                    maskElement.onTap(k, assets);
                }
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                walker.processActions(pn, null, maskElement, ThemeLoader.MODE_SECOND);
            }
        }
    }

    public void buildTextInput(PresetNode n, com.telsazo.viewer.preset.PresetNode po, String mPrev, int m) {
        // Only "text_input" attributes are applied. Other tags are skipped, and nested elements
        // are walked with a null layout.
        EditTextItem editTextItem = new EditTextItem(context, mPrev);

        if (po != null) {
            po.addChild(editTextItem);
        } else {
            this.rootLayout.registerElement(editTextItem);
        }


        while (n.moveNext()) {
            if (n.current().nodeType == Node.ATTRIBUTE_NODE) {
                Action k = (Action) n.current();
                if (k.tagName.equalsIgnoreCase("text_input")) {
                    editTextItem.handleActionEvent(k.tagName, k);
                    // The theme is set only once a text_input attribute arrives: after
                    // handleActionEvent but before handleEvent and playAnimation.
                    editTextItem.setTheme(theme);
                    editTextItem.handleEvent(this.rootLayout, k);
                    editTextItem.playAnimation(k, assets);
                }
            } else if (n.current().nodeType == Node.ELEMENT_NODE) {
                PresetNode pn = (PresetNode) n.current();
                walker.processActions(pn, null, editTextItem, ThemeLoader.MODE_SECOND);
            }
        }
    }
}
