/*
 * Callback taking a single boolean, named for an on/off toggle.
 */
package com.telsazo.viewer.listener;

public interface BooleanCallback {
	void onToggle( boolean checked );
}
