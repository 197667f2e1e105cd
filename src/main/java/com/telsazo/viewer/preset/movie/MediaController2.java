/*
 * Builds and drives an on-screen playback bar for a MediaController.MediaPlayerControl: a
 * play/pause button, elapsed time, a 0–1000 seek bar and total time in one row. The constructor
 * only prepares an invisible, focusable bar. setupLayout must run once the view carries
 * RelativeLayout.LayoutParams, because it sizes the bar and then builds the child views that
 * formatTime and updateProgress depend on. showFor and hide share the showing flag and the
 * handler's messages, and toggle visibility with fade animations. Key, touch and trackball events
 * call them, while togglePlayback and the media keys call the player and refresh the button icon.
 */
package com.telsazo.viewer.preset.movie;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.common.util.Size;
import com.common.util.ViewFactory;
import com.common.util.LayoutUtils;
import com.telsazo.utils.image.ImageLoaderHelper;

import java.util.Formatter;
import java.util.Locale;

public class MediaController2 extends LinearLayout
{
    MediaController.MediaPlayerControl player;

    /**
     * Set by showFor and cleared by hide; hide does nothing while it is false, and BACK/MENU are
     * consumed only while it is true.
     */
    boolean showing;

    private Button playPauseButton;
    private ImageButton rewindButton;
    private ImageButton forwardButton;
    
    private int controlHeight;

    private boolean keepVisible;

    
    /**
     * Backgrounds that updateButtonIcon picks between, based on player.isPlaying().
     */
    Drawable playIcon;
    Drawable pauseIcon;

    private TextView totalTimeView;
    TextView currentTimeView;
    /**
     * Reused by formatTime, where the Formatter appends into formatBuilder. Both are created at
     * the end of initViews.
     */
    StringBuilder formatBuilder;
    Formatter formatter;

    /**
     * Static, so every controller shares the same pair of 700 ms alpha animations.
     */
    private static Animation fadeIn;
    private static Animation fadeOut;

    static {
    	fadeIn = new AlphaAnimation(0.0f, 1.0f);
    	fadeIn.setDuration(700);
    			fadeOut = new AlphaAnimation(1.0f, 0.0f);
    			fadeOut.setDuration(700);
    }
    SeekBar seekBar;
    
    public float scale = 1.0f;
    
    private View.OnLayoutChangeListener layoutListener = new ControllerLayoutListener(this);
	
    /**
     * bar is only stored in keepVisible. The bar starts invisible with a translucent black
     * background and takes focus so dispatchKeyEvent receives keys; no children exist until
     * setupLayout.
     */
    public MediaController2(Context context, boolean bar) {
        super(context);

        keepVisible = bar;

        setGravity(Gravity.CENTER_VERTICAL);
        initFocus();
        setBackgroundColor(Color.parseColor("#77000000"));
        setVisibility(View.INVISIBLE);
    }

    /**
     * Converts milliseconds to h:mm:ss, or to mm:ss under an hour. Example: 3725000 gives 3725 s,
     * hours 1, minutes 2, seconds 5, so "1:02:05"; 65000 gives "01:05". The builder is cleared
     * first because the Formatter keeps appending to it.
     */
    final String formatTime(int position) {
        int totalSeconds = position / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format(
                    "%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format(
            		"%02d:%02d", minutes, seconds).toString();
        }
    }

    private void initFocus() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // FOCUS_AFTER_DESCENDANTS lets the bar take focus itself only when no child wants it.
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        requestFocus();
    }
    
	/**
	 * Adds children in row order: play/pause button, current time, seek bar and total time. The
	 * seek bar has weight 1, so it fills the leftover width. Needs controlHeight from setupLayout,
	 * which sizes the button and both labels.
	 */
	private void initViews(){
		playPauseButton = ViewFactory.createButton(
				getContext(),
				this,
				controlHeight,
				controlHeight,
				5,
				0);
		playPauseButton.requestFocus();
        playPauseButton.setOnClickListener(new ToggleClickListener(this));

        currentTimeView = new TextView(getContext());
        currentTimeView.setTextColor(Color.WHITE);
        LayoutUtils.setLinearSizeAndMargins(
        		currentTimeView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				controlHeight,
				5,0,5,0);
        currentTimeView.setGravity(Gravity.CENTER);
        addView(currentTimeView);
        
        seekBar = new SeekBar(getContext());
		addView(seekBar);
		// Seek bar height scales with density: at density 2, 20 * (0.5*2 + 0.5) = 30 px.
		LayoutUtils.setLinearSizeAndMargins(
        		seekBar,
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int)(20 * (.5 * Size.density + .5)),
				0,0,0,0);
        LayoutUtils.setLinearWeight(seekBar, 1);

        // Icons are requested asynchronously. The thumb is scaled by density * (0.5*density +
        // 0.5), e.g. 3.0 at density 2, while play and pause use plain density. Results arrive
        // later through the listeners.
        ImageLoader.getInstance().loadImage(
        		ImageLoaderHelper.buildResUri("msv_movie_seekbar_thumb",(float)(Size.density * (.5 * Size.density + .5))),
        		ImageLoaderHelper.defaultOptions(),
        		new ThumbImageListener(this));
        ImageLoader.getInstance().loadImage(
        		ImageLoaderHelper.buildResUri("msv_movie_play",Size.density),
        		ImageLoaderHelper.defaultOptions(),
        		new FrameImageListener(this));
        ImageLoader.getInstance().loadImage(
        		ImageLoaderHelper.buildResUri("msv_movie_pause",Size.density),
        		ImageLoaderHelper.defaultOptions(),
        		new CoverImageListener(this));
        
        seekBar.setOnSeekBarChangeListener(seekListener);
        // A range of 0–1000 lets updateProgress set progress as per mille of the duration.
        seekBar.setMax(1000);
        setProgressColor(seekBar);
        
        totalTimeView = new TextView(getContext());
        totalTimeView.setTextColor(Color.WHITE);
        LayoutUtils.setLinearSizeAndMargins(
        		totalTimeView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				controlHeight,
				5,0,5,0);
        totalTimeView.setGravity(Gravity.CENTER);
        addView(totalTimeView);
        
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
	}

	/**
	 * Only ever disables seek buttons the player cannot support, and skips null buttons.
	 * IncompatibleClassChangeError is swallowed, so a player class lacking
	 * canSeekBackward/canSeekForward at run time leaves the buttons unchanged.
	 */
	private void updateEnabledState() {
		try{
			if (rewindButton != null) {
				if(!player.canSeekBackward())
					rewindButton.setEnabled(false);
			}
			if (forwardButton != null) {
				if(!player.canSeekForward())
					forwardButton.setEnabled(false);
			}
		}
		catch(IncompatibleClassChangeError ex){
		}
		
    }

    /**
     * While true, updateProgress leaves the bar and labels alone, so an ongoing drag is not
     * overwritten.
     */
    boolean seeking;
    /**
     * Returns the position in ms, or 0 when there is no player or seeking is set.
     */
    final int updateProgress() {
        if (player == null || seeking) {
            return 0;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // Long arithmetic keeps 1000 * position from overflowing int on long media.
                // Example: position 30000 and duration 120000 give 250. A duration of 0 or less
                // skips this, avoiding division by zero.
                long pos = 1000L * position / duration;
                seekBar.setProgress( (int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percentage 0–100 is scaled to the 0–1000 range, so 45 becomes 450.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
        }
        return position;
    }

    final void updateButtonIcon(){
    	if(playPauseButton != null){
	        if (player != null && player.isPlaying()) {
	        	playPauseButton.setBackgroundDrawable(pauseIcon);
	        }
	        else {
	        	playPauseButton.setBackgroundDrawable(playIcon);
	        }
    	}
    }

    /**
     * Pauses when playing and starts otherwise; without a player only the icon is refreshed.
     */
    final void togglePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        else if (player != null)
        	player.start();
        updateButtonIcon();
    }

	Handler handler = new ProgressHandler(this);

    public void show() {
        showFor(3000);
    }

    /**
     * A timeout of 0 queues no delayed message 1. Otherwise any pending message 1 is removed
     * first, so each call restarts the delay instead of queuing another. Message 2 is sent on
     * every call.
     */
    public void showFor(int timeout) {
        showing = true;
        updateProgress();
        updateEnabledState();
        updateButtonIcon();
        // Captured before setVisibility, so the fade-in plays only when the bar goes from hidden
        // to shown and not on repeated calls.
        final boolean wasHidden = getVisibility() != VISIBLE;
        setVisibility(View.VISIBLE);
        handler.sendEmptyMessage(2);
        Message msg = handler.obtainMessage(1);
        if (timeout != 0) {
            handler.removeMessages(1);
            handler.sendMessageDelayed(msg, timeout);
        }
        if (wasHidden) {
            setVisibility(View.VISIBLE);
        	this.clearAnimation();
        	this.startAnimation(fadeIn);
        }
    }
    
    /**
     * Must run once, after this view has RelativeLayout.LayoutParams, or the cast fails. Height is
     * 56 * (0.5*density + 0.5), e.g. 84 px at density 2, and it becomes controlHeight before
     * initViews reads it.
     */
    public void setupLayout(int width, int height){
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.getLayoutParams();
		lp.width= width;
		controlHeight = lp.height = (int)(56*(.5*Size.density + .5));
		lp.leftMargin = 0;
		lp.topMargin = 0;
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		initViews();
    }
    
    /**
     * The view turns INVISIBLE before fadeOut starts. Pending message 2 entries are removed. An
     * IllegalArgumentException is only logged, and showing is cleared either way.
     */
    public void hide() {
        if (this.showing) {
            try {
                handler.removeMessages(2);
       			if(getVisibility() == VISIBLE){
       				setVisibility(View.INVISIBLE);
       				this.clearAnimation();
       				this.startAnimation(fadeOut);
       			}
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            showing = false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // True only for the first ACTION_DOWN of a press, so holding a key acts once; key-ups and
        // repeats still return true below and are consumed.
        boolean uniqueDown = event.getRepeatCount() == 0 && (event.getAction() == KeyEvent.ACTION_DOWN);
        switch (keyCode) {
        	case KeyEvent.KEYCODE_HEADSETHOOK:
        	case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
        	case KeyEvent.KEYCODE_SPACE:
        		if (uniqueDown) {
        			togglePlayback();
                    showFor(3000);
                    if(playPauseButton != null)
                    	playPauseButton.requestFocus();
        		}
                return true;
        	// PLAY only starts a player that is not playing, and PAUSE/STOP only pause a playing
        	// one, unlike the toggle keys above.
        	case KeyEvent.KEYCODE_MEDIA_PLAY:
                if (uniqueDown && !player.isPlaying()) {
                    player.start();
                    updateButtonIcon();
                    showFor(3000);
                }
                return true;
        	case KeyEvent.KEYCODE_MEDIA_STOP:
        	case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (uniqueDown && player.isPlaying()) {
                    player.pause();
                    updateButtonIcon();
                    showFor(3000);
                }
                return true;
        	// Volume and camera keys go to normal dispatch without revealing the bar.
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
        	case KeyEvent.KEYCODE_VOLUME_UP:
        	case KeyEvent.KEYCODE_VOLUME_MUTE:
        	case KeyEvent.KEYCODE_CAMERA:
        		return super.dispatchKeyEvent(event);
        	case KeyEvent.KEYCODE_BACK:
        	case KeyEvent.KEYCODE_MENU:
        		if (showing) {
        			hide();
        			return true;
        		}
                return super.dispatchKeyEvent(event);
        	// Any other key shows the bar for 3 s and still dispatches normally.
        	default:
        		showFor(3000);
                return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        showFor(3000);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        showFor(3000);
        return false;
    }

    /**
     * updateEnabledState runs after enabling, so buttons for directions the player cannot seek
     * stay disabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (playPauseButton != null) 
        	playPauseButton.setEnabled(enabled);
        if (forwardButton != null) 
        	forwardButton.setEnabled(enabled);
        if (rewindButton != null) 
        	rewindButton.setEnabled(enabled);

        if (seekBar != null) 
        	seekBar.setEnabled(enabled);
        updateEnabledState();
        super.setEnabled(enabled);
    }

    /**
     * Refreshes the icon at once; a null player gets the play icon.
     */
    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        this.player = player;
        updateButtonIcon();
    }

	/**
	 * Clicks anywhere on the parent go to a PlayPauseClickListener bound to this controller, with
	 * the click sound off.
	 */
	public void setParentView(RelativeLayout parent) {
    	parent.setSoundEffectsEnabled(false);
    	parent.setOnClickListener(new PlayPauseClickListener(this));
	}

    private View.OnClickListener playClickListener = new ToggleClickListener(this);
    private View.OnClickListener rootClickListener = new PlayPauseClickListener(this);

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
    
    /**
     * Replaces the bar's drawable with two layers. A gray background is clipped at level 10000,
     * the maximum, so it always shows in full. Above it, a blue layer is clipped by ProgressBar to
     * the progress, and the android ids tell ProgressBar which layer is which. The old bounds are
     * copied over, so the bar draws at the right size before the next layout.
     */
    public void setProgressColor(final ProgressBar progressBar) {
    	final ProgressBarDrawable drawable = new ProgressBarDrawable();
    	final Paint paint = drawable.getPaint();
    	paint.setColor(Color.BLUE);
    	
    	final ClipDrawable progress = new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
    	final ClipDrawable background = new ClipDrawable(new ColorDrawable(Color.GRAY), Gravity.LEFT, ClipDrawable.HORIZONTAL);
    	background.setLevel(10000);

    	final Drawable[] progressDrawables = { background, progress };
    	final LayerDrawable layerDrawable = new LayerDrawable(progressDrawables);
    	layerDrawable.setId(0, android.R.id.background);
    	layerDrawable.setId(1, android.R.id.progress);

    	final Rect bounds = progressBar.getProgressDrawable().getBounds();

    	progressBar.setProgressDrawable(layerDrawable);
    	progressBar.getProgressDrawable().setBounds(bounds);
    	progressBar.invalidate();
    	}
}
