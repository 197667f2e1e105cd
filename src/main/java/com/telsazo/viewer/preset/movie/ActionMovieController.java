/*
 * Runs one movie element of a page together with its optional show and hide buttons.
 * handleActionEvent stores the parsed models and makes their positions absolute, handleEvent then
 * builds the views, and setFlags, raise, setScale and updateScreen later start, stop, reveal and
 * move them as the page changes state. Inline movies play in a ControllableMovieView inside an
 * InterceptingLayout container; full-screen ones launch FullScreenMovie instead and build no
 * inline views. The video comes either from a file path or, when BookBase.mode is nonzero, from a
 * byte range in a downloaded package file. The static playingControllers list is shared by every
 * instance.
 */
package com.telsazo.viewer.preset.movie;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.common.util.LayoutUtils;
import com.common.util.Size;
import com.common.util.log.DebugLog;
import com.telsazo.spsviewer.ViewerPaths;
import com.telsazo.utils.PageLayoutHelper;
import com.telsazo.utils.builder.AnimationBuilder;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.AttributeHelper;
import com.telsazo.utils.d.book.BookBase;
import com.telsazo.utils.image.ImageLoader;
import com.telsazo.utils.log.ConfigFileChecker;
import com.telsazo.utils.download.DownloadFile;
import com.telsazo.utils.download.MspsFileInfo;
import com.telsazo.utils.download.MspsFileManager;
import com.telsazo.utils.statistics.StatisticsUtils;
import com.telsazo.viewer.listener.ListCallback;
import com.telsazo.viewer.preset.InterceptingLayout;
import com.telsazo.viewer.preset.PresetNode;
import com.telsazo.viewer.preset.ScalableLayout;
import com.telsazo.viewer.preset.SizedDrawable;
import com.telsazo.viewer.preset.button.ButtonModel;
import com.telsazo.viewer.preset.button.ButtonView;
import com.telsazo.viewer.preset.sensor.SensorParallax;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class ActionMovieController extends PresetNode implements MediaPlayer.OnErrorListener {
    /**
     * Startup adds a controller here when it starts its video, stopPlayback and reloadPages remove
     * it, and play walks a copy of it to stop the others; entries are cast to
     * ActionMovieController when read.
     */
    public static ArrayList playingControllers;
    public ControllableMovieView videoView;
    public ButtonView showButton;
    public ButtonModel showButtonModel;
    public ButtonView hideButton;
    public ButtonModel hideButtonModel;
    InterceptingLayout container;
    public View.OnLongClickListener longClickListener;
    public ListCallback gestureListener;
    /**
     * Cleared once startFullScreen launches the full-screen activity, so later setFlags or raise
     * calls with autoPlay don't launch it again; hide sets it back to true.
     */
    private boolean canAutoStart;
    
    static {
        ActionMovieController.playingControllers = new ArrayList();
    }
    
    /**
     * The source string serves as the buttons' view tag, the page id sent to the full-screen
     * activity, the key into MspsFileManager.parsedFiles and part of the default user video path
     * built in resetVideoPath.
     */
    public ActionMovieController(final Context context, final String source) {
        this.longClickListener = null;
        this.gestureListener = null;
        this.canAutoStart = true;
        this.context = context;
        this.source = source;
    }
    
    public static Intent buildFullScreenIntent(final Context context, final String moviePath, final String pageId, final int pageNumber) {
        final Intent intent = new Intent(context, FullScreenMovie.class);
        intent.putExtra(FullScreenMovie.moviePathExtra, moviePath);
        intent.putExtra(FullScreenMovie.pageIdExtra, pageId);
        intent.putExtra(FullScreenMovie.pageNumberExtra, pageNumber);
        return intent;
    }
    
    /**
     * Acts only when videoView exists and its visibility differs from the requested one, and then
     * sets container and videoView together; the container's own visibility is not consulted, and
     * with a null videoView nothing changes.
     */
    private void setControlsVisibility(final int visibility) {
        if (this.videoView != null && this.videoView.getVisibility() != visibility) {
            this.container.setVisibility(visibility);
            this.videoView.setVisibility(visibility);
        }
    }
    
    /**
     * Assigns the default user path when forced, or when the current resolved user path is empty,
     * at most four characters long, or lacks ".mp4"; a source of "p3" gives "/mp4/user_p3.mp4",
     * which resolveVideoPath later passes through AttributeHelper.resolvePath.
     */
    void resetVideoPath(final boolean force) {
        if (force || TextUtils.isEmpty(this.resolveVideoPath()) || this.resolveVideoPath().length() <= 4 || this.resolveVideoPath().indexOf(".mp4") < 0) {
            this.layout.userPath = "/mp4/user_" + this.source + ".mp4";
        }
    }
    
    /**
     * Nothing happens while the keyguard restricts input. The context must be an Activity; the
     * result comes back with request code 2, and canAutoStart is cleared so autoplay doesn't
     * relaunch the activity.
     */
    private void startFullScreen() {
        if (!((KeyguardManager)this.context.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
            ((Activity)this.context).startActivityForResult(buildFullScreenIntent(this.context, AttributeHelper.resolvePath(this.layout.path), this.source, this.theme.getCurrentPageNum()), 2);
            this.canAutoStart = false;
        }
    }
    
    /**
     * The 500 ms fade from opaque to transparent starts on the container only when the video is
     * VISIBLE, and both views are marked INVISIBLE right after it starts.
     */
    final void hideWithFade() {
        if (this.videoView != null && this.videoView.getVisibility() == 0) {
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setDuration(500L);
            this.container.startAnimation(animation);
            this.setControlsVisibility(4);
        }
    }
    
    /**
     * Outside edit mode the resolved layout.path is returned. In edit mode an existing user file
     * wins; with no user path at all, layout.path is used when it is longer than four characters
     * and contains ".mp4". Every other case, including a user path whose file is missing, loads
     * layout.path as an image into the container background and returns null, which startPlayback
     * treats as showing the container without the video.
     */
    private String getVideoPath() {
        if (!this.layout.edit) {
            return AttributeHelper.resolvePath(this.layout.path);
        }
        if (this.resolveVideoPath() != null) {
            if (new File(this.resolveVideoPath()).exists()) {
                return this.resolveVideoPath();
            }
        }
        else if (!TextUtils.isEmpty(this.layout.path) && this.layout.path.length() > 4 && this.layout.path.indexOf(".mp4") >= 0) {
            return AttributeHelper.resolvePath(this.layout.path);
        }
        // The image is loaded only when the background is absent, a SizedDrawable or a
        // ColorDrawable; any other background drawable is kept.
        if (this.container.getBackground() == null || this.container.getBackground() instanceof SizedDrawable || this.container.getBackground() instanceof ColorDrawable) {
            ImageLoader.loadImage(AttributeHelper.resolvePath(this.layout.path), this.container, 3, true, this.layout.scale, new Size(this.layout.width, this.layout.height));
        }
        return null;
    }
    
    /**
     * Only paths containing "/mp4/user_" go through resolvePath. Any other user path, or none
     * (null), is returned exactly as stored.
     */
    final String resolveVideoPath() {
        if (this.layout.userPath != null && this.layout.userPath.indexOf("/mp4/user_") >= 0) {
            return AttributeHelper.resolvePath(this.layout.userPath);
        }
        return this.layout.userPath;
    }
    
    @Override
    public void updateScreen(final float n, final float n2, final Display display) {
        final Point computeOffset = SensorParallax.computeOffset(n, n2, this.index, display);
        PageLayoutHelper.applyLayoutMargins(this.container, (int)(this.layout.positionX + computeOffset.x), (int)(computeOffset.y + this.layout.positionY), this.layout.width, this.layout.height);
        if (this.showButton != null) {
            PageLayoutHelper.applyLayoutMargins(this.showButton, (int)(this.showButtonModel.positionX + computeOffset.x), (int)(computeOffset.y + this.showButtonModel.positionY), this.showButtonModel.width, this.showButtonModel.height);
        }
        super.updateScreen(n, n2, display);
    }
    
    /**
     * Does nothing for an action without animation. The tag picks the target: the movie's
     * touchHelper uses this node's offsets, the show button is made INVISIBLE before its
     * transformer is animated, and the hide button is animated from the movie's base position, or
     * from 0,0 when no movie layout is stored yet.
     */
    public void runButtonAction(final Action action, final AnimationBuilder animationBuilder) {
        if (action.getAnimation() == null) {
            return;
        }
        if (action.tagName.equalsIgnoreCase("movie")) {
            animationBuilder.applyAnimations(this.offsetX, this.offsetY, this.videoView.touchHelper, action);
            return;
        }
        if (action.tagName.equalsIgnoreCase("button_movie_show")) {
            this.showButton.setVisibility(4);
            animationBuilder.applyAnimations(this.offsetX, this.offsetY, this.showButton.transformer, action);
            return;
        }
        if (action.tagName.equalsIgnoreCase("button_movie_hide")) {
            if (this.layout != null) {
                animationBuilder.applyAnimations(this.layout.baseX, this.layout.baseY, this.hideButton.transformer, action);
                return;
            }
            animationBuilder.applyAnimations(0.0f, 0.0f, this.hideButton.transformer, action);
        }
    }
    
    @Override
    public void handleEvent(final ScalableLayout scalableLayout, final Action action) {
        if (action.tagName.equalsIgnoreCase("movie")) {
            if (!((MovieAttributes)this.layout).fullScreen) {
                this.container = new InterceptingLayout(this.context);
                PageLayoutHelper.layoutPreset(this.container, this.layout);
                if (!this.locked) {
                    this.host.addView(this.container);
                }
                this.videoView = new ControllableMovieView(this.context);
                this.setControlsVisibility(0);
                this.container.addView(this.videoView);
                PageLayoutHelper.setRelativeRule(this.videoView, this.layout.width, this.layout.height, 13);
                // The MediaController2 shares the container with the video and is sized to the
                // movie's width and height.
                if (((MovieAttributes)this.layout).showController) {
                    final MediaController2 mediaController2 = new MediaController2(this.context, true);
                    this.container.addView(mediaController2);
                    mediaController2.setParentView(this.container);
                    this.videoView.setMediaController(mediaController2);
                    mediaController2.setupLayout(this.layout.width, this.layout.height);
                }
                this.videoView.setOnErrorListener(this);
                this.videoView.setOnCompletionListener(new ActionMovieCompletionListener(this));
                this.videoView.setOnPreparedListener(new ActionMoviePreparedListener(this));
                // In edit mode the book's mp4 folder is created if missing, the default user path
                // is set unless the current one passes resetVideoPath's checks, and long presses
                // on either view go to an ActionMoviePopupLongClickListener.
                if (this.layout.edit) {
                    final File file = new File(ViewerPaths.bookPath + "/mp4");
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    this.resetVideoPath(false);
                    this.gestureListener = new ActionMovieSelectionCallback(this);
                    this.longClickListener = new ActionMoviePopupLongClickListener(this);
                    this.container.setOnLongClickListener(this.longClickListener);
                    this.videoView.setOnLongClickListener(this.longClickListener);
                    final SurfaceView surfaceView = new SurfaceView(this.context);
                    this.host.addView(surfaceView);
                    LayoutUtils.setRelativeRule(surfaceView, 1, 1, -1);
                }
            }
        }
        else if (action.tagName.equalsIgnoreCase("button_movie_show")) {
            // The show button exists only when its model has a non-empty pathOff, and
            // showButtonModel must already be stored. It joins scalableLayout when one is given,
            // else host, and starts INVISIBLE on an inactive node.
            if (!TextUtils.isEmpty(this.showButtonModel.pathOff)) {
                (this.showButton = new ButtonView(this.context)).setTag(this.source);
                PageLayoutHelper.layoutPreset(this.showButton, this.showButtonModel);
                if (!this.locked) {
                    if (scalableLayout != null) {
                        scalableLayout.addView(this.showButton);
                    }
                    else {
                        this.host.addView(this.showButton);
                    }
                }
                this.showButton.setModel(this.showButtonModel);
                this.showButton.setBackgroundDrawable(new SizedDrawable(this.showButtonModel.width, this.showButtonModel.height));
                this.showButton.setOnClickListener(new ActionMovieButtonListener(this));
                if (!this.active) {
                    this.showButton.setVisibility(4);
                }
            }
        }
        else if (action.tagName.equalsIgnoreCase("button_movie_hide") && !TextUtils.isEmpty(this.hideButtonModel.pathOff)) {
            (this.hideButton = new ButtonView(this.context)).setTag(this.source);
            // The hide button always joins host, never scalableLayout, and starts INVISIBLE;
            // startPlayback animates it in.
            PageLayoutHelper.layoutPreset(this.hideButton, this.hideButtonModel);
            if (!this.locked) {
                this.host.addView(this.hideButton);
            }
            this.hideButton.setModel(this.hideButtonModel);
            this.hideButton.setBackgroundDrawable(new SizedDrawable(this.hideButtonModel.width, this.hideButtonModel.height));
            this.hideButton.setOnClickListener(new ActionMovieSecondButtonListener(this));
            this.hideButton.setVisibility(4);
        }
    }
    
    @Override
    public void handleActionEvent(final String s, final Action layout) {
        if (layout.tagName.equalsIgnoreCase("movie")) {
            this.layout = layout;
            this.layout.positionX = this.layout.baseX = this.layout.baseX + this.offsetX;
            this.layout.positionY = this.layout.baseY = this.layout.baseY + this.offsetY;
            if (this.hideButtonModel != null) {
                this.hideButtonModel.positionX = this.hideButtonModel.baseX = this.hideButtonModel.baseX + this.layout.baseX;
                this.hideButtonModel.positionY = this.hideButtonModel.baseY = this.hideButtonModel.baseY + this.layout.baseY;
            }
        }
        else if (layout.tagName.equalsIgnoreCase("button_movie_show")) {
            this.showButtonModel = (ButtonModel)layout;
            this.showButtonModel.positionX = this.showButtonModel.baseX = this.showButtonModel.baseX + this.offsetX;
            this.showButtonModel.positionY = this.showButtonModel.baseY = this.showButtonModel.baseY + this.offsetY;
        }
        else if (layout.tagName.equalsIgnoreCase("button_movie_hide")) {
            this.hideButtonModel = (ButtonModel)layout;
            this.hideButtonModel.positionX = this.hideButtonModel.baseX;
            this.hideButtonModel.positionY = this.hideButtonModel.baseY;
            if (this.layout != null) {
                this.hideButtonModel.positionX = this.hideButtonModel.baseX = this.hideButtonModel.baseX + this.layout.baseX;
                this.hideButtonModel.positionY = this.hideButtonModel.baseY = this.hideButtonModel.baseY + this.layout.baseY;
            }
        }
    }
    
    @Override
    public void setFlags(final boolean b, final boolean b2) {
        if (b) {
            if (this.showButton != null) {
                this.showButton.bringToFront();
                if (this.showButton.transformer.hasEnterAnimation()) {
                    this.showButton.transformer.animateIn((int)this.layout.positionX, (int)this.layout.positionY, this.showButtonModel.width, this.showButtonModel.height);
                }
                else if (this.showButton.getAnimation() == null) {
                    this.showButton.setVisibility(0);
                    if (b2) {
                        this.showButton.startAnimation(fadeIn);
                    }
                }
            }
            // The bringToFront calls run in order, so the final stacking from the top is hide
            // button, container, show button.
            if (this.container != null) {
                this.container.bringToFront();
            }
            if (this.hideButton != null) {
                this.hideButton.bringToFront();
            }
            this.refreshLayout();
            if (!this.active && this.showButton != null && this.showButton.getAnimation() == null && b2) {
                this.showButton.setAnimation(fadeIn);
            }
            // Full-screen autoplay launches the activity only while canAutoStart holds, so it
            // fires once until hide re-arms it; inline autoplay starts playback, otherwise the
            // inline views are hidden.
            if (((MovieAttributes)this.layout).fullScreen) {
                if (((MovieAttributes)this.layout).autoPlay && this.canAutoStart) {
                    this.startFullScreen();
                    this.setControlsVisibility(4);
                }
            }
            else if (this.videoView != null) {
                if (((MovieAttributes)this.layout).autoPlay) {
                    this.container.bringToFront();
                    this.startPlayback();
                }
                else {
                    this.setControlsVisibility(4);
                }
            }
        }
        else {
            if (this.showButton != null && this.showButton.getVisibility() == 0) {
                this.showButton.setVisibility(4);
                if (this.container != null && b2) {
                    this.container.setAnimation(fadeOut);
                }
                if (b2) {
                    this.showButton.setAnimation(fadeOut);
                }
            }
            this.stopPlayback();
            this.setControlsVisibility(4);
        }
        if (this.hideButton != null) {
            this.hideButton.setVisibility(4);
        }
        super.setFlags(b, b2);
    }
    
    @Override
    public boolean dispatchTouch(final int n, final int n2) {
        return super.dispatchTouch(n, n2) || (!((MovieAttributes)this.layout).fullScreen && this.container.getVisibility() == 0 && n > this.layout.positionX && n2 > this.layout.positionY && n < this.layout.positionX + this.layout.width && n2 < this.layout.positionY + this.layout.height) || (this.showButton != null && this.showButton.getVisibility() == 0 && n > this.showButtonModel.positionX && n2 > this.showButtonModel.positionY && n < this.showButtonModel.positionX + this.showButtonModel.width && n2 < this.showButtonModel.positionY + this.showButtonModel.height) || (this.hideButton != null && this.hideButton.getVisibility() == 0 && n > this.hideButtonModel.positionX && n2 > this.hideButtonModel.positionY && n < this.hideButtonModel.positionX + this.hideButtonModel.width && n2 < this.hideButtonModel.positionY + this.hideButtonModel.height);
    }
    
    @Override
    public void addChild(final PresetNode presetNode) {
        presetNode.offsetX = this.layout.baseX;
        presetNode.offsetY = this.layout.baseY;
        presetNode.active = this.active;
        presetNode.locked = this.locked;
        presetNode.index = this.index;
        super.addChild(presetNode);
    }
    
    @Override
    public void hide() {
        if (this.showButton != null) {
            this.showButton.loadBackground();
        }
        this.canAutoStart = true;
        super.hide();
    }
    
    @Override
    public ArrayList collectViews() {
        final ArrayList<View> list = new ArrayList<View>();
        if (this.showButton != null) {
            list.add(this.showButton);
        }
        if (this.container != null) {
            list.add(this.container);
        }
        if (this.hideButton != null) {
            list.add(this.hideButton);
        }
        final ArrayList collectViews = super.collectViews();
        if (collectViews == null) {
            return list;
        }
        final Iterator<View> iterator = collectViews.iterator();
        while (iterator.hasNext()) {
            list.add(iterator.next());
        }
        return list;
    }
    
    @Override
    public void raise() {
        if (this.container != null) {
            this.container.setBackgroundColor(0);
        }
        if (this.showButton != null) {
            this.showButton.setChecked(false);
        }
        if (this.hideButton != null) {
            this.hideButton.setChecked(false);
        }
        if (this.active) {
            this.refreshLayout();
            if (((MovieAttributes)this.layout).fullScreen) {
                if (((MovieAttributes)this.layout).autoPlay && this.canAutoStart) {
                    this.startFullScreen();
                    this.setControlsVisibility(4);
                }
            }
            else {
                this.container.clearAnimation();
                if (this.videoView != null) {
                    if (((MovieAttributes)this.layout).autoPlay) {
                        this.startPlayback();
                    }
                    else {
                        this.setControlsVisibility(4);
                    }
                }
            }
        }
        else if (this.showButton != null) {
            this.showButton.setVisibility(4);
        }
        super.raise();
    }
    
    @Override
    public void reloadPages() {
        ActionMovieController.playingControllers.remove(this);
        this.stopPlayback();
        if (this.showButton != null) {
            this.showButton.reset();
            if (this.showButton.transformer.enterAnimation != null) {
                this.showButton.setVisibility(4);
            }
            this.showButton.setAnimation(null);
        }
        if (this.hideButton != null) {
            this.hideButton.reset();
            this.hideButton.setAnimation(null);
        }
        super.reloadPages();
    }
    
    @Override
    public void onDetach() {
        if (this.container != null) {
            this.container.bringToFront();
        }
    }
    
    @Override
    public void clearSelection() {
        this.stopPlayback();
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.setControlsVisibility(4);
        }
        super.clearSelection();
    }
    
    @Override
    public void isScrapped() {
        this.raise();
        super.isScrapped();
    }
    
    /**
     * The container is made visible and given its entry animation only when the video's
     * touchHelper defines one; the show button always animates in at its own rectangle.
     */
    protected void refreshLayout() {
        if (this.videoView != null && this.videoView.touchHelper.enterAnimation != null) {
            this.container.setVisibility(0);
            this.container.setAnimation(this.videoView.touchHelper.createEnterAnimation((int)this.layout.positionX, (int)this.layout.positionY, this.layout.width, this.layout.height));
        }
        if (this.showButton != null) {
            this.showButton.transformer.animateIn((int)this.showButtonModel.positionX, (int)this.showButtonModel.positionY, this.showButtonModel.width, this.showButtonModel.height);
        }
    }
    
    /**
     * Returns the frame at the current position of an inline video that is playing, else null.
     * Mode 0 reads the path directly; other modes look up this source's package entry and read its
     * byte range from the package file, returning null when there is no entry. Argument and
     * runtime errors also yield null, and the finally block releases the retriever on every exit,
     * early returns included.
     */
    public Bitmap captureFrame() {
        Bitmap bitmap = null;
        if (!((MovieAttributes)this.layout).fullScreen) {
            if (this.videoView != null) {
                if (this.videoView.isPlaying()) {
                    final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                    try {
                        if (BookBase.mode == 0) {
                            mediaMetadataRetriever.setDataSource(this.getVideoPath());
                            // the player position is in milliseconds, the retriever expects microseconds
                            bitmap = mediaMetadataRetriever.getFrameAtTime(this.videoView.getCurrentPosition() * 1000L);
                            return bitmap;
                        }
                        final DownloadFile downloadFile = (DownloadFile)((MspsFileInfo)MspsFileManager.getInstance().parsedFiles.get(this.source)).entries.get(this.getVideoPath());
                        Log.e("ActionMovieController", "KDS3393_MOVIE fileInfo = " + downloadFile);
                        if (downloadFile != null) {
                            final int length = downloadFile.size;
                            final int offset = downloadFile.offset;
                            try {
                                // The stream is closed as soon as setDataSource returns; a failure
                                // opening or reading it is only logged, and frame extraction is
                                // still tried.
                                final FileInputStream fileInputStream = new FileInputStream(downloadFile.path);
                                try {
                                    mediaMetadataRetriever.setDataSource(fileInputStream.getFD(), offset, length);
                                }
                                finally {
                                    fileInputStream.close();
                                }
                            }
                            catch (Exception ex) {
                                ConfigFileChecker.logException("ActionMovieController", ex);
                            }
                            return mediaMetadataRetriever.getFrameAtTime(this.videoView.getCurrentPosition() * 1000L);
                        }
                        return null;
                    }
                    catch (IllegalArgumentException ex2) {
                        ex2.printStackTrace();
                    }
                    catch (RuntimeException ex3) {
                        ex3.printStackTrace();
                    }
                    finally {
                        try {
                            mediaMetadataRetriever.release();
                        }
                        catch (Exception ex4) {}
                    }
                }
            }
        }
        return null;
    }
    
    public Size getVideoSize() {
        if (this.videoView != null) {
            return new Size(this.videoView.getMeasuredWidth(), this.videoView.getMeasuredHeight());
        }
        return null;
    }
    
    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int n, final int n2) {
        if (n == -9999) {
            this.videoView.post(new ActionMovieUpdateRunnable(this));
        }
        return false;
    }
    
    /**
     * Full-screen movies launch the activity and return. Inline, a selectable show button plays
     * when checked and pauses when not; without selection playback always starts. Then every other
     * controller with a visible container is stopped and hidden, iterating a copy because
     * stopPlayback removes entries from the shared list during the loop.
     */
    public void play() {
        if (((MovieAttributes)this.layout).fullScreen) {
            this.startFullScreen();
            return;
        }
        if (this.showButtonModel.selected) {
            if (this.showButton.checked) {
                this.startPlayback();
            }
            else {
                this.pause();
            }
        }
        else {
            this.startPlayback();
        }
        if (ActionMovieController.playingControllers != null && ActionMovieController.playingControllers.size() > 0) {
            for (final ActionMovieController actionMovieController : new ArrayList<ActionMovieController>((ArrayList<ActionMovieController>)ActionMovieController.playingControllers)) {
                if (!(actionMovieController == null || actionMovieController == this || actionMovieController.container.getVisibility() != 0)) {
                    actionMovieController.stopAndHide();
                }
            }
        }
    }
    
    public void pause() {
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.pause();
        }
    }
    
    public void stopAndHide() {
        if (this.videoView != null) {
            this.stopPlayback();
        }
        this.setControlsVisibility(4);
    }
    
    /**
     * Returns true after restarting from position 0 when the movie repeats, false otherwise;
     * videoView must exist.
     */
    public boolean replayIfRequested() {
        if (((MovieAttributes)this.layout).repeat) {
            this.videoView.seekTo(0);
            this.videoView.start();
            return true;
        }
        return false;
    }
    
    @Override
    public void setAnimationScale(final float n) {
        super.setAnimationScale(n);
        if (this.videoView != null) {
            this.videoView.touchHelper.applyProgress(n);
        }
        if (this.showButton != null) {
            this.showButton.transformer.applyProgress(n);
        }
        if (this.hideButton != null) {
            this.hideButton.transformer.applyProgress(n);
        }
    }
    
    @Override
    public void setScale(final float scale) {
        if (this.showButton != null && this.showButton.getVisibility() != 4) {
            this.showButton.scale = scale;
            PageLayoutHelper.layoutPresetScaled(this.showButton, this.showButtonModel, this.showButton.scale);
        }
        if (!((MovieAttributes)this.layout).fullScreen) {
            this.videoView.scaleX = scale;
            this.container.layoutScale = scale;
            this.layout.scale(scale);
            if (this.container != null && this.container.getVisibility() != 4) {
                this.container.setBounds((int)this.layout.positionX, (int)this.layout.positionY, (int)(this.layout.positionX + this.layout.width), (int)(this.layout.positionY + this.layout.height));
                this.videoView.layout(0, 0, this.layout.width, this.layout.height);
                if (this.hideButton != null) {
                    this.hideButton.scale = scale;
                    PageLayoutHelper.layoutPresetScaled(this.hideButton, this.hideButtonModel, this.hideButton.scale);
                }
                super.setScale(scale);
            }
        }
    }
    
    public void stopPlayback() {
        // Only a playing video records statistics (page, path, position and duration), leaves the
        // shared list, stops and loses its container animation; the hide button is hidden either
        // way.
        if (this.videoView != null && this.videoView.isPlaying()) {
            StatisticsUtils.addVideo(this.theme.getCurrentPageNum(), this.layout.path, this.videoView.getCurrentPosition(), this.videoView.getDuration());
            ActionMovieController.playingControllers.remove(this);
            this.videoView.stopPlayback();
            this.container.setAnimation(null);
        }
        if (this.hideButton != null) {
            this.hideButton.setVisibility(4);
        }
    }
    
    public void startPlayback() {
        // Resets the theme scale to 1 first. A null path shows the container, which may now hold
        // the image getVideoPath loaded, with the video hidden. Otherwise the source is set from
        // the path in mode 0, or from the package byte range in other modes, where a missing entry
        // returns without starting. The hide button then animates in, and the video starts and
        // joins the shared list once, only while the keyguard doesn't restrict input. Any
        // exception is logged and swallowed.
        try {
            this.theme.setScale(1.0f);
            if (((MovieAttributes)this.layout).customControls) {
                this.container.bringToFront();
            }
            final String videoPath = this.getVideoPath();
            if (videoPath == null) {
                this.container.setVisibility(0);
                this.videoView.setVisibility(4);
            }
            else {
                if (BookBase.mode == 0) {
                    this.setControlsVisibility(0);
                    this.videoView.setVideoPath(videoPath);
                }
                else {
                    final DownloadFile downloadFile = (DownloadFile)((MspsFileInfo)MspsFileManager.getInstance().parsedFiles.get(this.source)).entries.get(this.layout.getPath());
                    if (downloadFile == null) {
                        return;
                    }
                    final int length = downloadFile.size;
                    final int offset = downloadFile.offset;
                    try {
                        this.container.setVisibility(0);
                        this.videoView.setVisibility(0);
                        final FileInputStream fileInputStream = new FileInputStream(downloadFile.path);
                        this.videoView.setVideoFileDescriptor(fileInputStream.getFD(), offset, length);
                    }
                    catch (Exception ex) {
                        DebugLog.logException("ActionMovieController", ex);
                    }
                }
                if (this.hideButton != null) {
                    this.hideButton.loadBackground();
                    this.hideButton.transformer.animateIn((int)this.hideButtonModel.positionX, (int)this.hideButtonModel.positionY, this.hideButtonModel.width, this.hideButtonModel.height);
                    this.hideButton.bringToFront();
                }
                if (!((KeyguardManager)this.context.getSystemService("keyguard")).inKeyguardRestrictedInputMode()) {
                    if (!ActionMovieController.playingControllers.contains(this)) {
                        ActionMovieController.playingControllers.add(this);
                    }
                    this.videoView.start();
                }
            }
        }
        catch (Exception ex2) {
            ConfigFileChecker.logException("ActionMovieController", ex2);
        }
    }
}
