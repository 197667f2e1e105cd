/*
 * Callback that ThumbnailView invokes, via GestureHandler, on a single tap.
 */
package com.telsazo.viewer.cache;

public interface ClickListener {
	void onClick( ThumbnailView v ); 
}
