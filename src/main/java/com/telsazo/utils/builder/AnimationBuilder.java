/*
 * Turns parsed animation tags into AnimationEffect objects and hands each one to an
 * AnimationController as its enter or exit animation. applyAnimations picks a preset's entry and
 * exit tags. applyAnimationSpec builds one effect from the tag's attributes, keyframe tracks and
 * scale, and applyKeyframe adds one track with its frames. init must run first, because each
 * effect is created with the stored Context.
 */
package com.telsazo.utils.builder;

import android.content.Context;

import com.telsazo.utils.d.book.AnimationTag;
import com.telsazo.utils.d.book.Action;
import com.telsazo.utils.d.book.Frame;
import com.telsazo.utils.d.book.KeyFrame;
import com.telsazo.viewer.animation.AnimationController;
import com.telsazo.viewer.animation.AnimationEffect;

public class AnimationBuilder
{
	/** The (only) instance of this singleton */
	private static final AnimationBuilder instance = new AnimationBuilder();
	
	ItemBuilder itemBuilder;
	ViewBuilder viewFactory;
	private Context context;
	
	/**
	 * This is private to this singleton class.
	 */
	private AnimationBuilder() {}
	
	/**
	 * Returns the singleton instance.
	 * @return The singleton instance
	 */
	public static AnimationBuilder getInstance() {
		return instance;
   }
	
	/**
	 * Stores the Context used for every new effect and fetches the other builder singletons;
	 * before this call context is null.
	 */
	public void init(Context context) {
		this.context = context;
        this.itemBuilder = ItemBuilder.getInstance();
        this.viewFactory = ViewBuilder.getInstance();
	}
	
	
	/**
	 * Opens one track with the keyframe's name, removal, reserve and repeat settings, then appends
	 * its frames in list order.
	 */
	public void applyKeyframe(AnimationEffect animation, KeyFrame keyframe) {
		animation.addTrack(keyframe.name, keyframe.removedOnCompletion, keyframe.autoReserve, keyframe.repeatCount);
		for (Frame frame : keyframe.frames) {
			animation.addKeyframe(frame.time, frame.value);
		}
	}
	
	/**
	 * The effect is sized from width and height; with a null controller it is still built but
	 * handed to nothing.
	 */
	public void applyAnimationSpec(float width, float height, AnimationController controller, AnimationTag animation, boolean isEnterAnimation) {

        AnimationEffect theEffect = new AnimationEffect(context, width, height);

        // generic animation attributes are applied through this line
        for (String key: animation.attributes.keySet()) {
        	theEffect.setAttribute(key, animation.attributes.get(key));
        }
        
        // building animation tracks from keyframes
        if (animation.keyFrames.size() > 0) {
            for (KeyFrame keyframe : animation.keyFrames) {
            	applyKeyframe(theEffect, keyframe);
            }
        }
        
        // scale for the animation
        theEffect.scale = animation.scale;
    	
        // isEnterAnimation picks the slot: true sets the enter animation and false sets the exit
        // one.
        if (controller != null) {
    		if (isEnterAnimation == true) {
    			controller.setEnterAnimation(theEffect);
    		} else {
    			controller.setExitAnimation(theEffect);
    		}
    	}
	}
	
	/**
	 * Entry and exit tags are checked separately, so one preset can set both, one or neither.
	 * Names match without regard to case, so "Animation_Show" counts; a tag with any other name is
	 * ignored.
	 */
	public void applyAnimations(float width, float height, AnimationController controller, Action preset) {
		if (preset.getAnimation() != null) {
			if (preset.getAnimation().tagName.equalsIgnoreCase("animation")) {
				applyAnimationSpec(width, height, controller, preset.getAnimation(), true);
			}else if (preset.getAnimation().tagName.equalsIgnoreCase("animation_show")) {
				applyAnimationSpec(width, height, controller, preset.getAnimation(), true);
			}else if (preset.getAnimation().tagName.equalsIgnoreCase("animation_slide")) {
				applyAnimationSpec(width, height, controller, preset.getAnimation(), true);
			}
		}
		// Only "animation_hide" and "animation_close" fill the exit slot, and both take the same
		// path.
		if (preset.getExitAnimation() != null) {
			if (preset.getExitAnimation().tagName.equalsIgnoreCase("animation_hide")) {
				applyAnimationSpec(width, height, controller, preset.getExitAnimation(), false);
			}else if (preset.getExitAnimation().tagName.equalsIgnoreCase("animation_close")) {
				applyAnimationSpec(width, height, controller, preset.getExitAnimation(), false);
			}
		}
	}
}
