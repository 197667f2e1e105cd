/*
 * Runs a countdown that notifies a listener when it ends, started and cancelled as the preset node
 * is raised, reloaded or has its transitions toggled. hide() builds the AutoPlayTimer on its first
 * call from the configured duration with a one-second tick, so configure() has to run before that
 * first hide() to take effect. raise() and reloadPages() then start or cancel the timer through
 * updateTimer. The running flag they record lets setTransitionEnabled restart the timer when
 * transitions are switched back on.
 */
package com.telsazo.viewer.preset.autoplay;

import android.content.Context;
import android.os.CountDownTimer;

import com.telsazo.viewer.preset.PresetNode;

public class AutoPlayPreset extends PresetNode {

	OnFinishListener listener;
    CountDownTimer timer = null;
    private boolean running = false;
    private boolean transitionEnabled = true;
    /**
     * Stays -1 until configure() is called; hide() passes it to the timer as the countdown length
     * in milliseconds.
     */
    public int duration = -1;
    public boolean configuredActive = false;
    
    public AutoPlayPreset(Context context, String name, OnFinishListener listener) {
    	this.context = context;
    	this.source = name;
    	this.listener = listener;
    }

    public void configure(int duration, boolean active) {
    	this.duration = duration;
    	this.configuredActive  = active;
    }
    
    @Override
    public void setFlags(boolean visible, boolean animate) {
    }

    @Override
    public void setTransitionEnabled(boolean enabled) {
    	// Transition toggles are honoured only when configured active; otherwise transitionEnabled stays
    	// true and raise() still starts the timer.
    	if (this.configuredActive) {
	        transitionEnabled = enabled;
	        if (timer != null) {
	            if (enabled && running) {
	                timer.start();
	            } else {
	                timer.cancel();
	            }
	        }
    	}
    }

    @Override
    public void hide() {
        if (timer == null) {
            // Built only once, so a later configure() does not change the length of an existing
            // timer.
            timer = new AutoPlayTimer(this, duration, 1000);
        }
        super.hide();
    }

    @Override
    public void raise() {
        updateTimer(true);
        super.raise();
    }

    @Override
    public void reloadPages() {
        updateTimer(false);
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

    private void updateTimer(boolean running) {
        // Only records the state before hide() has created the timer, or while transitions are disabled.
        this.running = running;
        if (timer == null || !transitionEnabled) {
            return;
        }
        if (this.running) {
            timer.start();
        } else {
            timer.cancel();
        }
    }
}
