/*
 * Image thumbnail that dims to half opacity while pressed and reports taps. onTouchEvent sets the
 * pressed look and feeds down, move and up events to a GestureDetector, whose GestureHandler calls
 * clickListener on a single tap. Cancel and outside events only restore the look without reaching
 * the detector, so they never click.
 */
package com.telsazo.viewer.cache;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telsazo.utils.image.ImageLoader;

public class ThumbnailView extends ImageView {


	private int	position = 0;

	private boolean pressed = false;
	private String thumbnailPath;

	public	GestureDetector gestureDetector;
	private int		width = 0;
	private int		height = 0;

	/**
	 * Package-visible so GestureHandler can read it; null means taps do nothing.
	 */
	ClickListener clickListener;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressedState( true );
			// falls through so the detector also sees the down event
		case MotionEvent.ACTION_MOVE:
			this.gestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_UP:
			setPressedState( false );
			this.gestureDetector.onTouchEvent(event);
			break;
		case MotionEvent.ACTION_OUTSIDE:
		case MotionEvent.ACTION_CANCEL:
			setPressedState( false );
			invalidate();
			break;
		}
		// Always consuming the event keeps the stream coming, even though GestureHandler.onDown
		// returns false.
		return true;

	}

	public void setActionButtonClickListener( ClickListener onClickListener) {
		this.clickListener = onClickListener;
	}

	public void setPosition( int position ) {
		this.position = position;
	}

	public int getPosition() {
		return this.position;
	}

	public void setSize( int w, int h ) {
		this.width = w; 
		this.height = h;
	}
	
	public ThumbnailView( Context context ) {
		super( context );

		gestureDetector = new GestureDetector( context, new GestureHandler( this ) );
	}

	protected boolean getPressedState(){
		return pressed;
	}

	public void setPressedState(boolean pressed){
		this.pressed=pressed;

		// 50/100f is float division, giving 0.5; integer division would give 0.
		if(this.pressed) setAlpha(50/100f);
		else setAlpha(100/100f);
		invalidate();
	}

	public void setThumbnailImage( String path ) { 
		
		thumbnailPath = path;
		ImageLoader.loadImage( thumbnailPath, this, 3, true, (float)1 );
	}
}
