/*
 * Callback that receives one path string through onPath.
 */
package com.telsazo.viewer.listener;

public interface StringCallback {
	void onPath( String path );
}
