/*
 * Movie view that carries scale and offset values and an AnimationController bound to itself, and
 * can attach a second media controller.
 */
package com.telsazo.viewer.preset.movie;

import android.content.Context;

import com.telsazo.viewer.animation.AnimationController;

public class ControllableMovieView extends MovieView {

	public float scaleX = 1.0f;
	public float scaleY = 1.0f;
	public int offsetX = 0;
	public int offsetY = 0;

	public AnimationController touchHelper = new AnimationController(this);

	private MediaController2 mediaController2;

	public ControllableMovieView(Context context) {
		super(context);
	}
	
	public void initVideoView() {
		// Controls are shown only when the view is at horizontal scale 1.0 and a controller has
		// been attached.
		if (scaleX == 1.0f && mediaController2 != null){
            mediaController2.show();
        }
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}
	
	/**
	 * Attaching also points the controller at this view and enables it.
	 */
	public void setMediaController(MediaController2 mediaController2) {
		this.mediaController2 = mediaController2;
		this.mediaController2.setMediaPlayer(this);
		this.mediaController2.setEnabled(true);
	}
}
