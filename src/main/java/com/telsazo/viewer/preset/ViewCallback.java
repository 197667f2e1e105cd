/*
 * Calls onPrepare on its owning PresetNode when the autoplay transition finishes.
 */
package com.telsazo.viewer.preset;

import com.telsazo.viewer.preset.autoplay.OnFinishListener;

class ViewCallback implements OnFinishListener
{
	final PresetNode owner;
	
	ViewCallback(PresetNode owner)
	{
		this.owner = owner;
	}

	@Override
	public void onFinished()
	{
		this.owner.onPrepare();
	}
}
